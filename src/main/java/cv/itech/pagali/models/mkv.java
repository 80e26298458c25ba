package cv.itech.pagali.models;

/**
 * Key/value pair: the key is the code sent to the web service, the value the text shown, which is
 * why spinners show it through toString.
 */
public class mkv {
    public String key;
    public String value;

    public mkv(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String toString() {
        return this.value;
    }
}
