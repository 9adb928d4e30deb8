/*
 * Opens each shared dialog from a registered box's login screen and drives its buttons directly,
 * checking the text it shows, the callbacks it fires and whether it closes. Dialogs are found
 * through ShadowDialog.getLatestDialog, so each lookup must come right after the showDialog or
 * click that opened the dialog in question.
 */
package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PublicDialogsTest {
    @Rule
    public Platform platform = new Platform();

    @Test
    public void autoUpdateConfirmsThenDownloadsAndInstalls() {
        LoginActivity activity = platform.registeredBox();
        new AutoUpdateDialog(activity, activity, "http://www.update-server.example/XM/business.apk").showDialog();
        // OK on the first dialog opens a second confirm dialog, and that dialog's OK starts the
        // download.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("是否更新？", ((TextView) confirm.findViewById(R.id.info_txt)).getText().toString());
        confirm.findViewById(R.id.btn_ok).performClick();
        Intent[] install = new Intent[1];
        // Waits through the download for the install intent.
        Platform.waitFor(() -> (install[0] = shadowOf(Platform.app()).getNextStartedActivity()) != null);
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The activity finishes once the install has been started.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bindingDialogReportsKnownAccountAndRefusesUnknown() {
        LoginActivity activity = platform.registeredBox();
        String[] bound = new String[1];
        // Takes the box's number and machine id as registration stored them.
        BindingAdminDialog binding = new BindingAdminDialog(activity, "1001", "box-42");
        binding.setListener(name -> bound[0] = name);
        binding.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.txt_admin)).setText("nobody");
        // An unknown name shows the failure toast and leaves the dialog open, so the same dialog
        // is tried again.
        dialog.findViewById(R.id.nickname_ok).performClick();
        Platform.waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) dialog.findViewById(R.id.txt_admin)).setText("store1");
        dialog.findViewById(R.id.nickname_ok).performClick();
        Platform.waitFor(() -> bound[0] != null);
        assertEquals("store1", bound[0]);
        // A known name reaches the listener and closes the dialog.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void exitConfirmOkCallsListenerCancelCloses() {
        LoginActivity activity = platform.registeredBox();
        boolean[] exited = new boolean[1];
        ExitConfirmDialog exit = new ExitConfirmDialog(activity, "退出？");
        exit.setDialogListener(() -> exited[0] = true);
        exit.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message passed to the constructor is shown unchanged.
        assertEquals("退出？", ((TextView) dialog.findViewById(R.id.info_txt)).getText().toString());
        dialog.findViewById(R.id.btn_ok).performClick();
        assertTrue(exited[0]);
        dialog.findViewById(R.id.btn_cancel).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void qrCodeAndTaskDialogs() {
        LoginActivity activity = platform.registeredBox();
        new QRcodeDialog(activity).showDialog();
        ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
        // The QR dialog's image has no id, so it is found as the first child of the content's
        // first child.
        ImageView code = (ImageView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertEquals(R.drawable.sqcode, shadowOf(code.getDrawable()).getCreatedFromResId());
        boolean[] awarded = new boolean[1];
        TaskDialog task = new TaskDialog(activity);
        task.setListener(() -> awarded[0] = true);
        task.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The award button runs the listener and also dismisses the dialog.
        dialog.findViewById(R.id.btn_linqu).performClick();
        assertTrue(awarded[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void setTimeShowsStoredTimesFlipsSwitchesAndReportsOnBack() {
        // auto_off is left unset, so it reads as false.
        Platform.prefs().edit().putInt("on_hour", 7).putInt("on_minute", 30).putInt("off_hour", 22).putInt("off_minute", 15)
                .putBoolean("auto_on", true).commit();
        LoginActivity activity = platform.registeredBox();
        SetTimeDialog setTime = new SetTimeDialog(activity);
        int[] times = new int[4];
        boolean[] autos = new boolean[2];
        setTime.setDialogListener((onHour, onMinute, autoOn, offHour, offMinute, autoOff) -> {
            times[0] = onHour;
            times[1] = onMinute;
            times[2] = offHour;
            times[3] = offMinute;
            autos[0] = autoOn;
            autos[1] = autoOff;
        });
        setTime.showDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Each picker shows its stored time: hour 7 on the first picker, minute 15 on the second.
        assertEquals(7, (int) ((TimePicker) dialog.findViewById(R.id.timePicker1)).getCurrentHour());
        assertEquals(15, (int) ((TimePicker) dialog.findViewById(R.id.timePicker2)).getCurrentMinute());
        Button on = dialog.findViewById(R.id.on_auto);
        Button off = dialog.findViewById(R.id.off_auto);
        // The two labels differ because the flags differ; each click flips its flag and swaps its
        // label.
        assertEquals("关闭", on.getText().toString());
        assertEquals("开启", off.getText().toString());
        on.performClick();
        off.performClick();
        assertEquals("开启", on.getText().toString());
        assertEquals("关闭", off.getText().toString());
        // The back key, not a button, reports the choice through the listener.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The times come back as stored and both flags come back flipped: auto_on from true to
        // false, and auto_off from false to true.
        assertEquals(7, times[0]);
        assertEquals(30, times[1]);
        assertEquals(22, times[2]);
        assertEquals(15, times[3]);
        assertFalse(autos[0]);
        assertTrue(autos[1]);
    }
}
