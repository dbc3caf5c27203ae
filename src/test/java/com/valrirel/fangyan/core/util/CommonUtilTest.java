/*
 * Tests the home screen's handling of a tapped video, from the stored nearby list to the title
 * shown by the player that opens. Canned replies fill the nearby grid with one VOD item and one
 * live item. The test waits until both grid children exist, taps each picture, checks which player
 * activity the intent names, opens that screen, and reads the title from the player's dialog.
 */
package com.valrirel.fangyan.core.util;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.activity.shooting.PlayerActivity;
import com.valrirel.fangyan.activity.shooting.PlayerLiveActivity;
import com.valrirel.fangyan.activity.shooting.PlayerVodActivity;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A video tapped on the home goes through buildPlayerIntent to its player, which shows its title.
 */
public class CommonUtilTest extends AppTestCase {

    @Test
    public void homeVideosOpenTheirPlayersWithTheirTitle() {
        // vtype 1 is the item expected to open PlayerVodActivity, and vtype 0 the one expected to
        // open PlayerLiveActivity.
        String vod = "{\"vid\":\"v-1\",\"vtype\":1,\"auther\":\"u-1\",\"owner\":\"u-1\",\"desc\":\"street\",\"vurl\":\"http://127.0.0.1/v-1.mp4\"}";
        String live = "{\"vid\":\"v-2\",\"vtype\":0,\"auther\":\"u-2\",\"owner\":\"u-2\",\"desc\":\"square\",\"vurl\":\"rtmp://127.0.0.1/live/v-2\"}";
        // The nearby reply lists both items, in the order the grid is checked below; each
        // video-info endpoint returns one of them.
        api.store(AppNetConfig.API_GET_NEARBY, "[" + vod + "," + live + "]");
        api.store(AppNetConfig.API_GET_VIDEO_INFO, vod);
        api.store(AppNetConfig.API_GET_VIDEO_INFOS, live);
        MainActivity a = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup().get();
        GridView grid = (GridView) a.findViewById(R.id.gv_index_choiceness);
        // The grid fills asynchronously, so the clock is stepped 20 ms at a time until both
        // children exist or waitFor gives up.
        assertTrue(waitFor(() -> {
            advance(20);
            return grid.getChildCount() == 2;
        }));
        assertEquals("street", title(a, grid.getChildAt(0), PlayerVodActivity.class));
        assertEquals("square", title(a, grid.getChildAt(1), PlayerLiveActivity.class));
    }

    /** Taps the video's picture and returns the title that the player it opens shows. */
    private String title(MainActivity a, View item, Class<? extends PlayerActivity> player) {
        // The click target is the image view inside the item, not the item itself.
        item.findViewById(R.id.iv_choiceness_img).performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(player.getName(), intent.getComponent().getClassName());
        // The screen named by the intent is actually started, so its dialog exists when the
        // dialogs are searched.
        openScreen(player, intent);
        advance(500);
        String shown = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) { // the last player's dialog, over its video
            // Only a dialog that is still showing and contains a player_pager counts; after the
            // loop, the last such dialog sets the result, and null is returned if none matches.
            if (d.isShowing() && d.findViewById(R.id.player_pager) != null) {
                shown = ((TextView) d.findViewById(R.id.title)).getText().toString();
            }
        }
        return shown;
    }
}
