package com.valrirel.fangyan.activity;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.activity.frame.MainMenuFragment;
import com.valrirel.fangyan.activity.me.MeFragment;
import com.valrirel.fangyan.core.util.JsStringUtil;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.valrirel.fangyan.widget.wheel.WheelView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import standin.MessageServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * Income: the message server's type-8 message sets the float window's wheels and refreshes the me page.
 */
public class IncomeMessageTest extends AppTestCase {

    @Test
    public void incomeMessageSetsTheFloatWheelsAndRefreshesTheMePage() throws Exception {
        api.store(AppNetConfig.balanceUrl, "{\"total_amount\":0.5}");
        ActivityController<MainActivity> c = Screens.main(api);
        MainActivity a = c.get();
        // The loading ends, the float window comes up and shows the fetched balance.
        assertTrue(Screens.waitFor(() -> "0000.50".equals(floatAmount())));
        // The user taps the me tab; its page loads.
        ((ViewGroup) Screens.find(a, MainMenuFragment.class).getView()).getChildAt(3).performClick();
        MeFragment me = Screens.await(a, MeFragment.class);
        Screens.awaitLoaded(me, AppNetConfig.URL_ME);

        UserAccount account = new UserAccount();
        account.user_id = "income-u1";
        AppGlobalInfor.saveLoginInfo(a, account);
        String body = "{\"receiver\":\"income-u1\",\"sender\":\"server\",\"msgtype\":8,"
                + "\"msgtext\":\"{\\\"total_income\\\":\\\"1234.56\\\"}\"}";
        // Sent once the stand-in knows the uid's client (its login has arrived).
        assertTrue(Screens.waitFor(() -> MessageServer.get().send("income-u1", body)));

        assertTrue("float window shows " + floatAmount(),
                Screens.waitFor(() -> "1234.56".equals(floatAmount())));
        assertEquals(JsStringUtil.getRefreshJs(), Screens.loaded(me));
        c.pause().stop().destroy();
    }

    /** The amount that the float window's wheels show: wheels 4..1, then 5 and 6 after the point. */
    private static String floatAmount() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        View window = null;
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v.findViewById(R.id.lay_float) != null) {
                window = v;
            }
        }
        if (window == null) {
            return null;
        }
        int[] ids = {R.id.vertical4, R.id.vertical3, R.id.vertical2, R.id.vertical1, 0, R.id.vertical5, R.id.vertical6};
        StringBuilder s = new StringBuilder();
        for (int id : ids) {
            s.append(id == 0 ? "." : String.valueOf(((WheelView) window.findViewById(id)).getCurrentItem()));
        }
        return s.toString();
    }
}
