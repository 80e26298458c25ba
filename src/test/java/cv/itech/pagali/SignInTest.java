package cv.itech.pagali;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;
import android.widget.EditText;

import cv.itech.pagali.conf.conf;

import org.junit.Test;
import org.robolectric.Shadows;

public class SignInTest extends Harness {

    @Test
    public void signInStoresProfileAndOpensDashboard() {
        dashboard home = signIn("maria", "kriol2026");
        SharedPreferences prefs = home.getSharedPreferences(conf.PAGALI_ID, 0);
        assertEquals("501", prefs.getString("userId", ""));
        assertEquals("Maria da Luz Tavares", prefs.getString("nome", ""));
        assertEquals("NAO", prefs.getString("logout", ""));
    }

    @Test
    public void wrongPasswordFlagsBothFields() {
        Pagali login = login();
        EditText user = (EditText) login.findViewById(R.id.pluser);
        EditText password = (EditText) login.findViewById(R.id.plpassword);
        user.setText("maria");
        password.setText("wrong1");
        login.findViewById(R.id.pllogin).performClick();
        String wrong = login.getString(R.string.eupf);
        await(() -> password.getError() != null);
        assertEquals(wrong, user.getError());
        assertEquals(wrong, password.getError());
        assertNull(Shadows.shadowOf(login).getNextStartedActivity());
    }
}
