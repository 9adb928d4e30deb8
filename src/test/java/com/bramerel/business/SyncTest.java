package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.bramerel.business.database.MyAlbumDatabase;
import com.bramerel.business.webconnect.GetNewPictures;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SyncTest {
    @Rule
    public Platform platform = new Platform();

    @Test
    public void syncsPlaysAndDropsPictures() {
        MainActivity main = platform.syncedBox();
        MyAlbumDatabase album = new MyAlbumDatabase(main);
        assertEquals(3, album.getCount());
        HashMap<String, Object> first = album.getEXIFinfo(0);
        assertTrue(new File(first.get("pic_path").toString()).isFile());
        assertTrue(new File(first.get("thumb_path").toString()).isFile());
        assertEquals(320, first.get("width"));
        assertEquals(8, Platform.prefs().getInt("Interval_time_software", 0));
        assertTrue(Platform.prefs().getString("subtitle_software", "").startsWith("欢迎光临"));

        Bundle[] state = new Bundle[1];
        new GetNewPictures("1001", "ad-server.example", new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                state[0] = msg.getData();
            }
        }).start();
        Platform.waitFor(() -> state[0] != null);
        assertFalse(state[0].getBoolean("HasNew"));

        assertEquals(320, Platform.shown(main).getWidth());
        Platform.idleFor(8);
        assertEquals(200, Platform.shown(main).getWidth());

        String dropped = album.getEXIFinfo(2).get("pic_path").toString();
        assertTrue(new File(platform.data, "accounts/store1/c.jpg").delete());
        main.findViewById(R.id.btn_refresh).performClick();
        Platform.waitFor(() -> !new File(dropped).exists());
        assertEquals(2, album.getCount());
    }

    @Test
    public void otherInstalledVersionIsReportedBeforePolling() {
        PackageInfo info = shadowOf(Platform.app().getPackageManager()).getInternalMutablePackageInfo("com.bramerel.business");
        info.versionCode = 105;
        info.versionName = "1.0.5";
        platform.boundBox("store1");
        Platform.waitFor(() -> platform.server.calls().contains("GetState"));
        assertEquals("1.0.5", platform.server.version("1001"));
        assertTrue(platform.server.calls().indexOf("UpdateVersions") < platform.server.calls().indexOf("GetState"));
    }

    @Test
    public void accountWithoutSubtitleSyncs() throws Exception {
        Files.write(new File(platform.data, "accounts/store1/settings.properties").toPath(), "second=8\nsupered=\n".getBytes(StandardCharsets.UTF_8));
        MainActivity main = platform.syncedBox();
        assertEquals(3, new MyAlbumDatabase(main).getCount());
        assertEquals("", Platform.prefs().getString("subtitle_software", "?"));
    }

    @Test
    public void failedPlaylistDownloadKeepsPolling() {
        Platform.prefs().edit().putString("BSQnumber_software", "1001").putString("xml_address_software", "http://ad-server.example/none/")
                .putString("bindingUser", "store1").commit();
        platform.launch();
        platform.follow(MainActivity.class);
        Platform.waitFor(() -> platform.server.calls().lastIndexOf("GetState") > platform.server.calls().indexOf("GetState"));
    }
}
