/*
 * Stand-in for the device the app runs on: Robolectric hosts it here. It starts the ad platform
 * stand-in on stubs/data, points the JVM's proxy at it, gives the device an ANDROID_ID,
 * launches the manifest's launcher activity, starts each activity the app asks for, as Android
 * would, and runs the main looper in step with the clock, printing each screen, dialog and toast
 * it shows. Given an account, it types it into the login field and presses the bind button. It
 * ends by saving the last screen as target/last-screen.png. Not a test: see README, "Run the app".
 */
package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bramerel.business.LoginActivity;
import com.bramerel.business.R;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import adplatform.AdPlatformServer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RunApp {

    @Test
    public void run() throws Exception {
        String account = System.getProperty("account", "");
        long end = System.currentTimeMillis() + 1000L * Integer.parseInt(System.getProperty("seconds", "30"));
        AdPlatformServer server = new AdPlatformServer(new File("stubs/data"), 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        Application app = RuntimeEnvironment.getApplication();
        // The ANDROID_ID is a fixed string, the same on every run, whereas Android gives a 64-bit
        // value in hex that differs from device to device.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-0001");

        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class),
                launcher).setup().get();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        String shown = "";
        int toasts = 0;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // The new activity only replaces the one this loop watches: the old activity is
                // never paused, stopped or finished, unlike Android, which pauses and stops it
                // when the new one comes to the front.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
                        .setup().get();
                System.out.println("screen: " + screen.getClass().getSimpleName());
            } else if (next != null) {
                System.out.println("asks for: " + next);
            }
            if (screen instanceof LoginActivity && !account.isEmpty() && screen.findViewById(R.id.acct_ok).isEnabled()) {
                ((EditText) screen.findViewById(R.id.txt_acct)).setText(account);
                System.out.println("types: " + account);
                screen.findViewById(R.id.acct_ok).performClick();
                account = "";
            }
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            Dialog dialog = ShadowDialog.getLatestDialog();
            StringBuilder now = new StringBuilder();
            describe(screen.getWindow().getDecorView(), now);
            if (dialog != null && dialog.isShowing()) {
                now.append(" | dialog:");
                describe(dialog.getWindow().getDecorView(), now);
            }
            if (!now.toString().equals(shown)) {
                shown = now.toString();
                System.out.println("shows:" + shown);
            }
        }
        View root = screen.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/last-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved: target/last-screen.png");
        server.stop();
    }

    /** The texts and pictures of the visible views. */
    private static void describe(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(" [").append(((TextView) view).getText()).append(']');
        } else if (view instanceof ImageView && ((ImageView) view).getDrawable() instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) ((ImageView) view).getDrawable()).getBitmap();
            out.append(" [picture ").append(bitmap.getWidth()).append('x').append(bitmap.getHeight()).append(']');
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
