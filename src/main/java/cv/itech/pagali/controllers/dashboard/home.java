/*
 * Shows the signed-in user's dashboard: a pie chart of amounts per entity with the total in its
 * centre, and a list of recent transactions. When the activity is created, loadDashInfo clears the
 * shared mdashboard lists and starts dAtask. dAtask's SOAP reply is parsed on the main thread into
 * those lists, then drawn by populateGraph and shown through the adapter that wraps
 * mdashboard.TRANSACAO. The same call may start ntAtask, which registers the stored notification
 * token and, on a true status, marks it sent in the preferences so later loads skip it. Both tasks
 * are inner classes and reach the fragment's views and activity directly.
 */
package cv.itech.pagali.controllers.dashboard;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.atransations;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.helper;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mdashboard;
import cv.itech.pagali.models.mkv;
import cv.itech.pagali.models.mtransation;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class home extends Fragment {

    /**
     * Chart of amounts per entity; it is hidden in favour of noestat when the reply lists no
     * entities.
     */
    PieChart egraficos;
    RelativeLayout noestat;

    private RecyclerView _list;
    /**
     * Built over the shared mdashboard.TRANSACAO list itself, so filling that list and calling
     * notifyDataSetChanged is how new transactions appear.
     */
    private RecyclerView.Adapter _atransations;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Last dashboard load, kept so onDestroy can close its dialog; it stays null when no user id
     * is stored.
     */
    dAtask dtask;

    public home() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView    = inflater.inflate(R.layout.dashboardhome, container, false);

        noestat  = (RelativeLayout) rootView.findViewById(R.id.honoestat);
        egraficos  = (PieChart) rootView.findViewById(R.id.hoestat);


        _list                          = (RecyclerView) rootView.findViewById(R.id.hotrans);
        mLayoutManager                 = new GridLayoutManager(getActivity(), 1);
        _list.setLayoutManager(mLayoutManager);
        _atransations = new atransations(mdashboard.TRANSACAO, getActivity().getSupportFragmentManager());
        _list.setAdapter(_atransations);

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading here runs after the views are bound and the activity exists, which dAtask needs
        // for its ProgressDialog and loadDashInfo needs for the preferences read.
        loadDashInfo();
    }

    void loadDashInfo(){
        // The shared lists are emptied first so data left from an earlier screen is not shown
        // while the new load runs.
        limpa();

        ArrayList<mkv> param;
        SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String userId              = settings.getString("userId", "");
        String notificationToken   = settings.getString("notificationToken", "");
        String notificationTokenEnviado = settings.getString("notificationTokenEnviado", "");

        // With no stored user id nothing is fetched, and the chart and list stay empty.
        if(userId.length() > 0){
            param = new ArrayList<>();
            param.add(new mkv("id_user",userId));
            dtask = new dAtask(param, wsCall.OPER_GDAS);
            dtask.execute();
        }

        // The token is sent only while the flag reads NAO; a missing flag defaults to an empty
        // string and also skips the request. The user_id sent may be empty when no id is stored.
        if((notificationToken.length() > 0) && (notificationTokenEnviado.equals("NAO"))){
            param = new ArrayList<>();
            param.add(new mkv("token",notificationToken));
            param.add(new mkv("os","ANDROID"));
            param.add(new mkv("device", helper.macUuid(getActivity())));
            param.add(new mkv("user_id",userId));
            ntAtask task = new ntAtask(param, wsCall.OPER_FTOK);
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running would leave its progress dialog on the destroyed activity.
        if (dtask != null) dtask.dialog.dismiss();
    }

    /**
     * Empties every shared dashboard list; DASH_MONTANTE is left as is and is only overwritten by
     * the next reply.
     */
    void limpa(){
        mdashboard.DASH_ENTIDADES.clear();
        mdashboard.DASH_ENTID_VAL.clear();
        mdashboard.DASH_TRANS_VAL.clear();
        mdashboard.COLORS.clear();
        mdashboard.TRANSACAO.clear();
    }

    void populateGraph(){
        // Slices come from DASH_ENTID_VAL and labels from DASH_ENTIDADES, matched by the x index
        // each Entry was given, with colours from COLORS in the same order; onPostExecute fills
        // all three together, one item per entity.
        PieDataSet dataSet = new PieDataSet(mdashboard.DASH_ENTID_VAL, "");
        dataSet.setSliceSpace(3f);
        dataSet.setColors(mdashboard.COLORS);
        PieData data = new PieData(mdashboard.DASH_ENTIDADES, dataSet);
        // Values and slice text are turned off, so the chart shows only shares and the legend
        // names, with the total as centre text.
        data.setDrawValues(false);

        Legend legend = egraficos.getLegend();
        legend.setPosition(Legend.LegendPosition.RIGHT_OF_CHART_CENTER);
        legend.setForm(Legend.LegendForm.CIRCLE);

        egraficos.setTouchEnabled(false);
        egraficos.setDrawSliceText(false);
        egraficos.setCenterText(mdashboard.DASH_MONTANTE);

        egraficos.setData(data);
        egraficos.setDescription("");

        egraficos.invalidate();
    }

    /**
     * Registers the notification token with the service; its only effect is the preference flag
     * written on a true status.
     */
    class ntAtask extends AsyncTask<String, Void, String> {
        ArrayList<mkv> args   = new ArrayList<>();
        String method_name;

        public ntAtask(ArrayList<mkv> args, String method_name) {
            this.args        = args;
            this.method_name = method_name;
        }

        protected void onPreExecute() {
        }

        /**
         * Failures are returned as the exception's message rather than thrown, so onPostExecute
         * must tell such text from a JSON reply.
         */
        protected String doInBackground(final String... args) {
            String result;
            try {
                wsCall a      = new wsCall(this.args, this.method_name);
                result        = a.soap(this.method_name, wsCall.SOAP_ACTION.concat(this.method_name),wsCall.NAMESPACE);
            }catch (Exception e){
                result = e.getMessage();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // The fragment may have been detached while the request ran, and without an activity
            // the preferences cannot be reached.
            if (getActivity() == null) return;
            // Null, empty or the host-resolution message mean no reply; any other exception text
            // fails JSON parsing and ends in the catch below.
            if ((result != null)&&(!result.equals(""))&& (!result.equals("Unable to resolve host \"www.service.example\": No address associated with hostname"))) {
                    if ((result != null)&&(!result.equals(""))) { // OBTER RESULTADOS
                        try {
                            JSONObject jres  = new JSONObject(result);
                            // A missing status key throws JSONException and leaves the flag as
                            // NAO, so the token is sent again on the next load.
                            if(jres.getBoolean("status")){
                                /* Save state info */
                                SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = settings.edit();
                                editor.putString("notificationTokenEnviado", "SIM");
                                editor.commit();
                            }
                        } catch (JSONException e) {
                            /* Nao fazer nada em caso de erro, pois isto funciona a background. */
                        }
                    }
            }
        }
    }

    /**
     * Fetches the dashboard for one user behind a non-cancelable progress dialog; it must be
     * constructed while the fragment is attached, since the dialog is built on getActivity().
     */
    class dAtask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;
        ArrayList<mkv> args   = new ArrayList<>();
        String method_name;

        public dAtask(ArrayList<mkv> args, String method_name) {
            this.args        = args;
            this.method_name = method_name;
            dialog           = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        protected String doInBackground(final String... args) {
            String result;
            try {
                wsCall a      = new wsCall(this.args, this.method_name);
                result        = a.soap(this.method_name, wsCall.SOAP_ACTION.concat(this.method_name),wsCall.NAMESPACE);
            }catch (Exception e){
                result = e.getMessage();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            // The dialog is closed first so it goes away whatever the reply holds.
            if (dialog.isShowing()) dialog.dismiss();
            if ((result != null)&&(!result.equals(""))&& (!result.equals("Unable to resolve host \"www.service.example\": No address associated with hostname"))) {
                if ((result != null)&&(!result.equals(""))) { // OBTER RESULTADOS
                    try {
                        // Cleared again so a second load finishing after this one started does not
                        // add its items on top of earlier ones.
                        limpa();
                        JSONObject jDash  = new JSONObject(result);
                        JSONArray jGraficoMontante = jDash.getJSONArray("grafico_montante");
                        JSONArray jGrafoTrans      = jDash.getJSONArray("grafico_transacoes");
                        // For a montante of 1500 the centre text reads TOTAL, a line break, then
                        // 1500 CVE.
                        mdashboard.DASH_MONTANTE   = "TOTAL \n".concat(jDash.getString("montante").concat(" CVE"));

                        // Index i of grafico_montante and grafico_transacoes is read together, so
                        // the transactions array needs at least as many items; a shorter one
                        // throws JSONException and sends control to the catch.
                        for(int i = 0; i < jGraficoMontante.length(); i++) {
                            mdashboard.DASH_ENTIDADES.add(jGraficoMontante.getJSONObject(i).getString("name"));
                            // The index i becomes the Entry's x value, which ties the slice to the
                            // label at the same position; amounts are read as ints.
                            mdashboard.DASH_ENTID_VAL.add(new Entry(jGraficoMontante.getJSONObject(i).getInt("data"), i));
                            mdashboard.DASH_TRANS_VAL.add(jGrafoTrans.getJSONObject(i).getInt("data"));
                            // Each slice gets its colour from helper.getRandomColor, so colours
                            // can change on every load.
                            int color = Color.parseColor(helper.getRandomColor());
                            mdashboard.COLORS.add(color);
                        }

                        if(mdashboard.DASH_ENTIDADES.size() > 0){
                            noestat.setVisibility(View.GONE);
                            egraficos.setVisibility(View.VISIBLE);
                        }else{
                            noestat.setVisibility(View.VISIBLE);
                            egraficos.setVisibility(View.GONE);
                        }

                        // Called for an empty reply too, so the hidden chart is reset to empty
                        // data.
                        populateGraph();

                        JSONArray jtrans  = jDash.getJSONArray("lista_transacoes");
                        for(int i = 0; i < jtrans.length(); i++) {
                            // Keeps characters 5 to 9 of the date and turns dashes into slashes,
                            // so a value shaped yyyy-MM-dd becomes MM/dd.
                            String data_trans = jtrans.getJSONObject(i).getString("data").substring(5,10).replace("-", "/");
                            mdashboard.TRANSACAO.add(new mtransation(
                                    jtrans.getJSONObject(i).getString("id_factura"),
                                    jtrans.getJSONObject(i).getString("entidade"),
                                    jtrans.getJSONObject(i).getString("montante"),
                                    jtrans.getJSONObject(i).getString("servico"),
                                    data_trans,
                                    jtrans.getJSONObject(i).getString("origem")
                            ));
                        }
                        _atransations.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // On a parse error the total is reset, while items added before the error
                        // stay in the lists and the chart is not redrawn here.
                        mdashboard.DASH_MONTANTE   = "TOTAL \n".concat("0 CVE");
                        _atransations.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
