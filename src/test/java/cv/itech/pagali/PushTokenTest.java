/*
 * Tests how the push token from a refresh reaches the service. A refresh stores the token and
 * marks it as not sent, and the next dashboard sends it with the device id and marks it sent. The
 * token is then not sent again on later loads. The token is also sent when the home that was
 * loading is recreated before the answer. sent filters the service's recorded requests by user id,
 * so data from other tests doesn't count.
 */
package cv.itech.pagali;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.iid.FirebaseInstanceId;

import cv.itech.pagali.conf.conf;
import cv.itech.pagali.helpers.helper;
import cv.itech.pagali.helpers.wsCall;
import cv.itech.pagali.service.instanceService;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

public class PushTokenTest extends Harness {

    /**
     * Keeps only the requests of one operation whose given key equals userId. The key differs by
     * operation: user_id for tokens and id_user for dashboard loads.
     */
    static List<Map<String, String>> sent(String operation, String key, String userId) {
        return service.requests(operation).stream().filter(r -> userId.equals(r.get(key))).collect(Collectors.toList());
    }

    @Test
    public void refreshedTokenIsSentOnceByTheNextHome() throws Exception {
        String user = newUser("segredo1");
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        instanceService push = Robolectric.setupService(instanceService.class);
        // The refresh comes before any sign-in, so the token waits in preferences with the flag
        // NAO.
        push.onTokenRefresh();
        String token = FirebaseInstanceId.getInstance().getToken();
        assertEquals(token, prefs.getString("notificationToken", ""));
        assertEquals("NAO", prefs.getString("notificationTokenEnviado", ""));

        dashboard home = signIn(user, "segredo1");
        // Signing in sends the token, and the flag turns to SIM once it has gone.
        await(() -> "SIM".equals(prefs.getString("notificationTokenEnviado", "")));
        String id = prefs.getString("userId", "");
        List<Map<String, String>> tokens = sent(wsCall.OPER_FTOK, "user_id", id);
        assertEquals(1, tokens.size());
        // The request holds exactly these four fields, with the device id from helper.macUuid.
        assertEquals(Map.of("token", token, "os", "ANDROID", "device", helper.macUuid(home), "user_id", id), tokens.get(0));

        // A refresh after sending leaves the flag at SIM.
        push.onTokenRefresh();
        assertEquals("SIM", prefs.getString("notificationTokenEnviado", ""));
        int loads = sent(wsCall.OPER_GDAS, "id_user", id).size();
        home.findViewById(R.id.dashbuttom).performClick();
        // A further dashboard load is seen, and its tasks finish, before checking that the token
        // was still sent only once.
        await(() -> sent(wsCall.OPER_GDAS, "id_user", id).size() > loads);
        awaitTasks();
        assertEquals(1, sent(wsCall.OPER_FTOK, "user_id", id).size());
    }

    @Test
    public void homeLeftBeforeTheTokenIsSentSendsItFromTheNextHome() throws Exception {
        dashboard home = signIn(newUser("segredo1"), "segredo1");
        await(() -> !ShadowDialog.getLatestDialog().isShowing());
        // The refresh comes after home has loaded, so only a later home load can send the token.
        Robolectric.setupService(instanceService.class).onTokenRefresh();
        // The reloaded home is recreated before its answer arrives; the flag must still reach SIM.
        rotateBeforeTheAnswer(() -> {
            home.findViewById(R.id.dashbuttom).performClick();
            await(() -> true);
        }, home::recreate);
        SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences(conf.PAGALI_ID, Context.MODE_PRIVATE);
        await(() -> "SIM".equals(prefs.getString("notificationTokenEnviado", "")));
    }
}
