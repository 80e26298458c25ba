/*
 * Stores and reads user profile rows in the local "user" table through dbOperation. save validates
 * the object and then inserts it; read replaces the shared static LISTA with every row; find
 * reports whether any row matches a column value. Each method opens its own dbOperation and closes
 * it in finally, so no connection outlives a call.
 */
package cv.itech.pagali.models;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.db.dbOperation;

import java.util.ArrayList;

public class mcartao {
    public String id;
    public String socialID;
    public String nome;
    public String dataNas;
    public String email;
    public String lang;
    public String social;

    public static String SOCIAL_FB="FACEBOOK";
    public static String SOCIAL_GP="GPLUS";

    public String msg="";
    public String tabela="user";

    public static ArrayList<mcartao>  LISTA = new ArrayList<mcartao>();

    public mcartao(String id, String socialID, String nome, String dataNas, String email, String lang, String social) {
        this.id = id;
        this.socialID = socialID;
        this.nome = nome;
        this.dataNas = dataNas;
        this.email = email;
        this.lang = lang;
        this.social = social;
    }


    /**
     * Checks socialID, nome and email in that order and stops at the first empty one, leaving its
     * message in msg. dataNas, lang and social are not checked.
     */
    boolean  validation(){
        boolean ret=false;

        if(this.socialID.length()==0){
            msg="SEM ID DA REDE SOCIAL";
        } else if(this.nome.length()==0){
            msg="SEM NOME";
        } else if(this.email.length()==0){
            msg="SEM EMAIL";
        } else ret=true;


        return ret;
    }


    /**
     * Returns a status message rather than a boolean. When validation fails, the database is never
     * opened and msg is returned.
     */
    public String save(Context context){
        String resposta="UTILIZADOR NÂO FOI GUARDADO";

        if(validation()) {

            dbOperation dbHelper = new dbOperation(context);

            try {

                dbHelper.open();

                // fields and value are parallel arrays, so position i of one pairs with position i
                // of the other. id is not written.
                String fields[] = {"socialID","nome","dataNas","email","lang","social"};
                String value[] = {this.socialID,this.nome,this.dataNas,this.email,this.lang,this.social};



                if (!dbHelper.createData(fields, value, tabela)) {
                    resposta = "UTILIZADOR NÂO FOI GUARDADO";
                } else resposta = "UTILIZADOR GUARDADO COM SUCESSO";


            } catch (SQLException ex) {
                resposta = "(DB) - ERRO AO REGISTAR UTILIZADOR";
            } catch (Exception ex) {
                resposta = "(AP) - ERRO AO REGISTAR UTILIZADOR";
            } finally {
                dbHelper.close();
            }

        } else resposta=msg;

        return resposta;
    }




    public void read(Context context) {
        // LISTA is cleared before the query, so a failed read leaves it empty rather than stale.
        LISTA.clear();

        Cursor dados;
        // Column order matches the constructor's argument order, so getString(0..6) maps straight
        // onto the fields.
        String[] fields = {"_id", "socialID", "nome", "dataNas", "email","lang","social"};





        dbOperation dbHelper = new dbOperation(context);
        try {
            dbHelper.open();



            dados = dbHelper.fetchAll(fields, tabela);

            // The count check is needed because the do-while reads the row before moving; on an
            // empty cursor it would read an invalid position.
            if (dados.getCount() > 0) {
                dados.moveToFirst();
                do {

                    LISTA.add(new mcartao(dados.getString(0),dados.getString(1),dados.getString(2),dados.getString(3),dados.getString(4),dados.getString(5),dados.getString(6)));

                } while (dados.moveToNext());
            }

            dados.close();


        } catch (SQLException ex) {
            Log.i(conf.TAG_LOG, "(DB) - ERRO AO REGISTAR UTILIZADOR");
        } catch (Exception ex) {
            Log.i(conf.TAG_LOG, "(AP) - ERRO AO REGISTAR UTILIZADOR");
        } finally {
            dbHelper.close();
        }

    }


    /**
     * field is concatenated into the selection, while search is bound as an argument. false means
     * either no match or an error, since errors also yield false.
     */
    public boolean find(Context context,String search,String field ){

        Cursor dados;
        String[] fields = {"_id"};
        boolean resposta = true;


        dbOperation dbHelper = new dbOperation(context);
        try {
            dbHelper.open();


            dados = dbHelper.fetchAll(fields, field + "=?",
                    new String[]{search}, tabela);


            // The count is taken before the cursor is closed, because it cannot be read
            // afterwards.
            int nlin = dados.getCount();
            dados.close();
            if (nlin > 0) {
                resposta = true;

            } else {
                resposta = false;

            }


        } catch (SQLException ex) {
            Log.i(conf.TAG_LOG, "(DB) - ERRO AO REGISTAR UTILIZADOR");
            resposta = false;
        } catch (Exception ex) {
            Log.i(conf.TAG_LOG, "(AP) - ERRO AO REGISTAR UTILIZADOR");
            resposta = false;
        } finally {
            dbHelper.close();
        }

        return resposta;
    }





}
