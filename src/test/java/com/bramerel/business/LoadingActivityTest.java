/*
 * Launches the app under different network states, server replies and stored preferences, and
 * checks the toast shown, what registration stored and which activity is asked for next.
 */
package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import java.net.ServerSocket;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoadingActivityTest {
    @Rule
    public Platform platform = new Platform();

    @Test
    public void offlineAsksForNetwork() {
        // networkOff marks wifi, ethernet and mobile as disconnected, so the launch sees no
        // connection.
        Platform.networkOff();
        platform.launch();
        assertEquals("请连接网络进行初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineWithoutEthernetAsksForNetwork() {
        Platform.networkOff();
        ConnectivityManager cm = (ConnectivityManager) Platform.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Ethernet then has no NetworkInfo at all rather than a disconnected one, and that case
        // must also count as offline.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_ETHERNET, null);
        platform.launch();
        assertEquals("请连接网络进行初始化", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void unansweredRegistrationIsAskedAgainUntilFailureShows() throws Exception {
        // The socket takes a free port and is never accepted from, so requests through it connect
        // but get no reply. With the proxy pointed at it, registration hangs, and the 30 idle
        // seconds let the app ask again until the failure toast shows.
        try (ServerSocket silent = new ServerSocket(0)) {
            System.setProperty("http.proxyPort", String.valueOf(silent.getLocalPort()));
            platform.launch();
            Platform.idleFor(30);
            assertEquals("网络连接失败，请检查网络", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void registersAndOpensLogin() {
        platform.registeredBox();
        // All three values come from the server's registration reply for the ANDROID_ID box-42
        // that Platform sets.
        assertEquals("box-42", Platform.prefs().getString("machine_id_software", ""));
        assertEquals("1001", Platform.prefs().getString("BSQnumber_software", ""));
        assertEquals("http://ad-server.example/playlist/", Platform.prefs().getString("xml_address_software", ""));
    }

    @Test
    public void serverRefusalShowsFailure() {
        // An empty ANDROID_ID gets a refusal from the server.
        Settings.Secure.putString(Platform.app().getContentResolver(), Settings.Secure.ANDROID_ID, "");
        platform.launch();
        Platform.waitFor(() -> "服务器连接失败".equals(ShadowToast.getTextOfLatestToast()));
        // The "?" default makes this pass only if the number was written as an empty string.
        assertEquals("", Platform.prefs().getString("BSQnumber_software", "?"));
    }

    @Test
    public void registeredBoxWithAccountOpensMain() {
        // A box with a stored number, playlist address and account skips registration and login
        // and goes straight to the main screen.
        Platform.prefs().edit().putString("BSQnumber_software", "1001").putString("xml_address_software", "http://ad-server.example/playlist/")
                .putString("bindingUser", "store1").commit();
        platform.launch();
        platform.follow(MainActivity.class);
    }

    @Test
    public void boundBoxWithoutPlaylistAddressRegistersAndOpensMain() {
        // Without the playlist address the box still registers, which stores the address, and then
        // goes to main because an account is bound.
        Platform.prefs().edit().putString("BSQnumber_software", "1001").putString("bindingUser", "store1").commit();
        platform.launch();
        platform.follow(MainActivity.class);
        assertEquals("http://ad-server.example/playlist/", Platform.prefs().getString("xml_address_software", ""));
    }
}
