/*
 * Static settings shared by the app: server base URL, a ticket storage path, a log tag and the
 * SharedPreferences file name.
 */
package cv.itech.pagali.conf;

public class conf {

    public static String URL = "https://www.tickets.example";//ON-LINE
    public static String P_SDCARD = "/Pagali/bilhetes";
    public static String TAG_LOG = "_PAGALI_";
    public static String PAGALI_ID="PAGALI";
}
