/*
 * Tests the associated-services tab, the profile's second tab, which lists the user's documents by
 * type and number. Its + button opens a form that sends OPER_ASSS. Helpers open the tab, open a
 * fresh form once its six document types have loaded, fill and save it, and read a row's text
 * through the list adapter. Documents are also stored by direct service calls to check how the tab
 * shows them.
 */
package cv.itech.pagali;

import static cv.itech.pagali.ProfileTest.openProfile;
import static cv.itech.pagali.ProfileTest.tab;
import static cv.itech.pagali.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.controllers.associarservico.associarservicos;
import cv.itech.pagali.controllers.associarservico.associarservicosform;
import cv.itech.pagali.helpers.wsCall;

import org.json.JSONObject;
import org.junit.Test;

/** Associated services: the profile's second tab and its form. */
public class AssociatedServicesTest extends Harness {

    /**
     * Index 1 selects the second tab of the profile screen.
     */
    static associarservicos services(dashboard home) {
        return tab(openProfile(home), 1, associarservicos.class);
    }

    /** Taps + and returns the new form once its document types are loaded. */
    static associarservicosform form(associarservicos list) {
        // The current "_form" fragment is remembered so that the wait accepts only a newly created
        // form, not one left from an earlier save.
        Fragment before = list.getFragmentManager().findFragmentByTag("_form");
        list.getView().findViewById(R.id.asshowform).performClick();
        associarservicosform[] form = new associarservicosform[1];
        await(() -> {
            Fragment f = list.getFragmentManager().findFragmentByTag("_form");
            if (f != before && f != null && f.getView() != null) form[0] = (associarservicosform) f;
            // Six entries mean the document types have arrived; the tests expect "CONTADOR DE
            // ÁGUA" at position 3, "BI" at 1 and "PASSAPORTE" at 5.
            return form[0] != null && ((Spinner) f.getView().findViewById(R.id.astipo)).getCount() == 6;
        });
        return form[0];
    }

    /** Picks the document type and number. */
    static void fill(associarservicosform form, int type, String number) {
        Spinner spinner = form.getView().findViewById(R.id.astipo);
        spinner.setSelection(type);
        // Waiting until no layout is pending lets the spinner apply the new selection before the
        // number is typed.
        await(() -> !spinner.isLayoutRequested());
        ((TextView) form.getView().findViewById(R.id.asvalor)).setText(number);
    }

    /** Fills the form and saves; returns the answer shown over the tab. */
    static String save(associarservicosform form, int type, String number) {
        fill(form, type, number);
        form.getView().findViewById(R.id.assave).performClick();
        // The answer dialog is looked up in the form's own child fragment manager.
        return message(form.getChildFragmentManager());
    }

    static String row(ListView list, int position, int id) {
        // getView with a null convertView builds a fresh row for the position, so its text can be
        // read without the list being laid out.
        return text(list.getAdapter().getView(position, null, list), id);
    }

    @Test
    public void associateFromEmptyListThenNextSignInHasIt() throws Exception {
        String user = newUser("abc123");
        dashboard home = signIn(user, "abc123");
        associarservicos list = services(home);
        ListView rows = list.getView().findViewById(R.id.las);
        // An empty list shows the tnoservice text; after the first save the text is hidden and the
        // list shows one row.
        assertEquals(View.VISIBLE, list.getView().findViewById(R.id.tnoservice).getVisibility());

        associarservicosform form = form(list);
        assertEquals("CONTADOR DE ÁGUA", ((Spinner) form.getView().findViewById(R.id.astipo)).getItemAtPosition(3).toString());
        assertEquals(home.getString(R.string.assucess), save(form, 1, "ab123"));
        assertEquals(View.GONE, list.getView().findViewById(R.id.tnoservice).getVisibility());
        assertEquals(View.VISIBLE, rows.getVisibility());
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("BI", row(rows, 0, R.id.coasstext1));
        // The number typed as "ab123" is shown in upper case.
        assertEquals("AB123", row(rows, 0, R.id.coasstext2));

        dashboard next = signIn(user, "abc123");
        // After the next sign-in, the stored "documentos" preference holds the number as typed, in
        // lower case, as a quoted JSON string.
        assertTrue(next.getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("documentos", "").contains("\"ab123\""));
    }

    @Test
    public void storedDocumentsRequiredFieldsAndRefusal() throws Exception {
        String user = newUser("abc123");
        // The user id comes from the OPER_AUTH answer, so a document of type 3 can be stored
        // directly before the app signs in.
        String userId = new JSONObject(call(wsCall.OPER_AUTH, "name", user, "password", "abc123"))
                .getJSONObject("cliente").getString("USER_ID");
        call(wsCall.OPER_ASSS, "id_user", userId, "id_doc", "3", "valor", "cx-9");
        dashboard home = signIn(user, "abc123");
        associarservicos list = services(home);
        ListView rows = list.getView().findViewById(R.id.las);
        assertEquals(1, rows.getAdapter().getCount());
        assertEquals("CONTADOR DE ÁGUA", row(rows, 0, R.id.coasstext1));
        assertEquals("CX-9", row(rows, 0, R.id.coasstext2));

        associarservicosform form = form(list);
        int sent = service.requests(wsCall.OPER_ASSS).size();
        // Unlike the register form, saving an empty form here flags the spinner and the number
        // field at once, and sends nothing.
        form.getView().findViewById(R.id.assave).performClick();
        Spinner type = form.getView().findViewById(R.id.astipo);
        assertEquals(home.getString(R.string.eupc), ((TextView) type.getSelectedView()).getText().toString());
        assertEquals(home.getString(R.string.eupc), ((TextView) form.getView().findViewById(R.id.asvalor)).getError());
        assertEquals(sent, service.requests(wsCall.OPER_ASSS).size());

        // A number of a single space is answered with the error text and adds no row.
        assertEquals(home.getString(R.string.aserror), save(form, 5, " "));
        assertEquals(1, rows.getAdapter().getCount());
        // A new form is opened through the + button for the second save.
        assertEquals(home.getString(R.string.assucess), save(form(list), 5, "p77"));
        assertEquals(2, rows.getAdapter().getCount());
        assertEquals("PASSAPORTE", row(rows, 1, R.id.coasstext1));
        assertEquals("P77", row(rows, 1, R.id.coasstext2));
    }

    @Test
    public void aFormRotatedBeforeItsAnswerLeavesNoDialogAndDoesNotCrash() throws Exception {
        dashboard home = signIn(newUser("abc123"), "abc123");
        associarservicosform form = form(services(home));
        fill(form, 1, "ab123");
        int sent = service.requests(wsCall.OPER_ASSS).size();
        // The save button's performClick is passed as a method reference, and one more OPER_ASSS
        // request must have been sent.
        rotateBeforeTheAnswer(form.getView().findViewById(R.id.assave)::performClick, home::recreate);
        assertEquals(sent + 1, service.requests(wsCall.OPER_ASSS).size());
    }
}
