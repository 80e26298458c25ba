/*
 * Defines the SQLite schema for the local database: the constructor builds CREATE TABLE statements
 * for a cards table and a user table, and onCreate runs both when the database file is first
 * created. Callers pass the database name and version, which the base helper uses to decide when
 * onCreate runs.
 */
package cv.itech.pagali.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class databaseHelper extends SQLiteOpenHelper {

    /**
     * Held statically and assigned by each constructor call; onCreate reads them, so it depends on
     * the constructor having run first, which holds for any instance.
     */
    private static String TABLE_CARDS = null;
    private static String TABLE_USER = null;

    public databaseHelper(Context CONTEXTO, String DATABASE_NAME, int DATABASE_VERSION) {
        super(CONTEXTO, DATABASE_NAME, null, DATABASE_VERSION);

        TABLE_CARDS = "CREATE TABLE cards(_id integer primary key autoincrement," +
                                         "nCard text, "+
                                         "mes text, "+
                                         "ano text, "+
                                         "tCard text, "+
                                         "client text, "+
                                         "dCard text"+
                                        ");";
        TABLE_USER = "CREATE TABLE user(_id integer primary key autoincrement," +
                                         "socialID text, "+
                                         "nome text, "+
                                         "dataNas text, "+
                                         "email text, "+
                                         "lang text, "+
                                         "social text"+
                                        ");";
    }

    @Override
    public void onCreate(SQLiteDatabase DB) {
        DB.execSQL(TABLE_CARDS);
        DB.execSQL(TABLE_USER);
    }

    @Override
    public void onUpgrade(SQLiteDatabase DB, int OLD_VERSION, int NEW_VERSION) {

    }
}
