/*
 * A dialog form that links a document to the user, using a spinner of document types and a number
 * field. The types live in the static mdocs.TIPO_DOCS. docAtask fills that list once through the
 * OPER_TDOC SOAP call, keeping a blank-keyed placeholder at its head. Save checks both inputs,
 * hides the dialog and sends id_user, id_doc and valor through aAtask with OPER_ASSS. When the
 * reply status is "TRUE", the type name and number are added to mdocs.LISTA. Either way the
 * outcome is shown in a msg dialog, and the target fragment is told through comunicator when the
 * reply parsed.
 */
package cv.itech.pagali.controllers.associarservico;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.R;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.dcontrollers.msg;
import cv.itech.pagali.helpers.comunicator;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mdocs;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class associarservicosform extends DialogFragment implements View.OnClickListener,AdapterView.OnItemSelectedListener {
    ArrayAdapter atipodoc;
    Spinner _astipo;
    EditText _asvalor;
    comunicator com;
    docAtask dtask;
    aAtask atask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.associarservicoform, container, false);
        // A window feature has to be requested before the dialog's content is shown; this one
        // removes the title bar.
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        _astipo=(Spinner)rootView.findViewById(R.id.astipo);
        _asvalor=(EditText)rootView.findViewById(R.id.asvalor);
        Button gravar=(Button)rootView.findViewById(R.id.assave);
        Button cancelar=(Button)rootView.findViewById(R.id.ascancelar);
        cancelar.setText(getString(R.string.pagcancelar).toUpperCase());

        // loadTipoDoc must run first so the placeholder row exists when the adapter is built. The
        // adapter holds the static list itself, so docAtask can refill it and notify later.
        loadTipoDoc();
        atipodoc = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mdocs.TIPO_DOCS);
        atipodoc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        _astipo.setAdapter(atipodoc);
        _astipo.setOnItemSelectedListener(this);

        //implementação do evento //implements -> cliconlistener
        gravar.setOnClickListener(this);
        cancelar.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Activity activity){
        super.onAttach(activity);
        try {
            // com is the list fragment set as target, or null when there is none or it does not
            // implement comunicator. Callers check for null.
            com = (comunicator) getTargetFragment();
        } catch (final ClassCastException e) {
            com = null ;
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.ascancelar:this.dismiss();break;
            case R.id.assave:save();break;
        }
    }

    /**
     * setError("") puts the error mark on the selected row's view, and its text is replaced by the
     * red eupc message.
     */
    void setErrorSpinner(Spinner _spinner){
        TextView errorText = (TextView)_spinner.getSelectedView();
        errorText.setError("");
        errorText.setTextColor(Color.RED);
        errorText.setText(getResources().getString(R.string.eupc));
    }

    void save(){
        // The user id defaults to an empty string when preferences have no "userId".
        String userId=getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("userId","");
        String _number=_asvalor.getText().toString();
        boolean validInfo=true;

        // _astipoVal is set only in onItemSelected. The placeholder row has the key "", so leaving
        // it selected fails this check.
        if(_astipoVal.length()==0){
            setErrorSpinner(_astipo);
            validInfo=false;
        }

        if(_number.length()==0){//numero documento
            validInfo=false;
            _asvalor.setError(getResources().getString(R.string.eupc));
        }

        if(validInfo){//SE TEM TODAS INFORMAÇÕES NECESSÁRIAS
            // Hiding rather than dismissing keeps the fragment attached. This lets aAtask still
            // read _asvalor and _astipoNameVal and show its msg dialog through this fragment's
            // child manager.
            getDialog().hide();

            ArrayList<mkv> params=new ArrayList();
            params.add(new mkv("id_user",userId));
            params.add(new mkv("id_doc",_astipoVal));
            params.add(new mkv("valor",_asvalor.getText().toString()));
            atask = new aAtask(params, wsCall.OPER_ASSS);
            atask.execute();
        }
    }

    String _astipoVal;
    String _astipoNameVal;
    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        mkv sitem;
        switch (adapterView.getId()){
            // The key is the type id sent as id_doc; the value is the display name that is later
            // stored in mdocs.LISTA.
            case R.id.astipo: sitem=(mkv)adapterView.getItemAtPosition(i);_astipoVal=sitem.key;_astipoNameVal=sitem.value;break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }


    void loadTipoDoc(){
        // The placeholder added first gives the spinner a "choose" row while the fetch runs.
        // Because the list is static, the fetch happens only while the list is empty.
        if(mdocs.TIPO_DOCS.size()==0){//lista de tipos de documento vazia
            mdocs.TIPO_DOCS.add(new mkv("",getActivity().getResources().getString(R.string.sastipo)));
            ArrayList<mkv> params=new ArrayList();
            dtask = new docAtask(params, wsCall.OPER_TDOC);
            dtask.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A call still running would leave its progress dialog on the destroyed activity.
        if (dtask != null) dtask.dialog.dismiss();
        if (atask != null) atask.dialog.dismiss();
    }


    /**
     * Fetches the document types; its progress dialog can't be cancelled, so the form is blocked
     * until the reply arrives.
     */
    class docAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args=new ArrayList();
        String method_name;

        public docAtask(ArrayList<mkv> args,String method_name) {
            this.args=args;
            this.method_name=method_name;
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String result="";
            try {
                // The SOAP action is SOAP_ACTION followed by the method name. Any exception is
                // turned into its message text, which onPostExecute then handles as a reply.
                result=new wsCall( this.args,method_name).soap( method_name, wsCall.SOAP_ACTION.concat(method_name),wsCall.NAMESPACE);
            }catch (Exception ex){
                result=ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if(dialog.isShowing()){dialog.dismiss();}

            // An empty result and that one no-host message skip parsing, so the list keeps only
            // its placeholder. Any other error text reaches the JSON parse and lands in the catch.
            if(result!=null && !result.equals("")&& !result.equals("Unable to resolve host \"www.tickets.example\": No address associated with hostname")) {

                JSONArray jobj;
                try {
                    // Clearing and then adding the placeholder again keeps it at index 0. The
                    // reply is expected as {"result":[{"ID_DOC":..,"DESIG":..}]}, with names
                    // upper-cased.
                    mdocs.TIPO_DOCS.clear();
                    jobj=new JSONObject(result).getJSONArray("result");
                    mdocs.TIPO_DOCS.add(new mkv("", getActivity().getResources().getString(R.string.sastipo)));

                    for(int i=0;i<jobj.length();i++){
                        mdocs.TIPO_DOCS.add(new mkv( jobj.getJSONObject(i).getString("ID_DOC"), jobj.getJSONObject(i).getString("DESIG").toUpperCase()));
                    }
                    atipodoc.notifyDataSetChanged();
                } catch (JSONException e) {
                    // After a parse failure the list still ends with a placeholder row, and the
                    // adapter is not notified.
                    mdocs.TIPO_DOCS.add(new mkv("", getActivity().getResources().getString(R.string.sastipo)));
                }
            }
        }
    }


    /**
     * Sends the new link for the user and reports the outcome. It uses the same call and error
     * conventions as docAtask.
     */
    class aAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args=new ArrayList();
        String method_name;

        public aAtask(ArrayList<mkv> args, String method_name) {
            this.args = args;
            this.method_name = method_name;
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... args) {
            String result = "";
            try {
                result = new wsCall(this.args, method_name).soap(method_name, wsCall.SOAP_ACTION.concat(method_name), wsCall.NAMESPACE);

            } catch (Exception ex) {
                result = ex.getMessage();
            }
            return result;
        }

        @Override
        protected void onPostExecute(String result) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A form detached while the call ran (e.g. by a rotation) has nowhere to show it.
            if (getActivity() == null) return;
            String titulo;
            String text;

            // This applies the same filter as docAtask: the empty result and the no-host message
            // both count as failure.
            if (result != null && !result.equals("") && !result.equals("Unable to resolve host \"www.tickets.example\": No address associated with hostname")) {
                try {
                    JSONObject json = new JSONObject(result);
                    // The status is compared to "TRUE" ignoring case. The row stored uses the
                    // chosen type's name and the number as typed, not the type id.
                    if (json.getString("status").toUpperCase().equals("TRUE")) {
                        mdocs.LISTA.add(new mkv(_astipoNameVal, _asvalor.getText().toString()));
                        titulo = getActivity().getResources().getString(R.string.sucess);
                        text = getActivity().getResources().getString(R.string.assucess);
                    } else {
                        titulo = getActivity().getResources().getString(R.string.aserror);
                        text = getActivity().getResources().getString(R.string.aserror);
                    }
                    // The list is notified only when the reply parsed as JSON, whatever its
                    // status.
                    if(com!=null)com.onFragFinished("","","");
                } catch (JSONException e) {
                    titulo = getActivity().getResources().getString(R.string.aserror);
                    text = getActivity().getResources().getString(R.string.aserror);
                }
            } else {
                titulo = getActivity().getResources().getString(R.string.aserror);
                text = getActivity().getResources().getString(R.string.aserror);
            }
            // The message is shown through this hidden dialog's child fragment manager.
            FragmentManager fm = getChildFragmentManager();
            DialogFragment _msg = new msg();
            Bundle args = new Bundle();
            args.putString("_title", titulo);
            args.putString("_msg", text);
            _msg.setArguments(args);
            _msg.show(fm, "_msg");
        }
    }
}
