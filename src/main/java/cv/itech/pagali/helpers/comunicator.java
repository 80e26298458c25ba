/*
 * Callback interface with one method taking an entity and two date strings.
 */
package cv.itech.pagali.helpers;

public interface comunicator {
    public void onFragFinished(String entidade, String dataInicio, String dataFim);
}
