/*
 * Shows the signed-in user's purchased tickets in a one-column list backed by the shared static
 * list mtiketcomprado.LISTA. When the view is created and that list is empty, loadTikets reads the
 * stored user id and starts tiAtask. tiAtask shows a blocking progress dialog, calls the web
 * service operation wsCall.OPER_MEVE off the main thread, then parses the reply into the shared
 * list and refreshes the adapter. A non-empty list is shown as is, without a call. onDestroy
 * closes the dialog of a task that is still pending.
 */
package cv.itech.pagali.controllers.tiket;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cv.itech.pagali.R;
import cv.itech.pagali.adapters.atiketcomprado;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;
import cv.itech.pagali.models.mtiketcomprado;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class tiketcomprado extends Fragment {
    private RecyclerView lista;
    private RecyclerView.Adapter _atiket;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Empty-state card; it is hidden and the list shown only once the shared list has entries.
     */
    CardView nolista;
    /**
     * Last fetch started, kept so onDestroy can reach its dialog; null until the first fetch.
     */
    tiAtask task;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.tiketcomprado, container, false);
        nolista = (CardView) rootView.findViewById(R.id.ticnolista);
        lista = (RecyclerView) rootView.findViewById(R.id.ticlista);
        lista.setHasFixedSize(true);

        // A grid with a span count of 1 lays the rows out as a single column.
        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        lista.setLayoutManager(mLayoutManager);

        _atiket = new atiketcomprado(mtiketcomprado.LISTA,this.getActivity(), getActivity().getSupportFragmentManager());
        lista.setAdapter(_atiket);

        // An empty shared list means nothing was loaded yet, or the last load was empty or failed,
        // so it is fetched again; otherwise the entries already held are shown at once.
        if(mtiketcomprado.LISTA.size()==0){
            loadTikets();
        }else{
            nolista.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    void loadTikets(){
        // With no stored id the empty default is sent as id_user, and the request still goes out.
        SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String userId = settings.getString("userId","");

        ArrayList<mkv> params = new ArrayList<>();
        params.add(new mkv("id_user", userId));
        task = new tiAtask(params, wsCall.OPER_MEVE);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    /**
     * Single-use task: onPreExecute and onPostExecute run on the main thread around the background
     * SOAP call, so the shared list and views are only touched from the main thread.
     */
    class tiAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<>();
        String methodName;

        public tiAtask(ArrayList<mkv> args, String methodName) {
            this.args = args;
            this.methodName = methodName;
            // The dialog is built with the activity current at construction, so the task must be
            // created while the fragment is attached; it is not cancelable, so the user cannot
            // close it while the call runs.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        /**
         * The varargs are ignored and the fields are used instead. Any exception becomes its
         * message, which onPostExecute then handles like a reply.
         */
        protected String doInBackground(String... args) {
            try {
                return new wsCall(this.args,methodName).soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Null, empty, the literal "error" and one host-resolution message count as failure
            // and leave the list and views untouched; any other exception message reaches the JSON
            // parser and fails there.
            if (result != null
                    && !result.equals("")
                    && !result.equals("Unable to resolve host \"www.tickets.example\": No address associated with hostname")
                    && !result.equals("error")) {
                try {
                    // The reply must be an object whose "result" array holds the ticket entries.
                    JSONObject jobj = new JSONObject(result);
                    JSONArray _resul = jobj.getJSONArray("result");
                    // The entries replace the list's, so a second fetch, started by a recreated
                    // view while the first ran, does not add them twice.
                    mtiketcomprado.LISTA.clear();

                    for(int i=0;i < _resul.length(); i++){
                        // Every entry needs all six keys. A missing key throws, which stops the
                        // loop, and the catch drops the entries added before it.
                        mtiketcomprado.LISTA.add(new mtiketcomprado(
                                _resul.getJSONObject(i).getString("ID"),
                                _resul.getJSONObject(i).getString("EVT"),
                                _resul.getJSONObject(i).getString("DESCR"),
                                _resul.getJSONObject(i).getString("PRICE"),
                                _resul.getJSONObject(i).getString("DATA"),
                                _resul.getJSONObject(i).getString("HORA")
                        ));
                    }

                    // An empty "result" array leaves the empty-state card showing.
                    if(mtiketcomprado.LISTA.size()>0) {
                        nolista.setVisibility(View.GONE);
                        lista.setVisibility(View.VISIBLE);
                    }
                    _atiket.notifyDataSetChanged();
                } catch (JSONException e) {
                    mtiketcomprado.LISTA.clear();
                    _atiket.notifyDataSetChanged();
                }
            }
        }

    }
}
