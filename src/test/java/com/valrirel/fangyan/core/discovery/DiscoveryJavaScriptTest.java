/*
 * Calls the script bridges that the discover pages' fragments register, directly as page script
 * would, and checks what activity each call starts or what result it sets. Bridges are looked up
 * by fragment class and registered name through Screens. Pages inside the main screen are reached
 * by launching it with a discover action, and search and web pages are opened as their own
 * activities. Cases cover the map search handing back a place, the square and its search, the
 * common web page switching tabs, and the hot and trade pages.
 */
package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.baidu.mapapi.map.BaiduMap;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.discover.CommonWebViewFragment;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.activity.discover.DiscoverHotFragment;
import com.valrirel.fangyan.activity.discover.DiscoverMapFragment;
import com.valrirel.fangyan.activity.discover.DiscoverMapSearchActivity;
import com.valrirel.fangyan.activity.discover.DiscoverMapSearchFragment;
import com.valrirel.fangyan.activity.discover.DiscoverSquareFragment;
import com.valrirel.fangyan.activity.discover.DiscoverSquareSearchActivity;
import com.valrirel.fangyan.activity.discover.DiscoverSquareSearchFragment;
import com.valrirel.fangyan.activity.discover.DiscoverTradeFragment;
import com.valrirel.fangyan.activity.discover.DiscoverVideoDetailActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The script bridges of the discover pages, as the pages' screens register them: what each page
 * call opens or hands back.
 */
public class DiscoveryJavaScriptTest extends AppTestCase {

    /**
     * Pops the next started intent from the activity's shadow and fails unless it targets the
     * expected class. Each call consumes one intent, so calls must follow the order in which the
     * bridge started activities.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The bridge that the fragment of the screen registered on its page under the name. */
    private static <T> T bridge(Activity a, Class<? extends Fragment> page, String name) {
        // Waits until the page fragment is attached, then fetches the object it registered under
        // the name. The unchecked cast lets callers assign the result straight to the bridge type.
        return (T) Screens.bridge(Screens.await((android.support.v4.app.FragmentActivity) a, page), name);
    }

    /** The main screen showing the discover tab that the action names. */
    private MainActivity discover(String action) {
        // Launching the main screen with an action intent selects the discover tab that the action
        // names.
        MainActivity main = Screens.main(api).newIntent(new Intent(action)).get();
        // Activities the main screen started while coming up are dropped here, so next() sees only
        // what the bridge call starts.
        shadowOf(main).clearNextStartedActivities();
        return main;
    }

    @Test
    public void mapSearchHandsChosenLocationBack() {
        DiscoverMapSearchActivity a = Screens.open(DiscoverMapSearchActivity.class, null).get();
        DiscoveryMapSearchJavaScript js = bridge(a, DiscoverMapSearchFragment.class, "DiscoverMapSearchPlugin");
        js.gotoLocation("{\"latitude\":30.1}");
        // The search screen sets result code 102 and passes the location JSON through unchanged as
        // the location extra, for whoever opened it for a result.
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("{\"latitude\":30.1}", shadowOf(a).getResultIntent().getStringExtra("location"));
    }

    @Test
    public void mapSearchFromMainMovesTheMapToThePickedPlace() {
        MainActivity main = Screens.main(api).newIntent(new Intent("com.valrirel.fangyan.show.discover.search")).get();
        ShadowActivity.IntentForResult search = shadowOf(main).getNextStartedActivityForResult();
        // A non-negative request code shows the main screen started the search page for a result
        // when it was launched with the search action.
        assertTrue("search page not opened for a result", search.requestCode >= 0);
        // The search activity is built from the exact intent the main screen sent, so it runs as
        // the main screen launched it.
        DiscoverMapSearchActivity a = Robolectric.buildActivity(DiscoverMapSearchActivity.class, search.intent).setup().get();
        DiscoveryMapSearchJavaScript js = bridge(a, DiscoverMapSearchFragment.class, "DiscoverMapSearchPlugin");
        js.gotoLocation("{\"lat\":30.5,\"lng\":114.25,\"local\":\"江汉路\"}");
        a.finish();
        // Passing the search's result code and intent back to the main screen performs the
        // activity-result step by hand.
        shadowOf(main).receiveResult(search.intent, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        BaiduMap map = Screens.find(main, DiscoverMapFragment.class).getMapView().getMap();
        // The map moves asynchronously, so both its centre at 30.5, 114.25 and a POST to the map
        // endpoint carrying those coordinates are polled for rather than checked once.
        assertTrue(Screens.waitFor(() -> map.getMapStatus().target.latitude == 30.5 && map.getMapStatus().target.longitude == 114.25));
        assertTrue(Screens.waitFor(() -> api.requests().stream().anyMatch(r -> r.startsWith("POST /") && r.contains("/map/100")
                && r.contains("\"latitude\":30.5") && r.contains("\"longitude\":114.25"))));
    }

    @Test
    public void squareOpensSearchAndLabelPages() {
        MainActivity a = discover("com.valrirel.fangyan.show.discover.square");
        DiscoverySquareJavaScript js = bridge(a, DiscoverSquareFragment.class, "DiscoverySquarePlugin");
        // Each bridge call starts one activity. openSearch starts the square search screen, and
        // displayLableDetail starts a web page with the given URL as its url extra.
        js.openSearch();
        next(a, DiscoverSquareSearchActivity.class);
        js.displayLableDetail("http://127.0.0.1/label", "label");
        assertEquals("http://127.0.0.1/label", next(a, CommonWebViewlActivity.class).getStringExtra("url"));
    }

    @Test
    public void squareSearchPlaysTheChosenVideo() {
        BaseFragmentActivity host = Screens.open(BaseFragmentActivity.class, null).get();
        DiscoverSquareSearchActivity.start(host);
        // The search screen is built from the intent that start() fired from the host, so it gets
        // the same launch path the app uses.
        DiscoverSquareSearchActivity a = Robolectric.buildActivity(DiscoverSquareSearchActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        DiscoverSquareSearchJavaScript js = bridge(a, DiscoverSquareSearchFragment.class, "DiscoverSquareSearchPlugin");
        // The video JSON reaches the player screen unchanged as its video extra.
        js.playVideo("{\"vid\":\"v1\"}");
        assertEquals("{\"vid\":\"v1\"}", next(a, NoTaskPlayerActivity.class).getStringExtra("video"));
    }

    @Test
    public void commonPageSwitchesToMapTabOfMainScreen() {
        CommonWebViewlActivity a = Screens.open(CommonWebViewlActivity.class,
                new Intent().putExtra("url", api.baseUrl() + "/pages/common.html").putExtra("tittle", "t")).get();
        CommonWebViewJavaScript js = bridge(a, CommonWebViewFragment.class, "JSPlugin");
        // showDiscover("map") sends the main screen the matching show.discover action and finishes
        // the web page.
        js.showDiscover("map");
        assertEquals("com.valrirel.fangyan.show.discover.map", next(a, MainActivity.class).getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hotOpensTheDetailAndTradeBuysWithoutConfirmWhenUserOptedOut() {
        MainActivity a = discover("com.valrirel.fangyan.show.discover.hot");
        DiscoveryHotJavaScript hot = bridge(a, DiscoverHotFragment.class, "DiscoveryHotPlugin");
        hot.showVideoDetail("http://127.0.0.1/detail");
        assertEquals("http://127.0.0.1/detail", next(a, DiscoverVideoDetailActivity.class).getStringExtra("url"));

        // The flag is stored before the trade tab opens. With KEY_PAYREM true, showConfirmDialog
        // shows no confirmation and has the page run buyvideo for the video id at once.
        // awaitLoaded waits for that javascript URL.
        new SPUtils("setting", a).put("KEY_PAYREM", true);
        // A second main screen is launched because each discover() call opens one screen for a
        // single tab.
        MainActivity b = discover("com.valrirel.fangyan.show.discover.tradeBuy");
        DiscoverTradeFragment trade = Screens.await(b, DiscoverTradeFragment.class);
        DiscoveryTradeJavaScript js = (DiscoveryTradeJavaScript) Screens.bridge(trade, "DiscoveryTradePlugin");
        js.showConfirmDialog("v9", "2");
        Screens.awaitLoaded(trade, "javascript:window.buyvideo('v9')");
    }
}
