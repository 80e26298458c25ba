/*
 * Tests the profile screen opened from the drawer: the personal data tab, linking a Google account
 * and signing in with it, and changing the password. openProfile waits for home to load and
 * returns the perfil fragment, tab selects a tab and finds its page among the child fragments, and
 * google answers the sign-in intent the app starts. Later tests recreate the activity while calls
 * from several pages are still running, and rebuild a page the pager dropped, to check that
 * dialogs close and the Google link still works.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.auth.api.Auth;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.controllers.associarservico.associarservicos;
import cv.itech.pagali.controllers.perfil.changePassword;
import cv.itech.pagali.controllers.perfil.perfil;
import cv.itech.pagali.controllers.perfil.pessoa;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mdashboard;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

/** Personal data and Google link, and the password change. */
public class ProfileTest extends Harness {

    /** Opens the profile from the drawer header's photo, once home has loaded. */
    static perfil openProfile(dashboard home) {
        // The drawer is opened only after the dashboard amounts have loaded, so the header and
        // content are in place.
        await(() -> !mdashboard.DASH_MONTANTE.isEmpty());
        ((DrawerLayout) home.findViewById(R.id.dhdrawer)).openDrawer(Gravity.START, false);
        ((NavigationView) home.findViewById(R.id.navarea)).getHeaderView(0).findViewById(R.id.dhfoto).performClick();
        await(() -> home.getSupportFragmentManager().findFragmentById(R.id.dhcontent) instanceof perfil);
        assertEquals(home.getString(R.string.perfil), home.getTitle());
        return (perfil) home.getSupportFragmentManager().findFragmentById(R.id.dhcontent);
    }

    /** Selects the tab and returns its page once shown. */
    static <T extends Fragment> T tab(perfil profile, int index, Class<T> type) {
        ((TabLayout) profile.getView().findViewById(R.id.petabs)).getTabAt(index).select();
        // The single-element array lets the lambda store the fragment it found.
        Fragment[] page = new Fragment[1];
        await(() -> {
            // The pager keeps pages beside the selected one alive, so only a page whose view is
            // shown counts. If several match, the last one found wins.
            for (Fragment f : profile.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null && f.getView().isShown()) page[0] = f;
            return page[0] != null;
        });
        return type.cast(page[0]);
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Answers the sign-in intent as the device's sign-in service would, and drops the other starts. */
    static void google(Activity activity, String account) {
        // The first activity started must be the Google sign-in intent.
        Intent signIn = shadowOf(activity).getNextStartedActivity();
        assertEquals(Auth.GoogleSignInApi.ACTION_SIGN_IN, signIn.getAction());
        while (shadowOf(activity).getNextStartedActivity() != null) ;
        // The result carries the account id under the sign-in API's extra, as a successful sign-in
        // would.
        shadowOf(activity).receiveResult(signIn, Activity.RESULT_OK, new Intent().putExtra(Auth.GoogleSignInApi.EXTRA_ACCOUNT_ID, account));
    }

    @Test
    public void personalDataAndGoogleLinkThatThenSignsIn() {
        // The fixed user maria is expected to carry the personal data checked below.
        dashboard home = signIn("maria", "kriol2026");
        View page = tab(openProfile(home), 0, pessoa.class).getView();
        assertEquals("Particular", text(page, R.id.pptipocliente));
        assertEquals("Maria da Luz Tavares", text(page, R.id.ppnome));
        assertEquals("1988-03-14", text(page, R.id.ppdatanascimento));
        assertEquals("9912345", text(page, R.id.ppmovel));
        assertEquals("maria.tavares@example.cv", text(page, R.id.ppemail));

        // The nanoTime suffix gives each run a new Google account id.
        String account = "google-" + System.nanoTime();
        int sent = service.requests(wsCall.OPER_SCON).size();
        page.findViewById(R.id.ppgsignin).performClick();
        google(home, account);
        // Once linked, the social sign-in area is hidden.
        assertEquals(View.GONE, page.findViewById(R.id.ppsocial).getVisibility());
        Dialog progress = ShadowDialog.getLatestDialog();
        await(() -> !progress.isShowing());
        // The link request was sent with maria's user id 501.
        assertEquals("501", service.requests(wsCall.OPER_SCON).get(sent).get("user_id"));

        Pagali login = login();
        login.findViewById(R.id.sign_in_button).performClick();
        google(login, account);
        dashboard again = open(login, dashboard.class);
        // Signing in through Google from the login screen reaches the dashboard and stores
        // autologin as SIM.
        assertEquals("SIM", again.getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("autologin", ""));
    }

    @Test
    public void changePasswordThenSignInWithIt() throws Exception {
        String user = newUser("abc123");
        dashboard home = signIn(user, "abc123");
        perfil profile = openProfile(home);
        View page = tab(profile, 2, changePassword.class).getView();
        ((TextView) page.findViewById(R.id.choldpassword)).setText("abc123");
        ((TextView) page.findViewById(R.id.chnpassword)).setText("novo77");
        ((TextView) page.findViewById(R.id.chnrpassword)).setText("novo77");
        page.findViewById(R.id.chsave).performClick();
        // Success shows R.string.chmsg through the profile's child fragment manager, and the new
        // password then works at sign-in.
        assertEquals(profile.getString(R.string.chmsg), message(profile.getChildFragmentManager()));
        signIn(user, "novo77");
    }

    @Test
    public void changePasswordChecks() throws Exception {
        String user = newUser("abc123");
        perfil profile = openProfile(signIn(user, "abc123"));
        View page = tab(profile, 2, changePassword.class).getView();
        TextView old = page.findViewById(R.id.choldpassword);
        TextView nova = page.findViewById(R.id.chnpassword);
        TextView again = page.findViewById(R.id.chnrpassword);
        int sent = service.requests(wsCall.OPER_CHPA).size();

        // An empty form flags all three fields at once, each with its own message: eupi, eupp and
        // eupc.
        page.findViewById(R.id.chsave).performClick();
        assertEquals(profile.getString(R.string.eupi), old.getError());
        assertEquals(profile.getString(R.string.eupp), nova.getError());
        assertEquals(profile.getString(R.string.eupc), again.getError());
        // Five characters and letters without a digit are both rejected as weak passwords.
        for (String weak : new String[]{"abc12", "abcdef"}) {
            // The error is cleared first, so the assertion reflects this click and not the one
            // before.
            nova.setError(null);
            old.setText("abc123");
            nova.setText(weak);
            again.setText(weak);
            page.findViewById(R.id.chsave).performClick();
            assertEquals(profile.getString(R.string.eupp), nova.getError());
        }
        nova.setText("novo77");
        again.setText("novo78");
        page.findViewById(R.id.chsave).performClick();
        // Mismatched new passwords must not send a request; the single await pass gives any
        // request the chance to appear before counting.
        await(() -> true);
        assertEquals(sent, service.requests(wsCall.OPER_CHPA).size());

        old.setText("errada1");
        again.setText("novo77");
        page.findViewById(R.id.chsave).performClick();
        // A wrong old password does reach the service, one request is sent, and the error message
        // chmsge is shown.
        assertEquals(profile.getString(R.string.chmsge), message(profile.getChildFragmentManager()));
        assertEquals(sent + 1, service.requests(wsCall.OPER_CHPA).size());
    }

    @Test
    public void pagesRecreatedWhileTheirCallsRunCloseTheirDialogs() throws Exception {
        dashboard home = signIn(newUser("abc123"), "abc123");
        perfil profile = openProfile(home);
        // Selecting the middle tab keeps the pages on both sides alive, so both can be driven
        // below.
        tab(profile, 1, associarservicos.class);   // the pages on both sides are live too
        View person = null, password = null;
        for (Fragment f : profile.getChildFragmentManager().getFragments()) {
            if (f instanceof pessoa) person = f.getView();
            if (f instanceof changePassword) password = f.getView();
        }
        ((TextView) password.findViewById(R.id.choldpassword)).setText("abc123");
        ((TextView) password.findViewById(R.id.chnpassword)).setText("novo77");
        ((TextView) password.findViewById(R.id.chnrpassword)).setText("novo77");
        // Effectively final copies for the lambda, since person and password are reassigned in the
        // loop.
        View linking = person, changing = password;
        // Starts the Google link and the password change, then recreates the activity before
        // either answer arrives.
        rotateBeforeTheAnswer(() -> {
            linking.findViewById(R.id.ppgsignin).performClick();
            google(home, "google-" + System.nanoTime());
            changing.findViewById(R.id.chsave).performClick();
        }, home::recreate);
    }

    @Test
    public void googleLinkWorksFromARebuiltPage() throws Exception {
        dashboard home = signIn(newUser("abc123"), "abc123");
        perfil profile = openProfile(home);
        tab(profile, 2, changePassword.class);
        ViewPager pages = profile.getView().findViewById(R.id.pepaginas);
        // Ten 100 ms steps let the pager finish scrolling to the last tab, and then it drops the
        // far first page.
        for (int frame = 0; frame < 10; frame++) {   // the pager scrolls frame by frame, then drops the far page
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            pages.computeScroll();
        }
        // Selecting the first tab again builds a new pessoa page, on which the Google link is
        // checked.
        View page = tab(profile, 0, pessoa.class).getView();
        page.findViewById(R.id.ppgsignin).performClick();
        google(home, "google-" + System.nanoTime());
        assertEquals(View.GONE, page.findViewById(R.id.ppsocial).getVisibility());
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }
}
