/*
 * Checks that two network-change broadcasts sent together to the main screen reach the app-data
 * grab receiver once, and only after a delay. Deliveries are counted from the receiver's log lines
 * against a baseline taken once setup has settled. The count must still equal the baseline after
 * 100 ms and be one higher after 300 ms.
 */
package com.valrirel.fangyan.core;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.content.LocalBroadcastManager;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.service.ServicePartTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;

/**
 * The app-data receiver that the main screen hangs on its local network-change broadcasts.
 */
public class AppDataGrabReceiverTest extends AppTestCase {

    /**
     * Each log entry under the receiver's tag whose message is exactly the onReceive line counts
     * as one delivery. Other messages under that tag are ignored.
     */
    private static long grabbed() {
        return ShadowLog.getLogsForTag("AppDataGrabReceiver").stream()
                .filter(l -> "AppDataGrabReceiver onReceive".equals(l.msg)).count();
    }

    @Test
    public void mainScreenHandsABurstOfNetworkChangesToTheGrabReceiverOnce() {
        ServicePartTest.bindBackend();
        // a fresh process: no receiver of earlier tests' screens in the local broadcasts
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Runs the clock 500 ms before the baseline is read, so deliveries caused by the screen's
        // setup stay out of the counts below.
        advance(500);
        long before = grabbed();
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(100);
        assertEquals(before, grabbed());
        // Two broadcasts within the window add one delivery, not two, by 300 ms in all.
        advance(200);
        assertEquals(before + 1, grabbed());
    }
}
