/*
 * Lists the user's notifications in a one-column recycler view backed by the shared static list
 * mnotificacao.LISTA. When the view is created and that list is empty, loadNotif reads the user id
 * saved in shared preferences and starts tiAtask. That task calls the web service on a background
 * thread behind a non-cancellable progress dialog. On completion it parses the JSON reply into the
 * shared list, refreshes the adapter and swaps the empty-list card for the list. Because the list
 * is static, later visits show the items already loaded and make no call.
 */
package cv.itech.pagali.controllers.notificacao;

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
import cv.itech.pagali.adapters.anotificacao;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;
import cv.itech.pagali.models.mnotificacao;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class notificacao extends Fragment {

    CardView nolista;
    private RecyclerView lista;
    private RecyclerView.LayoutManager mLayoutManager;
    private  RecyclerView.Adapter _amensagem;
    tiAtask atask;

    public notificacao() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.notification, container, false);

        nolista = (CardView)rootView.findViewById(R.id.menolista);
        lista = (RecyclerView) rootView.findViewById(R.id.melista);

        lista.setHasFixedSize(true);

        mLayoutManager = new GridLayoutManager(getActivity(), 1);

        lista.setLayoutManager(mLayoutManager);

        // The adapter is given the shared static list itself. tiAtask fills that same list object
        // and then calls notifyDataSetChanged, so no new adapter is needed.
        _amensagem = new anotificacao(mnotificacao.LISTA,getActivity());

        lista.setAdapter(_amensagem);

        // An empty list triggers a load, and the "no items" card stays visible until results
        // arrive. A list kept from an earlier visit is shown at once.
        if(mnotificacao.LISTA.size()==0)
            loadNotif();
        else{
            nolista.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onActivityCreated(final Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    void loadNotif(){
        SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        // If no id was saved, the empty string is used and is still sent as id_user.
        String userId = settings.getString("userId", "");

        ArrayList<mkv> params = new ArrayList<mkv>();
        params.add(new mkv("id_user",userId));
        // The task is kept in a field so that onDestroy can reach its dialog.
        atask = new tiAtask(params, wsCall.OPER_NOTL);
        atask.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running would leave its progress dialog on the destroyed activity.
        if (atask != null) atask.dialog.dismiss();
    }

    class tiAtask extends AsyncTask<String, Void, String> {

        /**
         * The dialog is created in the constructor, before execute runs. This means onDestroy can
         * dismiss it at any point after the task exists.
         */
        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;

        public tiAtask(ArrayList<mkv> args, String methodName) {
            this.args = args;
            this.methodName = methodName;
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            this.dialog.setMessage(getResources().getString(R.string.almgs));
            this.dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            try {
                // An exception is turned into its message and returned as the result.
                // onPostExecute then gets error text instead of JSON, which is either rejected by
                // its checks or fails JSON parsing.
                return new wsCall(this.args, this.methodName).soap(this.methodName, wsCall.SOAP_ACTION.concat(this.methodName), wsCall.NAMESPACE);
            } catch (Exception ex) {
                return ex.getMessage();
            }
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }

            // A null or empty result, the literal "error" and one specific host-resolution message
            // are dropped silently: the dialog closes and the list stays as it was.
            if (result != null && !result.equals("") && !result.equals("Unable to resolve host \"www.payhost.example\": No address associated with hostname") && !result.equals("error")) {

                try {

                    JSONObject jsono = new JSONObject(result);
                    // A false status leaves the list untouched and does not refresh the adapter.
                    if (jsono.getBoolean("status")) {
                        JSONArray jobj = jsono.getJSONArray("result");
                        // The items replace the list's, so a second load, started by a recreated
                        // screen while the first ran, does not add them twice.
                        mnotificacao.LISTA.clear();
                        for (int i = 0; i < jobj.length(); i++) {
                            // Items are appended one at a time. If a later item lacks a key, the
                            // JSONException stops the loop and the catch drops the items already
                            // added, so the next visit loads again.
                            mnotificacao.LISTA.add(new mnotificacao(
                                    jobj.getJSONObject(i).getString("id"),
                                    jobj.getJSONObject(i).getString("emissor"),
                                    jobj.getJSONObject(i).getString("assunto"),
                                    jobj.getJSONObject(i).getString("data"),
                                    jobj.getJSONObject(i).getString("estado")));
                        }

                        // An empty "result" array keeps the "no items" card showing.
                        if (mnotificacao.LISTA.size() > 0) {
                            nolista.setVisibility(View.GONE);
                            lista.setVisibility(View.VISIBLE);
                        }

                        _amensagem.notifyDataSetChanged();
                    }

                } catch (JSONException e) {
                    mnotificacao.LISTA.clear();
                    _amensagem.notifyDataSetChanged();
                }
            }
        }
    }

}
