/*
 * Covers the login screen reached after registration: binding a known or an unknown account, an
 * unreachable server, the help dialog, and an empty name.
 */
package com.bramerel.business;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    @Rule
    public Platform platform = new Platform();

    @Test
    public void knownAccountIsBound() {
        platform.boundBox("store1");
        assertEquals("store1", Platform.prefs().getString("bindingUser", ""));
    }

    @Test
    public void unknownAccountFailsAndReenables() {
        LoginActivity login = platform.registeredBox();
        ((EditText) login.findViewById(R.id.txt_acct)).setText("nobody");
        Button ok = login.findViewById(R.id.acct_ok);
        // The server knows no account "nobody", so binding fails, OK is enabled again for another
        // try, and no account is stored.
        ok.performClick();
        Platform.waitFor(() -> "绑定失败".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ok.isEnabled());
        assertEquals("", Platform.prefs().getString("bindingUser", ""));
    }

    @Test
    public void unreachableServerIsBusy() {
        LoginActivity login = platform.registeredBox();
        // With the server stopped, the account request can't connect, which gives the busy toast
        // rather than the binding failure toast.
        platform.server.stop();
        ((EditText) login.findViewById(R.id.txt_acct)).setText("store1");
        login.findViewById(R.id.acct_ok).performClick();
        Platform.waitFor(() -> "服务器繁忙，请稍后再试。".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void helpShowsGuideAndBackCloses() {
        platform.registeredBox().findViewById(R.id.btn_help).performClick();
        Dialog help = ShadowDialog.getLatestDialog();
        // Each text view must hold its string resource, so the layout is checked against the
        // resources rather than against literal text.
        assertEquals(Platform.app().getString(R.string.guide1), ((TextView) help.findViewById(R.id.text_guide1)).getText().toString());
        assertEquals(Platform.app().getString(R.string.guide2), ((TextView) help.findViewById(R.id.text_guide2)).getText().toString());
        assertEquals(Platform.app().getString(R.string.help_title), ((TextView) help.findViewById(R.id.help_title)).getText().toString());
        help.findViewById(R.id.btn_back).performClick();
        // Back dismisses the dialog, as HelpActivity's button handler does.
        assertFalse(help.isShowing());
    }

    @Test
    public void emptyNameIsRefused() {
        // The toast is read without waiting, so the refusal of an empty field happens at once on
        // the click.
        platform.registeredBox().findViewById(R.id.acct_ok).performClick();
        assertEquals("输入不能为空", ShadowToast.getTextOfLatestToast());
    }
}
