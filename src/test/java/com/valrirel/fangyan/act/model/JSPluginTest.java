/*
 * JSPlugin is tested in two ways: built straight on a bare BaseActivity with a null second
 * argument, and reached on a CommonWebFragment that a CommonWebViewActivity opened. The first test
 * fills the global AppGlobalInfor.sUserAccount, reads back the JSON and values the plugin returns,
 * and then replaces the account with a new UserAccount at the end. Screen changes are checked
 * through the next intent the activity started.
 */
package com.valrirel.fangyan.act.model;

import android.content.Intent;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.PrizeTaskActivity;
import com.valrirel.fangyan.act.frag.CommonWebFragment;
import com.valrirel.fangyan.act.model.account.UserAccount;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.me.SettingActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class JSPluginTest extends AppTestCase {

    /** What a page asks the app through the bridge: who is signed in, and screens to open. */
    @Test
    public void pageReadsTheUserAndOpensSettings() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).setup().get();
        JSPlugin plugin = new JSPlugin(activity, null);
        AppGlobalInfor.sUserAccount = new UserAccount();
        AppGlobalInfor.sUserAccount.user_id = "u9";
        AppGlobalInfor.sUserAccount.nick = "Nick";
        AppGlobalInfor.sUserAccount.mobile = "13800000000";

        // checkLogin answers with a JSON string whose "callback" field echoes the name the page
        // passed in.
        JSONObject login = new JSONObject(plugin.checkLogin("cb"));
        assertTrue(login.getBoolean("ok"));
        assertEquals("cb", login.getString("callback"));
        assertEquals("u9", plugin.getUserId());
        assertEquals("Nick", new JSONObject(plugin.getUserInfor()).getString("nick"));

        // gotoSetting starts SettingActivity from the activity the plugin was built with.
        plugin.gotoSetting();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), next.getComponent().getClassName());
        AppGlobalInfor.sUserAccount = new UserAccount();
    }

    /** A web screen's page asks for the prize tasks: their list opens. */
    @Test
    public void pageOpensThePrizeTaskList() {
        // The page URL is built from the fixture's base URL, so the web screen loads a page the
        // api fixture serves.
        Intent i = new Intent().putExtra(CommonWebViewActivity.EXTRA_URL, api.baseUrl() + "/pages/event.html");
        CommonWebViewActivity a = Screens.open(CommonWebViewActivity.class, i).get();
        // await waits until the screen's CommonWebFragment is attached, and bridge then returns
        // the object registered on its web view under "JSPlugin".
        JSPlugin plugin = (JSPlugin) Screens.bridge(Screens.await(a, CommonWebFragment.class), "JSPlugin");
        plugin.gotoPrizeTask();
        assertEquals(PrizeTaskActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
