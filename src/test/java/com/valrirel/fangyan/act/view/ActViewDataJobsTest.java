/*
 * Each test stores a response in the api fixture, builds a plain Activity or FragmentActivity,
 * opens a map category popup, a scale pager card or the reward panel dialog, and polls with
 * waitFor until the response shows up in the views. Checks then read adapter items, text colours,
 * toasts, started intents and request parameters. The red packet test sets global account fields
 * first, and its callback reads the parameters of the request that went out before it was called.
 */
package com.valrirel.fangyan.act.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.RedPacketGiftData;
import com.valrirel.fangyan.act.model.VideoCategoryModel;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.act.view.scalepager.ScaleFragmentStatePagerAdapter;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.shooting.RewardIcon;
import com.valrirel.fangyan.core.videoMap.MapDataUtils;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The popup, fragment and dialog of act/view that show what the API stand-in holds.
 */
public class ActViewDataJobsTest extends AppTestCase {

    @Test
    public void mapCategoryPopupListsStandInCategoriesAndKeepsTheChoice() {
        api.store(AppNetConfig.API_GET_VIDEO_CATEGORY_LIST, "[{\"category_id\":\"7\",\"category_name\":\"美食\"}]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final MapCategoryPopupWindow popup = new MapCategoryPopupWindow(activity);
        final List<String> chosen = new ArrayList<String>();
        popup.setOnItemClickListener(new MapCategoryPopupWindow.OnItemClickListener() {
            @Override
            public void itemClickListener() {
                // The listener reads the popup's last category when the click happens, so it
                // records the choice the popup has just made.
                chosen.add(popup.getLastCategory().category_id);
            }
        });
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_category);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // One category is stored but the adapter holds two items, with the stored one at
                // position 1, so the popup puts one row of its own ahead of the server's list.
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        }));
        assertEquals("美食", ((VideoCategoryModel) list.getAdapter().getItem(1)).category_name);

        // The row view, its position and its id are all 1, which selects the stored category.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        assertEquals("[7]", chosen.toString());
        assertFalse(popup.isShowing());
        // The choice is also kept in the MapDataUtils instance, so it is still there after the
        // popup is dismissed.
        assertEquals("7", MapDataUtils.getInstance(activity).getLastCategory().category_id);
    }

    @Test
    public void mapCategoryPopupKeepsTheSelectedRowMarkedWhenTappedAgain() {
        api.store(AppNetConfig.API_GET_VIDEO_CATEGORY_LIST, "[{\"category_id\":\"7\",\"category_name\":\"美食\"}]");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MapCategoryPopupWindow popup = new MapCategoryPopupWindow(activity);
        popup.showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP, 0, 0);
        final ListView list = (ListView) popup.getContentView().findViewById(R.id.lv_category);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter() != null && list.getAdapter().getCount() == 2;
            }
        }));

        // the row of the restored (or default) category is the one selected: tapped again, it stays so
        int selected = ((VideoCategoryModel) list.getAdapter().getItem(1)).select ? 1 : 0;
        // If row 1 is flagged as selected, it is tapped again; otherwise row 0 is.
        list.performItemClick(list.getAdapter().getView(selected, null, list), selected, selected);
        // A freshly built row view is read so the colour reflects the adapter's state after the
        // click.
        TextView name = (TextView) list.getAdapter().getView(selected, null, list).findViewById(R.id.tv_category_name);
        assertEquals(android.graphics.Color.parseColor("#56a2f7"), name.getCurrentTextColor());
    }

    @Test
    public void scalePagerCardOpensTheAnchorsPage() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        // FragmentStatePagerAdapter adds its page fragments into the container by the container's
        // id, so the pager must have one.
        pager.setId(R.id.reward_panel);
        activity.setContentView(pager);
        ScaleFragmentStatePagerAdapter adapter = new ScaleFragmentStatePagerAdapter(activity.getSupportFragmentManager());
        WaitAppointmentAnchor anchor = new WaitAppointmentAnchor();
        anchor.user_id = "u42";
        anchor.img = "";
        List<WaitAppointmentAnchor> anchors = new ArrayList<WaitAppointmentAnchor>();
        anchors.add(anchor);
        // The anchor list is handed over before setAdapter, so the pager's first pass already has
        // one card.
        adapter.initList(anchors);
        pager.setAdapter(adapter);
        // Gives the pager time to create the card fragment and its views before the click.
        advance(100);

        pager.findViewById(R.id.imageView).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(UserDetailActivity.class.getName(), next.getComponent().getClassName());
        // The card's user_id travels to UserDetailActivity in the "user" extra.
        assertEquals("u42", next.getStringExtra("user"));
    }

    @Test
    public void rewardPanelShowsBalanceAndAsksForAGiftBeforeSending() {
        api.store(AppNetConfig.coinOutUrl, "{\"balance\":12.5}");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        final RewardPanelDialog dialog = new RewardPanelDialog(activity);
        dialog.show(true);
        assertTrue(dialog.isShowing());
        final TextView balance = (TextView) dialog.findViewById(R.id.tv_reward_balance);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // A stored balance of 12.5 must be shown with two decimals, as "12.50".
                return "12.50".equals(balance.getText().toString());
            }
        }));

        dialog.findViewById(R.id.iv_send_reward).performClick();
        TextView toast = (TextView) ShadowToast.getLatestToast().getView();
        assertEquals(activity.getString(R.string.do_not_choose_gifts), toast.getText().toString());
        // Sending with no gift chosen only shows the toast, and the dialog stays open.
        assertTrue(dialog.isShowing());
    }

    @Test
    public void freeRedPacketGoesOutWithTheDefaultTitleWhenTheServerHasNone() {
        // An empty title list means the dialog has no title from the server to send.
        api.store(AppNetConfig.randTitleUrl, "[]");
        // One free red packet makes the first gift in the panel have count 1.
        api.store(AppNetConfig.myFreeRedPacketsUrl, "{\"count\":1}");
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        AppGlobalInfor.sUserAccount.auth_id = "a1";
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RewardPanelDialog dialog = new RewardPanelDialog(activity);
        final List<String> sent = new ArrayList<String>();
        dialog.setRequestCallBack(new RewardIcon.RequestCallBack() {
            public void onRewardRequested(String gid, String tid, String producerId, String token,
                    String favor, String gift_id, int gift_count, String gift_desc, String tip_text) {
            }

            public void onFreeRedPacketRequested() {
                // The title is read from the send request when the callback runs, so the request
                // has to go out before the dialog calls back.
                sent.add(api.lastParams(AppNetConfig.sendRedPacketUrl).get("title"));
            }
        });
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The dialog asks for titles as soon as it is constructed, before show is called.
                return api.lastParams(AppNetConfig.randTitleUrl) != null;
            }
        }));
        dialog.show(true);
        final ViewPager pager = (ViewPager) dialog.findViewById(R.id.reward_panel);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The first page is a GridView, and its first item must be the red packet with
                // count 1 before the tap.
                return pager.getChildCount() > 0
                        && ((RedPacketGiftData) ((GridView) pager.getChildAt(0)).getAdapter().getItem(0)).count == 1;
            }
        }));

        GridView page = (GridView) pager.getChildAt(0);
        page.performItemClick(page.getChildAt(0), 0, 0);
        assertTrue(waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !sent.isEmpty();
            }
        }));
        // With no titles from the server, the dialog's built-in default title is sent.
        assertEquals("[主播，我看好你哦]", sent.toString());
    }
}
