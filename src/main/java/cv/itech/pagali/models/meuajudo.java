/*
 * One item with id, title, description and image, keeping its options as a raw JSON array. A
 * shared static LISTA holds the loaded items.
 */
package cv.itech.pagali.models;

import java.util.ArrayList;

import org.json.JSONArray;

public class meuajudo {
    public String id;
    public String title;
    public String descricao;
    public String image;
    public JSONArray donativos;


    public static ArrayList<meuajudo> LISTA = new ArrayList<meuajudo>();


    public meuajudo(String id, String title, String descricao,String image, JSONArray donativos) {
        this.id = id;
        this.title = title;
        this.descricao = descricao;
        this.image=image;
        this.donativos = donativos;
    }

}
