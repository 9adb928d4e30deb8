/*
 * A JUnit rule built on TemporaryFolder. Before each test it copies stubs/data into a new folder,
 * starts AdPlatformServer on that folder, routes the JVM's plain HTTP to it as a proxy, and sets
 * the device id. Afterwards it destroys the activities it started and stops the server. The
 * helpers chain the app's own flow: launch, follow to login, bind, then wait for the sync, so each
 * state is reached as a device would reach it.
 */
package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import adplatform.AdPlatformServer;

/**
 * Test rule: a copy of stubs/data served by the stand-in ad platform, the JVM's proxy pointed at
 * it, and the host's part of starting the app's activities.
 */
public class Platform extends TemporaryFolder {
    /**
     * Package-visible so tests can stop the server or read the names of the calls it received.
     */
    AdPlatformServer server;
    File data;
    /**
     * Holds every controller that start creates, so after can tear down what a test left running.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Override
    protected void before() throws Throwable {
        // super.before creates the temporary root that newFolder needs.
        super.before();
        data = newFolder("data");
        Path from = new File("stubs/data").toPath();
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its contents, so each folder exists before files
            // are copied into it; the cast lets for-each run over the stream.
            for (Path p : (Iterable<Path>) files::iterator) {
                Path to = data.toPath().resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) {
                    Files.createDirectories(to);
                } else {
                    Files.copy(p, to, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
        server = new AdPlatformServer(data, 0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        // With these properties, HttpURLConnection sends plain http requests to the local server
        // whatever host the app names, so the app's own addresses need no change.
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        // box-42 is the machine id that LoadingActivityTest expects registration to store.
        Settings.Secure.putString(app().getContentResolver(), Settings.Secure.ANDROID_ID, "box-42");
    }

    @Override
    protected void after() {
        for (ActivityController<?> controller : started) {
            // Activities that are already destroyed are skipped; the rest go through pause and
            // stop before destroy, so their lifecycle callbacks run in order.
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        // The server stops before super.after deletes the folder it serves from.
        server.stop();
        super.after();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        // The name must match the preference file the app writes to.
        return app().getSharedPreferences("Setting_Pref", Context.MODE_PRIVATE);
    }

    /** Starts an activity as Android would. */
    <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup runs create, start, postCreate, resume and visible, like a real launch.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        started.add(controller);
        return controller.get();
    }

    /** Starts the manifest's launcher activity, as a device does. */
    LoadingActivity launch() {
        Intent launcher = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        // Fails here if the manifest's launcher is no longer LoadingActivity.
        assertEquals(LoadingActivity.class.getName(), launcher.getComponent().getClassName());
        return start(LoadingActivity.class, launcher);
    }

    /** Waits for the app to ask for an activity of the given type and starts it. */
    <T extends Activity> T follow(Class<T> type) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity takes the intent off the queue, so each follow consumes one start
        // request; the one-slot array lets the lambda keep that intent.
        waitFor(() -> (next[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), next[0].getComponent().getClassName());
        return start(type, next[0]);
    }

    /** A box registered from the launcher, at the login screen. */
    LoginActivity registeredBox() {
        launch();
        return follow(LoginActivity.class);
    }

    /** A registered box bound to the account at the login screen. */
    MainActivity boundBox(String account) {
        LoginActivity login = registeredBox();
        ((EditText) login.findViewById(R.id.txt_acct)).setText(account);
        login.findViewById(R.id.acct_ok).performClick();
        return follow(MainActivity.class);
    }

    /** A bound box that has synced the account's pictures. */
    MainActivity syncedBox() {
        MainActivity main = boundBox("store1");
        // The sync counts as done once the server has seen an UpdateState call.
        waitFor(() -> server.calls().contains("UpdateState"));
        return main;
    }

    /** The picture the main screen shows. */
    static Bitmap shown(MainActivity main) {
        ImageView view = (ImageView) ((ViewFlipper) main.findViewById(R.id.gallery_pic1)).getCurrentView();
        return ((BitmapDrawable) view.getDrawable()).getBitmap();
    }

    static void idleFor(int seconds) {
        // Advances the looper's fake clock by the given seconds, running every task that falls
        // due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // idle runs only the tasks already due and never moves the clock, so the wait is on
            // real time. The loop sleeps 20 ms between checks so background work such as HTTP
            // calls can progress, and fails with "timed out" after ten seconds.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    static void networkOff() {
        ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[] {ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_ETHERNET, ConnectivityManager.TYPE_MOBILE}) {
            // Each type gets a disconnected but available NetworkInfo, replacing Robolectric's
            // connected default.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED, type, 0, true,
                    NetworkInfo.State.DISCONNECTED));
        }
    }
}
