/*
 * Lists donation events fetched from the service in a RecyclerView backed by the static
 * meuajudo.LISTA. Because that list outlives the fragment, onCreateView fetches only when it is
 * empty and otherwise shows the cached items at once. tiAtask makes the SOAP call off the main
 * thread behind a non-cancelable progress dialog. It then parses the JSON array on the main thread
 * into LISTA and notifies the adapter, and onDestroy closes that dialog.
 */
package cv.itech.pagali.controllers.euajudo;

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
import cv.itech.pagali.adapters.aeuajudo;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.meuajudo;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

public class euajudo extends Fragment {

    CardView nolista;
    private RecyclerView lista;
    private RecyclerView.Adapter _aeuajudo;
    private RecyclerView.LayoutManager mLayoutManager;
    /**
     * Last load started, so onDestroy can reach its dialog; it stays null when the cached list was
     * shown instead.
     */
    tiAtask toperacao;

    public euajudo() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.euajudo, container, false);

        nolista = (CardView) rootView.findViewById(R.id.eanolista);
        lista = (RecyclerView) rootView.findViewById(R.id.eulista);

        mLayoutManager = new GridLayoutManager(getActivity(), 1);
        lista.setLayoutManager(mLayoutManager);
        // The adapter wraps LISTA itself, so changes to that list appear after
        // notifyDataSetChanged.
        _aeuajudo = new aeuajudo(meuajudo.LISTA, getActivity(), getActivity().getSupportFragmentManager());
        lista.setAdapter(_aeuajudo);

        // An empty reply leaves LISTA empty, so each new view of this screen asks the service
        // again until events come back.
        if(meuajudo.LISTA.size() == 0){
            loadDonativo();
        }else{
            nolista.setVisibility(View.GONE);
            lista.setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    void loadDonativo(){
        // The donation list request takes no parameters.
        ArrayList<mkv> params = new ArrayList<>();
        toperacao = new tiAtask(params, wsCall.OPER_DONA);
        toperacao.execute();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A load still running would leave its progress dialog on the destroyed activity.
        if (toperacao != null) toperacao.dialog.dismiss();
    }

    class tiAtask extends AsyncTask<String, Void, String> {

        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<>();
        String methodName;

        public tiAtask(ArrayList<mkv> args, String methodName) {
            this.args = args;
            this.methodName = methodName;
            // The dialog is built on getActivity(), so the task must be created while the fragment
            // is attached.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(final String... args) {
            String result;
            try {
                wsCall a = new wsCall(this.args, this.methodName);
                result = a.soap(this.methodName, wsCall.SOAP_ACTION.concat(this.methodName), wsCall.NAMESPACE);
            } catch (Exception e) {
                // Exception text is returned as the result, so onPostExecute has to filter it out.
                result = e.getMessage();
            }
            return result;
        }

        protected void onPostExecute(String result) {
            if (dialog.isShowing()) dialog.dismiss();
            if ((result != null) && (!result.equals("")) && (!result.equals("Unable to resolve host \"www.service.example\": No address associated with hostname"))) {
                // The literal reply error counts as no data; any other text goes to JSON parsing.
                if ((result != null) && (!result.equals("error"))) { // OBTER RESULTADOS
                    JSONArray jobj;
                    try {
                        jobj = new JSONArray(result);
                        // The items replace the list's, so a second load, started by a recreated
                        // screen while the first ran, does not add them twice.
                        meuajudo.LISTA.clear();
                        for (int i = 0; i < jobj.length(); i++) {
                            meuajudo.LISTA.add(new meuajudo(
                                    jobj.getJSONObject(i).getString("id_evento"),
                                    jobj.getJSONObject(i).getString("titulo"),
                                    jobj.getJSONObject(i).getString("descricao"),
                                    jobj.getJSONObject(i).getString("imagem"),
                                    jobj.getJSONObject(i).getJSONArray("donativos")
                            ));
                        }

                        // With zero items the visibility is left unchanged, so whatever the layout
                        // shows stays.
                        if(meuajudo.LISTA.size() > 0){
                            nolista.setVisibility(View.GONE);
                            lista.setVisibility(View.VISIBLE);
                        }

                        _aeuajudo.notifyDataSetChanged();
                    } catch (JSONException e) {
                        // Items parsed before the error are dropped, so the next onCreateView
                        // loads again.
                        meuajudo.LISTA.clear();
                        _aeuajudo.notifyDataSetChanged();
                    }
                }
            }
        }
    }
}
