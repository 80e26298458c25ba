/*
 * Tests the notifications, help and about screens reached from the drawer menu. shown waits until
 * the dashboard's content is the expected fragment and returns its view. The notification test
 * sets up a welcome and a password-changed notification by calling the service directly before
 * signing in. The last test recreates the activity while notifications load and expects each one
 * once.
 */
package cv.itech.pagali;

import static cv.itech.pagali.ProfileTest.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cv.itech.pagali.controllers.help.help;
import cv.itech.pagali.controllers.notificacao.notificacao;
import cv.itech.pagali.controllers.sobre.sobre;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mdashboard;
import cv.itech.pagali.models.mnotificacao;


import org.json.JSONObject;
import org.junit.Test;

/** Notifications, help and about. */
public class ScreensTest extends Harness {

    /**
     * Waits only for the fragment type; its view is read after that.
     */
    static <T extends Fragment> View shown(dashboard home, Class<T> type) {
        await(() -> type.isInstance(home.getSupportFragmentManager().findFragmentById(R.id.dhcontent)));
        return home.getSupportFragmentManager().findFragmentById(R.id.dhcontent).getView();
    }

    @Test
    public void notificationsOfTheServiceShowPagaliAsSender() throws Exception {
        String user = newUser("abc123");
        // Calling the service directly gives the user id that the password change needs.
        String userId = new JSONObject(call(wsCall.OPER_AUTH, "name", user, "password", "abc123"))
                .getJSONObject("cliente").getString("USER_ID");
        // The direct password change adds a second notification, so the screen later lists two.
        call(wsCall.OPER_CHPA, "antiga_senha", "abc123", "nova_senha", "abc124", "user_id", userId);
        dashboard home = signIn(user, "abc124");
        await(() -> !mdashboard.DASH_MONTANTE.isEmpty());
        shadowOf(home).clickMenuItem(R.id.notificacao);
        View screen = shown(home, notificacao.class);
        assertEquals(home.getString(R.string.notificacao), home.getTitle());
        RecyclerView list = screen.findViewById(R.id.melista);
        // Waits for both entries and a visible list; the empty-list view must then be gone.
        await(() -> list.getAdapter().getItemCount() == 2 && list.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, screen.findViewById(R.id.menolista).getVisibility());
        // An exact 1000 by 2000 layout makes view holders for both rows.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        // The newest entry comes first: the password change, then the welcome with the user's
        // name. Both show Pagali as sender.
        String[] subjects = {"Senha alterada", "Bem-vindo ao Pagali, Ana " + user + "!"};
        for (int i = 0; i < 2; i++) {
            View row = list.findViewHolderForAdapterPosition(i).itemView;
            assertEquals("Pagali", text(row, R.id.tctitulo));
            assertEquals(subjects[i], text(row, R.id.tcdescicao));
        }
    }

    @Test
    public void helpTextsAndAbout() {
        dashboard home = signIn("maria", "kriol2026");
        await(() -> !mdashboard.DASH_MONTANTE.isEmpty());
        shadowOf(home).clickMenuItem(R.id.majuda);
        View screen = shown(home, help.class);
        assertEquals(home.getString(R.string.help), home.getTitle());
        assertEquals("O número do cartão tem 16 dígitos.\nEncontra-o na frente do cartão.", text(screen, R.id.hicarddes));
        assertEquals("A validade tem o mês e o ano.\nEncontra-a na frente do cartão, no formato MM/AA.", text(screen, R.id.hiexpdes));
        assertEquals("O CVV2 é um código de 3 dígitos.\nEncontra-o no verso do cartão, junto à assinatura.", text(screen, R.id.hicvv2des));

        ((NavigationView) home.findViewById(R.id.navarea)).getMenu().performIdentifierAction(R.id.dhabout, 0);
        // The about screen is opened through the navigation menu's identifier action, not a
        // clicked item.
        screen = shown(home, sobre.class);
        assertEquals(home.getString(R.string.about), home.getTitle());
        assertEquals("Pagali", text(screen, R.id.sobrenome));
        // About shows the app name and version 1.0.
        assertEquals("1.0", text(screen, R.id.sobreversao));
    }

    @Test
    public void notificationsRecreatedWhileLoadingAreListedOnce() throws Exception {
        dashboard home = signIn(newUser("abc123"), "abc123");
        await(() -> !mdashboard.DASH_MONTANTE.isEmpty());
        rotateBeforeTheAnswer(() -> {
            shadowOf(home).clickMenuItem(R.id.notificacao);
            shown(home, notificacao.class);
        }, home::recreate);
        // A new user has only the welcome notification, so one entry shows that the recreated load
        // didn't add it twice.
        assertEquals(1, mnotificacao.LISTA.size());
    }
}
