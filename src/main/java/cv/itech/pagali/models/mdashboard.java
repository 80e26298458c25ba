/*
 * Shared static holders for dashboard data: entity labels, chart entries, transaction values,
 * colours, a total amount string and a transaction list, all mutable.
 */
package cv.itech.pagali.models;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

public class mdashboard {


    public static ArrayList<String> DASH_ENTIDADES = new ArrayList<String>();
    public static ArrayList<Entry> DASH_ENTID_VAL = new ArrayList<Entry>();

    public static ArrayList<Integer> DASH_TRANS_VAL = new ArrayList<Integer>();

    public static  ArrayList<Integer> COLORS = new ArrayList<Integer>() ;




    public static String DASH_MONTANTE="";
    public static ArrayList<mtransation> TRANSACAO = new ArrayList<mtransation>();


}
