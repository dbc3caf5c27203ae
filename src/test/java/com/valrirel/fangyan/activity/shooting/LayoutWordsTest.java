package com.valrirel.fangyan.activity.shooting;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.view.ViewGroup;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.AnimaMenuDialog;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.discover.DiscoverTradeFragment;
import com.valrirel.fangyan.core.discovery.DiscoveryTradeJavaScript;
import com.valrirel.fangyan.service.ServicePartTest;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The confirm dialog, the live setting step, the vod player's detail page and its menu, opened from
 * their callers, show their words in Chinese, each in its own place.
 */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
public class LayoutWordsTest extends AppTestCase {

    @Test
    public void tradePagePayConfirmShowsItsWordsSideBySide() {
        org.robolectric.android.controller.ActivityController<?> main = Screens.main(api);
        main.newIntent(new Intent("com.valrirel.fangyan.show.discover.tradeBuy"));
        DiscoverTradeFragment f = Screens.await((android.support.v4.app.FragmentActivity) main.get(),
                DiscoverTradeFragment.class);
        // The trade page asks to pay for a video.
        ((DiscoveryTradeJavaScript) Screens.bridge(f, "DiscoveryTradePlugin")).showConfirmDialog("v1", "5");
        advance(100);
        Dialog d = ShadowDialog.getLatestDialog();
        assertTrue(d.isShowing());
        assertEquals("[取消, 确定, 不再提醒, 确认支付 5 吗？]", wordsApart((ViewGroup) d.getWindow().getDecorView()).toString());
    }

    @Test
    public void liveScreenSettingStepShowsItsWordsSideBySide() {
        ShootingScreensTest.addBackCamera();
        ServicePartTest.bindBackend();
        org.robolectric.android.controller.ActivityController<LiveActivity> c = Robolectric.buildActivity(
                LiveActivity.class, new Intent(RuntimeEnvironment.getApplication(), LiveActivity.class)).setup();
        LiveActivity live = c.get();
        advance(100);
        ViewGroup step = (ViewGroup) live.getSupportFragmentManager().findFragmentById(R.id.fl_prepare_container).getView();
        // The step's words: the first settings panel (its start button says "next" until the setting
        // says otherwise; while it locates, the locating words stand where the place and its buttons
        // will be).
        assertEquals("[的直播, 下一步, 普通设置, 高级设置, 正在定位]",
                wordsApart(step).toString());
        c.pause().stop().destroy();
    }

    @Test
    public void playerMenuShowsItsWordsSideBySide() {
        ServicePartTest.bindBackend();
        ShootingScreensTest.giveVideoViewsTheirThread();
        api.store(AppNetConfig.API_GET_VIDEO_INFO, VOD);
        PlayerVodActivity vod = openScreen(PlayerVodActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PlayerVodActivity.class).putExtra("video", VOD));
        advance(500);
        // The detail page: the author's line and each control with its word (the message input
        // takes the progress row's place only when commenting).
        ViewGroup page = (ViewGroup) vod.playerDialog.findViewById(R.id.player_bottom_bar).getParent();
        assertEquals("[关注, xx:xx, 0, 放眼号: u-1, 播放, 关闭, 更多, 语音, 评论, 打赏, 点赞]",
                wordsApart(page).toString());
        vod.playerDialog.findViewById(R.id.menu_toggle).performClick();
        advance(600);
        Dialog menu = ShadowDialog.getLatestDialog();
        assertTrue(menu instanceof AnimaMenuDialog && menu.isShowing());
        // Rotating is offered only where the screen can turn.
        assertEquals("[分享, 举报]", wordsApart((ViewGroup) menu.getWindow().getDecorView()).toString());
    }

    private static final String VOD = "{\"vid\":\"v-1\",\"owner\":\"u-1\",\"auther\":\"u-1\",\"nick\":\"ann\","
            + "\"vtype\":\"1\",\"vurl\":\"http://127.0.0.1/v-1.mp4\",\"desc\":\"street\"}";
}
