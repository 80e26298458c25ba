/*
 * Drives the donation flow end to end through the dashboard: open a cause from the list, pick an
 * amount, enter a card, confirm, and check both the request the service received and the
 * transaction the home screen then lists. cause() is the shared path into a cause's detail screen,
 * and every test first signs in a freshly registered user. Service request counts are read just
 * before an action and compared afterwards, because the service is started once and keeps the
 * requests of earlier tests. Two tests recreate the activity while an answer is held back,
 * checking that the list and the donation are each requested the expected number of times.
 */
package cv.itech.pagali;

import static cv.itech.pagali.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import cv.itech.pagali.controllers.dashboard.home;
import cv.itech.pagali.controllers.euajudo.euajudo;
import cv.itech.pagali.controllers.euajudo.euajudodetalhe;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mdashboard;
import cv.itech.pagali.models.meuajudo;
import cv.itech.pagali.models.mtransation;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class DonationsTest extends Harness {
    /**
     * Card field ids, in the same order as the card values passed to fillCard after this array.
     */
    static final int[] CARD = {R.id.pagedcartao, R.id.pagedmes, R.id.pagedano, R.id.pagedcvv2};

    /** Opens the donations button and the cause of row i. */
    static View cause(dashboard home, int i) {
        home.findViewById(R.id.euajudobuttom).performClick();
        View list = content(home, euajudo.class).getView();
        loaded(row(list, R.id.eulista, i).findViewById(R.id.euimagem));
        row(list, R.id.eulista, i).performClick();
        return content(home, euajudodetalhe.class).getView();
    }

    @Test
    public void donatesTheChosenAmount() throws Exception {
        // A new user has no earlier payments, so the home list checked at the end can hold only
        // this donation.
        dashboard home = signIn(newUser("senha1"), "senha1");
        View detail = cause(home, 0);
        assertEquals("Apoio às famílias da Brava", text(detail, R.id.eadtitulo));
        loaded(detail.findViewById(R.id.eadimagem));
        // For the first cause, rows 0 and 2 show 500 and 2500 CVE; row 1 is the 1000 CVE amount
        // chosen below.
        assertEquals("500 CVE", text(row(detail, R.id.eadlista, 0), R.id.eadquant));
        assertEquals("2500 CVE", text(row(detail, R.id.eadlista, 2), R.id.eadquant));

        row(detail, R.id.eadlista, 1).performClick();
        assertEquals("1000 CVE", text(detail, R.id.eadtotal));
        TextView chosen = row(detail, R.id.eadlista, 1).findViewById(R.id.eaddes);
        TextView other = row(detail, R.id.eadlista, 0).findViewById(R.id.eaddes);
        // The chosen row's label takes the roxo colour, while an unchosen one stays cinza.
        assertEquals(ContextCompat.getColor(home, R.color.roxo), chosen.getCurrentTextColor());
        assertEquals(ContextCompat.getColor(home, R.color.cinza), other.getCurrentTextColor());

        // pagedpcontinuar leaves the amount page for the card page; pagedcontinuar is then clicked
        // twice, first to accept the card and show the summary, then to send.
        detail.findViewById(R.id.pagedpcontinuar).performClick();
        fillCard(detail, CARD, "4111222233334444", 12, 4, "123");
        detail.findViewById(R.id.pagedcontinuar).performClick();
        assertEquals("1000 CVE", text(detail, R.id.pagedcmontante));
        // Baseline taken right before sending, so get(sent) below is exactly this donation's
        // request.
        int sent = service.requests(wsCall.OPER_EVDO).size();
        detail.findViewById(R.id.pagedcontinuar).performClick();

        String answer = message(home);
        Map<String, String> request = service.requests(wsCall.OPER_EVDO).get(sent);
        assertEquals("101", request.get("id_temp"));
        assertEquals("1000", request.get("montante"));
        // A donation is sent with an empty item list.
        assertEquals("[]", request.get("lista"));
        // The answer is passed as the failure message, so a mismatch prints the whole text.
        assertTrue(answer, answer.startsWith("OBRIGADO! O SEU DONATIVO DE 1000 CVE"));

        detail.findViewById(R.id.pagedfechar).performClick();
        content(home, home.class);
        // The list fills asynchronously after the detail screen closes; one entry is expected
        // because this user has made no other payment.
        await(() -> mdashboard.TRANSACAO.size() == 1);
        mtransation donation = mdashboard.TRANSACAO.get(0);
        assertEquals("Apoio às famílias da Brava", donation.entidade);
        assertEquals("1000", donation.montante);
    }

    @Test
    public void continueNeedsAnAmountAndTheCard() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        View detail = cause(home, 1);
        detail.findViewById(R.id.pagedpcontinuar).performClick();
        // With no amount chosen, continuing shows the selecionarmonante snackbar and the info page
        // stays visible.
        assertEquals(home.getString(R.string.selecionarmonante), snackbar(home));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.eadinfopage).getVisibility());

        row(detail, R.id.eadlista, 0).performClick();
        // The second cause's first amount is 200 CVE.
        assertEquals("200 CVE", text(detail, R.id.eadtotal));
        detail.findViewById(R.id.pagedpcontinuar).performClick();
        // Card checks run with the pagedcontinuar button and the pagedpag_dois page id.
        cardChecks(detail, CARD, R.id.pagedcontinuar, R.id.pagedpag_dois);
    }

    @Test
    public void causesRecreatedWhileLoadingAreListedOnce() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        // Waits for the sign-in's loading dialog to close, so the baseline below already includes
        // the dashboard's own loads.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        int loads = service.requests(wsCall.OPER_DONA).size();
        rotateBeforeTheAnswer(() -> {
            home.findViewById(R.id.euajudobuttom).performClick();
            content(home, euajudo.class);
        }, home::recreate);
        // Exactly two list requests happen across the rotation, yet meuajudo.LISTA holds only as
        // many causes as one direct call returns, so answers are not appended twice.
        assertEquals(loads + 2, service.requests(wsCall.OPER_DONA).size());
        assertEquals(new JSONArray(call(wsCall.OPER_DONA)).length(), meuajudo.LISTA.size());
    }

    @Test
    public void aDonationRotatedBeforeItsAnswerIsSafe() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        View detail = cause(home, 0);
        row(detail, R.id.eadlista, 1).performClick();
        detail.findViewById(R.id.pagedpcontinuar).performClick();
        fillCard(detail, CARD, "4111222233334444", 12, 4, "123");
        detail.findViewById(R.id.pagedcontinuar).performClick();
        int sent = service.requests(wsCall.OPER_EVDO).size();
        // The send is started while answers are held, then the screen is recreated; the count must
        // rise by exactly one, so recreation does not resend the donation.
        rotateBeforeTheAnswer(detail.findViewById(R.id.pagedcontinuar)::performClick, home::recreate);
        assertEquals(sent + 1, service.requests(wsCall.OPER_EVDO).size());
    }
}
