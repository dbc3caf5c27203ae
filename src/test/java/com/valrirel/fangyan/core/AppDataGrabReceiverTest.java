package com.valrirel.fangyan.core;

import android.content.BroadcastReceiver;
import android.support.v4.content.LocalBroadcastManager;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.service.ServicePartTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The app-data receiver that the main screen hangs on its local network-change broadcasts.
 */
public class AppDataGrabReceiverTest extends AppTestCase {

    private static boolean registered() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication());
        Map<BroadcastReceiver, ?> receivers = ReflectionHelpers.getField(lbm, "mReceivers");
        for (BroadcastReceiver r : receivers.keySet()) {
            if (r instanceof AppDataGrabReceiver) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void mainScreenRegistersGrabReceiverForNetworkChanges() {
        ServicePartTest.bindBackend();
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
        assertFalse(registered());
        Robolectric.buildActivity(MainActivity.class).setup();
        assertTrue(registered());
    }
}
