/*
 * One transaction with entity, amount, service, date and type, all strings.
 */
package cv.itech.pagali.models;

public class mtransation {
    public String id;
    public String entidade;
    public String montante;
    public String servico;
    public String data;
    public String tipo;

    public mtransation(String id, String entidade, String montante,String servico,String data,String tipo) {
        this.id = id;
        this.entidade = entidade;
        this.montante = montante;
        this.servico = servico;
        this.data = data;
        this.tipo = tipo;
    }


    /**
     * Returns only the amount, so anything that prints a transaction shows just that value.
     */
    public String toString(){
        return this.montante;
    }

}
