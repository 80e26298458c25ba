package cv.itech.pagali;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start under Robolectric (run by the README's start command, not by `mvn test`):
 * starts the web service's stand-in, points the app at it, launches the manifest's launcher
 * activity, prints the texts the screen shows and writes it to target/start.png. With
 * -Dpagali.user and -Dpagali.password it signs in and shows the dashboard instead.
 */
@RunWith(Start.Runner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends Harness {

    /** Draws with Robolectric's native graphics where it has them for this machine (not Linux on Arm). */
    public static class Runner extends RobolectricTestRunner {
        static final boolean NATIVE;

        static {
            // Any os.arch other than amd64 or x86_64 is taken as aarch64.
            String os = System.getProperty("os.name").toLowerCase(Locale.ROOT);
            String arch = System.getProperty("os.arch").matches("amd64|x86_64") ? "x86_64" : "aarch64";
            String library = os.contains("mac") ? "mac/" + arch + "/librobolectric-nativeruntime.dylib"
                    : os.contains("win") ? "windows/" + arch + "/robolectric-nativeruntime.dll"
                    : "linux/" + arch + "/librobolectric-nativeruntime.so";
            // NATIVE is true only when the matching library is on the classpath under native/; for
            // example, macOS on aarch64 looks for
            // native/mac/aarch64/librobolectric-nativeruntime.dylib.
            NATIVE = Runner.class.getClassLoader().getResource("native/" + library) != null;
            // Set during class initialisation, so the property is already in place before any
            // Runner is constructed.
            if (NATIVE) System.setProperty("robolectric.graphicsMode", "NATIVE");
        }

        public Runner(Class<?> test) throws InitializationError {
            super(test);
        }
    }

    @Test
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup takes the activity through create, start and resume and makes it visible, so its
        // views are laid out before printing and drawing.
        Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
        String user = System.getProperty("pagali.user");
        if (user != null) {
            ((TextView) screen.findViewById(R.id.pluser)).setText(user);
            ((TextView) screen.findViewById(R.id.plpassword)).setText(System.getProperty("pagali.password", ""));
            screen.findViewById(R.id.pllogin).performClick();
            // From here on, screen is the dashboard, so the printout and the picture show it
            // instead of the login screen.
            screen = open(screen, dashboard.class);
            // Waits until no dialog is showing, so a dialog still up from the sign-in does not end
            // up in the printout.
            await(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        }
        System.out.println("Service: " + service.url() + "\nScreen " + screen.getClass().getSimpleName() + " shows:");
        print(screen.getWindow().getDecorView());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A dialog has its own window, so its texts are not part of the screen's decor view and
        // are printed separately.
        if (dialog != null && dialog.isShowing()) print(dialog.getWindow().getDecorView());

        if (!Runner.NATIVE) {
            System.out.println("No picture: Robolectric has no native graphics for this machine.");
            return;
        }
        View decor = screen.getWindow().getDecorView();
        // Uses the decor's laid-out size, which the xhdpi qualifier makes twice its dp size.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // A relative path, resolved against the working directory.
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality argument has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + png.getAbsolutePath());
    }

    /**
     * Prints every non-empty TextView depth-first; buttons and edit fields count, since they are
     * TextViews. A view that is not shown returns at once, which skips its whole subtree.
     */
    static void print(View view) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
