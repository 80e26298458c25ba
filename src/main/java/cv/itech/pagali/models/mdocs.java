/*
 * Two shared static lists of key/value pairs, one holding document types.
 */
package cv.itech.pagali.models;

import java.util.ArrayList;

public class mdocs {


    public static ArrayList<mkv> TIPO_DOCS = new ArrayList<mkv>();
    public static ArrayList<mkv> LISTA = new ArrayList<mkv>();

}
