/*
 * Tests PageFragment subclasses inside a bare FragmentActivity. The three pages are a Baidu map
 * page, a text page that records the framework's calls, and a group page whose tabs come from a
 * ModulePage. show adds a fragment to android.R.id.content and runs the transaction at once, so
 * its view exists when the test goes on. moduleOfTabs builds the ModulePage for the group tests.
 * Each of its tabs names TextPage by class, so the group creates the tab pages itself.
 */
package com.weldevel.base.frame;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.valrirel.fangyan.AppTestCase;
import com.weldevel.base.frame.tab.CommonGroupPageFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/**
 * Module pages as the main frame joins them: the map page shows its map and moves to INITED on
 * initPage; a page's content is made on initPage, once; a group page builds its tabs from its
 * ModulePage and shows the tab a module id names.
 */
public class PageFragmentTest extends AppTestCase {

    /**
     * The smallest concrete map page; its into and leave hooks do nothing, since only the map view
     * and page state are checked.
     */
    public static class MapPage extends BaiduMapPageFragment {
        @Override
        public String getPageTitle() {
            return "map";
        }

        @Override
        public void onIntoPage() {
        }

        @Override
        public void onLeavePage() {
        }
    }

    /**
     * Records the framework's calls: created counts onCreatePage calls, initContainer keeps the
     * container given to onViewInit, and inPage follows the into and leave hooks.
     */
    public static class TextPage extends PageFragment {
        int created;
        ViewGroup initContainer;
        boolean inPage;

        @Override
        public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
            created++;
            TextView text = new TextView(getActivity());
            // The text carries the module id, so a test can tell which tab's page is on screen.
            text.setText("page " + getModulePageId());
            return text;
        }

        @Override
        public void onViewInit(ViewGroup container) {
            initContainer = container;
        }

        @Override
        public String getPageTitle() {
            return "text";
        }

        @Override
        public void onIntoPage() {
            inPage = true;
        }

        @Override
        public void onLeavePage() {
            inPage = false;
        }
    }

    public static class GroupPage extends CommonGroupPageFragment {
        /**
         * Arguments pass straight to CommonGroupPageFragment; the tests give it one ModulePage.
         */
        public GroupPage(Object... args) {
            super(args);
        }

        @Override
        public String getPageTitle() {
            return "group";
        }

        @Override
        public void onIntoPage() {
        }

        @Override
        public void onLeavePage() {
        }
    }

    private FragmentActivity activity;

    @Before
    public void openActivity() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private void show(Fragment fragment) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        // Runs the commit at once, so the fragment's view exists when show returns.
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    @Test
    public void mapPageShowsMapAndInits() {
        MapPage page = new MapPage();
        // initPage before the fragment is attached leaves the state at STATE_IDLE.
        page.initPage();
        assertEquals(BaiduMapPageFragment.STATE_IDLE, page.getPageState());

        show(page);
        assertTrue(page.getView() instanceof MapView);
        page.initPage();
        // Once attached, the same call moves the page to STATE_INITED.
        assertEquals(BaiduMapPageFragment.STATE_INITED, page.getPageState());
    }

    @Test
    public void initPageMakesContentOnce() {
        final TextPage page = new TextPage();
        page.setModulePageId(7);
        final boolean[] viewCreated = new boolean[1];
        page.setOnFragmentLifeCycleListener(new PageFragment.OnFragmentLifeCycleListener() {
            @Override
            public void onViewCreated(Fragment fragment) {
                viewCreated[0] = fragment == page;
            }
        });
        show(page);
        assertTrue(viewCreated[0]);
        // The view exists after attaching, but onCreatePage has not run: content is made only by
        // initPage.
        assertEquals(0, page.created);

        page.initPage();
        // A second initPage must not make the content again, so created stays 1.
        page.initPage();
        assertEquals(1, page.created);
        // The container handed to onViewInit is the fragment's own view, and the made content is
        // its first child.
        assertSame(page.getView(), page.initContainer);
        assertEquals("page 7", ((TextView) page.initContainer.getChildAt(0)).getText().toString());
        assertEquals(PageFragment.STATE_INITED, page.getPageState());
    }

    @Test
    public void groupPageShowsTabOfModuleId() {
        GroupPage group = new GroupPage(moduleOfTabs(2));
        show(group);
        waitFor(() -> ((TextPage) group.getCurrentFragment()).inPage);

        // Right after showing, the current tab is the one with module id 1.
        assertEquals(1, ((TextPage) group.getCurrentFragment()).getModulePageId());
        // The argument is a module id, not a position: ids start at 1, so 2 names the second tab.
        group.showModulePage(2);
        TextPage second = (TextPage) group.getCurrentFragment();
        assertEquals(2, second.getModulePageId());
        assertTrue(waitFor(() -> second.inPage && second.created == 1));
        // tab2 is that tab's title from moduleOfTabs, and it must be visible.
        assertTrue(visibleTexts(activity).contains("tab2"));
    }

    @Test
    public void tabShownAgainAfterItsViewWentShowsItsPage() {
        GroupPage group = new GroupPage(moduleOfTabs(3));
        show(group);
        TextPage first = (TextPage) group.getCurrentFragment();
        assertTrue(waitFor(() -> first.inPage));

        // the pager keeps one page either side, so the first tab's view goes
        group.showModulePage(3);
        // Showing tab 3 must destroy tab 1's view first; otherwise the return below tests nothing.
        assertTrue(waitFor(() -> first.getView() == null));
        group.showModulePage(1);
        // Coming back must rebuild the view and call the into hook again.
        assertTrue(waitFor(() -> first.getView() != null && first.inPage));
        assertTrue(waitFor(() -> visibleTexts(activity).contains("page 1")));
    }

    /** A module whose tabs 1..count are text pages titled "tab" and their id. */
    private static ModulePage moduleOfTabs(int count) {
        ModulePage module = new ModulePage();
        module.tabs = new ArrayList<TabPageBean>();
        for (int id = 1; id <= count; id++) {
            TabPageBean tab = new TabPageBean();
            tab.pageModuleId = id;
            tab.fragmentName = TextPage.class.getName();
            tab.fragmentTitle = "tab" + id;
            module.tabs.add(tab);
        }
        return module;
    }
}
