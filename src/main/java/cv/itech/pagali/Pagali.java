/*
 * Runs the login screen, which accepts either a username and password or a Google sign-in. The
 * password is sent to a SOAP web service through wsCall, and the Google account id goes to the
 * same service as a social login. Both paths make their call in a background AsyncTask and pass
 * the JSON reply to authinfo(JSONObject, boolean). That method copies the client record into the
 * conf.PAGALI_ID shared preferences, and on success the dashboard activity opens. onCreate reads
 * those saved values back to prefill the username and to restart Google sign-in when logout is
 * "NAO" and autologin is "SIM".
 */
package cv.itech.pagali;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.SignInButton;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.messaging.FirebaseMessaging;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.dcontrollers.recuperar;
import cv.itech.pagali.dcontrollers.registar;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the four buttons and as the Google API client's
 * connection-failure listener.
 */
public class Pagali extends AppCompatActivity implements View.OnClickListener,
        GoogleApiClient.OnConnectionFailedListener {
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * _user is read when building the password request and again by authinfo when saving the
     * username, so a social login saves whatever text the field holds at that moment.
     */
    EditText _user, _pass;
    String _password;
    Button _login;

    GoogleApiClient mGoogleApiClient;
    /**
     * Request code that onActivityResult checks to recognise the Google sign-in result; any other
     * code is ignored there.
     */
    int RC_SIGN_IN = 9001;
    /**
     * Only password logins are kept here; the Google path's slAtask is not stored, so onDestroy
     * dismisses only this task's dialog.
     */
    lAtask task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        // Subscribes the device to the "pagali" messaging topic each time the screen is created.
        FirebaseMessaging.getInstance().subscribeToTopic("pagali");

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        // requestIdToken with the web client id asks for an ID token as well as the email, though
        // the code below sends only the account id.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .requestEmail()
                .build();

        // enableAutoManage ties the client's connect and disconnect to this activity's lifecycle
        // and routes unresolved failures to onConnectionFailed.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();

        _user = (EditText) findViewById(R.id.pluser);
        _pass = (EditText) findViewById(R.id.plpassword);
        _login = (Button) findViewById(R.id.pllogin);
        final Button _forgot = (Button) findViewById(R.id.plforgot);
        final Button _registar = (Button) findViewById(R.id.plregistar);
        final SignInButton gsignin = (SignInButton) findViewById(R.id.sign_in_button);


        _login.setOnClickListener(this);
        _forgot.setOnClickListener(this);
        _registar.setOnClickListener(this);
        gsignin.setOnClickListener(this);

        // Missing keys read as empty strings, so on a first run the username stays empty and auto
        // sign-in never starts.
        SharedPreferences settings = getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        String username = settings.getString("username", "");
        String logout = settings.getString("logout", "");
        String autologin = settings.getString("autologin", "");

        if (username.length() > 0) {
            // Prefills the name saved by the last successful authinfo.
            _user.setText(username);
        }

        // Automatic Google sign-in after a previous social login without logout
        if (!mGoogleApiClient.isConnected() && logout.equals("NAO") && autologin.equals("SIM")) {
            // The result comes back through onActivityResult exactly as for a sign-in started from
            // the button.
            signIn();
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id; ids without a case do nothing.
        switch (v.getId()) {
            case R.id.pllogin:
                _password = _pass.getText().toString();
                authinfo(_user.getText().toString(), _password);
                break;
            case R.id.plforgot:
                FragmentManager fm = getSupportFragmentManager();
                // recuperar and registar open as dialog fragments under the tags "_recover" and
                // "_registar".
                recuperar _fragment = new recuperar();
                _fragment.show(fm, "_recover");
                break;
            case R.id.plregistar:
                FragmentManager fmr = getSupportFragmentManager();
                registar _fragmentr = new registar();
                _fragmentr.show(fmr, "_registar");
                break;
            case R.id.sign_in_button:
                signIn();
                break;
        }
    }

    private void signIn() {
        // Opens the Google account picker; its outcome arrives in onActivityResult with
        // RC_SIGN_IN.
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result returned from launching the Intent from GoogleSignInApi.getSignInIntent(...);
        if (requestCode == RC_SIGN_IN) {
            // Builds a result even when the user cancels, and handleSignInResult then sees it as
            // not successful.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            handleSignInResult(result);
        }
    }

    private void handleSignInResult(GoogleSignInResult result) {
        try {
            // When sign-in did not succeed, nothing is shown and no request is sent.
            if (result.isSuccess()) {
                // Signed in with Google, authenticate the account at the web service.
                GoogleSignInAccount acct = result.getSignInAccount();
                ArrayList<mkv> aut = new ArrayList<>();
                // The request carries the Google account id plus account_type "google" for the
                // social-login operation wsCall.OPER_SLOG.
                aut.add(new mkv("social_id", acct.getId()));
                aut.add(new mkv("account_type", "google"));
                // slAtask shows no progress dialog and ignores failed replies, unlike the password
                // path.
                new slAtask(aut, wsCall.OPER_SLOG).execute();


            }

        } catch (Exception e) {

        }


    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    /**
     * Requires both fields to be non-empty before starting lAtask. For example, user "ana" with an
     * empty password sets the error only on _pass and sends nothing.
     */
    void authinfo(String user, String pass) {

        if (user.length() > 0 && pass.length() > 0) {
            ArrayList<mkv> aut = new ArrayList<mkv>();
            aut.add(new mkv("name", user));
            aut.add(new mkv("password", pass));

            task = new lAtask(aut, wsCall.OPER_AUTH);
            task.execute();
        } else {
            if (user.length() == 0) {
                _user.setError(getResources().getString(R.string.eupc));
            }
            if (pass.length() == 0) {
                _pass.setError(getResources().getString(R.string.eupc));
            }
            // Re-enables the login button after a rejected submit.
            _login.setEnabled(true);
        }
    }

    /**
     * Saves a successful reply. jobj must hold a "cliente" object with ID, CLIENTE_TP_ID, USER_ID,
     * PAIS_ID, NOME, DATA and MORADA, plus "contactos" and "documentos"; profile_picture is
     * optional. A missing key throws, is caught, and returns false, and since commit is never
     * reached no partial values are stored.
     */
    boolean authinfo(JSONObject jobj, boolean isSocialLogin) {
        boolean islogged = false;

        try {
            SharedPreferences settings = getApplicationContext().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = settings.edit();

            JSONObject jauth = (JSONObject) jobj.get("cliente");
            // The saved username comes from the text field, not from the reply.
            editor.putString("username", _user.getText().toString());
            editor.putString("id", jauth.get("ID").toString());
            editor.putString("clienteId", jauth.get("CLIENTE_TP_ID").toString());
            editor.putString("userId", jauth.get("USER_ID").toString());
            editor.putString("pais", jauth.get("PAIS_ID").toString());
            editor.putString("nome", jauth.get("NOME").toString());
            editor.putString("data", jauth.get("DATA").toString());
            editor.putString("morada", jauth.get("MORADA").toString());
            if (jobj.has("profile_picture")) {
                editor.putString("foto", jobj.get("profile_picture").toString());
            }
            editor.putString("contactos", jobj.get("contactos").toString());
            editor.putString("documentos", jobj.get("documentos").toString());
            // Marks the session as logged in, which onCreate checks before auto sign-in.
            editor.putString("logout", "NAO");

            // A password login leaves any earlier autologin value as it was rather than clearing
            // it.
            if (isSocialLogin) {
                editor.putString("autologin", "SIM");
            }
            // commit writes synchronously on the calling thread, here the main thread, because
            // both tasks call this from onPostExecute.
            editor.commit();

            // Reached only after every required key was read and commit ran; commit's own boolean
            // result is not checked.
            islogged = true;
        } catch (Exception e) {
        }

        return islogged;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A sign-in still running would leave its progress dialog on the destroyed activity.
        if (task != null) task.dialog.dismiss();
    }

    /**
     * Background call for the Google social login: wsCall.soap runs off the main thread, and the
     * reply is handled back on it.
     */
    class slAtask extends AsyncTask<String, Void, String> {
        ArrayList<mkv> args = new ArrayList<>();
        String method_name;

        public slAtask(ArrayList<mkv> aut, String methodName) {
            args = aut;
            method_name = methodName;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected String doInBackground(String... params) {
            String value = null;

            try {
                // The SOAP action is the shared SOAP_ACTION prefix with the operation name
                // appended.
                wsCall _call = new wsCall(args, method_name);
                value = _call.soap(method_name, wsCall.SOAP_ACTION.concat(method_name), wsCall.NAMESPACE);
            } catch (Exception e) {
            }

            // Stays null when wsCall throws, and onPostExecute treats that like an empty reply.
            return value;
        }

        protected void onPostExecute(String response) {
            // An empty reply, "error", or connection-failure text ends the flow with no message.
            if (response == null || response.length() == 0
                    || response.equals("error")
                    || response.contains("Unable to resolve host")
                    || response.contains("failed to connect to")) {
                //Do nothing!
            } else {
                try {
                    JSONObject jobj = new JSONObject(response);
                    // The reply wraps its payload in a boolean status and, when true, a result
                    // object; that object goes to authinfo with isSocialLogin true so autologin is
                    // turned on.
                    Boolean status = jobj.getBoolean("status");

                    if (status) {
                        jobj = jobj.getJSONObject("result");
                        Boolean isLogged = authinfo(jobj, true);
                        if (isLogged) {
                            Intent intent = new Intent(getApplicationContext(), dashboard.class);
                            startActivity(intent);
                        }
                    } else {
                        //Do nothing!
                    }
                } catch (JSONException e) {
                }
            }
        }
    }

    /**
     * Background call for username and password login, with a non-cancellable progress dialog
     * shown while it runs.
     */
    class lAtask extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog = null;
        ArrayList<mkv> args = new ArrayList<>();
        String method_name;

        public lAtask(ArrayList<mkv> aut, String methodName) {
            args = aut;
            method_name = methodName;
            // The dialog is built in the constructor, so it exists before execute and onDestroy
            // can dismiss it whenever task is set.
            dialog = new ProgressDialog(Pagali.this);
            dialog.setCancelable(false);
        }

        @Override
        protected void onPreExecute() {
            dialog.setMessage(getResources().getString(R.string.almgs));
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {
            String value = null;
            try {
                wsCall _call = new wsCall(args, method_name);
                value = _call.soap(method_name, wsCall.SOAP_ACTION.concat(method_name), wsCall.NAMESPACE);
            } catch (Exception e) {
            }

            return value;
        }

        protected void onPostExecute(String response) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // Unlike slAtask, the whole reply goes to authinfo with no status/result unwrapping,
            // so the client data must sit at the top level.
            if (response != null && response.length() != 0
                    && !response.equals("error")
                    && !response.contains("Unable to resolve host")
                    && !response.contains("failed to connect to")) {
                try {
                    JSONObject jobj = new JSONObject(response);

                    Boolean isLogged = authinfo(jobj, false);
                    if (isLogged) {
                        Intent intent = new Intent(getApplicationContext(), dashboard.class);
                        startActivity(intent);
                    } else {
                        // Valid JSON that lacks the expected fields shows the ecom message.
                        _user.setError(getResources().getString(R.string.ecom));
                        _pass.setError(getResources().getString(R.string.ecom));
                    }
                } catch (JSONException e) {
                    // Reply text that is not valid JSON shows eupf.
                    _user.setError(getResources().getString(R.string.eupf));
                    _pass.setError(getResources().getString(R.string.eupf));
                }
            } else if (response != null && response.equals("error")) {
                // The literal "error" reply also shows eupf.
                _user.setError(getResources().getString(R.string.eupf));
                _pass.setError(getResources().getString(R.string.eupf));
            } else {
                // A null or empty reply, or connection-failure text, shows ecom.
                _user.setError(getResources().getString(R.string.ecom));
                _pass.setError(getResources().getString(R.string.ecom));
            }
        }
    }
}
