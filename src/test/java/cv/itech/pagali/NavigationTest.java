/*
 * Walks the dashboard's navigation: the bottom buttons, the drawer menu, the options menu and the
 * header photo must each put the matching fragment in dhcontent, set the title and colour only the
 * right bottom label. Back first pops screens, and at the first screen two presses inside the exit
 * window leave the dashboard. Logout and that exit both end with Pagali started and are checked to
 * empty cached lists; the second test fills those lists with null rows and uses the main looper's
 * clock to press back outside and then inside the window.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.controllers.contacorente.contacorrente;
import cv.itech.pagali.controllers.dashboard.home;
import cv.itech.pagali.controllers.euajudo.euajudo;
import cv.itech.pagali.controllers.help.help;
import cv.itech.pagali.controllers.notificacao.notificacao;
import cv.itech.pagali.controllers.pagamento.pagamento;
import cv.itech.pagali.controllers.perfil.perfil;
import cv.itech.pagali.controllers.sobre.sobre;
import cv.itech.pagali.controllers.tiket.tiket;
import cv.itech.pagali.helpers.RoundedAvatarDrawable;
import cv.itech.pagali.models.mccorrente;
import cv.itech.pagali.models.mdashboard;
import cv.itech.pagali.models.mdocs;
import cv.itech.pagali.models.meuajudo;
import cv.itech.pagali.models.mnotificacao;
import cv.itech.pagali.models.mtiket;
import cv.itech.pagali.models.mtiketcomprado;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class NavigationTest extends Harness {

    /**
     * Parallel arrays: the label at each index belongs to the button at the same index.
     */
    static final int[] BUTTONS = {R.id.dashbuttom, R.id.pagabuttom, R.id.tiketbuttom, R.id.euajudobuttom};
    static final int[] TEXTS = {R.id.dhdashboardtext, R.id.dhpagatext, R.id.dhtikettext, R.id.dheuajudotext};

    /** Waits for the screen, then checks the title and that only the given bottom button (0: none) is green. */
    static void shows(dashboard d, Class<?> screen, int title, int button) {
        await(() -> screen.isInstance(d.getSupportFragmentManager().findFragmentById(R.id.dhcontent)));
        assertEquals(d.getString(title), d.getTitle().toString());
        for (int i = 0; i < BUTTONS.length; i++) {
            // A button argument of 0 matches no id, so every label must then be grey.
            int color = ContextCompat.getColor(d, BUTTONS[i] == button ? R.color.verde : R.color.cinza);
            assertEquals(color, ((TextView) d.findViewById(TEXTS[i])).getCurrentTextColor());
        }
    }

    /** Signs in with the storage permission granted, so the dashboard starts nothing but what the test does. */
    static dashboard signedIn(String user) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return signIn(user, "segredo1");
    }

    @Test
    public void bottomBarDrawerAndMenuShowTheirScreens() throws Exception {
        String user = newUser("segredo1");
        dashboard d = signedIn(user);
        NavigationView nav = (NavigationView) d.findViewById(R.id.navarea);
        // The header shows the name newUser registered, "Ana " followed by the user name.
        assertEquals("Ana " + user, ((TextView) nav.getHeaderView(0).findViewById(R.id.dhnome)).getText().toString());
        ImageView foto = (ImageView) nav.getHeaderView(0).findViewById(R.id.dhfoto);
        // Waits for the header photo to become a 64-pixel-wide avatar, then checks it is the
        // rounded kind.
        await(() -> foto.getDrawable().getIntrinsicWidth() == 64);
        assertTrue(foto.getDrawable() instanceof RoundedAvatarDrawable);
        shows(d, home.class, R.string.dashboard, R.id.dashbuttom);

        d.findViewById(R.id.pagabuttom).performClick();
        shows(d, pagamento.class, R.string.pagamento, R.id.pagabuttom);
        d.findViewById(R.id.tiketbuttom).performClick();
        shows(d, tiket.class, R.string.tiket, R.id.tiketbuttom);
        d.findViewById(R.id.euajudobuttom).performClick();
        shows(d, euajudo.class, R.string.euajudo, R.id.euajudobuttom);
        nav.getMenu().performIdentifierAction(R.id.dhcaccount, 0);
        // Screens opened from the drawer leave every bottom label grey.
        shows(d, contacorrente.class, R.string.caccount, 0);
        nav.getMenu().performIdentifierAction(R.id.dhabout, 0);
        shows(d, sobre.class, R.string.about, 0);
        nav.getMenu().performIdentifierAction(R.id.dhdashboard, 0);
        shows(d, home.class, R.string.dashboard, R.id.dashbuttom);
        // clickMenuItem goes through the activity's options menu rather than the drawer.
        shadowOf(d).clickMenuItem(R.id.majuda);
        shows(d, help.class, R.string.help, 0);
        d.findViewById(R.id.dashbuttom).performClick();
        shows(d, home.class, R.string.dashboard, R.id.dashbuttom);
        shadowOf(d).clickMenuItem(R.id.notificacao);
        shows(d, notificacao.class, R.string.notificacao, 0);
        ((DrawerLayout) d.findViewById(R.id.dhdrawer)).openDrawer(Gravity.START, false);
        foto.performClick();
        shows(d, perfil.class, R.string.perfil, 0);

        // Back returns through the screens in reverse: profile to notifications, then
        // notifications to home.
        d.onBackPressed();
        await(() -> d.getSupportFragmentManager().findFragmentById(R.id.dhcontent) instanceof notificacao);
        d.onBackPressed();
        await(() -> d.getSupportFragmentManager().findFragmentById(R.id.dhcontent) instanceof home);

        // A null row that only a cleared list loses, proving logout empties it.
        mtiketcomprado.LISTA.add(null);
        nav.getMenu().performIdentifierAction(R.id.dhlogout, 0);
        // Logout stores SIM under logout in the PAGALI_ID preferences and finishes the dashboard.
        assertEquals("SIM", d.getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("logout", ""));
        assertTrue(d.isFinishing());
        assertTrue(mtiketcomprado.LISTA.isEmpty());
        // open waits until the login activity has been started.
        open(d, Pagali.class);
    }

    @Test
    public void twoBacksWithinTheTimeAtTheFirstScreenClearTheSessionAndOpenPagali() throws Exception {
        String user = newUser("segredo1");
        // One top-up gives each dashboard list exactly one entry once loaded.
        HomeTest.topUp(HomeTest.userId(user, "segredo1"));
        dashboard d = signedIn(user);
        await(() -> mdashboard.TRANSACAO.size() == 1);
        List<List<?>> lists = Arrays.asList(mdashboard.DASH_ENTIDADES, mdashboard.DASH_ENTID_VAL, mdashboard.DASH_TRANS_VAL,
                mdashboard.COLORS, mdashboard.TRANSACAO, mccorrente.LISTA_EXTRATO, mccorrente.LISTA_PENDENTE, mtiket.LISTA,
                mtiketcomprado.LISTA, meuajudo.LISTA, mnotificacao.LISTA, mdocs.LISTA);
        // rows the other screens would have cached
        mccorrente.LISTA_EXTRATO.add(null);
        mccorrente.LISTA_PENDENTE.add(null);
        mtiket.LISTA.add(null);
        mtiketcomprado.LISTA.add(null);
        meuajudo.LISTA.add(null);
        mnotificacao.LISTA.add(null);
        mdocs.LISTA.add(null);
        // Baseline so the count below covers just these presses.
        int toasts = ShadowToast.shownToastCount();

        d.onBackPressed();
        assertEquals("PRESSIONE NOVAMENTE PARA SAIR", ShadowToast.getTextOfLatestToast());
        // 2600 ms later the first press has expired, so the next press only warns again: two
        // toasts, no activity, every list untouched.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2600));
        d.onBackPressed();
        assertEquals(toasts + 2, ShadowToast.shownToastCount());
        assertNull(shadowOf(d).getNextStartedActivity());
        for (List<?> list : lists) assertEquals(1, list.size());

        // 2400 ms after the second press is still inside its window, so this third press exits:
        // Pagali starts and every list empties.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2400));
        d.onBackPressed();
        open(d, Pagali.class);
        for (List<?> list : lists) assertTrue(list.isEmpty());
        // The dashboard's total string is reset to empty as well.
        assertEquals("", mdashboard.DASH_MONTANTE);
    }
}
