/*
 * Wraps a writable SQLite database for generic row operations on any table named by the caller.
 * open() builds the helper for the database named pagali at version 4 and fetches the writable
 * handle, so it must be called before any other method; close() releases it through the helper.
 * Insert and update take parallel arrays of column names and values, which the private builder
 * turns into ContentValues, and rows are addressed by the _id key.
 */
package cv.itech.pagali.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

public class dbOperation {
    public static String PK = "_id";
    private SQLiteDatabase database;
    private databaseHelper dbHelper;
    private static final String DATABASE_NAME = "pagali";

    private Context context = null;

    public dbOperation(Context context) {
        this.context = context;
    }

    public dbOperation open() throws SQLException {
        this.dbHelper = new databaseHelper(context, DATABASE_NAME, 4);
        this.database = dbHelper.getWritableDatabase();
        return this;
    }

    public boolean createData(String[] column, String[] values, String table) {
        ContentValues initialValues = createContentValues(column, values);
        // insert returns the new row id, or -1 on failure, so a positive id counts as success.
        return database.insert(table, null, initialValues) > 0;
    }

    public boolean updateData(String[] column, String[] values, String rowId, String table) {
        ContentValues updateValues = createContentValues(column, values);
        return database.update(table, updateValues, PK + "=?", new String[]{rowId}) > 0;

    }

    public boolean deleteData(String rowId, String table) {
        return database.delete(table, PK + "=?", new String[]{rowId}) > 0;
    }

    public Cursor fetchAll(String[] columns, String table) {
        return database.query(table, columns, null, null, null, null, null);
    }

    public Cursor fetchAll(String[] columns, String where, String[] whereArgs, String table) {
        return database.query(table, columns, where, whereArgs, null, null, null);
    }

    public void close() {
        dbHelper.close();
    }

    private static ContentValues createContentValues(String[] column, String[] values_fields) {
        ContentValues values = new ContentValues();

        // Pairs names and values by index: extra values are ignored, and fewer values than columns
        // throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < column.length; i++) {
            values.put(column[i], values_fields[i]);
        }
        return values;
    }

    public SQLiteDatabase getDb() {
        return database;
    }


}
