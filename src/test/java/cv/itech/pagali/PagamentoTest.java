/*
 * Drives the payment wizard through its screens: it signs in a fresh user, opens the wizard from
 * the home screen's bottom bar, fills both pages and the card, and then checks the confirmation
 * labels, the requests recorded by the test service and the home transaction list. Each test reads
 * the current wizard view into page after openWizard, and the helpers read fields through it. Most
 * helpers block on await until the screen has caught up, so each one can be called straight after
 * the one before. Request counts are taken before each action and compared afterwards.
 */
package cv.itech.pagali;

import static cv.itech.pagali.Pages.hold;
import static cv.itech.pagali.Pages.release;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.controllers.dashboard.home;
import cv.itech.pagali.controllers.pagamento.pagamento;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mdashboard;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class PagamentoTest extends Harness {

    /**
     * The dashboard activity that signIn returns. content(), the title checks and the string
     * lookups use it, and it stays the same activity even after recreate is called on it.
     */
    dashboard home;
    /**
     * The root view of the wizard fragment now shown. It must be read again after the wizard is
     * reopened, because the old view belongs to the fragment that was replaced.
     */
    View page;

    /** Signs in a new user, lets home load, then opens the payment wizard from the bottom bar. */
    void openWizard() throws Exception {
        home = signIn(newUser("segredo1"), "segredo1");
        // Clicking before the latest dialog has closed would act on a screen that is still busy
        // loading.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        home.findViewById(R.id.pagabuttom).performClick();
        // Both conditions are needed, since the fragment can be in the container before its view
        // has been created.
        await(() -> content() instanceof pagamento && content().getView() != null);
        page = content().getView();
    }

    Fragment content() {
        return home.getSupportFragmentManager().findFragmentById(R.id.dhcontent);
    }

    TextView text(int id) {
        return (TextView) page.findViewById(id);
    }

    Spinner spinner(int id) {
        return (Spinner) page.findViewById(id);
    }

    /** Picks an item and waits until the wizard has copied it to its confirmation label. */
    void pick(int spinner, int position, int label) {
        Spinner s = spinner(spinner);
        s.setSelection(position);
        // The expected text is the adapter item's toString, so the check works whatever type the
        // adapter holds.
        String shown = s.getAdapter().getItem(position).toString();
        await(() -> text(label).getText().toString().equals(shown));
    }

    /**
     * Picks a service type, then waits until every entity load already queued has finished
     * (Robolectric's Spinner reports one choice twice) and the entity spinner is laid out.
     */
    void chooseType(int type) {
        pick(R.id.pagtiposervico, type, R.id.pagctiposercico);
        awaitTasks();
        Spinner entity = spinner(R.id.pagentidade);
        // Waits until the entity adapter holds more than one entry and has no layout pending, so a
        // following setSelection acts on a laid-out spinner with its final items.
        await(() -> entity.getAdapter().getCount() > 1 && !entity.isLayoutRequested());
    }

    void next() {
        page.findViewById(R.id.pagcontinuar).performClick();
        // The condition already holds, so await makes one pass and returns; callers check the
        // click's effect afterwards.
        await(() -> true);
    }

    boolean flagged(int spinner) {
        // A flagged spinner shows the required-field message R.string.eupc in its selected view,
        // in place of the chosen item.
        return ((TextView) spinner(spinner).getSelectedView()).getText().equals(home.getString(R.string.eupc));
    }

    /** Fills both pages and the card with valid data for the chosen type and entity. */
    void fill(int type, int entity, String number, String amount) {
        chooseType(type);
        pick(R.id.pagentidade, entity, R.id.pagcentidade);
        text(R.id.pagnumero).setText(number);
        text(R.id.pagmontante).setText(amount);
        next();
        text(R.id.pagcartao).setText("1234567812345678");
        // Month 12 and year 2 are nonzero picks. pagesFlagTheFirstMissingField shows that leaving
        // the month or the year untouched gets it flagged.
        pick(R.id.pagmes, 12, R.id.pagcmes);
        pick(R.id.pagano, 2, R.id.pagcano);
        text(R.id.pagcvv2).setText("123");
        next();
    }

    @Test
    public void topUpIsPaidAndJoinsHomeList() throws Exception {
        openWizard();
        // The service keeps requests from earlier calls, so the count is taken first and the test
        // expects exactly one more.
        int sent = service.requests(wsCall.OPER_RECH).size();
        fill(1, 1, "9912345", "150");
        assertEquals(View.VISIBLE, page.findViewById(R.id.pagpag_tres).getVisibility());
        // The 16-digit number 1234567812345678 is shown with only its first and last four digits.
        assertEquals("1234 **** **** 5678", text(R.id.pagccartao).getText().toString());
        assertEquals("150 CVE", text(R.id.pagcmontante).getText().toString());
        assertEquals("CVMóvel", text(R.id.pagcentidade).getText().toString());

        next();
        String answer = message(home);
        assertTrue(answer, answer.startsWith("RECARGA DE 150 CVE PARA O NÚMERO 9912345"));
        List<Map<String, String>> calls = service.requests(wsCall.OPER_RECH);
        assertEquals(sent + 1, calls.size());
        // With the first type and its first entity the request carries id_temp 1;
        // serviceRefusalIsShown gets 3 for the second type's first entity.
        assertEquals("1", calls.get(sent).get("id_temp"));
        assertEquals("9912345", calls.get(sent).get("num_carregar"));

        page.findViewById(R.id.pagfechar).performClick();
        // Closing the wizard puts the home fragment back, which reloads and must finish its dialog
        // before the list is read.
        await(() -> content() instanceof home);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(home.getString(R.string.dashboard), home.getTitle().toString());
        // The list holds exactly the one top-up just paid, with its entity and amount.
        assertEquals(1, mdashboard.TRANSACAO.size());
        assertEquals("CVMóvel", mdashboard.TRANSACAO.get(0).entidade);
        assertEquals("150", mdashboard.TRANSACAO.get(0).montante);
    }

    @Test
    public void pagesFlagTheFirstMissingField() throws Exception {
        openWizard();
        String required = home.getString(R.string.eupc);
        int sent = service.requests(wsCall.OPER_RECH).size();

        // Pressing continue on an empty first page flags the service type first. Each later press
        // flags the next missing field in the order type, entity, number, amount.
        next();
        assertTrue(flagged(R.id.pagtiposervico));
        chooseType(1);
        // The first service type lists exactly three entities.
        await(() -> spinner(R.id.pagentidade).getAdapter().getCount() == 3);
        next();
        assertTrue(flagged(R.id.pagentidade));
        pick(R.id.pagentidade, 2, R.id.pagcentidade);
        next();
        assertEquals(required, text(R.id.pagnumero).getError());
        text(R.id.pagnumero).setText("9912345");
        next();
        assertEquals(required, text(R.id.pagmontante).getError());
        text(R.id.pagmontante).setText("100");
        next();
        assertEquals(View.VISIBLE, page.findViewById(R.id.pagpag_dois).getVisibility());

        // A 15-digit card number is rejected with the required message.
        text(R.id.pagcartao).setText("123456781234567");
        next();
        assertEquals(required, text(R.id.pagcartao).getError());
        text(R.id.pagcartao).setText("1234567812345678");
        next();
        assertTrue(flagged(R.id.pagmes));
        pick(R.id.pagmes, 3, R.id.pagcmes);
        next();
        assertTrue(flagged(R.id.pagano));
        pick(R.id.pagano, 1, R.id.pagcano);
        // A two-digit CVV2 keeps the wizard on the card page.
        text(R.id.pagcvv2).setText("12");
        next();
        assertEquals(required, text(R.id.pagcvv2).getError());
        assertEquals(View.VISIBLE, page.findViewById(R.id.pagpag_dois).getVisibility());
        // None of the rejected pages sent a top-up request.
        assertEquals(sent, service.requests(wsCall.OPER_RECH).size());
    }

    @Test
    public void serviceRefusalIsShown() throws Exception {
        openWizard();
        int sent = service.requests(wsCall.OPER_PASE).size();
        fill(2, 1, "EL-0000", "0");
        // The second service type lists four entities; position 1 is Electra.
        assertEquals(4, spinner(R.id.pagentidade).getAdapter().getCount());
        assertEquals("Electra", text(R.id.pagcentidade).getText().toString());
        next();
        assertEquals("PAGAMENTO RECUSADO: MONTANTE INVÁLIDO.", message(home));
        List<Map<String, String>> calls = service.requests(wsCall.OPER_PASE);
        assertEquals(sent + 1, calls.size());
        assertEquals("EL-0000", calls.get(sent).get("referencia"));
        assertEquals("3", calls.get(sent).get("id_temp"));
        // A refused payment adds nothing to the home transaction list.
        assertTrue(mdashboard.TRANSACAO.isEmpty());
    }

    @Test
    public void switchingTypeDropsTheChosenEntity() throws Exception {
        openWizard();
        chooseType(1);
        pick(R.id.pagentidade, 2, R.id.pagcentidade);
        chooseType(2);
        text(R.id.pagnumero).setText("EL-0000");
        text(R.id.pagmontante).setText("10");
        next();
        // After the type changes, the entity picked under the old type no longer counts and is
        // flagged again.
        assertTrue(flagged(R.id.pagentidade));
    }

    @Test
    public void leavingOrRotatingWhileARequestRunsIsSafe() throws Exception {
        openWizard();
        // The held latch blocks the serial task executor, so the entity load that picking a type
        // starts stays queued.
        CountDownLatch held = hold();
        pick(R.id.pagtiposervico, 1, R.id.pagctiposercico);
        // The wizard is left while its load is still blocked.
        home.onBackPressed();
        await(() -> content() instanceof home);
        // The stale load runs and hands over its result only after its page is gone; the test
        // fails if that throws.
        release(held);

        home.findViewById(R.id.pagabuttom).performClick();
        await(() -> content() instanceof pagamento && content().getView() != null);
        page = content().getView();
        int sent = service.requests(wsCall.OPER_RECH).size();
        fill(1, 1, "9912345", "150");
        // The activity is recreated before the payment answer arrives; the request is still sent
        // exactly once.
        rotateBeforeTheAnswer(this::next, home::recreate);
        assertEquals(sent + 1, service.requests(wsCall.OPER_RECH).size());
    }
}
