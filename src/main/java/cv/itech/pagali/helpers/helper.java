package cv.itech.pagali.helpers;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Random;
import java.util.UUID;

public class helper {

    static Random random = new Random();

    /**
     * A stable id of this device: a name-based UUID of the platform's device id.
     */
    public static String macUuid(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes(String.valueOf(androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    /**
     * A random colour as "#rrggbb", e.g. "#3fa2c0", for Color.parseColor.
     */
    public static String getRandomColor() {
        return String.format("#%06x", random.nextInt(0x1000000));
    }
}
