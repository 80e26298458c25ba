/*
 * Shows the account's pending entries ("pendente") from a web service in a single-column list
 * backed by the static list mccorrente.LISTA_PENDENTE. The first view created while that list is
 * empty requests a six-month window ending today; later views reuse the stored rows. The filter
 * menu item opens a pesquisa dialog targeted at this fragment, and the comunicator callback
 * onFragFinished starts a new load with the entity and date range it receives. Each load runs a
 * ccAtask that blocks with a progress dialog, calls the SOAP operation in the background, then
 * rebuilds the shared list and refreshes the adapter on the main thread.
 */
package cv.itech.pagali.controllers.contacorente;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.acontacorrente;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.dcontrollers.pesquisa;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mccorrente;
import cv.itech.pagali.models.mkv;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pendente extends Fragment implements comunicator {

    /**
     * Wraps LISTA_PENDENTE directly, so changes to that list appear after notifyDataSetChanged
     * with no new adapter.
     */
    private RecyclerView.Adapter _apendente;
    private RecyclerView.LayoutManager mLayoutManager;
    private RecyclerView lpendente;
    /**
     * Empty-state card, swapped for the list when rows are present.
     */
    CardView nolista;
    /**
     * Holds only the latest load; each loadInfo call overwrites it, and onDestroy reads its
     * dialog.
     */
    ccAtask task;

    public pendente() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        setHasOptionsMenu(true);
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.contacorrentependente, container, false);

        nolista = (CardView) rootView.findViewById(R.id.ccpnolista);

        lpendente = (RecyclerView) rootView.findViewById(R.id.cclpendente);
        lpendente.setHasFixedSize(true);
        // One span, so each row takes the full width, as in a plain vertical list.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        lpendente.setLayoutManager(mLayoutManager);
        _apendente = new acontacorrente(mccorrente.LISTA_PENDENTE);
        lpendente.setAdapter(_apendente);

        // LISTA_PENDENTE is static, so an earlier load survives fragment recreation; the service
        // is called here only while the list is empty.
        if(mccorrente.LISTA_PENDENTE.size() == 0) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

            Date date = new Date();
            String dataFim = dateFormat.format(date);

            Calendar cal = Calendar.getInstance();
            // Going back six months keeps the day of month unless the target month is shorter,
            // where Calendar uses that month's last day.
            cal.add(Calendar.MONTH, -6);
            date = cal.getTime();

            String dataInicio = dateFormat.format(date);
            // The default load sends an empty entity id.
            loadInfo("", dataInicio, dataFim);
        } else {
            nolista.setVisibility(View.GONE);
            lpendente.setVisibility(View.VISIBLE);
        }
        return rootView;
    }

    /**
     * Must run while attached: getActivity is used here and again when the task creates its
     * dialog. A missing user id becomes an empty string, and the parameters keep the order
     * id_user, id_entidade, dt_ini, dt_fim.
     */
    void loadInfo(String entidade, String dataInicio, String dataFim) {
        //Recuperar dados do usuario
        SharedPreferences preferences = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String userId = preferences.getString("userId", "");

        ArrayList<mkv> params = new ArrayList<mkv>();
        params.add(new mkv("id_user", userId));
        params.add(new mkv("id_entidade", entidade));
        params.add(new mkv("dt_ini", dataInicio));
        params.add(new mkv("dt_fim", dataFim));

        // This is the same operation extrato calls; what separates the two screens is the array
        // each one parses from the response.
        task = new ccAtask(params, wsCall.OPER_CCOR);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    @Override
    public void onFragFinished(String entidade, String dataInicio, String dataFim) {
        // Delegates to loadInfo, which starts a fresh task with a new dialog.
        loadInfo(entidade, dataInicio, dataFim);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The pfilter menu provides the ic_filter item handled in onOptionsItemSelected.
        inflater.inflate(R.menu.pfilter, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b;

        switch (item.getItemId()) {

            case R.id.ic_filter:
                // The dialog joins this fragment's own manager, where a rotation restores its target.
                FragmentManager fm = getFragmentManager();
                DialogFragment _pesquisad = new pesquisa();
                _pesquisad.setTargetFragment(this, 0);
                _pesquisad.show(fm, "_pesquisa");
                b = true;
                break;
            default:

                b = super.onOptionsItemSelected(item);
                break;
        }

        return b;
    }

    /**
     * Non-static inner class, giving its callbacks the fragment's activity, resources, views and
     * adapter.
     */
    class ccAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<mkv>();
        String method_name;

        public ccAtask(ArrayList<mkv> args, String method_name) {
            this.args = args;
            this.method_name = method_name;

            dialog = new ProgressDialog(getActivity());
            // Kept non-cancelable so the dialog stays up until onPostExecute dismisses it.
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String s = "";

            try {
                // The action string is SOAP_ACTION followed by the operation name. A thrown
                // exception is turned into its message and returned like a response, and that
                // message may be null.
                s = new wsCall(this.args, method_name).soap(method_name, wsCall.SOAP_ACTION.concat(method_name), wsCall.NAMESPACE);
            } catch (Exception ex) {
                s = ex.getMessage();

            }

            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            // Checks isShowing first, since onDestroy may already have dismissed the dialog.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            if (result != null) {

                // An empty result and one specific host-lookup failure message skip parsing; any
                // other error text reaches the JSON parser, fails there and leaves the list
                // unchanged.
                if (!result.equals("") && !result.equals("Unable to resolve host \"www.service.example\": No address associated with hostname")) {

                    if (result != null && !result.equals("")) {

                        try {
                            JSONObject jobj = new JSONObject(result);

                            // The same service also returns other arrays; this screen reads only
                            // "pendente". Each row is an array whose items 0 to 5 fill the middle
                            // of the model, tagged "PENDENTE". The rows replace those of the
                            // shared list, so a filter's result replaces the rows shown.
                            if (jobj.getBoolean("status")) {
                                mccorrente.LISTA_PENDENTE.clear();
                                JSONArray jpendente = jobj.getJSONObject("result").getJSONArray("pendente");
                                for (int i = 0; i < jpendente.length(); i++) {
                                    mccorrente.LISTA_PENDENTE.add(new mccorrente(
                                            "",
                                            jpendente.getJSONArray(i).getString(0),
                                            jpendente.getJSONArray(i).getString(1),
                                            jpendente.getJSONArray(i).getString(2),
                                            jpendente.getJSONArray(i).getString(3),
                                            jpendente.getJSONArray(i).getString(4),
                                            jpendente.getJSONArray(i).getString(5),
                                            "PENDENTE"));
                                }

                                // If the service returns no rows, the list is emptied but the
                                // views keep their current visibility.
                                if (mccorrente.LISTA_PENDENTE.size() > 0) {
                                    nolista.setVisibility(View.GONE);
                                    lpendente.setVisibility(View.VISIBLE);
                                }
                            }
                        } catch (JSONException e) {

                        }
                    }
                }
            }

            // Called whether the load succeeded or not, so the list on screen matches
            // LISTA_PENDENTE.
            _apendente.notifyDataSetChanged();
        }
    }
}
