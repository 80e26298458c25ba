/*
 * Buys event tickets through the tickets tab under Robolectric. The flow runs from the event list
 * to the detail's quantity rows, then to the card page and the confirmation page, and finally to
 * the OPER_EVDO purchase request. The test checks that request against what was chosen, and checks
 * stock before and after through stock, which reads the service's OPER_EVEN answer. Helpers such
 * as row, text, fillCard and cardChecks come from Pages.
 */
package cv.itech.pagali;

import static cv.itech.pagali.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import cv.itech.pagali.controllers.tiket.tiket;
import cv.itech.pagali.controllers.tiket.tiketdetalhe;
import cv.itech.pagali.controllers.tiket.tiketlist;
import cv.itech.pagali.helpers.wsCall;

import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;

public class TicketsTest extends Harness {
    /**
     * The card number, month, year and CVV2 fields, in the order the values passed to fillCard
     * follow.
     */
    static final int[] CARD = {R.id.pagtidcartao, R.id.pagtidmes, R.id.pagtidano, R.id.pagtidcvv2};

    /** Opens the tickets button's first tab and the event of row i. */
    static View event(dashboard home, int i) {
        home.findViewById(R.id.tiketbuttom).performClick();
        View list = tab(content(home, tiket.class), tiketlist.class);
        // The row's image has to finish loading before the row is clicked.
        loaded(row(list, R.id.tilista, i).findViewById(R.id.euimagem));
        row(list, R.id.tilista, i).performClick();
        return content(home, tiketdetalhe.class).getView();
    }

    /**
     * Searches every event's bilhetes for the ticket type id and returns its remaining qtdd; an
     * unknown id fails the test with the id as its message.
     */
    static int stock(String type) throws Exception {
        JSONArray events = new JSONArray(call(wsCall.OPER_EVEN));
        for (int e = 0; e < events.length(); e++) {
            JSONArray types = events.getJSONObject(e).getJSONArray("bilhetes");
            for (int t = 0; t < types.length(); t++)
                if (types.getJSONObject(t).getString("id").equals(type)) return types.getJSONObject(t).getInt("qtdd");
        }
        throw new AssertionError(type);
    }

    @Test
    public void buysTicketsOfAnEvent() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        View detail = event(home, 0);
        assertEquals("Festival da Baía das Gatas", text(detail, R.id.tidtitulo));
        assertEquals("2027-08-20 21:00", text(detail, R.id.tiddata));
        assertEquals("Baía das Gatas, São Vicente", text(detail, R.id.tidlocal));
        loaded(detail.findViewById(R.id.tidimagem));

        row(detail, R.id.tidlista, 0).findViewById(R.id.tidmais).performClick();
        row(detail, R.id.tidlista, 0).findViewById(R.id.tidmais).performClick();
        row(detail, R.id.tidlista, 1).findViewById(R.id.tidmais).performClick();
        // Total for two tickets of the first row and one of the second.
        assertEquals("1300 CVE", text(detail, R.id.tidtotal));
        // Read after choosing but before paying, so the checks at the end can expect each stock to
        // drop by exactly what was bought.
        int normal = stock("11"), estudante = stock("12");

        detail.findViewById(R.id.pagtipcontinuar).performClick();
        fillCard(detail, CARD, "4111222233334444", 12, 4, "123");
        detail.findViewById(R.id.pagtidcontinuar).performClick();
        // The first continue on the card page only shows the confirmation page; the next one sends
        // the purchase.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.pagtidpag_dois).getVisibility());
        assertEquals("1300 CVE", text(detail, R.id.pagtidcmontante));
        // The confirmation keeps only the first and last four digits of the card.
        assertEquals("4111 **** **** 4444", text(detail, R.id.pagtidccartao));
        // Counting beforehand makes get(sent) the request from this purchase, whatever earlier
        // tests sent.
        int sent = service.requests(wsCall.OPER_EVDO).size();
        detail.findViewById(R.id.pagtidcontinuar).performClick();

        String answer = message(home);
        Map<String, String> request = service.requests(wsCall.OPER_EVDO).get(sent);
        assertEquals("1", request.get("id_temp"));
        assertEquals("1300", request.get("montante"));
        // lista holds one entry per chosen type, with id and quantity as strings, in row order.
        assertEquals("[{\"id\":\"11\",\"quant\":\"2\"},{\"id\":\"12\",\"quant\":\"1\"}]", request.get("lista"));
        assertTrue(answer, answer.startsWith("COMPRA DE 3 BILHETE(S)"));
        assertEquals(normal - 2, stock("11"));
        assertEquals(estudante - 1, stock("12"));
    }

    @Test
    public void quantitiesStayWithinStockAndPaymentNeedsTotalAndCard() throws Exception {
        // Read from the service before signing in, since the loop below depends on it.
        int stock = stock("22");
        dashboard home = signIn(newUser("senha1"), "senha1");
        View detail = event(home, 1);
        View pass = row(detail, R.id.tidlista, 1);
        // Minus at zero must leave the quantity at 0.
        pass.findViewById(R.id.tidmenos).performClick();
        assertEquals("0", text(pass, R.id.tidquantidade_escolhido));
        detail.findViewById(R.id.pagtipcontinuar).performClick();
        // With no total, continuing shows a snackbar and the info page stays visible.
        assertEquals(home.getString(R.string.selecionarmonante), snackbar(home));
        assertEquals(View.VISIBLE, detail.findViewById(R.id.tidinfopage).getVisibility());

        // Clicks plus stock + 1 times, one more than the stock; for example, stock 4 gives 5
        // clicks, the count stops at "4" and the total reads 14000 CVE.
        for (int i = 0; i <= stock; i++) pass.findViewById(R.id.tidmais).performClick();
        assertEquals(String.valueOf(stock), text(pass, R.id.tidquantidade_escolhido));
        assertEquals(stock * 3500 + " CVE", text(detail, R.id.tidtotal));
        pass.findViewById(R.id.tidmenos).performClick();
        assertEquals((stock - 1) * 3500 + " CVE", text(detail, R.id.tidtotal));

        detail.findViewById(R.id.pagtipcontinuar).performClick();
        // cardChecks covers the payment page's card validation, from the continue button to the
        // confirmation page.
        cardChecks(detail, CARD, R.id.pagtidcontinuar, R.id.pagtidpag_dois);
    }

    @Test
    public void reboundRowsKeepTheirQuantitiesAndAPurchaseRotatedBeforeItsAnswerIsSafe() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        View detail = event(home, 0);
        row(detail, R.id.tidlista, 0).findViewById(R.id.tidmais).performClick();
        row(detail, R.id.tidlista, 0).findViewById(R.id.tidmais).performClick();
        ((RecyclerView) detail.findViewById(R.id.tidlista)).getAdapter().notifyDataSetChanged();
        assertEquals("2", text(row(detail, R.id.tidlista, 0), R.id.tidquantidade_escolhido));
        assertEquals("0", text(row(detail, R.id.tidlista, 1), R.id.tidquantidade_escolhido));

        detail.findViewById(R.id.pagtipcontinuar).performClick();
        fillCard(detail, CARD, "4111222233334444", 12, 4, "123");
        detail.findViewById(R.id.pagtidcontinuar).performClick();
        // Counted after the first continue, which only opens the confirmation page and sends
        // nothing.
        int sent = service.requests(wsCall.OPER_EVDO).size();
        // Clicks confirm, then recreates the activity before the service answers. Exactly one
        // OPER_EVDO request must follow, with no second one after recreation.
        rotateBeforeTheAnswer(detail.findViewById(R.id.pagtidcontinuar)::performClick, home::recreate);
        assertEquals(sent + 1, service.requests(wsCall.OPER_EVDO).size());
    }
}
