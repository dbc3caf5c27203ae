package com.valrirel.fangyan.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.webkit.WebView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.frame.MainFragment;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.weldevel.base.utils.ThreadPoolManagerQuick;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import standin.ApiServer;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Test helpers of the activity part: open a screen, find its fragments and web page.
 */
public final class Screens {

    private Screens() {
    }

    public static <T extends Activity> ActivityController<T> open(Class<T> cls, Intent extras) {
        Intent i = extras == null ? new Intent() : extras;
        i.setClass(RuntimeEnvironment.getApplication(), cls);
        return Robolectric.buildActivity(cls, i).setup();
    }

    /** The first fragment of the given class under the screen (child managers included), else null. */
    public static <T extends Fragment> T find(FragmentActivity a, Class<T> cls) {
        return find(a.getSupportFragmentManager(), cls);
    }

    private static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        fm.executePendingTransactions();
        List<Fragment> list = fm.getFragments();
        if (list == null) {
            return null;
        }
        for (Fragment f : list) {
            if (f == null) {
                continue;
            }
            if (cls.isInstance(f)) {
                return cls.cast(f);
            }
            if (f.isAdded()) {
                T child = find(f.getChildFragmentManager(), cls);
                if (child != null) {
                    return child;
                }
            }
        }
        return null;
    }

    /** The web page a web fragment has loaded, or null. */
    public static String loaded(Fragment f) {
        WebView web = web(f.getView());
        return web == null ? null : shadowOf(web).getLastLoadedUrl();
    }

    /** The script bridge registered under the name on the fragment's web page, or null. */
    public static Object bridge(Fragment f, String name) {
        return shadowOf(web(f.getView())).getJavascriptInterface(name);
    }

    /** The text of the latest toast, plain or shown in the app's own toast view; null if none. */
    public static String lastToast() {
        String text = org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (text == null && toast != null && toast.getView() instanceof android.widget.TextView) {
            text = ((android.widget.TextView) toast.getView()).getText().toString();
        }
        return text;
    }

    /** The first view of the class in the view tree, or null. */
    public static <V extends View> V first(View v, Class<V> cls) {
        if (cls.isInstance(v)) {
            return cls.cast(v);
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                V w = first(g.getChildAt(i), cls);
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** The first web view in the view tree, or null. */
    public static WebView web(View v) {
        if (v instanceof WebView) {
            return (WebView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            android.view.ViewGroup g = (android.view.ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                WebView w = web(g.getChildAt(i));
                if (w != null) {
                    return w;
                }
            }
        }
        return null;
    }

    /** A bare fragment screen hosting the given fragment, its intent carrying the extras. */
    public static BaseFragmentActivity host(Fragment f, Intent extras) {
        BaseFragmentActivity a = open(BaseFragmentActivity.class, extras).get();
        a.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commit();
        a.getSupportFragmentManager().executePendingTransactions();
        return a;
    }

    /** Waits (running the main looper) for a fragment of the class to show up under the screen. */
    public static <T extends Fragment> T await(final FragmentActivity a, final Class<T> cls) {
        assertTrue("no " + cls.getSimpleName() + " in " + a.getClass().getSimpleName(),
                waitFor(new Callable<Boolean>() {
                    @Override
                    public Boolean call() {
                        return find(a, cls) != null;
                    }
                }));
        return find(a, cls);
    }

    /** Waits until the web fragment has loaded the given page. */
    public static void awaitLoaded(final Fragment f, final String url) {
        assertTrue("page " + url + " not loaded, last: " + loaded(f), waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return url.equals(loaded(f));
            }
        }));
    }

    /** The stand-in holds a signed-in user and the start-up data that the main screen reads. */
    public static void serverHoldsUser(ApiServer api) {
        String user = "{\"user_id\":\"u1\",\"mobile\":\"13800000000\",\"nick\":\"阿木\",\"auth_id\":\"a1\"}";
        api.store(AppNetConfig.getUserInfoUrl, user);
        api.store(AppNetConfig.startUpInfoUrl, "{\"img\":\"\"}");
    }

    /** The main screen, started with a signed-in user, once its main fragment has shown the modules. */
    public static ActivityController<MainActivity> main(ApiServer api) {
        serverHoldsUser(api);
        final ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).setup();
        final MainFragment main = await(c.get(), MainFragment.class);
        assertTrue("main modules not shown", waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return main.getFragment(200) != null;
            }
        }));
        return c;
    }

    /** Holds the quick pool's five threads until the latch is counted down, so what is handed to it waits. */
    public static CountDownLatch holdQuickPool() {
        final CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 5; i++) {
            ThreadPoolManagerQuick.execute(() -> {
                try {
                    hold.await();
                } catch (InterruptedException e) {
                }
            });
        }
        return hold;
    }

    /** Waits up to five seconds for a worker to post to the main looper. */
    public static void awaitMainPost() throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (shadowOf(android.os.Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
        }
    }

    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 5000;
        while (System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
            try {
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
                Thread.sleep(20);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }
        return false;
    }
}
