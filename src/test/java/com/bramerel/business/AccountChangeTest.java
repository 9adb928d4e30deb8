/*
 * Checks that unbinding a synced box, through the binding button and then the confirm dialog's OK,
 * clears the stored account, empties the album database, deletes the stored picture and moves to
 * the login screen.
 */
package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;

import com.bramerel.business.database.MyAlbumDatabase;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AccountChangeTest {
    @Rule
    public Platform platform = new Platform();

    @Test
    public void unbindingClearsAlbumAndOpensLogin() {
        // After the sync, autoplay of the three pictures is queued when 确定 is pressed.
        MainActivity main = platform.syncedBox();
        MyAlbumDatabase album = new MyAlbumDatabase(main);
        // The path is read before unbinding, while the album's first row still exists.
        File picture = new File(album.getEXIFinfo(0).get("pic_path").toString());
        main.findViewById(R.id.btn_binding).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.btn_ok).performClick();
        platform.follow(LoginActivity.class);
        // With "?" as the default, this passes only if bindingUser is still stored as an empty
        // string, not removed.
        assertEquals("", Platform.prefs().getString("bindingUser", "?"));
        assertEquals(0, album.getCount());
        assertFalse(picture.exists());
        // The queued next picture must not run on the left screen.
        Platform.idleFor(20);
    }
}
