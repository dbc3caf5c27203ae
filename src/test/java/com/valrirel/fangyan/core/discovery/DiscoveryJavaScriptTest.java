package com.valrirel.fangyan.core.discovery;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.FragmentActivity;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.discover.CommonWebViewlActivity;
import com.valrirel.fangyan.activity.discover.DiscoverSquareSearchActivity;
import com.valrirel.fangyan.activity.discover.DiscoverVideoDetailActivity;
import com.valrirel.fangyan.activity.shooting.NoTaskPlayerActivity;
import com.valrirel.fangyan.core.util.SPUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The script bridges of the discover pages: what each page call opens or hands back.
 */
public class DiscoveryJavaScriptTest extends AppTestCase {

    private static FragmentActivity open() {
        return Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void mapSearchHandsChosenLocationBack() {
        FragmentActivity a = open();
        new DiscoveryMapSearchJavaScript(a).gotoLocation("{\"latitude\":30.1}");
        assertEquals(102, shadowOf(a).getResultCode());
        assertEquals("{\"latitude\":30.1}", shadowOf(a).getResultIntent().getStringExtra("location"));
    }

    @Test
    public void squareOpensSearchAndLabelPages() {
        FragmentActivity a = open();
        DiscoverySquareJavaScript js = new DiscoverySquareJavaScript(a);
        js.openSearch();
        next(a, DiscoverSquareSearchActivity.class);
        js.displayLableDetail("http://127.0.0.1/label", "label");
        assertEquals("http://127.0.0.1/label", next(a, CommonWebViewlActivity.class).getStringExtra("url"));
    }

    @Test
    public void squareSearchAndVideoListPlayTheChosenVideo() {
        FragmentActivity a = open();
        new DiscoverSquareSearchJavaScript(a).playVideo("{\"vid\":\"v1\"}");
        assertEquals("{\"vid\":\"v1\"}", next(a, NoTaskPlayerActivity.class).getStringExtra("video"));

        Intent withVideos = new Intent().putExtra("datas", "[{\"vid\":\"v2\"}]");
        Activity list = Robolectric.buildActivity(FragmentActivity.class, withVideos).setup().get();
        DiscoveryMapVideoListJavaScript js = new DiscoveryMapVideoListJavaScript(list);
        assertEquals("[{\"vid\":\"v2\"}]", js.getVideoDatas());
        js.playVideo("{\"vid\":\"v2\"}");
        next(list, NoTaskPlayerActivity.class);
    }

    @Test
    public void commonPageSwitchesToMapTabOfMainScreen() {
        FragmentActivity a = open();
        new CommonWebViewJavaScript(a).showDiscover("map");
        assertEquals("com.valrirel.fangyan.show.discover.map", next(a, MainActivity.class).getAction());
        assertTrue(a.isFinishing());
    }

    @Test
    public void hotAndTradeOpenDetailAndSkipConfirmWhenUserOptedOut() {
        FragmentActivity a = open();
        new DiscoveryHotJavaScript(a).showVideoDetail("http://127.0.0.1/detail");
        assertEquals("http://127.0.0.1/detail", next(a, DiscoverVideoDetailActivity.class).getStringExtra("url"));

        final List<Message> sent = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                sent.add(Message.obtain(msg));
            }
        };
        new SPUtils("setting", a).put("KEY_PAYREM", true);
        new DiscoveryTradeJavaScript(a, handler).showConfirmDialog("v9", "2");
        advance(0);
        assertEquals(1, sent.size());
        assertEquals(1, sent.get(0).what);
        assertEquals("v9", sent.get(0).obj);
    }
}
