/*
 * Holds one account entry: entity, date, type, debit, credit, balance and one further code, all as
 * strings defaulting to empty. Two shared static lists keep pending entries and statement entries
 * apart.
 */
package cv.itech.pagali.models;

import java.util.ArrayList;

public class mccorrente {


    public static ArrayList<mccorrente> LISTA_PENDENTE = new ArrayList<mccorrente>();
    public static ArrayList<mccorrente> LISTA_EXTRATO = new ArrayList<mccorrente>();

    public String id="";
    public String entidade="";
    public String data="";
    public String tipo="";

    /**
     * Amounts are strings, so any arithmetic needs parsing first.
     */
    public String debito="";
    public String cretido="";
    public String saldo="";
    public String ccop="";

    public mccorrente(String id, String entidade, String data, String tipo, String debito, String cretido, String saldo, String ccop) {
        this.id = id;
        this.entidade = entidade;
        this.data = data;
        this.tipo = tipo;
        this.debito = debito;
        this.cretido = cretido;
        this.saldo = saldo;
        this.ccop = ccop;
    }


}
