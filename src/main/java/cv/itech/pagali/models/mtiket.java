/*
 * One event with title, description, image, date, time and place. Its ticket options stay as a raw
 * JSON array. A shared static LISTA holds the loaded events.
 */
package cv.itech.pagali.models;

import java.util.ArrayList;

import org.json.JSONArray;

public class mtiket {
    public String id;
    public String title;
    public String descricao;
    public String image;
    public String data;
    public String hora;
    public String local;
    public JSONArray bilhetes;


    public static ArrayList<mtiket> LISTA = new ArrayList<mtiket>();


    public mtiket(String id, String title, String descricao,String image,String data,String hora,String local, JSONArray bilhetes) {
        this.id = id;
        this.title = title;
        this.descricao = descricao;
        this.image=image;
        this.data = data;
        this.hora = hora;
        this.local = local;
        this.bilhetes = bilhetes;
    }

}
