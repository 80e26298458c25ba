/*
 * Tests the current-account screen opened from the drawer. A new user gets three payments and two
 * associated documents through direct service calls. The tests then check the extrato and pendente
 * lists kept in mccorrente's static lists, and the six-month default period of the first OPER_CCOR
 * request. They also cover the filter dialog's required dates and entity choice. Recreating the
 * screen while it loads must leave no dialog behind.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mccorrente;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class ContaCorrenteTest extends Harness {

    /**
     * Card fields as alternating keys and values, appended to every payment call; the year 2099
     * keeps the card valid.
     */
    static final String[] CARD = {"num_cartao", "1234567812345678", "mes_val_cartao", "12", "ano_val_cartao", "2099", "cvv2_cartao", "123"};

    /**
     * Set by signInWithAccount or directly by a test, and read by the filter helpers.
     */
    dashboard home;

    /** A new user with top-ups at two operators, an Electra payment and two documents with bills. */
    void signInWithAccount() throws Exception {
        home = signIn(newUser("segredo1"), "segredo1");
        // Waits for the sign-in's last dialog to close before the payments are made.
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        String id = home.getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE).getString("userId", "");
        // Two top-ups at entities 1 and 2 and a payment to entity 3 become the extrato rows
        // "CVMóvel", "Unitel T+" and "Electra", in that order.
        pay(wsCall.OPER_RECH, id, "num_carregar", "1", "100");
        pay(wsCall.OPER_RECH, id, "num_carregar", "2", "200");
        pay(wsCall.OPER_PASE, id, "referencia", "3", "300");
        // Documents of types 3 and 2 produce the pending rows "Electra" and "CV Telecom".
        call(wsCall.OPER_ASSS, "id_user", id, "id_doc", "3", "valor", "7781204");
        call(wsCall.OPER_ASSS, "id_user", id, "id_doc", "2", "valor", "230456781");

        DrawerLayout drawer = (DrawerLayout) home.findViewById(R.id.dhdrawer);
        // Opened without animation, so the menu action runs without waiting for the drawer.
        drawer.openDrawer(Gravity.START, false);
        ((NavigationView) home.findViewById(R.id.navarea)).getMenu().performIdentifierAction(R.id.dhcaccount, 0);
        // Both lists reaching their sizes shows that both tabs' loads have been answered.
        await(() -> mccorrente.LISTA_EXTRATO.size() == 3 && mccorrente.LISTA_PENDENTE.size() == 2);
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    static void pay(String op, String id, String numberKey, String entity, String amount) throws Exception {
        // List.of is immutable, so it is copied into an ArrayList before the card fields are
        // added.
        List<String> args = new ArrayList<>(List.of("id_user", id, "nome_cliente", "Ana", numberKey, "9912345",
                "id_temp", entity, "montante", amount));
        args.addAll(List.of(CARD));
        // toArray(new String[0]) turns the list into the varargs array that call expects.
        call(op, args.toArray(new String[0]));
    }

    static List<String> entities(List<mccorrente> rows) {
        List<String> names = new ArrayList<>();
        for (mccorrente row : rows) names.add(row.entidade);
        return names;
    }

    @Test
    public void listsPaymentsAndUnpaidBills() throws Exception {
        // The count is taken before sign-in, so get(sent) is the first account request this test
        // causes.
        int sent = service.requests(wsCall.OPER_CCOR).size();
        signInWithAccount();
        assertEquals(home.getString(R.string.caccount), home.getTitle().toString());
        assertEquals(List.of("CVMóvel", "Unitel T+", "Electra"), entities(mccorrente.LISTA_EXTRATO));
        assertEquals(List.of("Electra", "CV Telecom"), entities(mccorrente.LISTA_PENDENTE));
        RecyclerView extrato = (RecyclerView) home.findViewById(R.id.cclextrato);
        assertEquals(View.VISIBLE, extrato.getVisibility());
        assertEquals(3, extrato.getAdapter().getItemCount());

        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        Calendar start = Calendar.getInstance();
        String today = day.format(start.getTime());
        // The start is today minus six months through Calendar.add, which moves a day that does
        // not exist in the target month back to that month's last day.
        start.add(Calendar.MONTH, -6);
        Map<String, String> load = service.requests(wsCall.OPER_CCOR).get(sent);
        // An empty id_entidade asks for every entity.
        assertEquals("", load.get("id_entidade"));
        assertEquals(day.format(start.getTime()), load.get("dt_ini"));
        assertEquals(today, load.get("dt_fim"));
    }

    @Test
    public void tabsRecreatedWhileLoadingCloseTheirDialogs() throws Exception {
        home = signIn(newUser("segredo1"), "segredo1");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        rotateBeforeTheAnswer(() -> {
            ((NavigationView) home.findViewById(R.id.navarea)).getMenu().performIdentifierAction(R.id.dhcaccount, 0);
            // Waits until exactly two dialogs are showing at once, then recreates the activity
            // while they are open.
            await(() -> ShadowDialog.getShownDialogs().stream().filter(Dialog::isShowing).count() == 2);
        }, home::recreate);
    }

    @Test
    public void filterNeedsBothDatesAndItsRowsReplaceTheList() throws Exception {
        signInWithAccount();
        FragmentManager fm = home.getSupportFragmentManager();
        String required = home.getString(R.string.eupc);
        int sent = service.requests(wsCall.OPER_CCOR).size();

        // Searching with no dates flags the start field; with only a start date it flags the end
        // field. Neither search sends a request.
        View dialog = openFilter();
        dialog.findViewById(R.id.ccpesquisa).performClick();
        assertEquals(required, ((EditText) dialog.findViewById(R.id.ccdinicio)).getError());
        // A start one year back and an end one year ahead surround every payment made in setup.
        pickDate(fm, dialog, R.id.ccdinicio, -1);
        dialog.findViewById(R.id.ccpesquisa).performClick();
        assertEquals(required, ((EditText) dialog.findViewById(R.id.ccdfim)).getError());
        assertEquals(sent, service.requests(wsCall.OPER_CCOR).size());
        pickDate(fm, dialog, R.id.ccdfim, 1);
        // Entity position 1 is sent as id_entidade "1", and only the "CVMóvel" row comes back.
        search(dialog, 1);
        await(() -> mccorrente.LISTA_EXTRATO.size() == 1);
        assertEquals(List.of("CVMóvel"), entities(mccorrente.LISTA_EXTRATO));
        assertEquals("1", service.requests(wsCall.OPER_CCOR).get(sent).get("id_entidade"));

        ((TabLayout) home.findViewById(R.id.cctabs)).getTabAt(1).select();
        await(() -> true);
        dialog = openFilter();
        pickDate(fm, dialog, R.id.ccdinicio, -1);
        pickDate(fm, dialog, R.id.ccdfim, 1);
        search(dialog, 2);
        // The pending search is checked by its request count and the closed dialog, since the list
        // is expected to end empty.
        await(() -> service.requests(wsCall.OPER_CCOR).size() == sent + 2 && !ShadowDialog.getLatestDialog().isShowing());
        assertTrue(mccorrente.LISTA_PENDENTE.isEmpty());
        assertEquals(0, ((RecyclerView) home.findViewById(R.id.cclpendente)).getAdapter().getItemCount());
    }

    @Test
    public void filterRotatedBeforeItsEntitiesComeLeavesNoDialogAndDoesNotCrash() throws Exception {
        signInWithAccount();
        rotateBeforeTheAnswer(() -> {
            shadowOf(home).clickMenuItem(R.id.ic_filter);
            await(() -> filter() != null && filter().getView() != null);
        }, home::recreate);
    }

    /** The filter dialog, kept by the account screen's own fragment manager. */
    Fragment filter() {
        // The filter dialog lives in the child fragment manager of the fragment shown in
        // dhcontent, not in the activity's own manager.
        return home.getSupportFragmentManager().findFragmentById(R.id.dhcontent).getChildFragmentManager().findFragmentByTag("_pesquisa");
    }

    View openFilter() {
        shadowOf(home).clickMenuItem(R.id.ic_filter);
        await(() -> filter() != null && filter().getView() != null);
        View dialog = filter().getView();
        // Three entities in the spinner mean the filter's entity list has loaded.
        await(() -> ((Spinner) dialog.findViewById(R.id.ccentidade)).getAdapter().getCount() == 3);
        return dialog;
    }

    /** Focuses the date field and sets, in the picker it opens, today moved by the given years. */
    static void pickDate(FragmentManager fm, View dialog, int field, int years) {
        // Focusing the field is what opens the picker, which the activity's manager keeps under
        // "datePicker".
        dialog.findViewById(field).requestFocus();
        await(() -> fm.findFragmentByTag("datePicker") != null);
        DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) fm.findFragmentByTag("datePicker")).getDialog();
        Calendar c = Calendar.getInstance();
        c.add(Calendar.YEAR, years);
        picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Confirming the picker must close it and write the date into the field as yyyy-MM-dd.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> fm.findFragmentByTag("datePicker") == null);
        String date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
        assertEquals(date, ((TextView) dialog.findViewById(field)).getText().toString());
    }

    /** Chooses the filter's entity, waits for its listener, then runs the search. */
    void search(View dialog, int entity) {
        Spinner spinner = (Spinner) dialog.findViewById(R.id.ccentidade);
        spinner.setSelection(entity);
        String name = spinner.getAdapter().getItem(entity).toString();
        // The selected view showing the item's name means the selection has been applied before
        // the search runs.
        await(() -> ((TextView) spinner.getSelectedView()).getText().toString().equals(name));
        await(() -> true);
        dialog.findViewById(R.id.ccpesquisa).performClick();
        // A finished search closes the filter, so the "_pesquisa" fragment disappears.
        await(() -> filter() == null);
    }
}
