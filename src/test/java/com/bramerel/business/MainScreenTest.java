/*
 * Exercises MainActivity either as a synced box, reached through Platform's registration, binding
 * and sync, or as an unsynced box started straight from stored preferences. Synced pictures are
 * told apart by bitmap width, 320, 200 and 300 in playback order. Each 8-second idle moves
 * playback one picture on unless playback is held.
 */
package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.bramerel.business.tools.GetEXIF;
import com.bramerel.business.tools.MarqueueTextView;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    @Rule
    public Platform platform = new Platform();

    /** A registered box whose stored account the stand-in doesn't know, so no sync changes the screen. */
    private MainActivity unsyncedBox(String subtitle) {
        // These keys let MainActivity open without the launcher; the subtitle is written directly
        // instead of coming from a playlist.
        Platform.prefs().edit().putString("BSQnumber_software", "1001").putString("bindingUser", "store1")
                .putString("subtitle_software", subtitle).commit();
        return platform.start(MainActivity.class, null);
    }

    private static void touch(View view, float downX, float upX) {
        // Down and up are 100 ms apart at the same y, so only the x distance separates a tap from
        // a swipe: the tests treat 20 px as a tap and 100 px as a swipe. Idling the looper runs
        // the work the touch posted.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, downX, 100, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, upX, 100, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ImageView current(MainActivity main) {
        return (ImageView) ((ViewFlipper) main.findViewById(R.id.gallery_pic1)).getCurrentView();
    }

    @Test
    public void noPicturesShowPlaceholderAndNotice() {
        MainActivity main = unsyncedBox("");
        // With no pictures, the screen shows a 24-pixel-wide placeholder.
        assertEquals(24, Platform.shown(main).getWidth());
        assertEquals("管理员尚未发布广告位", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void landscapeFillsAndPortraitGetsBlurredBackground() throws Exception {
        // The 400 by 100 picture goes into the account's folder before the sync, so it joins the
        // playlist.
        ImageIO.write(new BufferedImage(400, 100, BufferedImage.TYPE_INT_RGB), "jpg", new File(platform.data, "accounts/store1/d.jpg"));
        MainActivity main = platform.syncedBox();
        // The first picture is landscape, so it is cropped to fill and has no background behind
        // it.
        assertEquals(ImageView.ScaleType.CENTER_CROP, current(main).getScaleType());
        assertNull(current(main).getBackground());
        Platform.idleFor(8);
        ImageView portrait = current(main);
        // After one step a portrait picture is fitted; waitFor allows for its blurred background
        // being set later.
        assertEquals(ImageView.ScaleType.FIT_CENTER, portrait.getScaleType());
        Platform.waitFor(() -> portrait.getBackground() != null);
        Platform.idleFor(16);
        ImageView wide = current(main);
        // Two more steps reach the added picture, recognised by its height of 100.
        assertEquals(100, ((BitmapDrawable) wide.getDrawable()).getBitmap().getHeight());
        Platform.waitFor(() -> wide.getBackground() != null);
    }

    @Test
    public void tapShowsToolbarUntilTwentySecondsPass() throws Exception {
        MainActivity main = platform.syncedBox();
        touch(main.findViewById(R.id.gallery_pic1), 100, 120);
        assertEquals(View.VISIBLE, main.findViewById(R.id.quick_set).getVisibility());
        // Robolectric's default network is connected, so the toolbar shows the connected wifi
        // icon.
        assertEquals(R.drawable.wifi_on, shadowOf(((ImageButton) main.findViewById(R.id.btn_wifi)).getDrawable()).getCreatedFromResId());
        Platform.idleFor(8);
        // The picture is still 320 wide after 8 seconds, so playback is held while the toolbar
        // shows.
        assertEquals(320, Platform.shown(main).getWidth());

        main.findViewById(R.id.btn_next).performClick();
        assertEquals(200, Platform.shown(main).getWidth());
        // Starting from 200, one previous returns to 320 and the second wraps to the last picture,
        // 300; the next then wraps from 300 back to the first.
        main.findViewById(R.id.btn_pervious).performClick();
        main.findViewById(R.id.btn_pervious).performClick();
        assertEquals(300, Platform.shown(main).getWidth());
        main.findViewById(R.id.btn_next).performClick();
        assertEquals(320, Platform.shown(main).getWidth());

        // Thread.sleep passes real time but not the paused looper's clock, and waitFor's idle
        // never moves that clock either, so the toolbar's twenty-second hide has to follow real
        // time for this test to pass.
        Thread.sleep(20000);
        Platform.waitFor(() -> main.findViewById(R.id.quick_set).getVisibility() == View.GONE);
        assertEquals(View.GONE, main.findViewById(R.id.btn_next).getVisibility());
        Platform.idleFor(8);
        // With the toolbar gone, playback resumes and the next step moves from 320 to 200.
        assertEquals(200, Platform.shown(main).getWidth());
    }

    @Test
    public void swipeIsNoTapAndBackHidesToolbarOffline() {
        MainActivity main = platform.syncedBox();
        // A 100 px move is a swipe, so the toolbar stays hidden.
        touch(main.findViewById(R.id.gallery_pic1), 100, 200);
        assertEquals(View.GONE, main.findViewById(R.id.quick_set).getVisibility());
        Platform.networkOff();
        // A 20 px move the other way counts as a tap; the toolbar opens and now shows the offline
        // wifi icon.
        touch(main.findViewById(R.id.gallery_pic1), 100, 80);
        assertEquals(R.drawable.wifi_off, shadowOf(((ImageButton) main.findViewById(R.id.btn_wifi)).getDrawable()).getCreatedFromResId());
        // A true result means back was consumed to close the toolbar.
        assertTrue(main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, main.findViewById(R.id.quick_set).getVisibility());
        Platform.idleFor(8);
        // Hiding the toolbar with back resumes playback, as the timeout does.
        assertEquals(200, Platform.shown(main).getWidth());
    }

    @Test
    public void clockShowsTicksHidesAndIsRemembered() {
        MainActivity main = unsyncedBox("");
        Button toggle = main.findViewById(R.id.toggle_time);
        TextView time = main.findViewById(R.id.time_line);
        // The clock starts hidden when no choice is stored, so the first click shows it.
        toggle.performClick();
        assertEquals(View.VISIBLE, main.findViewById(R.id.time_area).getVisibility());
        // Waits until the first tick writes the time as two-digit hours, minutes and seconds.
        Platform.waitFor(() -> time.getText().toString().matches("\\d\\d:\\d\\d:\\d\\d"));
        String week = new GetEXIF(main).getWeek(System.currentTimeMillis());
        // The date line ends with a space and the weekday text that GetEXIF.getWeek gives for the
        // current time.
        assertTrue(((TextView) main.findViewById(R.id.date_line)).getText().toString().endsWith(" " + week));
        String before = time.getText().toString();
        Platform.idleFor(1);
        // After a second of looper time the shown time must change, so the clock keeps ticking
        // rather than being set once.
        Platform.waitFor(() -> !time.getText().toString().equals(before));

        toggle.performClick();
        assertEquals(View.GONE, main.findViewById(R.id.time_area).getVisibility());
        assertEquals("显示时间", toggle.getText().toString());
        toggle.performClick();
        // Once the clock is shown again, a new MainActivity must start with it visible and with
        // the hide label, so the choice is stored rather than held by the first activity.
        MainActivity again = platform.start(MainActivity.class, null);
        Platform.waitFor(() -> again.findViewById(R.id.time_area).getVisibility() == View.VISIBLE);
        assertEquals("隐藏时间", ((Button) again.findViewById(R.id.toggle_time)).getText().toString());
    }

    /**
     * NATIVE graphics make measureText return real pixel widths, which both the decision to scroll
     * and MarqueueTextView.getTextWidth depend on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void playlistSubtitleScrollsWhenWide() {
        MainActivity main = platform.syncedBox();
        MarqueueTextView subtitle = main.findViewById(R.id.subtitle);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        // The subtitle comes from the synced playlist and is wide enough to scroll.
        assertTrue(subtitle.getText().toString().startsWith("欢迎光临"));
        Platform.idleFor(1);
        int x = subtitle.getScrollX();
        Platform.idleFor(2);
        // Two samples taken two seconds apart must differ, so the marquee is moving.
        assertNotEquals(x, subtitle.getScrollX());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shortSubtitleStaysStillAndEmptyIsHidden() {
        MarqueueTextView subtitle = unsyncedBox("欢迎").findViewById(R.id.subtitle);
        Platform.idleFor(3);
        assertEquals(View.VISIBLE, subtitle.getVisibility());
        // A subtitle that fits keeps a scrollX of 0, so it doesn't move.
        assertEquals(0, subtitle.getScrollX());
        MarqueueTextView empty = unsyncedBox("").findViewById(R.id.subtitle);
        Platform.idleFor(1);
        // An empty subtitle is INVISIBLE rather than GONE, so it keeps its place in the layout.
        assertEquals(View.INVISIBLE, empty.getVisibility());
    }

    @Test
    public void questionsExpandToAnswersAndBackCloses() {
        MainActivity main = unsyncedBox("");
        main.findViewById(R.id.btn_question).performClick();
        Dialog faq = ShadowDialog.getLatestDialog();
        ExpandableListView list = faq.findViewById(R.id.expandableListView);
        assertEquals(9, list.getExpandableListAdapter().getGroupCount());
        // A second of idling lets the list lay out its rows, so getChildAt can find them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Clicking group 0 expands it, so the row at index 1 is its answer.
        assertTrue(((TextView) list.getChildAt(1)).getText().toString().contains("制定播放列表"));
        faq.findViewById(R.id.btn_back).performClick();
        assertFalse(faq.isShowing());
    }

    @Test
    public void refreshPollsAtOnce() {
        MainActivity main = platform.syncedBox();
        // Calls made during the sync are cleared, so only a GetState sent after the click counts.
        platform.server.calls().clear();
        main.findViewById(R.id.btn_refresh).performClick();
        Platform.waitFor(() -> platform.server.calls().contains("GetState"));
    }

    @Test
    public void wifiButtonPausesAndOpensSettings() {
        MainActivity main = platform.syncedBox();
        main.findViewById(R.id.btn_wifi).performClick();
        assertEquals("android.settings.SETTINGS", shadowOf(main).getNextStartedActivity().getAction());
        Platform.idleFor(8);
        // Playback is held while settings are open, so the picture is still 320 wide after 8
        // seconds.
        assertEquals(320, Platform.shown(main).getWidth());
    }
}
