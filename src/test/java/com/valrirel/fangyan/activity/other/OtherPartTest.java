/*
 * Tests the app's start pages: the loading countdown on the main screen, the last page of the user
 * guide, and the backup guide's user lookup. Each test opens or hosts its screen through Screens
 * and then drives it by clicks, direct callbacks or advance(...). It checks the result through
 * Robolectric shadows or through what the shared api recorded.
 */
package com.valrirel.fangyan.activity.other;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.WindowManager;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.account.PhoneCheckActivity;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.viewpagerindicator.CirclePageIndicator;
import com.weldevel.base.utils.DeviceUuidFactory;

import org.junit.Test;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The start pages: the loading countdown and the user guides.
 */
public class OtherPartTest extends AppTestCase {

    @Test
    public void loadingCountsDownLeavesAndShowsFloatWindow() {
        Screens.serverHoldsUser(api);
        MainActivity a = Screens.open(MainActivity.class, null).get();
        LoadingFragment loading = Screens.find(a, LoadingFragment.class);
        // The counter view is captured before the fragment is removed, so it can still be read
        // after advance().
        TextView count = (TextView) loading.getView().findViewById(R.id.tv_count);
        advance(1100);
        // advance(1100) takes one step off the countdown, so the view reads "2". The further
        // advance(3500), 4600 in all, is enough for the fragment to leave.
        assertEquals("2", count.getText().toString());
        advance(3500);
        // Screens.find returns null once LoadingFragment is no longer attached. waitFor polls
        // until then, or returns false and fails the assert.
        assertTrue(Screens.waitFor(() -> Screens.find(a, LoadingFragment.class) == null));
        // the float window that the bound FloatWindowService puts up
        WindowManager wm = (WindowManager) a.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // The shadow's getViews lists every view added to this WindowManager. The test passes if
        // any of them contains lay_float.
        assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().stream()
                .anyMatch(v -> v.findViewById(R.id.lay_float) != null));
    }

    @Test
    public void guideEndsOnLastPageAndOpensPhoneCheck() {
        UserGuideFragment guide = new UserGuideFragment();
        // A one-element array lets the lambda set the flag, since a lambda may only capture
        // effectively final locals.
        final boolean[] finished = {false};
        guide.setOnFinishGuideListener(() -> finished[0] = true);
        BaseFragmentActivity a = Screens.host(guide, null);
        ViewPager pager = (ViewPager) guide.getView().findViewById(R.id.pager);
        // smoothScroll is false, so the pager lands on the last page at once with no scroll still
        // running.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        CirclePageIndicator indicator = (CirclePageIndicator) guide.getView().findViewById(R.id.indicator);
        // The idle scroll state is reported straight to the indicator. Together with being on the
        // last page, this must end the guide.
        indicator.onPageScrollStateChanged(ViewPager.SCROLL_STATE_IDLE);
        assertTrue(finished[0]);
        // getNextStartedActivity returns the next intent the host started, so the guide's finish
        // must have started PhoneCheckActivity.
        assertEquals(PhoneCheckActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backupGuideFetchesTheUserOfThisDevice() {
        BaseFragmentActivity a = Screens.host(new UserGuideFragmentBackup(), null);
        // The uuid comes from the same application context the fragment runs in, so both read the
        // same device id.
        String uuid = new DeviceUuidFactory(a.getApplicationContext()).getDeviceUuid();
        // Waits for any request to getUserInfoUrl, because the fragment sends it off the test
        // thread.
        assertTrue(Screens.waitFor(() -> api.lastParams(AppNetConfig.getUserInfoUrl) != null));
        assertEquals(uuid, api.lastParams(AppNetConfig.getUserInfoUrl).get("hw_id"));
    }
}
