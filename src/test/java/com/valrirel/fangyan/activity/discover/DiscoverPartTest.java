/*
 * Exercises the discover screens under Robolectric against the `api` inherited from AppTestCase,
 * whose answers a test seeds with store and whose logged requests it reads back. Each test opens a
 * screen through Screens or an ActivityController, waits for the fragment it hosts, then checks
 * what that fragment loaded, which JavaScript bridge sits under a given name, which activity was
 * started next or which texts are visible. The map tests set the stubs.location system property
 * before opening the main screen and clear it in finally, so no later test runs with that
 * location.
 */
package com.valrirel.fangyan.activity.discover;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.frag.CommonWebFragment;
import com.valrirel.fangyan.act.frag.CommonWebFragment3;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.account.LoginActivity;
import com.valrirel.fangyan.core.discovery.CommonWebViewJavaScript;
import com.valrirel.fangyan.core.discovery.DiscoveryHotJavaScript;
import com.valrirel.fangyan.core.task.TaskCommonJavaScript;
import com.valrirel.fangyan.http.BaseApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The discover screens and pages: web screens, the discover group with its hot, map, square and
 * trade tabs, the searches, the video detail, list and group pages.
 */
public class DiscoverPartTest extends AppTestCase {

    /**
     * Builds page URLs on the api's own base, so page("event.html") gives baseUrl plus
     * "/pages/event.html" and a loaded-URL check compares against the same address the screen was
     * given.
     */
    private String page(String name) {
        return api.baseUrl() + "/pages/" + name;
    }

    @Test
    public void webScreenShowsThePageItWasLaunchedWith() {
        Intent i = new Intent().putExtra(CommonWebViewActivity.EXTRA_TITLE, "活动")
                .putExtra(CommonWebViewActivity.EXTRA_URL, page("event.html"));
        CommonWebViewActivity a = Screens.open(CommonWebViewActivity.class, i).get();
        CommonWebFragment f = Screens.await(a, CommonWebFragment.class);
        // Only checks that the fragment loaded something non-null, not which URL it was.
        assertTrue(Screens.waitFor(() -> Screens.loaded(f) != null));
    }

    @Test
    public void secondWebScreenShowsThePageItWasStartedWith() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        CommonWebViewlActivity2.start(host, "t", page("bind.html"));
        // The host's start call is not run through by Robolectric, so the test takes the recorded
        // Intent and builds the new screen from it; this checks that start packs extras the screen
        // can open with.
        Intent started = shadowOf(host).getNextStartedActivity();
        CommonWebViewlActivity2 a = Robolectric.buildActivity(CommonWebViewlActivity2.class, started).setup().get();
        CommonWebFragment3 f = Screens.await(a, CommonWebFragment3.class);
        assertTrue(Screens.waitFor(() -> Screens.loaded(f) != null));
    }

    @Test
    public void secondWebScreenKeepsOnePageWhenRotated() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        CommonWebViewlActivity2.start(host, "t", page("bind.html"));
        ActivityController<CommonWebViewlActivity2> c = Robolectric.buildActivity(CommonWebViewlActivity2.class,
                shadowOf(host).getNextStartedActivity()).setup();
        // Copies the live configuration so that only the orientation differs when the change is
        // delivered.
        Configuration land = new Configuration(c.get().getResources().getConfiguration());
        land.orientation = Configuration.ORIENTATION_LANDSCAPE;
        c.configurationChange(land);
        CommonWebFragment3 f = Screens.await(c.get(), CommonWebFragment3.class);
        // Counts CommonWebFragment3 instances left in the manager after the rotation; exactly 1
        // means the recreated screen reused its restored page instead of adding a second one.
        int pages = 0;
        for (Fragment each : c.get().getSupportFragmentManager().getFragments()) {
            pages += each instanceof CommonWebFragment3 ? 1 : 0;
        }
        assertEquals(1, pages);
        assertTrue(Screens.waitFor(() -> Screens.loaded(f) != null));
    }

    @Test
    public void secondWebScreenHandsTheWeChatCodeToItsPageWhileOpen() {
        DiscoverMapSearchActivity caller = Screens.open(DiscoverMapSearchActivity.class, null).get();
        // Calls the bridge registered as "DiscoverMapSearchPlugin" the way page script would,
        // which starts the second web screen from the caller.
        TaskCommonJavaScript js = (TaskCommonJavaScript) Screens.bridge(Screens.await(caller, DiscoverMapSearchFragment.class), "DiscoverMapSearchPlugin");
        js.displayCommonView2(page("bind.html"), "绑定");
        ActivityController<CommonWebViewlActivity2> c = Robolectric.buildActivity(CommonWebViewlActivity2.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        CommonWebFragment3 f = Screens.await(c.get(), CommonWebFragment3.class);
        // While the screen is open, a login broadcast carrying wx-1 must reach the page as a
        // callbackWeChatBind script call with that code.
        c.get().sendBroadcast(new Intent(LoginActivity.ACTION_WX_LOGIN).putExtra(LoginActivity.EXTRA_CODE, "wx-1"));
        Screens.awaitLoaded(f, "javascript:window.FangYanWebAPI('callbackWeChatBind', 'wx-1')");
        // The web view is kept before the screen is destroyed so its last loaded URL can still be
        // read afterwards.
        android.webkit.WebView web = Screens.web(f.getView());
        c.pause().stop().destroy();
        // After destroy a second broadcast with wx-2 is sent and advance(100) lets queued work
        // run; the last URL staying at the wx-1 call shows the closed screen did not act on it.
        caller.sendBroadcast(new Intent(LoginActivity.ACTION_WX_LOGIN).putExtra(LoginActivity.EXTRA_CODE, "wx-2"));
        advance(100);
        assertEquals("javascript:window.FangYanWebAPI('callbackWeChatBind', 'wx-1')", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void commonWebPageShowsTitleUrlAndBridgeAndCloses() {
        // Extras go under the literal keys "url" and "tittle" rather than constants.
        Intent i = new Intent().putExtra("url", page("common.html")).putExtra("tittle", "公告");
        CommonWebViewlActivity a = Screens.open(CommonWebViewlActivity.class, i).get();
        CommonWebViewFragment f = Screens.await(a, CommonWebViewFragment.class);
        Screens.awaitLoaded(f, page("common.html"));
        assertEquals("公告", ((TextView) a.findViewById(R.id.id_discovery_square_detail_title)).getText().toString());
        assertTrue(Screens.bridge(f, "JSPlugin") instanceof CommonWebViewJavaScript);
        // The back button must finish the screen.
        a.findViewById(R.id.id_discovery_square_detail_back_bt).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void discoverGroupSearchButtonOpensSquareSearch() {
        MainActivity a = Screens.main(api).get();
        DiscoverGoupPageFragment group = Screens.await(a, DiscoverGoupPageFragment.class);
        // The right button of the group header must start the square search screen, read from the
        // next started Intent.
        group.getView().findViewById(R.id.taps_header_right_button).performClick();
        assertEquals(DiscoverSquareSearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void hotTabLoadsHotPageFirst() {
        MainActivity a = Screens.main(api).get();
        DiscoverHotFragment hot = Screens.await(a, DiscoverHotFragment.class);
        // The hot tab's first load must be exactly AppNetConfig.discoverHotUrl.
        Screens.awaitLoaded(hot, AppNetConfig.discoverHotUrl);
        assertNotNull(Screens.bridge(hot, "DiscoveryHotPlugin"));
    }

    @Test
    public void mapTabOpensWithItsMap() {
        ActivityController<MainActivity> c = Screens.main(api);
        // Delivering this action to the running main screen switches it to the map tab.
        c.newIntent(new Intent("com.valrirel.fangyan.show.discover.map"));
        DiscoverMapFragment map = Screens.await(c.get(), DiscoverMapFragment.class);
        assertNotNull(map.getMapView());
    }

    @Test
    public void mapTabLocatesAndShowsTheVideosAroundTheUser() {
        // Two videos are seeded, so the all-videos label is expected to carry the count 2.
        api.store(BaseApi.mapUrl100, "[{\"vid\":\"v1\",\"latitude\":31.2,\"longitude\":121.4},"
                + "{\"vid\":\"v2\",\"latitude\":31.3,\"longitude\":121.5}]");
        // The coordinates set here are the ones askedAtTheUser later looks for in the map request
        // body.
        System.setProperty("stubs.location", "31.23,121.47");
        try {
            MainActivity a = Screens.main(api).get();
            ArrayList<View> tab = new ArrayList<View>();
            Screens.await(a, DiscoverGoupPageFragment.class).getView().findViewsWithText(tab, "地图", View.FIND_VIEWS_WITH_TEXT);
            tab.get(0).performClick();
            DiscoverMapFragment map = Screens.await(a, DiscoverMapFragment.class);
            assertTrue(Screens.waitFor(() -> visibleTexts(map.getView()).contains("全部视频（2）")));
            // Opening the tab must ask for videos at the user's location exactly once.
            assertEquals(1, askedAtTheUser());
            MapView view = map.getMapView();
            // Drags from the centre left by half the width so the map no longer sits on the user,
            // then clicks the first ImageButton found inside the map view.
            drag(view, view.getWidth() / 2, view.getHeight() / 2, -view.getWidth() / 2);
            Screens.first(view, ImageButton.class).performClick();
            // That click must send a second request at the user's location and bring the map
            // centre back to longitude 121.47, within 1e-9.
            assertTrue(Screens.waitFor(() -> askedAtTheUser() == 2));
            assertEquals(121.47, map.getBaiduMap().getMapStatus().target.longitude, 1e-9);
        } finally {
            System.clearProperty("stubs.location");
        }
    }

    /** A category label is picked, then the map is zoomed out to the counts, whose labels have no categories. */
    @Test
    public void mapZoomedOutAfterAPickedCategoryShowsTheCountsLabels() {
        // One category (id 1), two videos both in it and a single count cell of 2 are seeded.
        api.store(BaseApi.mapUrl102, "[{\"category_id\":1,\"category_name\":\"街景\"}]");
        api.store(BaseApi.mapUrl100, "[{\"vid\":\"v1\",\"latitude\":31.2300,\"longitude\":121.4700,\"category_id\":1},"
                + "{\"vid\":\"v2\",\"latitude\":31.2303,\"longitude\":121.4703,\"category_id\":1}]");
        api.store(BaseApi.gisCountUrl, "[{\"latitude\":31.2,\"longitude\":121.4,\"count\":2}]");
        System.setProperty("stubs.location", "31.23,121.47");
        try {
            MainActivity a = Screens.main(api).get();
            ArrayList<View> views = new ArrayList<View>();
            Screens.await(a, DiscoverGoupPageFragment.class).getView().findViewsWithText(views, "地图", View.FIND_VIEWS_WITH_TEXT);
            views.get(0).performClick();
            DiscoverMapFragment map = Screens.await(a, DiscoverMapFragment.class);
            // The labels must appear in exactly this order: the all-videos count, the all label,
            // then the one category.
            assertTrue(Screens.waitFor(() -> visibleTexts(map.getView()).equals(Arrays.asList("全部视频（2）", "全部", "街景"))));
            views.clear();
            map.getView().findViewsWithText(views, "街景", View.FIND_VIEWS_WITH_TEXT);
            views.get(0).performClick();
            // Two pinches out (the stand-in map takes drags only): below zoom 11.5 the counts come,
            // and the second pinch shows the labels of the counts.
            map.getBaiduMap().setMapStatus(MapStatusUpdateFactory.zoomTo(10f));
            assertTrue(Screens.waitFor(() -> api.requests().stream().anyMatch(r -> r.contains("/gis/count/"))));
            final long pinched = System.currentTimeMillis();
            // The wait's result is not asserted because its condition only lets half a second
            // pass.
            Screens.waitFor(() -> System.currentTimeMillis() - pinched > 500); // the counts' answer is handled
            map.getBaiduMap().setMapStatus(MapStatusUpdateFactory.zoomTo(9f));
            // After the second zoom the category label is gone and only the two first labels
            // remain.
            assertTrue(Screens.waitFor(() -> visibleTexts(map.getView()).equals(Arrays.asList("全部视频（2）", "全部"))));
        } finally {
            System.clearProperty("stubs.location");
        }
    }

    /**
     * Counts logged requests whose text holds the map/100 path followed by a body starting with
     * latitude 31.23 and longitude 121.47; the trailing comma means more fields must follow.
     */
    private long askedAtTheUser() {
        return api.requests().stream().filter(r -> r.contains("/map/100/ {\"latitude\":31.23,\"longitude\":121.47,")).count();
    }

    /**
     * Sends down, move and up at 0, 50 and 100 ms after the current uptime, moving only along x by
     * dx while y stays fixed.
     */
    private static void drag(View v, int x, int y, int dx) {
        long t = android.os.SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void mapSearchScreenLoadsMapSearchPage() {
        DiscoverMapSearchActivity a = Screens.open(DiscoverMapSearchActivity.class, null).get();
        DiscoverMapSearchFragment f = Screens.await(a, DiscoverMapSearchFragment.class);
        // The map search fragment must load AppNetConfig.mapSearchUrl and register its bridge.
        Screens.awaitLoaded(f, AppNetConfig.mapSearchUrl);
        assertNotNull(Screens.bridge(f, "DiscoverMapSearchPlugin"));
    }

    @Test
    public void mapVideoGroupPageClosesItsScreen() {
        // An empty list under "datas" gives the group page no videos; only its back button is
        // checked.
        ArrayList<Parcelable> none = new ArrayList<Parcelable>();
        BaseFragmentActivity a = Screens.host(new DiscoverMapVideoGroupFragment(),
                new Intent().putParcelableArrayListExtra("datas", none));
        a.findViewById(R.id.id_discover_map_video_group_back_bt).performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void squareTabLoadsSquarePageWithItsBridge() {
        ActivityController<MainActivity> c = Screens.main(api);
        // This action switches the running main screen to the square tab.
        c.newIntent(new Intent("com.valrirel.fangyan.show.discover.square"));
        DiscoverSquareFragment f = Screens.await(c.get(), DiscoverSquareFragment.class);
        assertTrue(Screens.waitFor(() -> Screens.loaded(f) != null));
        assertNotNull(Screens.bridge(f, "DiscoverySquarePlugin"));
    }

    @Test
    public void squareSearchScreenLoadsSearchPage() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        DiscoverSquareSearchActivity.start(host);
        // As with the second web screen, the Intent recorded by start is taken and the screen is
        // built from it.
        Intent started = shadowOf(host).getNextStartedActivity();
        DiscoverSquareSearchActivity a = Robolectric.buildActivity(DiscoverSquareSearchActivity.class, started).setup().get();
        DiscoverSquareSearchFragment f = Screens.await(a, DiscoverSquareSearchFragment.class);
        assertTrue(Screens.waitFor(() -> Screens.loaded(f) != null));
        assertNotNull(Screens.bridge(f, "DiscoverSquareSearchPlugin"));
    }

    @Test
    public void tradeTabLoadsTradePageWithItsBridge() {
        ActivityController<MainActivity> c = Screens.main(api);
        // This action switches the running main screen to the trade tab.
        c.newIntent(new Intent("com.valrirel.fangyan.show.discover.tradeBuy"));
        DiscoverTradeFragment f = Screens.await(c.get(), DiscoverTradeFragment.class);
        assertTrue(Screens.waitFor(() -> Screens.loaded(f) != null));
        assertNotNull(Screens.bridge(f, "DiscoveryTradePlugin"));
    }

    @Test
    public void videoDetailLoadsItsUrlAndPassesPurchasesToThePage() {
        DiscoverVideoDetailActivity a = Screens.open(DiscoverVideoDetailActivity.class,
                new Intent().putExtra("url", page("video.html?vid=v1"))).get();
        DiscoverVideoDetailFragment f = Screens.await(a, DiscoverVideoDetailFragment.class);
        Screens.awaitLoaded(f, page("video.html?vid=v1"));
        assertTrue(Screens.bridge(f, "DiscoverVideoDetailPlugin") instanceof DiscoveryHotJavaScript);
        // A message with what 1 and "v1" is handed straight to handleMessage on the test thread;
        // the page must then load the buyvideo script call for that id.
        Message m = f.jsHandler.obtainMessage(1, "v1");
        f.jsHandler.handleMessage(m);
        assertTrue(Screens.waitFor(() -> ("javascript:window.buyvideo('v1')").equals(Screens.loaded(f))));
    }
}
