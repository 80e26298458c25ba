/*
 * Shows the user's stored profile details and lets them link a Google account. onCreateView fills
 * the text views from shared preferences and pulls the email and mobile number out of a JSON
 * contacts array. onAttach builds a Google sign-in client tied to the activity, and onDetach
 * releases it. A click on the sign-in button starts the sign-in activity, and onActivityResult
 * passes a successful account to an scAtask that sends its id with the user id to the web service.
 * The task field keeps the latest request so onDestroy can close its dialog.
 */
package cv.itech.pagali.controllers.perfil;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;

import cv.itech.pagali.R;
import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class pessoa extends Fragment implements GoogleApiClient.OnConnectionFailedListener,
View.OnClickListener {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.perfilpessoa, container, false);
        SharedPreferences settings = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        // The value stored under clienteId is shown as the client type; missing keys leave their
        // views empty.
        String _tipoCliente = settings.getString("clienteId", "");
        String _nome = settings.getString("nome", "");
        String _data = settings.getString("data", "");
        String _contactos = settings.getString("contactos", "");
        String _email = "";
        String _movel = "";
        // Malformed contacts, or an entry lacking either key, end the loop through the exception.
        // Values found before that point are kept, and the rest stay empty.
        try{
            // Contacts are a JSON array of objects with CONTACTO_TP_ID and CONTACTO. When a type
            // occurs more than once the last entry wins, and entries of other types are ignored.
            JSONArray bobj = new JSONArray(_contactos);
            for (int i = 0; i < bobj.length(); i++) {
                if (bobj.getJSONObject(i).get("CONTACTO_TP_ID").toString().equals("Email"))
                    _email = bobj.getJSONObject(i).get("CONTACTO").toString();
                if (bobj.getJSONObject(i).get("CONTACTO_TP_ID").toString().equals("Telemóvel"))
                    _movel = bobj.getJSONObject(i).get("CONTACTO").toString();
            }
        }
        catch (JSONException e){}
        tipoCliente = (TextView) rootView.findViewById(R.id.pptipocliente);
        tipoCliente.setText(_tipoCliente);
        nome = (TextView) rootView.findViewById(R.id.ppnome);
        nome.setText(_nome);
        dataNasc = (TextView) rootView.findViewById(R.id.ppdatanascimento);
        dataNasc.setText(_data);
        telemovel = (TextView) rootView.findViewById(R.id.ppmovel);
        telemovel.setText(_movel);
        email = (TextView) rootView.findViewById(R.id.ppemail);
        email.setText(_email);
        SignInButton gsignin = (SignInButton) rootView.findViewById(R.id.ppgsignin);
        gsignin.setOnClickListener(this);
        // social is kept so that a successful sign-in can hide it.
        social = (LinearLayout) rootView.findViewById(R.id.ppsocial);
        return rootView;
    }

    TextView tipoCliente;
    TextView nome;
    TextView dataNasc;
    TextView telemovel;
    TextView email;
    GoogleApiClient mGoogleApiClient = null;
    LinearLayout social;
    scAtask task;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A client is built only when none exists yet or the existing one is not connected.
            if (mGoogleApiClient == null || !mGoogleApiClient.isConnected()) {
                // requestIdToken asks for an ID token for the web client id held in resources, and
                // requestEmail adds the email address to the account data.
                GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                        .requestIdToken(getString(R.string.default_web_client_id))
                        .requestEmail()
                        .build();
                // enableAutoManage connects and disconnects the client with the activity's
                // lifecycle and reports failures to onConnectionFailed. Any exception while
                // building is swallowed, leaving the previous client value in place.
                mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                        .enableAutoManage(getActivity(), this)
                        .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                        .build();
            }
        } catch (Exception e){}
    }

    @Override
    public void onDetach() {
        // An activity manages one such client at a time, so a page created later can build its
        // own only once this one is released.
        if (mGoogleApiClient != null) mGoogleApiClient.stopAutoManage(getActivity());
        super.onDetach();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ppgsignin:
                signIn();
                break;
            default:
                break;
        }
    }

    private void signIn() {
        // mGoogleApiClient comes from onAttach, and the outcome of this intent returns to
        // onActivityResult tagged with RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    /**
     * Request code that lets onActivityResult pick the sign-in result out from other results
     * delivered to this fragment.
     */
    int RC_SIGN_IN = 9001;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        // A failed or cancelled sign-in does nothing; on success the social panel is hidden before
        // the request is sent.
        if (result.isSuccess()) {
            if (social != null)
                social.setVisibility(View.GONE);
            GoogleSignInAccount acct = result.getSignInAccount();
            String userId = getActivity().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("userId", "");
            ArrayList<mkv> aut = new ArrayList<>();
            // The web service gets the Google account id as social_id, with account_type "google"
            // and the stored userId, which is empty if none is stored.
            aut.add(new mkv("social_id", acct.getId()));
            aut.add(new mkv("account_type", "google"));
            aut.add(new mkv("user_id", userId));
            task = new scAtask(aut, wsCall.OPER_SCON);
            task.execute();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A link still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    class scAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;

        ArrayList<mkv> args = new ArrayList<>();
        String method_name;

        public scAtask(ArrayList<mkv> args, String method_name) {
            this.args = args;
            this.method_name = method_name;
            // getContext supplies the dialog's context, so this task must also be constructed
            // while the fragment is attached.
            dialog = new ProgressDialog(getContext());
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... unused) {
            // Any failure is turned into a null result, which onPostExecute handles like an empty
            // reply.
            try {
                wsCall wse = new wsCall(args, method_name);
                return wse.soap(method_name, wsCall.SOAP_ACTION.concat(method_name), wsCall.NAMESPACE);
            } catch (Exception ex) {
            }
            return null;
        }

        protected void onPostExecute(String sresult) {
            // The uncancellable dialog is closed whatever the result, so it does not stay over the
            // screen after the call ends.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            if (sresult != null && sresult.length() != 0 &&
                    !sresult.equals("error") &&
                    !sresult.contains("Unable to resolve host") &&
                    !sresult.contains("failed to connect to")) {
                try {
                    JSONObject obj = new JSONObject(sresult);
                } catch (JSONException e) {
                }
            }
        }
    }
}
