/*
 * Covers the login screen before any session exists: the launcher intent opens Pagali, empty
 * fields are flagged with the eupc error and send no AUTH request, a sign-in whose answer is held
 * while the screen is recreated leaves no progress dialog showing, and a service on a closed port
 * reports a communication error on the password field.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import cv.itech.pagali.helpers.wsCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

public class LoginTest extends Harness {

    @Test
    public void launcherOpensLoginWhereAnEmptyFieldIsFlaggedAndNothingIsSent() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(Pagali.class.getName(), launch.getComponent().getClassName());
        Pagali login = Robolectric.buildActivity(Pagali.class, launch).setup().get();
        assertNotNull(login.findViewById(R.id.sign_in_button));
        EditText user = (EditText) login.findViewById(R.id.pluser);
        EditText password = (EditText) login.findViewById(R.id.plpassword);
        String required = login.getString(R.string.eupc);
        // Baseline of AUTH requests, so the check below proves neither click reached the service.
        int sent = service.requests(wsCall.OPER_AUTH).size();

        user.setText("maria");
        login.findViewById(R.id.pllogin).performClick();
        // Idles the main looper once so anything the click posted has run.
        await(() -> true);
        // Only the empty field gets the error; the filled user name keeps none.
        assertNull(user.getError());
        assertEquals(required, password.getError());

        user.setText("");
        password.setText("kriol2026");
        login.findViewById(R.id.pllogin).performClick();
        await(() -> true);
        assertEquals(required, user.getError());
        assertEquals(sent, service.requests(wsCall.OPER_AUTH).size());
        // No activity is started when validation fails.
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void aSignInRotatedBeforeItsAnswerLeavesNoDialogBehind() {
        // The controller is kept so that its recreate can serve as the rotation.
        ActivityController<Pagali> screen = Robolectric.buildActivity(Pagali.class).setup();
        ((EditText) screen.get().findViewById(R.id.pluser)).setText("maria");
        ((EditText) screen.get().findViewById(R.id.plpassword)).setText("kriol2026");
        rotateBeforeTheAnswer(screen.get().findViewById(R.id.pllogin)::performClick, screen::recreate);
    }

    @Test
    public void anUnreachableServiceIsShownAsACommunicationErrorNotAsAWrongPassword() throws Exception {
        // Done before the login screen is built, so its sign-in goes to a port where nothing
        // listens.
        serviceUnreachable();
        Pagali login = login();
        EditText password = (EditText) login.findViewById(R.id.plpassword);
        ((EditText) login.findViewById(R.id.pluser)).setText("maria");
        password.setText("kriol2026");
        login.findViewById(R.id.pllogin).performClick();
        await(() -> password.getError() != null);
        // The failure lands on the password field with the ecom message rather than a credentials
        // error.
        assertEquals(login.getString(R.string.ecom), password.getError());
    }
}
