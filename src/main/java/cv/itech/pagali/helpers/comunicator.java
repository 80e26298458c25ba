package cv.itech.pagali.helpers;

public interface comunicator {
    public void onFragFinished(String msg,String code,String type);
}
