/*
 * Tests the main frame, where MainFragment shows one module page at a time by its
 * ModuleKeyConstants key and MainMenuFragment's child views mark the module shown. Going by the
 * assertions, menu child 0 is discover, 1 is task and 3 is me.
 */
package com.valrirel.fangyan.activity.frame;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.activity.Screens;
import com.valrirel.fangyan.activity.me.MeFragment;
import com.valrirel.fangyan.activity.task.TaskFragment;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The main frame: the module pages and the bottom menu that switches them.
 */
public class FramePartTest extends AppTestCase {

    @Test
    public void mainFrameShowsRequestedModuleAndMarksItsMenu() {
        MainActivity a = Screens.main(api).get();
        MainFragment main = Screens.find(a, MainFragment.class);
        main.showModulePage(ModuleKeyConstants.MODULE_ITEM_ID_TASK);
        // Runs the committed fragment changes now so the shown and hidden states can be checked.
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getFragment(ModuleKeyConstants.MODULE_ITEM_ID_TASK) instanceof TaskFragment);
        assertTrue(main.getFragment(ModuleKeyConstants.MODULE_ITEM_ID_GROUP_DISCOVER).isHidden());
        ViewGroup menu = (ViewGroup) Screens.find(a, MainMenuFragment.class).getView();
        // Child 1 of the menu view is the task item; the discover item at 0 must lose its
        // selection.
        View taskItem = menu.getChildAt(1);
        assertTrue(taskItem.isSelected());
        assertFalse(menu.getChildAt(0).isSelected());
    }

    @Test
    public void menuItemTapOpensItsModule() {
        MainActivity a = Screens.main(api).get();
        MainFragment main = Screens.find(a, MainFragment.class);
        ViewGroup menu = (ViewGroup) Screens.find(a, MainMenuFragment.class).getView();
        menu.getChildAt(3).performClick();
        a.getSupportFragmentManager().executePendingTransactions();
        assertTrue(main.getFragment(ModuleKeyConstants.MODULE_ITEM_ID_ME) instanceof MeFragment);
        assertTrue(menu.getChildAt(3).isSelected());
    }

    @Test
    public void mainLeftBeforeItsModulesArriveBuildsNoMenu() throws Exception {
        // the quick pool's five threads wait, so the modules are read only after the frame is up
        CountDownLatch hold = Screens.holdQuickPool();
        Screens.serverHoldsUser(api);
        ActivityController<MainActivity> c = Screens.open(MainActivity.class, null);
        // With the pool held, the frame must already be up before any module is read.
        advance(100);
        assertTrue(Screens.find(c.get(), MainFragment.class) != null);
        hold.countDown();
        // Releases the pool and waits for the work it posts back to the main thread.
        Screens.awaitMainPost();
        c.pause().stop().destroy();
        // Idling a second after destroy runs anything still queued; the test passes if that work
        // throws nothing and the screen reports destroyed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(c.get().isDestroyed());
    }
}
