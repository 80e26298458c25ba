package cv.itech.pagali;

import static cv.itech.pagali.Harness.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import cv.itech.pagali.helpers.wsCall;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Small steps on the app's screens shared by the tests. */
final class Pages {
    private Pages() {}

    /** Waits for the dashboard's content to be a fragment of that type. */
    static <T extends Fragment> T content(FragmentActivity activity, Class<T> type) {
        Fragment[] shown = new Fragment[1];
        await(() -> type.isInstance(shown[0] = activity.getSupportFragmentManager().findFragmentById(R.id.dhcontent))
                && shown[0].getView() != null);
        return type.cast(shown[0]);
    }

    /** Waits for the page of that type under the tickets screen's tabs and returns its view. */
    static View tab(Fragment tabs, Class<? extends Fragment> type) {
        Fragment[] page = new Fragment[1];
        await(() -> (page[0] = tabs.getChildFragmentManager().getFragments().stream().filter(type::isInstance)
                .findFirst().orElse(null)) != null && page[0].getView() != null);
        return page[0].getView();
    }

    /** Waits for a recycler to hold rows, lays it out and returns the view of row i. */
    static View row(View root, int recyclerId, int i) {
        RecyclerView list = root.findViewById(recyclerId);
        await(() -> list.getAdapter().getItemCount() > i);
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1000, 3000);
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Waits for Volley to show the image; its loader hands results over after a 100 ms delay. */
    static void loaded(ImageView image) {
        await(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return image.getDrawable() != null;
        });
    }

    /** Holds back the background work of the app's tasks (run one after another) until released, 20 s at most. */
    static CountDownLatch hold() {
        CountDownLatch held = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                held.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        });
        return held;
    }

    /** Lets the held tasks run and waits until every task queued so far has handed over its result. */
    static void release(CountDownLatch held) {
        held.countDown();
        Harness.awaitTasks();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Chooses a spinner's entry and waits for the screen's listener to take it. */
    static void choose(View root, int spinnerId, int position) {
        Spinner spinner = root.findViewById(spinnerId);
        spinner.setSelection(position);
        await(() -> {
            spinner.measure(0, 0);
            spinner.layout(0, 0, 400, 100);
            return spinner.getSelectedItemPosition() == position;
        });
    }

    /** Waits for a snackbar in the activity's window and returns its text. */
    static String snackbar(Activity activity) {
        TextView[] bar = new TextView[1];
        await(() -> (bar[0] = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text)) != null);
        return bar[0].getText().toString();
    }

    /** Card page ids of a screen: card, month, year, CVV2, its continue button. */
    static void fillCard(View root, int[] ids, String card, int month, int year, String cvv2) {
        ((EditText) root.findViewById(ids[0])).setText(card);
        choose(root, ids[1], month);
        choose(root, ids[2], year);
        ((EditText) root.findViewById(ids[3])).setText(cvv2);
    }

    /** The card page flags, in order, a short card number, no month, no year and a short CVV2. */
    static void cardChecks(View page, int[] ids, int next, int confirm) {
        String required = page.getContext().getString(R.string.eupc);
        int sent = Harness.service.requests(wsCall.OPER_EVDO).size();
        fillCard(page, ids, "411122223333444", 0, 0, "12");
        page.findViewById(next).performClick();
        assertEquals(required, ((TextView) page.findViewById(ids[0])).getError());
        ((TextView) page.findViewById(ids[0])).setText("4111222233334444");
        page.findViewById(next).performClick();
        assertEquals(required, text(((Spinner) page.findViewById(ids[1])).getSelectedView(), android.R.id.text1));
        choose(page, ids[1], 1);
        page.findViewById(next).performClick();
        assertEquals(required, text(((Spinner) page.findViewById(ids[2])).getSelectedView(), android.R.id.text1));
        choose(page, ids[2], 1);
        page.findViewById(next).performClick();
        assertEquals(required, ((TextView) page.findViewById(ids[3])).getError());
        assertEquals(View.GONE, page.findViewById(confirm).getVisibility());
        ((TextView) page.findViewById(ids[3])).setText("123");
        page.findViewById(next).performClick();
        assertEquals(View.VISIBLE, page.findViewById(confirm).getVisibility());
        assertEquals(sent, Harness.service.requests(wsCall.OPER_EVDO).size());
    }
}
