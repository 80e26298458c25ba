/*
 * Tests the bought-tickets tab of the tickets screen. A ticket is bought through direct service
 * calls, and the tab's first row must describe it. Tapping the row opens a QR dialog whose image
 * must match the PNG the service returns for that invoice. The dialog's send button mails a JPEG
 * only after write-storage permission is granted, and recreating the screen mid-load must leave
 * the lists and dialogs consistent.
 */
package cv.itech.pagali;

import static cv.itech.pagali.Pages.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.controllers.tiket.tiket;
import cv.itech.pagali.controllers.tiket.tiketcomprado;
import cv.itech.pagali.dcontrollers.qrcode;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mtiket;
import cv.itech.pagali.models.mtiketcomprado;

import java.io.File;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

/**
 * Registers the media-store shadow for every test in the class.
 */
@Config(shadows = BoughtTicketsTest.MediaStoreShadow.class)
public class BoughtTicketsTest extends Harness {

    /** The device's media store: Robolectric's needs native graphics (not on every machine) to read the JPEG. */
    @Implements(MediaStore.Images.Media.class)
    public static class MediaStoreShadow {
        @Implementation
        protected static String insertImage(ContentResolver resolver, String path, String name, String description) {
            // Returning null makes each insertImage call report that nothing was stored in the
            // media store.
            return null;
        }
    }

    /** Buys one "Passe diário" of event 2 for the signed-in user and returns its id_factura. */
    static String buy(dashboard home) throws Exception {
        String userId = home.getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("userId", "");
        // The current year plus one keeps the card's expiry in the future.
        String year = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) + 1);
        // Buys one of item 21 for event 2 at 1500, which the row later shows as "1500 CVE".
        call(wsCall.OPER_EVDO, "id_user", userId, "nome_cliente", "Ana", "num_cartao", "4111222233334444",
                "mes_val_cartao", "12", "ano_val_cartao", year, "cvv2_cartao", "123", "id_temp", "2",
                "montante", "1500", "lista", "[{\"id\":\"21\",\"quant\":\"1\"}]");
        // The user is new, so the first OPER_MEVE row is this purchase, and its ID is used as
        // id_factura.
        return new JSONObject(call(wsCall.OPER_MEVE, "id_user", userId)).getJSONArray("result").getJSONObject(0).getString("ID");
    }

    /** Waits for the QR dialog to show the image the service gave for that ticket. */
    static qrcode qr(dashboard home, String id) throws Exception {
        qrcode[] dialog = new qrcode[1];
        // The "_msg" tag must hold a qrcode dialog with a view, not some other message dialog.
        await(() -> home.getSupportFragmentManager().findFragmentByTag("_msg") instanceof qrcode
                && (dialog[0] = (qrcode) home.getSupportFragmentManager().findFragmentByTag("_msg")).getView() != null);
        ImageView image = dialog[0].getView().findViewById(R.id.qrcode);
        await(() -> image.getDrawable() != null);
        List<Map<String, String>> asked = service.requests(wsCall.OPER_QRCO);
        // The last OPER_QRCO request must name this ticket's id.
        assertEquals(id, asked.get(asked.size() - 1).get("id_factura"));
        // The same invoice is asked for again and its Base64 PNG is decoded, so sameAs compares
        // the shown bitmap with it pixel by pixel.
        byte[] png = Base64.decode(call(wsCall.OPER_QRCO, "id_factura", id), Base64.DEFAULT);
        assertTrue(((BitmapDrawable) image.getDrawable()).getBitmap().sameAs(BitmapFactory.decodeByteArray(png, 0, png.length)));
        return dialog[0];
    }

    /** Opens the bought tickets' tab and returns the first row. */
    static View firstBoughtTicket(dashboard home) {
        home.findViewById(R.id.tiketbuttom).performClick();
        tiket tabs = content(home, tiket.class);
        ((TabLayout) tabs.getView().findViewById(R.id.titabs)).getTabAt(1).select();
        // Row 0 of the ticlista list in the tiketcomprado page.
        return row(tab(tabs, tiketcomprado.class), R.id.ticlista, 0);
    }

    @Test
    public void boughtTicketShowsItsQrCodeAndIsMailedWithPermission() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        String id = buy(home);
        View ticket = firstBoughtTicket(home);
        assertEquals("Kriol Jazz Festival", text(ticket, R.id.tctitulo));
        assertEquals("Passe diário", text(ticket, R.id.tcdescicao));
        assertEquals("1500 CVE", text(ticket, R.id.tcpreco));
        ticket.performClick();
        View dialog = qr(home, id).getView();

        while (shadowOf(home).getNextStartedActivity() != null) continue;   // the sign-in's permission request
        // Without the permission, pressing send starts no activity.
        dialog.findViewById(R.id.qrsend).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        shadowOf(home.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        dialog.findViewById(R.id.qrsend).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // Action and MIME type are joined so one assertion checks both.
        assertEquals(Intent.ACTION_SEND + " message/rfc822", mail.getAction() + " " + mail.getType());
        assertEquals("BILHETE DO EVENTO KRIOL JAZZ FESTIVAL", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        File jpeg = new File(((Uri) mail.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        // The mailed file must sit in the conf.P_SDCARD folder of external storage, be named .jpg
        // and be non-empty.
        assertEquals(new File(Environment.getExternalStorageDirectory(), conf.P_SDCARD), jpeg.getParentFile());
        assertTrue(jpeg.getName(), jpeg.getName().endsWith(".jpg") && jpeg.length() > 0);
    }

    @Test
    public void qrCodeRotatedBeforeItsImageComesLeavesNoDialogBehind() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        buy(home);
        View ticket = firstBoughtTicket(home);
        rotateBeforeTheAnswer(() -> {
            ticket.performClick();
            await(() -> home.getSupportFragmentManager().findFragmentByTag("_msg") instanceof qrcode
                    && home.getSupportFragmentManager().findFragmentByTag("_msg").getView() != null);
        }, home::recreate);
    }

    @Test
    public void ticketsRecreatedWhileLoadingAreListedOnceAndTheirDialogsClosed() throws Exception {
        dashboard home = signIn(newUser("senha1"), "senha1");
        buy(home);
        // Waits for the latest dialog to close, so the recreation that follows falls only on the
        // tickets' own loading.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        rotateBeforeTheAnswer(() -> {
            home.findViewById(R.id.tiketbuttom).performClick();
            tab(content(home, tiket.class), tiketcomprado.class);
        }, home::recreate);
        // After recreation each static list holds every item once: one bought ticket, and as many
        // events as the OPER_EVEN array returns.
        assertEquals(1, mtiketcomprado.LISTA.size());
        assertEquals(new JSONArray(call(wsCall.OPER_EVEN)).length(), mtiket.LISTA.size());
    }
}
