/*
 * Lets a signed-in user change their password. onClick checks the save button, save validates the
 * three fields and reads the stored userId, and an sAtask sends the old password, new password and
 * user id to the web service off the main thread. The task shows an uncancellable progress dialog
 * while it runs. When it finishes, it shows a msg dialog whose text depends on the JSON status the
 * service returns. The task field holds the latest change request so onDestroy can close its
 * dialog.
 */
package cv.itech.pagali.controllers.perfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cv.itech.pagali.R;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.dcontrollers.msg;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class changePassword  extends Fragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View rootView = inflater.inflate(R.layout.changepassword, container, false);
        opassword = (EditText)rootView.findViewById(R.id.choldpassword);
        npassword = (EditText)rootView.findViewById(R.id.chnpassword);
        nrpassword = (EditText)rootView.findViewById(R.id.chnrpassword);
        save = (Button)rootView.findViewById(R.id.chsave);
        save.setOnClickListener(this);
        return rootView;
    }

    EditText opassword;
    EditText npassword;
    EditText nrpassword;
    Button save;
    sAtask task;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.chsave:
                // Saving runs only while the button's label equals the chsave string; with any
                // other label a click does nothing.
                if (save.getText().toString().equals(getResources().getString(R.string.chsave)))
                    save();
                break;
            default:
                break;
        }
    }

    void save(){
        // The stored userId is sent as user_id; if none is stored, the empty string is sent.
        String userId = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("userId", "");
        boolean verif = true;
        // m.find() succeeds when the new password holds at least one digit anywhere, as in
        // "abc123".
        Pattern p = Pattern.compile("\\d+");
        Matcher m = p.matcher(npassword.getText().toString());
        if (opassword.getText().toString().length() == 0) {
            verif = false;
            opassword.setError(getResources().getString(R.string.eupi));
        }
        // The new password needs at least six characters and at least one digit. "abcdef" fails
        // for lacking a digit, "ab12c" fails at length five, and "abc123" passes.
        if (npassword.getText().toString().length() == 0 || npassword.getText().toString().length() < 6 || !m.find()) {
            verif = false;
            npassword.setError(getResources().getString(R.string.eupp));
        }
        if (nrpassword.getText().toString().length() == 0){
            verif = false;
            nrpassword.setError(getResources().getString(R.string.eupc));
        }
        // Every field is checked before this point, so each failing field shows its own error. The
        // request is sent only when all checks passed and the repeat matches the new password
        // exactly, case included.
        if (nrpassword.getText().toString().equals(npassword.getText().toString()) && verif){
            ArrayList<mkv> args = new ArrayList<mkv>();
            args.add(new mkv("antiga_senha", opassword.getText().toString()));
            args.add(new mkv("nova_senha", npassword.getText().toString()));
            args.add(new mkv("user_id", userId));
            // OPER_CHPA names the web service operation; the task reads args only in
            // doInBackground.
            task = new sAtask(args, wsCall.OPER_CHPA);
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A change still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    /**
     * Runs one SOAP call with the given arguments, and the result string passes from
     * doInBackground to onPostExecute on the main thread.
     */
    class sAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;

        ArrayList<mkv> args = new ArrayList<mkv>();
        String method_name;

        public sAtask(ArrayList<mkv> args, String method_name) {
            this.args = args;
            this.method_name = method_name;
            // getActivity() must be non-null here, so the task has to be built while the fragment
            // is attached.
            dialog = new ProgressDialog(getActivity());
            // The user cannot dismiss the dialog; only onPostExecute, or onDestroy, closes it.
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... unused) {
            try {
                wsCall wse = new wsCall(args, method_name);
                return wse.soap(method_name, wsCall.SOAP_ACTION.concat(method_name), wsCall.NAMESPACE);
            } catch (Exception ex) {
                // The exception text is returned in place of a reply. Unless it parses as JSON
                // with a true status, onPostExecute shows the default message.
                return ex.getMessage();
            }
        }

        protected void onPostExecute(String sresult) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Once the fragment has left its activity, getResources cannot be used, so the dialog
            // is closed but no message is shown.
            if (getActivity() == null) return;
            String titulo = getResources().getString(R.string.chinfo);
            String mensagem = getResources().getString(R.string.chmsge);
            // mensagem starts as chmsge and becomes chmsg only when the reply is JSON whose status
            // is "true" in any case, e.g. {"status":"True"}. A null, empty or non-JSON reply, or
            // one without a status, keeps chmsge.
            if (sresult != null && !sresult.equals("")) {
                try {
                    JSONObject obj = new JSONObject(sresult);
                    if (obj.getString("status").toUpperCase().equals("TRUE")) {
                        mensagem = getResources().getString(R.string.chmsg);
                    }
                } catch (JSONException e) {
                }
            }
            FragmentManager fm = getFragmentManager();
            DialogFragment _msg = new msg();
            // The bundle is filled after setArguments, but the fragment keeps this same Bundle
            // object, so the _title and _msg keys are present when the dialog is shown.
            Bundle args = new Bundle();
            _msg.setArguments(args);
            args.putString("_title",titulo.toUpperCase());
            args.putString("_msg", mensagem);
            _msg.show(fm, "_msg");
        }
    }
}
