/*
 * Sends an empty PayReq through the WeChat API and checks the reply. The reply must arrive as a
 * start of WXPayEntryActivity, which shows the user-cancel text as a toast and finishes.
 */
package com.valrirel.fangyan.wxapi;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WXPayEntryActivityTest extends AppTestCase {

    /** WeChat answers a pay request by opening the entry screen, which reports and closes. */
    @Test
    public void cancelledPayShowsCancelAndFinishes() {
        Application app = RuntimeEnvironment.getApplication();
        installWeChat();

        // sendReq must accept the request before a reply intent can be expected.
        assertTrue(WXAPIFactory.createWXAPI(app, null).sendReq(new PayReq()));
        Intent answer = shadowOf(app).getNextStartedActivity();
        assertNotNull(answer);
        assertEquals(WXPayEntryActivity.class.getName(), answer.getComponent().getClassName());

        // The screen is built from the reply intent; setup runs its lifecycle, in which it shows
        // the toast and finishes.
        WXPayEntryActivity screen = Robolectric.buildActivity(WXPayEntryActivity.class, answer).setup().get();
        assertEquals(app.getString(R.string.pay_err_user_cancel), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
