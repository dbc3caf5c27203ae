package com.valrirel.fangyan.act.frag;

import android.support.v4.app.Fragment;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.BaseActivity;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The act fragments of the category tabs and the search tabs, which lean on the live room
 * screens: each opens in its host with its own layout and asks the API stand-in for its data.
 */
public class ActTabFragmentsTest extends AppTestCase {

    /** Adds the fragment to a plain act screen and returns it once its view is made. */
    private static <F extends Fragment> F host(F fragment) {
        BaseActivity a = Robolectric.buildActivity(BaseActivity.class).setup().get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        advance(10);
        return fragment;
    }

    private boolean requested(String part) {
        return api.requests().toString().contains(part);
    }

    @Test
    public void categoryVideoFragmentAsksForItsCategory() {
        host(new CategoryVideoFragment(675));
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.categoryVideosUrl) != null));
    }

    @Test
    public void categoryLiveRoomFragmentAsksForTheRooms() {
        host(new CategoryLiveRoomFragment(679));
        assertTrue(waitFor(() -> requested("/video/piazza/101")));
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
        rooms.search("lake");
        assertTrue(waitFor(() -> api.lastParams(AppNetConfig.searchAnchorsUrl) != null
                && api.lastParams(AppNetConfig.searchVideosUrl) != null && requested("/video/room/search")));
        assertEquals("lake", api.lastParams(AppNetConfig.searchAnchorsUrl).get("k"));
    }
}
