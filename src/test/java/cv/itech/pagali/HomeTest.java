/*
 * Checks the home screen built from a user's payments: the pie chart of amounts per entity with a
 * total at its centre, the transaction list, and which rows open a QR code dialog. The data is
 * created first with direct service calls, a top-up and an itemised payment, before signing in, so
 * the screen only has to load it. Private chart state is read by reflection, and list rows are
 * reached by forcing a layout on the RecyclerView. A second test signs in a user with no payments
 * and expects the empty-state view instead of the chart.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;

import cv.itech.pagali.dcontrollers.qrcode;
import cv.itech.pagali.helpers.wsCall;

import java.lang.reflect.Field;
import java.time.Year;
import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class HomeTest extends Harness {

    /**
     * Authenticates directly and returns cliente.USER_ID from the JSON answer, the id the payment
     * operations take as id_user.
     */
    static String userId(String user, String password) throws Exception {
        return new JSONObject(call(wsCall.OPER_AUTH, "name", user, "password", password)).getJSONObject("cliente").getString("USER_ID");
    }

    /** Pays a 200 CVE CVMóvel top-up for the user. */
    static void topUp(String id) throws Exception {
        // Sends a 200 CVE top-up; the expiry year is always next year, so the card is never out of
        // date.
        call(wsCall.OPER_RECH, "id_user", id, "nome_cliente", "Ana", "num_carregar", "9912345", "num_cartao", "4111111111111111",
                "mes_val_cartao", "12", "ano_val_cartao", "" + (Year.now().getValue() + 1), "cvv2_cartao", "123", "montante", "200", "id_temp", "1");
    }

    /**
     * getDeclaredField looks only at the object's runtime class, and setAccessible lifts the
     * private access check.
     */
    static Object field(Object of, String name) throws Exception {
        Field f = of.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(of);
    }

    static View row(RecyclerView list, int position) {
        // Without a measure and layout pass the list has bound no view holders and
        // findViewHolderForAdapterPosition returns null; the exact 1000 by 2000 size gives room
        // for the rows used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsChartAndListAndEvtRowOpensQrcode() throws Exception {
        String user = newUser("segredo1");
        String id = userId(user, "segredo1");
        topUp(id);
        // A 1500 CVE payment through the donation operation, this time with a one-entry item list,
        // so the user has two transactions on two entities.
        call(wsCall.OPER_EVDO, "id_user", id, "nome_cliente", "Ana", "num_cartao", "4111111111111111", "mes_val_cartao", "12",
                "ano_val_cartao", "" + (Year.now().getValue() + 1), "cvv2_cartao", "123", "id_temp", "2", "montante", "1500",
                "lista", "[{\"id\":\"21\",\"quant\":\"1\"}]");
        // The first transaction the service returns is the one the list shows at row 0; its date
        // and invoice id are compared with the screen below.
        JSONObject ticket = new JSONObject(call(wsCall.OPER_GDAS, "id_user", id)).getJSONArray("lista_transacoes").getJSONObject(0);
        String date = ticket.getString("data");

        dashboard home = signIn(user, "segredo1");
        RecyclerView list = (RecyclerView) home.findViewById(R.id.hotrans);
        PieChart chart = (PieChart) home.findViewById(R.id.hoestat);
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, chart.getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.honoestat).getVisibility());
        PieData data = (PieData) field(chart, "data");
        assertEquals(Arrays.asList("CVMóvel", "Kriol Jazz Festival"), data.xVals);
        // Values follow the order of the entity names; 200 + 1500 gives the centre total of 1700.
        assertArrayEquals(new float[]{200, 1500}, data.values(), 0);
        assertEquals("TOTAL \n1700 CVE", field(chart, "centerText"));

        View evt = row(list, 0);
        // The row date is the service date's characters 5–6 and 8–9 joined by a slash.
        assertEquals(date.substring(5, 7) + "/" + date.substring(8, 10), text(evt, R.id.dtdata));
        // Entity names are shown upper-cased in the list.
        assertEquals("KRIOL JAZZ FESTIVAL", text(evt, R.id.dtentidade));
        assertEquals("1500 CVE", text(evt, R.id.dtvalor));
        assertEquals("CVMÓVEL", text(row(list, 1), R.id.dtentidade));

        row(list, 1).performClick();
        // An always-true condition idles the main looper once, so any dialog the click posted
        // would now be present.
        await(() -> true);
        // Tapping the top-up row opens no dialog.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("_msg"));
        evt.performClick();
        Fragment[] shown = new Fragment[1];
        // The ticket row opens a qrcode fragment under the _msg tag, carrying the invoice id and
        // entity name as arguments.
        await(() -> (shown[0] = home.getSupportFragmentManager().findFragmentByTag("_msg")) instanceof qrcode);
        assertEquals(ticket.getString("id_factura"), shown[0].getArguments().getString("id"));
        assertEquals("Kriol Jazz Festival", shown[0].getArguments().getString("title"));
    }

    @Test
    public void userWithoutPaymentsSeesNoData() throws Exception {
        dashboard home = signIn(newUser("segredo1"), "segredo1");
        // Waits for the loading dialog to close so the views show the loaded, empty state.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals(View.VISIBLE, home.findViewById(R.id.honoestat).getVisibility());
        assertEquals(View.GONE, home.findViewById(R.id.hoestat).getVisibility());
        // The chart is hidden, but its centre text still reads a zero total.
        assertEquals("TOTAL \n0 CVE", field(home.findViewById(R.id.hoestat), "centerText"));
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.hotrans)).getAdapter().getItemCount());
    }
}
