/*
 * Checks that a WeChat sign-in started from LoginActivity and then cancelled comes back as a start
 * of WXEntryActivity. That screen shows the user-cancel toast, finishes, and sends no
 * ACTION_WX_LOGIN broadcast.
 */
package com.valrirel.fangyan.wxapi;

import android.app.Application;
import android.content.Intent;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.account.LoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXEntryActivityTest extends AppTestCase {

    /** A WeChat sign-in from the sign-in screen comes back into the entry screen, unsigned: no code goes out. */
    @Test
    public void cancelledSignInFinishesWithoutCode() {
        Application app = RuntimeEnvironment.getApplication();
        // Runs before the click, which goes through WeChat.
        installWeChat();
        LoginActivity login = Screens.open(LoginActivity.class, null).get();
        login.findViewById(R.id.btn_wx_login).performClick();
        // The login button opens a dialog; its right button goes on to WeChat.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_btn_right).performClick();

        // WeChat's reply arrives as the next started activity, addressed to WXEntryActivity.
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertEquals(WXEntryActivity.class.getName(), answer.getComponent().getClassName());
        // The screen is built from the reply intent; setup runs it through its lifecycle, where it
        // finishes at once.
        WXEntryActivity screen = Robolectric.buildActivity(WXEntryActivity.class, answer).setup().get();
        assertTrue(screen.isFinishing());
        assertEquals(app.getString(R.string.pay_err_user_cancel), ShadowToast.getTextOfLatestToast());
        // This is the broadcast the login screen would get a code from; none may have been sent.
        assertTrue(shadowOf(app).getBroadcastIntents().stream()
                .noneMatch(i -> LoginActivity.ACTION_WX_LOGIN.equals(i.getAction())));
    }
}
