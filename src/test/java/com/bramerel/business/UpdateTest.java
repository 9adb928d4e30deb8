package com.bramerel.business;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bramerel.business.updatetool.UpdateManualVersion;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
    @Rule
    public Platform platform = new Platform();

    private Dialog confirmNewVersion(MainActivity main) {
        Button update = main.findViewById(R.id.btn_update);
        update.performClick();
        Platform.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("最新V1.0.7", update.getText().toString());
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) confirm.findViewById(R.id.info_txt)).getText().toString().contains("字幕滚动更平稳"));
        confirm.findViewById(R.id.btn_ok).performClick();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void newerVersionIsDownloadedAndInstalled() throws Exception {
        MainActivity main = platform.syncedBox();
        Dialog download = confirmNewVersion(main);
        Intent[] install = new Intent[1];
        Platform.waitFor(() -> (install[0] = shadowOf(Platform.app()).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        assertArrayEquals(Files.readAllBytes(new File(platform.data, "XM/business.apk").toPath()),
                Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
        assertTrue(install[0].getData().getPath().startsWith(main.getExternalFilesDir(null).getPath() + "/"));
        assertEquals(100, ((ProgressBar) download.findViewById(R.id.update_progress)).getProgress());
        assertTrue(main.isFinishing());
    }

    @Test
    public void backDuringDownloadRestoresPlayback() {
        MainActivity main = platform.syncedBox();
        Dialog download = confirmNewVersion(main);
        download.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(download.isShowing());
        Platform.idleFor(8);
        assertEquals(200, Platform.shown(main).getWidth());
    }

    @Test
    public void sameVersionIsLatest() throws Exception {
        File version = new File(platform.data, "XM/pk_business_software_version.xml");
        Files.write(version.toPath(), new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8)
                .replace("<versionCode>107", "<versionCode>106").getBytes(StandardCharsets.UTF_8));
        MainActivity main = platform.syncedBox();
        main.findViewById(R.id.btn_update).performClick();
        Platform.waitFor(() -> "已是最新版本".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void brokenVersionFileIsIgnored() throws Exception {
        MainActivity main = platform.boundBox("store1");
        File version = new File(platform.data, "XM/pk_business_software_version.xml");
        String good = new String(Files.readAllBytes(version.toPath()), StandardCharsets.UTF_8);
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            for (String broken : new String[] {good.replace("<versionCode>107</versionCode>", "<versionCode/>"),
                    good.replace("<versionCode>107", "<versionCode>v107"), good.replace("<item>同步广告更快</item>", "<item/>"), "<html>"}) {
                Files.write(version.toPath(), broken.getBytes(StandardCharsets.UTF_8));
                main.findViewById(R.id.btn_update).performClick();
                for (Thread thread : Thread.getAllStackTraces().keySet()) {
                    if (thread instanceof UpdateManualVersion) {
                        thread.join();
                    }
                }
            }
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertNull(crash[0]);
    }
}
