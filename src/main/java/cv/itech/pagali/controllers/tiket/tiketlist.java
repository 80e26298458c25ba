/*
 * Lists the available events in a one-column list backed by the shared static list mtiket.LISTA.
 * When the view is created and that list is empty, tiAtask calls wsCall.OPER_EVEN with no
 * parameters under a blocking progress dialog. The reply, a JSON array of events, replaces the
 * shared list's contents and the adapter is refreshed. A non-empty list is shown without a call,
 * and onDestroy closes the dialog of a task still pending.
 */
package cv.itech.pagali.controllers.tiket;

import android.app.ProgressDialog;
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
import cv.itech.pagali.adapters.atiket;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;
import cv.itech.pagali.models.mtiket;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class tiketlist extends Fragment {
    private RecyclerView lista;
    private RecyclerView.Adapter _atiket;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Empty-state card, swapped for the list once events exist.
     */
    CardView nolista;
    /**
     * Last fetch started, null until the first; onDestroy uses it to reach the dialog.
     */
    tiAtask task;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.tiketlist, container, false);
        nolista = (CardView) rootView.findViewById(R.id.tinolista);
        lista = (RecyclerView) rootView.findViewById(R.id.tilista);
        lista.setHasFixedSize(true);

        // A span count of 1 gives a single column of event cards.
        mLayoutManager = new GridLayoutManager(this.getActivity(), 1);
        lista.setLayoutManager(mLayoutManager);

        _atiket = new atiket(mtiket.LISTA,this.getActivity(), getActivity().getSupportFragmentManager());
        lista.setAdapter(_atiket);

        // An empty shared list triggers a fetch; one already filled is reused until a failed parse
        // clears it.
        if(mtiket.LISTA.size()==0){
            loadTiket();
        }else{
            nolista.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    void loadTiket(){
        // The request takes no parameters, so it does not depend on the signed-in user.
        ArrayList<mkv> params = new ArrayList<>();
        task = new tiAtask(params, wsCall.OPER_EVEN);
        task.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A fetch still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    /**
     * Runs the SOAP call in the background; parsing and view updates happen back on the main
     * thread in onPostExecute.
     */
    class tiAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<>();
        String methodName;

        public tiAtask(ArrayList<mkv> args, String methodName) {
            this.args = args;
            this.methodName = methodName;
            // Built with the activity current at construction, so it must be created while
            // attached; it is not cancelable while the call runs.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        /**
         * The varargs are unused. An exception's message is returned in place of a reply and
         * filtered or rejected in onPostExecute.
         */
        protected String doInBackground(String... args) {
            try {
                return new wsCall(this.args, methodName).soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // Null, empty, "error" and one host-resolution message are treated as failure and
            // change nothing.
            if (result != null
                    && !result.equals("")
                    && !result.equals("Unable to resolve host \"www.tickets.example\": No address associated with hostname")
                    && !result.equals("error")) {
                try {
                    // Unlike the purchased-tickets reply, the events arrive as a top-level array,
                    // not inside a "result" object.
                    JSONArray jobj = new JSONArray(result);
                    // The events replace the list's, so a second fetch, started by a recreated
                    // view while the first ran, does not add them twice.
                    mtiket.LISTA.clear();

                    for(int i=0;i < jobj.length(); i++){
                        // Each event needs all eight keys. A missing key ends the loop, and the
                        // catch drops earlier entries. bilhetes is stored as a JSONArray.
                        mtiket.LISTA.add(new mtiket(
                                jobj.getJSONObject(i).getString("id_evento"),
                                jobj.getJSONObject(i).getString("titulo"),
                                jobj.getJSONObject(i).getString("descricao"),
                                jobj.getJSONObject(i).getString("imagem"),
                                jobj.getJSONObject(i).getString("data"),
                                jobj.getJSONObject(i).getString("hora"),
                                jobj.getJSONObject(i).getString("local"),
                                jobj.getJSONObject(i).getJSONArray("bilhetes")
                        ));
                    }

                    // With no events the empty-state card stays visible.
                    if(mtiket.LISTA.size()>0) {
                        nolista.setVisibility(View.GONE);
                        lista.setVisibility(View.VISIBLE);
                    }

                    _atiket.notifyDataSetChanged();
                } catch (JSONException e) {
                    mtiket.LISTA.clear();
                    _atiket.notifyDataSetChanged();
                }
            }
        }

    }
}
