package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.TextView;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.models.mkv;
import cv.itech.pagali.stub.PagaliService;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Runs the app under Robolectric against the web service's stand-in, started once per run. */
@RunWith(RobolectricTestRunner.class)
public abstract class Harness {
    protected static PagaliService service;
    static int users;

    @Before
    public void pointAtService() throws Exception {
        if (service == null) service = PagaliService.start(0);
        wsCall.HOST = "localhost";
        wsCall.PORT = service.port();
        conf.URL = service.url();
        dashboard.logoutData();
    }

    /** Runs the main looper until the condition holds, while background tasks and the service work. */
    public static void await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until every task queued so far has finished, then runs the results they posted. */
    public static void awaitTasks() {
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Starts calls, then rotates the screen before the service's answers come back: the calls'
     * progress dialogs must go with the old screen, and their answers must not crash the app.
     */
    public static void rotateBeforeTheAnswer(Runnable start, Runnable rotate) {
        CountDownLatch answer = Pages.hold();
        int before = ShadowDialog.getShownDialogs().size();
        start.run();
        List<Dialog> shown = new ArrayList<>(ShadowDialog.getShownDialogs());
        List<Dialog> progress = shown.subList(before, shown.size()).stream().filter(ProgressDialog.class::isInstance).collect(Collectors.toList());
        rotate.run();
        shadowOf(Looper.getMainLooper()).idle();
        long leaked = progress.stream().filter(Dialog::isShowing).count();
        Pages.release(answer);
        assertFalse(progress.isEmpty());
        assertEquals(0, leaked);
    }

    /** Points the app at a port where nothing listens, as when the service can't be reached. */
    public static void serviceUnreachable() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            wsCall.PORT = socket.getLocalPort();
        }
    }

    /** Calls the service the way the app does, for a test's own setup. */
    public static String call(String operation, String... keyValues) throws Exception {
        ArrayList<mkv> args = new ArrayList<>();
        for (int i = 0; i < keyValues.length; i += 2) args.add(new mkv(keyValues[i], keyValues[i + 1]));
        return new wsCall(args, operation).soap(operation, wsCall.SOAP_ACTION.concat(operation), wsCall.NAMESPACE);
    }

    /** Registers a new user with the given password and returns its user name. */
    public static String newUser(String password) throws Exception {
        String name = "user" + (++users) + System.nanoTime() % 100000;
        String answer = call(wsCall.OPER_RECL, "username", name, "password", password, "pais_id", "238",
                "tp_cli_id", "1", "nome", "Ana " + name, "email", name + "@example.cv");
        if (!new JSONObject(answer).getBoolean("status")) throw new AssertionError(answer);
        return name;
    }

    public static Pagali login() {
        return Robolectric.buildActivity(Pagali.class).setup().get();
    }

    /** Signs in through the login screen and opens the dashboard that it starts. */
    public static dashboard signIn(String user, String password) {
        Pagali login = login();
        ((TextView) login.findViewById(R.id.pluser)).setText(user);
        ((TextView) login.findViewById(R.id.plpassword)).setText(password);
        login.findViewById(R.id.pllogin).performClick();
        return open(login, dashboard.class);
    }

    /**
     * Waits for the given activity to be started (passing over other intents, such as the
     * permission request), then creates it from its intent.
     */
    public static <T extends Activity> T open(Activity from, Class<T> type) {
        Intent[] started = new Intent[1];
        await(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null
                && started[0].getComponent() != null && started[0].getComponent().getClassName().equals(type.getName()));
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Waits for the message dialog shown in the fragment manager and returns its text. */
    public static String message(FragmentManager manager) {
        DialogFragment[] shown = new DialogFragment[1];
        await(() -> (shown[0] = (DialogFragment) manager.findFragmentByTag("_msg")) != null && shown[0].getView() != null);
        View view = shown[0].getView();
        String text = ((TextView) view.findViewById(R.id.msgtexto)).getText().toString();
        shown[0].dismiss();
        manager.executePendingTransactions();
        return text;
    }

    public static String message(FragmentActivity activity) {
        return message(activity.getSupportFragmentManager());
    }

}
