/*
 * Collects an e-mail and a username and sends both to a web service in the background, then
 * reports the service's answer. save() runs the call only after valid() confirms both fields are
 * filled, starting reAtask; its reply is turned into a title and message and shown in a new msg
 * dialog. This dialog stays open after sending, so the user can retry or cancel.
 */
package cv.itech.pagali.dcontrollers;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import cv.itech.pagali.R;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class recuperar extends DialogFragment implements View.OnClickListener{
    EditText email;
    EditText utilizador;
    reAtask task;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.recuperar, container, false);

        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCanceledOnTouchOutside(false);

        email = (EditText) rootView.findViewById(R.id.recemail);
        utilizador = (EditText) rootView.findViewById(R.id.recutilizador);

        Button cancelar = (Button) rootView.findViewById(R.id.reccancelar);
        Button gravar = (Button) rootView.findViewById(R.id.recgravar);
        cancelar.setText(getString(R.string.pagcancelar).toUpperCase());

        cancelar.setOnClickListener(this);
        gravar.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    boolean valid(){
        boolean result = false;
        // Checks the e-mail first and stops there, so at most one field shows an error per click.
        if(email.getText().toString().length() == 0){
            email.setError(getResources().getString(R.string.eupc));
        }else{
            if(utilizador.getText().toString().length() == 0){
                utilizador.setError(getResources().getString(R.string.eupc));
            }else {
                if(email.getText().toString().length() == 0){
                    email.setError(getResources().getString(R.string.eupc));
                }else {
                    result = true;
                }
            }
        }
        return result;
    }

    void save(){
        // Nothing is sent, and no dialog appears, while either field is empty.
        if(this.valid()){
            ArrayList<mkv> params = new ArrayList<>();
            // The service reads the fields under the keys username and email.
            params.add(new mkv("username", utilizador.getText().toString()));
            params.add(new mkv( "email", email.getText().toString()));
            task = new reAtask(params, wsCall.OPER_RESE);
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A call still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()){
            case R.id.reccancelar:
                dismiss();
                break;
            case R.id.recgravar:
                save();
                break;
        }
    }


    class reAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        private ArrayList<mkv> args = new ArrayList<mkv>();
        String methodName;
        String result;

        public reAtask(ArrayList<mkv> args, String method) {
            this.args = args;
            this.methodName = method;
            // Built from getActivity() in the constructor, so the task must be created while the
            // fragment is attached.
            dialog = new ProgressDialog(getActivity());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            try {
                wsCall _scall = new wsCall(args, methodName);
                result = _scall.soap(methodName, wsCall.SOAP_ACTION.concat(methodName), wsCall.NAMESPACE);
            } catch (Exception e) {
                // A failure returns the exception's message; the host-resolution message is
                // filtered out in onPostExecute, and any other message fails JSON parsing and
                // falls back to the default failure text.
                return e.getMessage();
            }

            return result;
        }

        @Override

        protected void onPostExecute(String result) {

            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // A fragment detached while the call ran (e.g. by a rotation) has nowhere to show it.
            if (!isAdded()) {
                return;
            }
            // Defaults shown when the reply is missing, filtered out or not valid JSON: the
            // failure title with the upper-cased R.string.ecom text.
            String detls = getResources().getString(R.string.ecom).toUpperCase();
            String titulo = getResources().getString(R.string.fail);

            if (result != null) {

                if (!result.equals("") && result != null && !result.equals("Unable to resolve host \"www.host.example\": No address associated with hostname") && !result.equals("error")) {
                    try {
                        JSONObject jobj = new JSONObject(result);
                        // The status field is compared case-insensitively with TRUE; on success
                        // result is a single message string.
                        if(jobj.getString("status").toUpperCase().equals("TRUE")){
                            titulo = getResources().getString(R.string.sucess);
                            detls = "";
                            detls = jobj.getString("result");
                        }else{
                            titulo = getResources().getString(R.string.fail);
                            // On failure result is an array of messages joined with commas:
                            // ["a","b"] builds "a, b, " and the last two characters are cut to
                            // give "a, b".
                            JSONArray errorinfo = jobj.getJSONArray("result");
                            if (errorinfo != null) {
                                detls = "";
                                for (int i = 0; i < errorinfo.length(); i++) {
                                    detls = detls.concat(errorinfo.getString(i).concat(", "));
                                }
                                // An empty array leaves detls empty, and the length check avoids
                                // cutting a string shorter than two characters.
                                if (detls.length() >= 2) {
                                    detls = detls.substring(0, detls.length() - 2);
                                }
                            }
                        }

                        // Turns literal backslash-n sequences in the service text into real line
                        // breaks.
                        detls = detls.replace("\\n", System.getProperty("line.separator"));

                    } catch (JSONException je) {
                    }
                }
            }



            // The result dialog is shown for every reply once the fragment is still attached,
            // success or failure, through the activity's fragment manager with the text under _msg
            // and the title under _title.
            FragmentManager fm = getActivity().getSupportFragmentManager();
            Bundle args = new Bundle();
            args.putString("_msg", detls);
            args.putString("_title", titulo);

            DialogFragment _msgd = new msg();
            _msgd.setArguments(args);
            _msgd.show(fm, "_msg");

        }

    }
}
