package com.valrirel.fangyan.act;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.DeviceUtils;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The live message server's messages to this device, through the backend service and the live
 * message stand-in, to the parts that show them: the title bar's money, the message menu's red
 * points and a user's task panel and videos.
 */
public class DeviceMessagesTest extends AppTestCase {

    private void send(int type, String body) throws Exception {
        awaitLiveHeartbeat();
        assertTrue(live.sendToDevice(DeviceUtils.getHardwareId(RuntimeEnvironment.getApplication()), type, body) > 0);
    }

    /** What the view shows, its texts joined, once the wheels have rolled. */
    private static String shown(View v) {
        advance(100);
        return String.join("", visibleTexts(v));
    }

    @Test
    public void virtualMoneyChangeShowsTheNewIncomeInTheTitleBar() throws Exception {
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        api.store(AppNetConfig.ticketIncomeUrl, "{\"income\":1.5}");
        View money = openScreen(MainActivity.class, null).findViewById(R.id.main_title_money);
        assertTrue(waitFor(() -> "1.50".equals(shown(money))));
        send(515, "{\"income_income\":12.34,\"uid\":7,\"ct\":1}");
        assertTrue(waitFor(() -> "12.34".equals(shown(money))));
    }

    @Test
    public void systemNoticeShowsTheRedPoints() throws Exception {
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        MainActivity a = openScreen(MainActivity.class, null);
        View menuPoint = a.findViewById(R.id.right_menu_frame).findViewById(R.id.iv_redPoint);
        View titlePoint = a.findViewById(R.id.main_title_bar).findViewById(R.id.iv_redPoint);
        assertEquals(View.GONE, menuPoint.getVisibility());
        assertEquals(View.GONE, titlePoint.getVisibility());
        send(1793, "{\"msg_id\":5,\"ct\":1}");
        assertTrue(waitFor(() -> menuPoint.getVisibility() == View.VISIBLE && titlePoint.getVisibility() == View.VISIBLE));
    }

    @Test
    public void taskStartReloadsTheUsersTaskPanelAndVideos() throws Exception {
        UserDetailActivity a = openScreen(UserDetailActivity.class,
                new Intent().putExtra(UserDetailActivity.EXTRA_USER, "u2"));
        String videos = String.format(AppNetConfig.userDetailVideosUrl, "u2");
        assertTrue(waitFor(() -> api.lastParams(videos) != null));
        // The user's task has started: the server now holds its video and its price.
        api.store(AppNetConfig.userTaskInfoUrl, "{\"price\":20,\"income\":10,\"available\":1}");
        api.store(videos, "[{\"vid\":\"v9\",\"vtype\":0,\"desc\":\"live at the bridge\"}]");
        send(1283, "{\"vid\":\"v9\",\"anchor_nick\":\"u2\",\"content\":\"started\"}");
        // The list, scrolled to its first video below the user's header, shows it, and the panel its price.
        ListView list = ((PullToRefreshListView) a.findViewById(R.id.user_video_list)).getRefreshableView();
        TextView price = (TextView) a.findViewById(R.id.schedule_price);
        assertTrue(waitFor(() -> {
            list.setSelection(list.getHeaderViewsCount());
            return shown(list).contains("live at the bridge") && "20.00".contentEquals(price.getText());
        }));
    }
}
