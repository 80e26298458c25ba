/*
 * Holds one ticket option: id, description, count and integer price, plus a chosen quantity that
 * starts at zero.
 */
package cv.itech.pagali.models;

public class mbilhete {
    public String id;
    public String desc;
    public int qtdd;
    public int preco;
    public int quant=0;

    public mbilhete(String id, String desc, int qtdd, int preco) {
        this.id = id;
        this.desc = desc;
        this.qtdd = qtdd;
        this.preco = preco;
    }

}
