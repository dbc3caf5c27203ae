/*
 * These tests open each fragment inside MainActivity through main(), or alone in a bare
 * BaseActivity through host(), move the looper on with advance and waitFor, and then check views,
 * started intents and the requests the api fixture recorded. Some tests write fields of the global
 * AppGlobalInfor.sUserAccount before a screen opens, so the fragments read those values while they
 * start up. bridgeHolds uses reflection to look inside BackendBridge and its bound service, and
 * ActTabFragmentsTest calls it as well. Lifecycle tests keep the ActivityController so they can
 * pause, destroy or recreate the screen themselves.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Intent;
import android.os.RemoteCallbackList;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.core.message.IMMessage;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The act fragments: each opens in its host with its own layout, asks the API stand-in for its
 * data and does what its views say.
 */
public class ActFragmentsTest extends AppTestCase {

    /** Adds the fragment to a plain act screen and returns it once its view is made. */
    private static <F extends Fragment> F host(F fragment) {
        // Every call builds a new BaseActivity, so fragments hosted in one test never share a
        // screen or a fragment manager.
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        // Adding to android.R.id.content means the fragment needs no container from a layout.
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // The commit only queues the transaction, and executing it here ensures onCreateView has
        // run and getView() is non-null before the fragment is returned.
        a.getSupportFragmentManager().executePendingTransactions();
        // The short advance lets work the fragment posted while it was being created get started.
        advance(10);
        return fragment;
    }

    private static MainActivity main() {
        // setup() takes the screen through create, start and resume, with an explicit intent
        // naming MainActivity.
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        // Forces the fragments MainActivity added during setup to attach now, so find can see
        // them.
        a.getSupportFragmentManager().executePendingTransactions();
        // The longer advance gives the several fragments of the main screen time to begin their
        // requests.
        advance(500);
        return a;
    }

    /**
     * Returns the first fragment of the activity's own manager that is an instance of cls, or null
     * if none is, and child fragments of those fragments are not searched.
     */
    private static <F extends Fragment> F find(MainActivity a, Class<F> cls) {
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
        }
        return null;
    }

    /** Whether the app's backend bridge still holds the callback: queued, or registered with its service's manager. */
    static boolean bridgeHolds(Object callback, String manager) {
        BackendBridge bridge = BackendBridge.getInstance();
        // Reads a private field by its name, and ReflectionHelpers throws if the field is renamed,
        // so a refactor of BackendBridge shows up here as an error, not as a false result.
        List<?> pending = ReflectionHelpers.getField(bridge, "mPendingCallbacks");
        if (pending != null && pending.contains(callback)) {
            return true;
        }
        Object service = ReflectionHelpers.getField(bridge, "mService");
        // With no bound service the pending queue is the only place the callback could be, so a
        // miss there settles the answer.
        if (service == null) {
            return false;
        }
        // Walks from the service object to its enclosing instance (this$0), then to the manager
        // field named by the caller, then to that manager's RemoteCallbackList.
        RemoteCallbackList<?> callbacks = ReflectionHelpers.getField(ReflectionHelpers.getField(
                ReflectionHelpers.getField(service, "this$0"), manager), "callbacks");
        for (int i = 0; i < callbacks.getRegisteredCallbackCount(); i++) {
            // The comparison is by identity, because the list must hold the very callback object
            // the fragment created.
            if (callbacks.getRegisteredCallbackItem(i) == callback) {
                return true;
            }
        }
        return false;
    }

    private boolean requested(String part) {
        // The match is a substring search over the string form of the whole request log, so a part
        // counts if it appears anywhere in any recorded request.
        return api.requests().toString().contains(part);
    }

    /** The platform web view inside the page's (X5 stand-in) web view. */
    private static WebView web(Fragment f) {
        // Assumes the platform WebView is the first child of the base_web_view group, and it only
        // works once the fragment's view exists.
        return (WebView) ((android.view.ViewGroup) f.getView().findViewById(R.id.base_web_view)).getChildAt(0);
    }

    private static String loaded(BaseWebFragment f) {
        return f.getLoadUrl();
    }

    // ---- the main screen's fragments ----

    @Test
    public void homePagerAsksForItsSectionsAndOpensSearch() {
        MainActivity a = main();
        HomePagerFragment home = find(a, HomePagerFragment.class);
        assertNotNull(home);
        // Any request path containing "/task/" counts as the home pager asking for its sections.
        assertTrue(waitFor(() -> requested("/task/")));
        home.getView().findViewById(R.id.fl_search_btn).performClick();
        // getNextStartedActivity returns null when nothing was started, so a click that opens no
        // screen fails here with an exception.
        assertEquals(com.valrirel.fangyan.act.SearchActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void leftMenuOffersSignInWhenSignedOut() {
        MainActivity a = main();
        LeftMenuFragment left = find(a, LeftMenuFragment.class);
        assertNotNull(left);
        // No account fields are set in this test, so the signed-out area must show and the user
        // info block must be gone.
        assertEquals(View.VISIBLE, left.getView().findViewById(R.id.rl_notlogin_state).getVisibility());
        assertEquals(View.GONE, left.getView().findViewById(R.id.rl_user_info).getVisibility());
    }

    @Test
    public void leftMenuShowsTheLocalVideoCountWhenTheServerSendsNoCount() {
        // A mobile number and hw_id are set first, so the fragment goes on to ask for the user's
        // videos.
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        // The envelope carries a non-zero code with a reason and the payload is "null", so the
        // response gives the fragment no count to show.
        api.storeEnvelope(AppNetConfig.API_GET_USER_VIDEOS, "{\"code\":1,\"reason\":\"busy\"}");
        api.store(AppNetConfig.API_GET_USER_VIDEOS, "null");
        LeftMenuFragment left = find(main(), LeftMenuFragment.class);
        TextView count = (TextView) left.getView().findViewById(R.id.tv_video_num);
        // The label starts empty, so waiting for any text waits for the fragment to handle the
        // response, and the expected "0" is the value it falls back to.
        assertTrue(waitFor(() -> count.getText().length() > 0));
        assertEquals("0", count.getText().toString());
    }

    @Test
    public void rightMenuListsTheMessages() {
        MainActivity a = main();
        RightMenuFragment right = find(a, RightMenuFragment.class);
        assertNotNull(right);
        assertNotNull(right.getView().findViewById(R.id.lv_imMsg));
    }

    @Test
    public void rightMenuLetsGoOfTheBridgeAndTheMessagesWhenItsScreenCloses() {
        // The controller is kept so the test can drive pause, stop and destroy itself.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        advance(500);
        RightMenuFragment right = find(c.get(), RightMenuFragment.class);
        // The callback object is read before the screen closes, because the check after destroy
        // must look for this same instance.
        Object callback = ReflectionHelpers.getField(right, "msgCallBacks");
        c.pause().stop().destroy();
        // After destroy the callback must be neither queued in the bridge nor registered with the
        // service's messageManager.
        assertFalse(bridgeHolds(callback, "messageManager"));
        List<Object> listeners = ReflectionHelpers.getField(IMMessage.getInstance(c.get()), "mImListeners");
        for (Object listener : listeners) {
            // A listener fails the check only if it is an inner class of RightMenuFragment bound
            // through this$0 to this fragment instance, so listeners from other objects may stay.
            assertFalse(listener.getClass().getEnclosingClass() == RightMenuFragment.class
                    && ReflectionHelpers.getField(listener, "this$0") == right);
        }
    }

    @Test
    public void moneyTabShowsItsFiveTabsAndTheRankPage() {
        MainActivity a = main();
        // The right menu bar button switches the main screen to the money tab.
        a.findViewById(R.id.img_menubar_right).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        advance(100); // the window measures and lays out the money frame
        MenuMoneyFragment money = find(a, MenuMoneyFragment.class);
        // A height above zero shows the money fragment has actually been laid out, not only
        // attached.
        assertTrue(money.getView().getHeight() > 0);
        // All five tab labels must be on screen together, and the order they appear in is not
        // checked.
        assertTrue(visibleTexts(a).containsAll(java.util.Arrays.asList("排行", "任务", "交易", "下线", "点播")));
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) money.getView().findViewById(R.id.pager);
        com.valrirel.fangyan.act.view.WebPage first = (com.valrirel.fangyan.act.view.WebPage) pager.getChildAt(0);
        assertTrue(first.isShown() && first.getWidth() > 0);
        // The first pager child is a WebPage, and it must be the one showing the rank page URL.
        assertEquals(AppNetConfig.rankPageUrl, first.getLoadUrl());
        // Offline, the tab says so above its pages (the backend checks the network every few seconds).
        goOffline(a);
        // The offline notice is searched for in the text gathered from the money fragment's own
        // view tree.
        assertTrue(wordsApart((android.view.ViewGroup) money.getView()).contains(a.getString(R.string.toast_check_net)));
    }

    @Test
    public void tradeFilterDropsTheTypedPriceRangeOnceBothPricesAreCleared() {
        MainActivity a = main();
        a.findViewById(R.id.img_menubar_right).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        advance(100);
        // tradeView is the money fragment's trade filter panel, and both price boxes and the OK
        // button are looked up inside it.
        View trade = find(a, MenuMoneyFragment.class).tradeView;
        android.widget.EditText low = (android.widget.EditText) trade.findViewById(R.id.et_low_price);
        android.widget.EditText high = (android.widget.EditText) trade.findViewById(R.id.et_high_price);
        low.setText("1");
        high.setText("2");
        trade.findViewById(R.id.btn_ok).performClick();
        // The low and high prices are sent together in the "pr" parameter, joined by a comma, so 1
        // and 2 become "1,2".
        assertTrue(waitFor(() -> "1,2".equals(api.lastParams(AppNetConfig.tradeListUrl).get("pr"))));
        low.setText("");
        high.setText("");
        trade.findViewById(R.id.btn_ok).performClick();
        // With both boxes cleared, "pr" must go out as an empty string and must not keep the
        // previous "1,2".
        assertTrue(waitFor(() -> "".equals(api.lastParams(AppNetConfig.tradeListUrl).get("pr"))));
    }

    // ---- fragments hosted by other screens ----

    @Test
    public void accountFragmentLoadsTheAccountPageWithItsBridge() {
        AccountFragment f = host(new AccountFragment());
        // getLoadUrl is polled until it equals virtualCoinUrl, because the page is loaded after
        // the view is created.
        assertTrue(waitFor(() -> AppNetConfig.virtualCoinUrl.equals(loaded(f))));
        // The bridge has to be registered under the name "JSPlugin" on the inner platform web view
        // for pages to reach it.
        assertTrue(shadowOf(web(f)).getJavascriptInterface("JSPlugin") instanceof JSPlugin);
    }

    @Test
    public void commonWebFragmentsShowTheirTitleAndPage() {
        String url = AppNetConfig.rankPageUrl;
        // Each variant is hosted in its own activity, so pressing back on the third one finishes
        // only that activity.
        CommonWebFragment one = host(new CommonWebFragment("rank", url));
        CommonWebFragment2 two = host(new CommonWebFragment2("sell", url));
        CommonWebFragment3 three = host(new CommonWebFragment3("three", url));
        assertEquals("rank", ((TextView) one.getView().findViewById(R.id.common_title_text)).getText().toString());
        assertEquals("sell", ((TextView) two.getView().findViewById(R.id.common_title_text)).getText().toString());
        assertEquals("three", ((TextView) three.getView().findViewById(R.id.common_title_text)).getText().toString());
        assertTrue(waitFor(() -> url.equals(loaded(one)) && url.equals(loaded(two)) && url.equals(loaded(three))));
        three.getView().findViewById(R.id.common_title_back).performClick();
        // The back arrow in the title bar of CommonWebFragment3 finishes the activity that hosts
        // it.
        assertTrue(three.getActivity().isFinishing());
    }

    @Test
    public void commonWebFragmentsKeepTheirTitleAndPageWhenTheirScreenIsRecreated() {
        String url = AppNetConfig.rankPageUrl;
        // Both fragments are added to one activity, so after the restore their order in
        // getFragments() follows the order they were added in.
        ActivityController<BaseActivity> c = Robolectric.buildActivity(BaseActivity.class).setup();
        c.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new CommonWebFragment2("sell", url))
                .add(android.R.id.content, new CommonWebFragment3("three", url)).commit();
        // On recreate the framework rebuilds the fragments through their no-argument constructors,
        // so the title and URL must come back from saved state and not from the constructor
        // arguments.
        c.recreate();
        advance(10);
        CommonWebFragment2 two = (CommonWebFragment2) c.get().getSupportFragmentManager().getFragments().get(0);
        CommonWebFragment3 three = (CommonWebFragment3) c.get().getSupportFragmentManager().getFragments().get(1);
        assertEquals("sell", ((TextView) two.getView().findViewById(R.id.common_title_text)).getText().toString());
        assertEquals("three", ((TextView) three.getView().findViewById(R.id.common_title_text)).getText().toString());
        assertTrue(waitFor(() -> url.equals(loaded(two)) && url.equals(loaded(three))));
    }

    @Test
    public void fansFocusFragmentAsksForTheFans() {
        AppGlobalInfor.sUserAccount.hw_id = "hw-1";
        FansFocusFragment f = new FansFocusFragment();
        // The page type is set before the fragment is hosted, so it is already in place when the
        // fragment makes its first request.
        f.setModulePageId(FansFocusFragment.TYPE_FANS);
        host(f);
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.fansOrFocusListUrl) != null));
        // TYPE_FANS makes the list request go out with t=fans.
        assertEquals("fans", api.lastParams(AppNetConfig.fansOrFocusListUrl).get("t"));
    }
}
