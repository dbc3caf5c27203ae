package com.valrirel.fangyan;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.SplashActivity;
import com.valrirel.fangyan.act.UserGuideActivity;
import com.valrirel.fangyan.core.util.PermissionUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start as its host runs it: FangYanApplication, then the manifest's launcher screen, each
 * screen's own start-up followed to the screen it opens (the guide is tapped through on its last
 * page, as a first-run user does), up to the main screen, whose texts are printed.
 * README: `mvn -B -q test -Dtest=StartAppTest` is the start command.
 */
public class StartAppTest extends AppTestCase {

    @Test
    public void launcherStartsApplicationAndReachesMainScreen() throws Exception {
        assertTrue(RuntimeEnvironment.getApplication() instanceof FangYanApplication);
        // A new install: nothing granted yet.
        String[] asked = RuntimeEnvironment.getApplication().getPackageManager().getPackageInfo(
                RuntimeEnvironment.getApplication().getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(asked);
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        assertNotNull(launch);
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());

        Activity current = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        System.out.println("[start] " + current.getClass().getName());
        for (int step = 0; step < 6 && !(current instanceof MainActivity); step++) {
            final Activity screen = current;
            if (screen instanceof UserGuideActivity) {
                tapThroughGuide(screen);
            }
            assertTrue("no next screen from " + screen.getClass().getName(),
                    waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null));
            Intent next = shadowOf(screen).getNextStartedActivity();
            Class<? extends Activity> cls = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            current = Robolectric.buildActivity(cls, next).setup().get();
            System.out.println("[start] " + cls.getName());
        }
        assertTrue(current instanceof MainActivity);
        // The main screen asks for the first start's permissions; the user grants them.
        ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
        assertNotNull(request);
        assertEquals(PermissionUtils.PERMISSION_INIT_RESULT, request.requestCode);
        System.out.println("[permissions asked] " + String.join(", ", request.requestedPermissions));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        int[] granted = new int[request.requestedPermissions.length];
        current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        assertFalse(current.isFinishing());
        advance(500);
        List<String> texts = visibleTexts(current);
        System.out.println("[main screen] " + String.join(" | ", texts));
        // The title's avatar and mail and the menu's two buttons each have their word, none over another.
        assertEquals("[我的, 登录, 消息]", wordsApart((ViewGroup) current.findViewById(R.id.main_title_bar)).toString());
        assertEquals("[视频, 赚钱]", wordsApart((ViewGroup) current.findViewById(R.id.main_menu_bar)).toString());
    }

    private static void tapThroughGuide(Activity guide) {
        ViewPager pager = findPager(guide.getWindow().getDecorView());
        assertNotNull(pager);
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        advance(100);
        for (int i = 0; i < pager.getChildCount(); i++) {
            pager.getChildAt(i).performClick();
        }
    }

    private static ViewPager findPager(View v) {
        if (v instanceof ViewPager) {
            return (ViewPager) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ViewPager p = findPager(((ViewGroup) v).getChildAt(i));
                if (p != null) {
                    return p;
                }
            }
        }
        return null;
    }
}
