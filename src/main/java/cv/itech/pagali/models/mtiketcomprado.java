/*
 * One purchased ticket with title, description, price, date and time as strings, and a shared
 * static LISTA. The constructor takes preco before data, unlike the field order.
 */
package cv.itech.pagali.models;

import java.util.ArrayList;

public class mtiketcomprado {
    public String id;
    public String title;
    public String descricao;
    public String image;
    public String data;
    public String preco;
    public String hora;


    public static ArrayList<mtiketcomprado> LISTA = new ArrayList<mtiketcomprado>();


    public mtiketcomprado(String id, String title, String descricao,String preco,String data,String hora) {
        this.id = id;
        this.title = title;
        this.descricao = descricao;
        this.data = data;
        this.preco = preco;
        this.hora = hora;
    }

}
