/*
 * Robolectric tests of the login screen's register and forgotten-password dialogs. Each test opens
 * a dialog through its button, fills fields and presses save. It then checks the message shown,
 * the error on the first missing field, or how many requests of an operation the test service
 * received. Counts are read before an action and compared afterwards, so requests from earlier
 * tests do not affect the result.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.helpers.wsCall;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class AccountTest extends Harness {

    /**
     * Clicks the button, then waits for a fragment with the tag that already has a view; the
     * one-element array lets the lambda hand that fragment back for the return.
     */
    static View dialog(Pagali login, int button, String tag) {
        login.findViewById(button).performClick();
        DialogFragment[] shown = new DialogFragment[1];
        await(() -> (shown[0] = (DialogFragment) login.getSupportFragmentManager().findFragmentByTag(tag)) != null
                && shown[0].getView() != null);
        return shown[0].getView();
    }

    static void type(View form, int field, String text) {
        ((EditText) form.findViewById(field)).setText(text);
    }

    /** Fills the register form with valid data for the given user name. */
    static void fillRegistration(View form, String name) {
        // The client-type spinner fills later than the dialog opens, so waiting for more than one
        // entry keeps setSelection(1) from pointing past its items.
        Spinner types = (Spinner) form.findViewById(R.id.retipocliente);
        await(() -> types.getCount() > 1);
        type(form, R.id.renome, "Rui Lopes");
        type(form, R.id.reutilizador, name);
        type(form, R.id.resenha, "senha7");
        type(form, R.id.resenharepitida, "senha7");
        type(form, R.id.reemail, name + "@example.cv");
        types.setSelection(1);
        ((Spinner) form.findViewById(R.id.repais)).setSelection(35);
        await(() -> true);
    }

    @Test
    public void registerThenSignIn() {
        Pagali login = login();
        View form = dialog(login, R.id.plregistar, "_registar");
        // nanoTime modulo 1,000,000 gives up to six digits, e.g. "reg482913", so names are
        // unlikely to repeat across runs against the same service.
        String name = "reg" + System.nanoTime() % 1000000;
        fillRegistration(form, name);
        form.findViewById(R.id.regravar).performClick();
        assertTrue(message(login).startsWith("CONTA CRIADA"));
        signIn(name, "senha7");

        // Saving the same form again: the name is now taken and the email has no '@', and both are
        // reported together in one upper-case message joined by a comma.
        type(form, R.id.reemail, "semarroba");
        form.findViewById(R.id.regravar).performClick();
        assertEquals("O NOME DE UTILIZADOR " + name.toUpperCase() + " JÁ EXISTE, O EMAIL NÃO É VÁLIDO", message(login));
    }

    @Test
    public void registerFlagsTheFirstEmptyFieldInScreenOrder() {
        Pagali login = login();
        View form = dialog(login, R.id.plregistar, "_registar");
        Spinner types = (Spinner) form.findViewById(R.id.retipocliente);
        await(() -> types.getCount() > 1);
        int sent = service.requests(wsCall.OPER_RECL).size();
        String required = login.getString(R.string.eupc);
        // An untouched form flags only the first empty field in screen order: the type spinner
        // shows the required text while the name field below it has no error.
        form.findViewById(R.id.regravar).performClick();
        assertEquals(required, ((TextView) types.getSelectedView()).getText().toString());
        assertNull(((EditText) form.findViewById(R.id.renome)).getError());

        // Once a type is chosen the name becomes the first empty field; once that is typed the
        // country spinner is flagged and the user-name field stays clear. No OPER_RECL request is
        // sent at any step.
        types.setSelection(1);
        await(() -> true);
        form.findViewById(R.id.regravar).performClick();
        assertEquals(required, ((EditText) form.findViewById(R.id.renome)).getError());
        type(form, R.id.renome, "Rui Lopes");
        form.findViewById(R.id.regravar).performClick();
        Spinner countries = (Spinner) form.findViewById(R.id.repais);
        assertEquals(required, ((TextView) countries.getSelectedView()).getText().toString());
        assertNull(((EditText) form.findViewById(R.id.reutilizador)).getError());
        assertEquals(sent, service.requests(wsCall.OPER_RECL).size());
    }

    /**
     * With the service unreachable the client types never arrive, so the spinner stays empty and
     * saving shows no "_msg" dialog.
     */
    @Test
    public void withoutClientTypesSavingFlagsNothingAndSendsNothing() throws Exception {
        serviceUnreachable();
        Pagali login = login();
        View form = dialog(login, R.id.plregistar, "_registar");
        awaitTasks();
        form.findViewById(R.id.regravar).performClick();
        awaitTasks();
        assertEquals(0, ((Spinner) form.findViewById(R.id.retipocliente)).getCount());
        assertNull(login.getSupportFragmentManager().findFragmentByTag("_msg"));
    }

    @Test
    public void answersThatArriveAfterARotationAreDropped() {
        ActivityController<Pagali> screen = Robolectric.buildActivity(Pagali.class).setup();
        View form = dialog(screen.get(), R.id.plregistar, "_registar");
        fillRegistration(form, "maria");
        int registrations = service.requests(wsCall.OPER_RECL).size();
        View save = form.findViewById(R.id.regravar);
        // The save click and the recreation of the same screen controller are handed to
        // rotateBeforeTheAnswer; afterwards exactly one more registration request must have been
        // recorded.
        rotateBeforeTheAnswer(save::performClick, screen::recreate);
        assertEquals(registrations + 1, service.requests(wsCall.OPER_RECL).size());

        // After recreation the recover dialog is opened on the new activity that screen.get() now
        // returns.
        form = dialog(screen.get(), R.id.plforgot, "_recover");
        type(form, R.id.recutilizador, "maria");
        type(form, R.id.recemail, "outro@example.cv");
        int recoveries = service.requests(wsCall.OPER_RESE).size();
        View send = form.findViewById(R.id.recgravar);
        rotateBeforeTheAnswer(send::performClick, screen::recreate);
        assertEquals(recoveries + 1, service.requests(wsCall.OPER_RESE).size());
    }

    @Test
    public void recoverPasswordThenSignInWithTheNewOne() throws Exception {
        String user = newUser("antiga1");
        Pagali login = login();
        View form = dialog(login, R.id.plforgot, "_recover");
        int sent = service.requests(wsCall.OPER_RESE).size();
        type(form, R.id.recutilizador, user);
        form.findViewById(R.id.recgravar).performClick();
        // The email is left empty, so it carries the required error and no OPER_RESE request goes
        // out.
        assertEquals(login.getString(R.string.eupc), ((EditText) form.findViewById(R.id.recemail)).getError());
        assertEquals(sent, service.requests(wsCall.OPER_RESE).size());

        type(form, R.id.recemail, "outro@example.cv");
        form.findViewById(R.id.recgravar).performClick();
        assertEquals("O utilizador e o email não correspondem a nenhuma conta", message(login));

        type(form, R.id.recemail, user + "@example.cv");
        form.findViewById(R.id.recgravar).performClick();
        String answer = message(login);
        // The success text carries a line separator, then "Nova senha: " and the password. Twelve
        // is the length of that label, so "…Nova senha: k7q2" yields "k7q2" for the sign-in.
        assertTrue(answer, answer.contains(System.getProperty("line.separator") + "Nova senha: "));
        signIn(user, answer.substring(answer.indexOf("Nova senha: ") + 12));
    }
}
