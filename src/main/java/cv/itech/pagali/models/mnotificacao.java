/*
 * One notification with sender, description, date and state as strings. A shared static LISTA
 * holds the loaded notifications.
 */
package cv.itech.pagali.models;

import java.util.ArrayList;

public class mnotificacao {
    public String id;
    public String emissor;
    public String descricao;
    public String data;
    public String estado;

    public static ArrayList<mnotificacao> LISTA = new ArrayList<mnotificacao>();


    public mnotificacao(String id, String emissor, String descricao,String data,String estado) {
        this.id = id;

        // A sender equal to "admin" is stored under a fixed display name. A null sender throws
        // here.
        if(emissor.equals("admin"))
            this.emissor = "Pagali";
        else
            this.emissor = emissor;

        this.descricao = descricao;
        this.data = data;
        this.estado = estado;
    }

    }
