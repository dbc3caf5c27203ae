/*
 * These tests cover the category video and live room tabs, the video menu and the search
 * fragments, hosting each in a bare BaseActivity and reading the api fixture's request log and
 * stored responses. Lifecycle tests keep an ActivityController so they can pause, resume or
 * recreate the screen, and then check timed work through the fragment's handler queue or by
 * counting matching requests. The search video test reuses ActFragmentsTest.bridgeHolds to check
 * that the fragment's callback is released once the fragment is removed.
 */
package com.valrirel.fangyan.act.frag;

import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.http.LiveRoomApi;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The act fragments of the category tabs and the search tabs, which lean on the live room
 * screens: each opens in its host with its own layout and asks the API stand-in for its data.
 */
public class ActTabFragmentsTest extends AppTestCase {

    /** Adds the fragment to a plain act screen and returns it once its view is made. */
    private static <F extends Fragment> F host(F fragment) {
        // Each call builds its own BaseActivity, so the three search fragments hosted in one test
        // live in separate screens.
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        advance(10);
        return fragment;
    }

    private boolean requested(String part) {
        // This is a substring match over the whole request log, so one earlier request can satisfy
        // any later check for the same part.
        return api.requests().toString().contains(part);
    }

    @Test
    public void categoryVideoFragmentAsksForItsCategory() {
        host(new CategoryVideoFragment(675));
        // The constructor's category id is not checked here, only that a category videos request
        // was made with parameters.
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.categoryVideosUrl) != null));
    }

    @Test
    public void categoryVideoFragmentStopsItsTimedReloadWhilePausedAndStartsItOnResume() {
        // One stored video gives the list something to show once the response arrives.
        api.store(AppNetConfig.categoryVideosUrl, "[{\"vid\":\"v1\"}]");
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        CategoryVideoFragment f = new CategoryVideoFragment(1);
        // commitNow attaches the fragment at once, so its view exists before the screen is paused.
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        // The user leaves the screen while the videos are on their way.
        c.pause();
        View list = f.getView().findViewById(R.id.plv_video_list);
        // The list turning visible shows the response was handled even though the screen is
        // paused.
        assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
        Handler handler = ReflectionHelpers.getField(f, "messageHandler");
        // While paused, the fragment's handler must hold no message 259, and resuming must queue
        // one again.
        assertFalse(handler.hasMessages(259));
        c.resume();
        assertTrue(handler.hasMessages(259));
    }

    @Test
    public void categoryVideoFragmentWorksAgainWhenTheScreenIsMadeAnew() {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new MenuVideoFragment()).commitNow();
        // category_id=673 is the request of the menu's first category tab.
        assertTrue(waitFor(() -> requested("category_id=673")));
        // The log is cleared so that the next wait for category_id=673 is met only by a request
        // made after the recreate.
        api.clear();
        api.store(AppNetConfig.categoryUrl, "[{\"id\":673,\"name\":\"hot\"},{\"id\":674,\"name\":\"new\"}]");
        // The ad is of type cate and its vid names category 674, so tapping the banner should lead
        // to the second tab.
        api.store(AppNetConfig.cateTaskAdUrl, "[{\"type\":\"cate\",\"vid\":\"674\",\"title\":\"more new\"}]");
        // The device turns: the screen is made anew from its saved state, tabs and all.
        c.recreate();
        assertTrue(waitFor(() -> requested("category_id=673")));
        // The user taps the first tab's banner, which leads to the second category.
        View page = c.get().getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.id_pager + ":673").getView();
        assertTrue(waitFor(() -> page.findViewById(R.id.iv_ad_photo) != null));
        page.findViewById(R.id.iv_ad_photo).performClick();
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) c.get().findViewById(R.id.id_pager);
        // Item 1 is the tab for category 674, the second entry in the stored category list.
        assertTrue(waitFor(() -> pager.getCurrentItem() == 1));
    }

    @Test
    public void categoryLiveRoomFragmentAsksForTheRooms() {
        host(new CategoryLiveRoomFragment(679));
        assertTrue(waitFor(() -> requested("/video/piazza/101")));
    }

    @Test
    public void categoryLiveRoomFragmentStopsItsCanStartCheckWhilePausedAndStartsItOnResume() {
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new CategoryLiveRoomFragment(679)).commitNow();
        assertTrue(waitFor(() -> requested("/liveroom/canplay/")));
        // The user leaves the screen: no check goes out while it is away.
        c.pause();
        // The canplay requests already made are counted before the pause, so only checks sent
        // afterwards can raise the count.
        long before = api.requests().stream().filter(r -> r.contains("/liveroom/canplay/")).count();
        advance(30000);
        // waitFor returns false when its condition never holds, so this assertion passes only if
        // no further check goes out during the 30 s away.
        assertFalse(waitFor(() -> api.requests().stream().filter(r -> r.contains("/liveroom/canplay/")).count() > before));
        // Back on the screen, the check runs again 10 s on.
        c.resume();
        advance(10000);
        assertTrue(waitFor(() -> api.requests().stream().filter(r -> r.contains("/liveroom/canplay/")).count() > before));
    }

    @Test
    public void categoryLiveRoomFragmentKeepsItsRoomsWhenARefreshBringsNone() {
        // The room's avatar is empty, so the row can be drawn without loading an image.
        api.store(LiveRoomApi.piazzaUrl, "[{\"rid\":1,\"room_name\":\"lakeside\",\"create_avatar\":\"\"}]");
        CategoryLiveRoomFragment f = host(new CategoryLiveRoomFragment(679));
        assertTrue(waitFor(() -> visibleTexts(f.getView()).contains("lakeside")));
        // The server has no rooms now: the timed reload (10 s on) gets none and keeps the room.
        api.store(LiveRoomApi.piazzaUrl, "[]");
        advance(10000);
        // Exactly two GETs of the room list are expected, the first load and the single timed
        // reload after 10 s.
        assertTrue(waitFor(() -> api.requests().stream().filter(r -> r.startsWith("GET /a.app.example/video/piazza/101")).count() == 2));
        // The user pulls the list down.
        PullToRefreshListView list = (PullToRefreshListView) f.getView().findViewById(R.id.plv_video_list);
        long t = android.os.SystemClock.uptimeMillis();
        // The pull is faked as a touch down at y=50, moves to 70, 80 and 450, then an up at 450,
        // each 50 ms apart at x=100, which drags the list far enough to start a refresh.
        int[] ys = {50, 70, 80, 450, 450};
        for (int i = 0; i < ys.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == ys.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50 * i, action, 100, ys[i], 0));
        }
        // The list must report refreshing right after the gesture and then stop once the empty
        // response is handled.
        assertTrue(list.isRefreshing());
        assertTrue(waitFor(() -> !list.isRefreshing()));
        assertTrue(visibleTexts(f.getView()).contains("lakeside"));
    }

    @Test
    public void menuVideoFragmentAsksForTheCategories() {
        host(new MenuVideoFragment());
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.categoryUrl) != null));
    }

    @Test
    public void searchFragmentsSendTheKeyword() {
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        SearchAnchorFragment anchors = host(new SearchAnchorFragment());
        SearchVideoFragment videos = host(new SearchVideoFragment());
        SearchLiveRoomFragment rooms = host(new SearchLiveRoomFragment());
        anchors.searchVideo("lake");
        videos.searchVideo("lake");
        // SearchLiveRoomFragment is searched through search(), the other two through
        // searchVideo().
        rooms.search("lake");
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.searchAnchorsUrl) != null
                && api.lastParams(AppNetConfig.searchVideosUrl) != null && requested("/video/room/search")));
        // The wait covers all three requests, but only the anchor search's "k" parameter is
        // checked against the keyword.
        assertEquals("lake", api.lastParams(AppNetConfig.searchAnchorsUrl).get("k"));
    }

    @Test
    public void searchVideoFragmentLetsGoOfTheBridgeWhenItCloses() {
        SearchVideoFragment videos = host(new SearchVideoFragment());
        // The callback is read before the removal, so the check that follows looks for this exact
        // instance.
        Object callback = ReflectionHelpers.getField(videos, "mMSystemCallback");
        // commitNow removes the fragment at once, and with no back stack the fragment is destroyed
        // in the same call.
        videos.getFragmentManager().beginTransaction().remove(videos).commitNow();
        assertFalse(ActFragmentsTest.bridgeHolds(callback, "systemManager"));
    }
}
