/*
 * Tests the "me" screens under Robolectric, opening each through Screens with the needed extras
 * and checking tabs, lists, switchers, text fields, started activities and registered listeners.
 * Server answers are seeded on the inherited `api` before a screen opens, and the main screen's me
 * tab is reached by delivering an action Intent to the running activity. Rotation tests recreate
 * the screen and count the fragments added afterwards, so a second copy added on restore would
 * fail them.
 */
package com.valrirel.fangyan.activity.me;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.pay.FansFocusGroupFragment;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The "me" screens and pages: fans, recent messages, settings, user detail, the me page and the
 * update dialog.
 */
public class MePartTest extends AppTestCase {

    @Test
    public void fansScreenOpensOnTheFansTab() {
        FansActivity a = Screens.open(FansActivity.class,
                new Intent().putExtra(FansActivity.EXTRA_TYPE, FansActivity.TYPE_FANS)).get();
        FansFocusGroupFragment group = Screens.await(a, FansFocusGroupFragment.class);
        ViewPager pager = Screens.first(group.getView(), ViewPager.class);
        // Opening with TYPE_FANS must put the pager on item 1.
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void fansScreenKeepsOneGroupAndItsTabThroughARotation() {
        ActivityController<FansActivity> c = Screens.open(FansActivity.class,
                new Intent().putExtra(FansActivity.EXTRA_TYPE, FansActivity.TYPE_FANS));
        FansFocusGroupFragment group = Screens.await(c.get(), FansFocusGroupFragment.class);
        // Item 0 is picked before recreate so the check below shows the chosen tab is restored,
        // not the one asked for by the extra.
        Screens.first(group.getView(), ViewPager.class).setCurrentItem(0);
        c.recreate();
        group = Screens.await(c.get(), FansFocusGroupFragment.class);
        int groups = 0;
        for (Fragment f : c.get().getSupportFragmentManager().getFragments()) {
            // Counts every non-null added fragment in the manager, so 1 also rules out any other
            // page added at top level.
            groups += f != null && f.isAdded() ? 1 : 0;
        }
        assertEquals(1, groups);
        ViewPager pager = Screens.first(group.getView(), ViewPager.class);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void recentMessagesListsThreeKindsAndGoesBack() {
        RecentMsgActivity a = Screens.open(RecentMsgActivity.class, null).get();
        ListView list = (ListView) a.findViewById(R.id.act_recent_msg_list_msg);
        // The list must hold exactly three message kinds.
        assertEquals(3, list.getAdapter().getCount());
        a.findViewById(R.id.act_fans_btn_back).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void settingsSwitchToDoNotDisturbAndBackAndOpenAbout() {
        SettingActivity a = Screens.open(SettingActivity.class, null).get();
        ViewSwitcher switcher = (ViewSwitcher) a.findViewById(R.id.setting_Switcher);
        // The do-not-disturb row flips the switcher to child 1; the back key returns it to child 0
        // without finishing the screen.
        a.findViewById(R.id.ry_not_disturb).performClick();
        assertEquals(1, switcher.getDisplayedChild());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(0, switcher.getDisplayedChild());
        assertFalse(a.isFinishing());
        a.findViewById(R.id.ry_about).performClick();
        // The about row must start SettingAboutActivity.
        assertEquals(SettingAboutActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void userDetailShowsTheUserTheServerHolds() {
        // The answer is stored under userInfoUrl formatted with the id u1 that is passed to the
        // screen.
        api.store(String.format(AppNetConfig.userInfoUrl, "u1"), "{\"nick\":\"阿木\"}");
        UserDetailActivity a = Screens.open(UserDetailActivity.class,
                new Intent().putExtra(UserDetailActivity.EXTRA_USER, "u1")).get();
        TextView nick = (TextView) a.findViewById(R.id.user_nick);
        assertTrue(Screens.waitFor(() -> "阿木".equals(nick.getText().toString())));
    }

    @Test
    public void userDetailPutsBackAPastedPriceOverTheCap() {
        api.store(AppNetConfig.userTaskInfoUrl, "{\"price\":20,\"income\":10}");
        UserDetailActivity a = Screens.open(UserDetailActivity.class,
                new Intent().putExtra(UserDetailActivity.EXTRA_USER, "u1")).get();
        EditText price = (EditText) a.findViewById(R.id.schedule_price);
        // A price of 20 is shown with two decimals as "20.00".
        assertTrue(Screens.waitFor(() -> "20.00".equals(price.getText().toString())));
        // Replacing the whole text with 123456789 must leave the field back at "20.00".
        price.getText().replace(0, price.length(), "123456789");
        assertEquals("20.00", price.getText().toString());
    }

    @Test
    public void mePageLoadsTheTabAskedFor() {
        ActivityController<MainActivity> c = Screens.main(api);
        // The metab value is appended to AppNetConfig.URL_ME, giving the URL the page must load.
        c.newIntent(new Intent("com.valrirel.fangyan.me.tab").putExtra("metab", "#/task/accept"));
        MeFragment me = Screens.await(c.get(), MeFragment.class);
        Screens.awaitLoaded(me, AppNetConfig.URL_ME + "#/task/accept");
        assertNotNull(Screens.bridge(me, "MePlugin"));
    }

    @Test
    public void mePageLetsGoOfTheMessagesWhenItsScreenCloses() {
        ActivityController<MainActivity> c = Screens.main(api);
        c.newIntent(new Intent("com.valrirel.fangyan.me.tab").putExtra("metab", "#/task/accept"));
        MeFragment me = Screens.await(c.get(), MeFragment.class);
        Screens.awaitLoaded(me, AppNetConfig.URL_ME + "#/task/accept");
        c.pause().stop().destroy();
        // Reads the private listenersByMsgType map of the MessageImp instance; after destroy the
        // list for message type 8 must no longer hold the page's messageListener.
        Map<Integer, List<?>> listeners = ReflectionHelpers.getField(MessageImp.getInstance(), "listenersByMsgType");
        assertFalse(listeners.get(8).contains(me.messageListener));
    }

    @Test
    public void updateDialogShowsTheNewVersionsLog() {
        // A version code of 99999 with force_update false is seeded, and the dialog's content text
        // must show the change_log value.
        api.store(AppNetConfig.versionCheckUrl,
                "{\"ver_code\":99999,\"ver_name\":\"9.9\",\"force_update\":false,\"change_log\":\"修复问题\"}");
        SettingActivity a = Screens.open(SettingActivity.class, null).get();
        a.findViewById(R.id.ry_check_update).performClick();
        UpdateDialogFragment dialog = Screens.await(a, UpdateDialogFragment.class);
        TextView log = (TextView) dialog.getDialog().findViewById(R.id.umeng_update_content);
        assertEquals("修复问题", log.getText().toString());
    }
}
