/*
 * Drives a DownloadExecutorManager through one download that has to wait for a network it may use.
 * The active network is cleared, only Wi-Fi is allowed, and a listener records every state the
 * manager reports. The test first expects the task to reach the into-queue state without
 * succeeding or writing its file. It then installs a connected Wi-Fi network and sends the
 * connectivity broadcast, and expects success with the stored body in the saved file.
 */
package com.weldevel.base.utils.downloadmanager.excutor;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.valrirel.fangyan.AppTestCase;
import com.weldevel.base.utils.FileUtil;
import com.weldevel.base.utils.NetworkStatus;
import com.weldevel.base.utils.downloadmanager.DownloadTaskParam;
import com.weldevel.base.utils.downloadmanager.KeyConstants;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The download queue holds a task while the network is not one it may use, and its
 * NetworkChangerReceiver resumes it when a connectivity broadcast reports an allowed network.
 */
public class DownloadExecutorManagerTest extends AppTestCase {

    @Test
    public void heldDownloadResumesOnConnectivityBroadcast() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info and only NETWORK_WIFI allowed below, the test expects the
        // manager to hold the task rather than fetch it.
        shadowOf(cm).setActiveNetworkInfo(null);

        String appUrl = "http://test.app.example/base/file.json";
        api.store(appUrl, "\"downloaded\"");
        DownloadTaskParam param = new DownloadTaskParam();
        // The source is the address api.local gives for appUrl, whose body was stored just above,
        // so the check at the end can look for that exact text.
        param.uri = api.local(appUrl);
        param.saveFolder = app.getCacheDir().getAbsolutePath() + "/dl";
        param.fileName = "file.json";
        DownloadExecutorTarget target = new DownloadExecutorTarget("d1", param);

        // The listener writes here and the test thread polls it through waitFor;
        // CopyOnWriteArrayList lets both use it without locking.
        final List<Integer> states = new CopyOnWriteArrayList<Integer>();
        DownloadExecutorManager manager = new DownloadExecutorManager(app);
        manager.setAllowDownloadState(new NetworkStatus[]{NetworkStatus.NETWORK_WIFI});
        manager.addDownloadListener(new IDownloadListener() {
            @Override
            public boolean onDownloadStateChanged(DownloadState state) {
                states.add(state.getState());
                return false;
            }
        });
        manager.runTask(target);

        // no allowed network: taken from the queue, then held
        assertTrue(waitFor(() -> states.contains(KeyConstants.DOWNLOAD_STATE_INTO_DOWNLOADING_QUEUE)));
        // Without this pause the two negative checks could pass only because a download had not
        // yet had time to finish.
        Thread.sleep(300);
        assertFalse(states.contains(KeyConstants.DOWNLOAD_STATE_SUC));
        assertFalse(new File(param.saveFolder, param.fileName).exists());

        // A connected, available TYPE_WIFI network is what the allowed-state list set above
        // accepts.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Changing the shadowed network alone tells no receiver anything; this broadcast is what
        // should make the manager resume the held task.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));

        assertTrue(waitFor(() -> states.contains(KeyConstants.DOWNLOAD_STATE_SUC)));
        String content = FileUtil.readFileAsString(new File(param.saveFolder, param.fileName));
        // The file text is passed as the failure message, so a wrong body shows up in the report.
        assertTrue(content, content.contains("\"downloaded\""));
        manager.release();
    }
}
