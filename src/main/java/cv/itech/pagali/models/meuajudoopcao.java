/*
 * One option with a description, an integer price and an active flag.
 */
package cv.itech.pagali.models;

public class meuajudoopcao {

    public boolean activo;
    public String desc;
    public Integer preco;

    public meuajudoopcao(String desc, Integer preco,boolean activo)
    {
        this.desc = desc;
        this.preco = preco;
        this.activo= activo;
    }
}
