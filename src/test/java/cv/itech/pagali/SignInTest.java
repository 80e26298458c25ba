/*
 * Drives the sign-in screen (Pagali) under Robolectric against the Harness's web service. It
 * covers three cases: a password sign-in that must leave the profile in the app's preferences, a
 * Google sign-in whose result intent answerSignIn supplies, and a wrong password that must keep
 * the user on the screen. Accounts and links are set up with call and wsCall operation codes, and
 * service.requests counts what the app sent for each operation.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;

import com.google.android.gms.auth.api.Auth;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.wsCall;

import org.json.JSONObject;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

public class SignInTest extends Harness {

    @Test
    public void signInStoresProfileAndOpensDashboard() {
        dashboard home = signIn("maria", "kriol2026");
        SharedPreferences prefs = home.getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        assertEquals("501", prefs.getString("userId", ""));
        assertEquals("Maria da Luz Tavares", prefs.getString("nome", ""));
        assertEquals("NAO", prefs.getString("logout", ""));
        // The password itself must never be kept in the preferences.
        assertFalse(prefs.contains("senha"));
    }

    @Test
    public void googleSignInOfALinkedAccountOpensDashboardAndSignsInAgainByItself() throws Exception {
        String user = newUser("senha1");
        String userId = new JSONObject(call(wsCall.OPER_AUTH, "name", user, "password", "senha1"))
                .getJSONObject("cliente").getString("USER_ID");
        // Links the Google id "g-" plus the user name to the new account through OPER_SCON, so the
        // later Google sign-ins resolve to this userId.
        call(wsCall.OPER_SCON, "social_id", "g-" + user, "account_type", "google", "user_id", userId);

        Pagali login = login();
        login.findViewById(R.id.sign_in_button).performClick();
        answerSignIn(login, "g-" + user);
        dashboard home = open(login, dashboard.class);
        SharedPreferences prefs = home.getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        assertEquals("SIM", prefs.getString("autologin", ""));
        assertEquals(userId, prefs.getString("userId", ""));

        // No click here: answerSignIn expects the new login screen to have started the sign-in
        // intent by itself, since the earlier Google sign-in left autologin at SIM.
        Pagali again = login();
        answerSignIn(again, "g-" + user);
        open(again, dashboard.class);

        Pagali unlinked = login();
        unlinked.findViewById(R.id.sign_in_button).performClick();
        // Counts the OPER_SLOG requests beforehand, so the wait below ends only once the request
        // for the unlinked id has been sent.
        int asked = service.requests(wsCall.OPER_SLOG).size();
        answerSignIn(unlinked, "g-nobody");
        await(() -> service.requests(wsCall.OPER_SLOG).size() > asked);
        // A second await, whose condition already holds, gives the answer to that request its turn
        // before the checks below.
        await(() -> true);
        // Drains every started activity; each may only be an intent without a component, so no
        // screen is opened for an id that no account is linked to.
        for (Intent started; (started = Shadows.shadowOf(unlinked).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    /** Answers the sign-in intent the activity started, as the device's sign-in service would. */
    static void answerSignIn(Pagali activity, String accountId) {
        // Takes the oldest pending startActivityForResult, so each call uses up one request; it
        // fails if that request is not the sign-in action.
        ShadowActivity.IntentForResult request = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Auth.GoogleSignInApi.ACTION_SIGN_IN, request.intent.getAction());
        Intent result = new Intent().putExtra(Auth.GoogleSignInApi.EXTRA_ACCOUNT_ID, accountId);
        // Delivers the result against the request's own intent, so the activity receives it with
        // the request code it asked with.
        Shadows.shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, result);
    }

    @Test
    public void wrongPasswordFlagsBothFields() {
        Pagali login = login();
        EditText user = (EditText) login.findViewById(R.id.pluser);
        EditText password = (EditText) login.findViewById(R.id.plpassword);
        user.setText("maria");
        password.setText("wrong1");
        login.findViewById(R.id.pllogin).performClick();
        String wrong = login.getString(R.string.eupf);
        // The error is set once the service's answer arrives, so the test waits on the password
        // field before comparing both.
        await(() -> password.getError() != null);
        assertEquals(wrong, user.getError());
        assertEquals(wrong, password.getError());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }
}
