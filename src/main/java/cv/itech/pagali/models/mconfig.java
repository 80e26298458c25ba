/*
 * Manages card records in the local "cards" table. save inserts a record when id is null and
 * otherwise updates the row keyed by id. read refills the shared static LISTA with rows whose
 * client column matches. find checks whether a row exists and delete removes one. toString gives a
 * masked label for lists. Every database method opens its own dbOperation and closes it in
 * finally.
 */
package cv.itech.pagali.models;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.db.dbOperation;

import java.util.ArrayList;

public class mconfig {
    public String id;
    public String dCard;
    public String nCard;
    public String mes;
    public String ano;
    public String tCard;

    public String msg="";
    public String tabela="cards";

    public static ArrayList<mconfig> LISTA = new ArrayList<mconfig>();


    public mconfig(String id, String dCard, String nCard, String mes, String ano,String tCard) {
        this.id = id;
        this.dCard = dCard;
        this.nCard = nCard;
        this.mes = mes;
        this.ano = ano;
        this.tCard = tCard;
    }

    /**
     * Leaves every field null. toString then returns dCard, which is also null.
     */
    public mconfig() {
    }

    /**
     * Checks description, number, month, year and type in that order and stops at the first empty
     * one, leaving its message in msg.
     */
    boolean validation(){
        boolean ret=false;

         if(this.dCard.length()==0){
            this.msg="INTRODUZA A DESCRIÇÂO D0 CARTÃO";
        } else if(this.nCard.length()==0){
            this.msg="INTRODUZA O NUMERO DE CARTÃO";
        } else if(this.mes.length()==0){
            this.msg="SELECIONE O MES";
        } else if(this.ano.length()==0){
            this.msg="SELECIONE O ANO";
        } else if(this.tCard.length()==0){
            this.msg="SELECIONE O TIPO DE CARTAO";
        } else ret=true;

        return ret;
    }



    /**
     * Returns false with no database work when validation fails, and msg holds the reason. Any
     * exception also gives false.
     */
    public boolean save(Context context){
        boolean resposta=false;

        // This local shadows the field this.id, and it is what goes into the client column.
        String id="";

        if(validation()) {

            dbOperation dbHelper = new dbOperation(context);


            try {
                dbHelper.open();

                String fields[]={"dCard","nCard","mes","ano","tCard","client"};
                String value[]={this.dCard,this.nCard,this.mes,this.ano,this.tCard,id};

                if(this.id!=null) {
                    fields = new String[]{"dCard", "nCard", "mes", "ano", "tCard", "client"};
                    value = new String[]{this.dCard, this.nCard, this.mes, this.ano, this.tCard, id};
                }

                // A null id marks a record not yet stored, so it is inserted; otherwise updateData
                // targets the row whose key is this.id.
                if(this.id==null){
                    if(dbHelper.createData(fields,value,tabela)){
                        resposta=true;
                    }else
                        resposta=false;

                } else {
                    if(dbHelper.updateData(fields, value,this.id, tabela)){
                        resposta=true;
                    }else
                        resposta=false;
                }

            } catch (SQLException ex) {
                resposta=false;
            } catch (Exception ex) {
                resposta=false;
            } finally {
                dbHelper.close();
            }

        }
        return resposta;
    }




    /**
     * Clears LISTA first, then selects rows whose client column equals the local id. save writes
     * that same value. Errors are only logged, leaving LISTA empty.
     */
    public void read(Context context) {

        LISTA.clear();

        Cursor dados;

        String id="";

        String[] fields = {"_id", "dCard", "nCard", "mes", "ano","tCard"};
        dbOperation dbHelper = new dbOperation(context);
        try {
            dbHelper.open();

            dados = dbHelper.fetchAll(fields, "client=?",
                    new String[]{id}, tabela);

            // This guard stops the do-while from reading an empty cursor.
            if (dados.getCount() > 0) {
                dados.moveToFirst();
                do {

                    LISTA.add(new mconfig(dados.getString(0),dados.getString(1),dados.getString(2),dados.getString(3),dados.getString(4),dados.getString(5)));

                } while (dados.moveToNext());
            }

            dados.close();


        }  catch (SQLException ex) {
            Log.i(conf.TAG_LOG, "(DB) - ERRO AO LER CONFIGURAÇÂO"+ex.getMessage());
        } catch (Exception ex) {
            Log.i(conf.TAG_LOG, "(AP) - ERRO AO LER CONFIGURAÇÂO"+ex.getMessage());
        } finally {
            dbHelper.close();
        }




    }



    /**
     * field is concatenated into the selection and search is bound as an argument. A false result
     * covers both no match and any error.
     */
    public boolean find(Context context,String search, String field ){

        Cursor dados;
        String[] fields = {"_id"};
        boolean resposta = true;


        dbOperation dbHelper = new dbOperation(context);
        try {
            dbHelper.open();


            dados = dbHelper.fetchAll(fields, field + "=?",
                    new String[]{search}, tabela);



            int nlin = dados.getCount();
            dados.close();
            if (nlin > 0) {
                resposta = true;

            } else {
                resposta = false;

            }


        } catch (SQLException ex) {
            Log.i(conf.TAG_LOG, "(DB) - ERRO AO REGISTAR CONFIGURAÇÂO");
            resposta = false;
        } catch (Exception ex) {
            Log.i(conf.TAG_LOG, "(AP) - ERRO AO REGISTAR CONFIGURAÇÂO");
            resposta = false;
        } finally {
            dbHelper.close();
        }

        return resposta;
    }




    /**
     * search is passed to deleteData as the row key. The result mirrors deleteData's outcome, and
     * any exception also gives false.
     */
    public boolean delete(Context context, String search ){


        boolean resposta = true;


        dbOperation dbHelper = new dbOperation(context);
        try {
            dbHelper.open();

            if (dbHelper.deleteData(search,tabela)) {
                resposta = true;

            } else {
                resposta = false;

            }


        } catch (SQLException ex) {
            Log.i(conf.TAG_LOG, "(DB) - ERRO AO REGISTAR CONFIGURAÇÂO");
            resposta = false;
        } catch (Exception ex) {
            Log.i(conf.TAG_LOG, "(AP) - ERRO AO REGISTAR CONFIGURAÇÂO");
            resposta = false;
        } finally {
            dbHelper.close();
        }

        return resposta;
    }



    /**
     * Without an id the label is just the description. With an id it masks the number: dCard
     * "Visa" and nCard "1234567890123456" give "Visa / 1234 ** 3456". This expects nCard to have
     * at least four characters.
     */
    public String toString(){
        String ret="";

        if(this.id==null){
            ret=this.dCard;
        } else ret=this.dCard+" / "+this.nCard.substring(0,4)+" ** "+this.nCard.substring(this.nCard.length()-4,this.nCard.length());

        return ret;
    }

}
