/*
 * Exercises the backend service under Robolectric: binding through BackendBridge, network-change
 * callbacks, requeueing uploads on connectivity broadcasts, the mobile-data upload tip, DbHelper
 * upgrades from older schemas, and the screen-live FloatViewService. The tests share bindBackend,
 * which other test classes also call. Three helpers set up uploads: fragmentFile makes a fake 5 s
 * recording, storedRecord saves it as a RecordFile row, and watchUploadStates collects upload
 * state changes as "path state" strings. A network change is simulated by setting the shadow
 * ConnectivityManager's active network, sending CONNECTIVITY_ACTION and calling advance(0).
 */
package com.valrirel.fangyan.service;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaMetadataRetriever;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.core.db.DbHelper;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFileDao;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The backend service behind BackendBridge, its upload manager's network receiver, and the
 * screen-live tool bar service.
 */
public class ServicePartTest extends AppTestCase {

    /**
     * The app's BackendBridge, whose bindService creates and binds the real BackendService
     * (bindRealServices), as on a device; returns that service.
     */
    public static BackendService bindBackend() {
        BackendBridge bridge = BackendBridge.getInstance();
        // Runs before mService is read, so the bind has a chance to complete first.
        advance(0);
        // The object in mService is an inner-class instance whose outer BackendService is reached
        // through this$0. Renaming mService, or making that class static, breaks this lookup.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(bridge, "mService"), "this$0");
    }

    @Test
    public void backendHandsNetworkStateToCallbackAddedThroughBridge() {
        bindBackend();
        final List<Boolean> states = new ArrayList<Boolean>();
        BackendBridge.SystemCallback callback = new BackendBridge.SystemCallback() {
            @Override
            protected void handleNetworkChanged(boolean connected, int type) {
                states.add(connected);
            }
        };
        BackendBridge.getInstance().addCallback(callback);
        // No network change is sent here, so the first entry comes from adding the callback
        // itself, and it must report connected.
        assertTrue(waitFor(() -> !states.isEmpty()));
        assertTrue(states.get(0));
        // BackendBridge is a singleton shared across tests, so the callback is removed before the
        // test ends.
        BackendBridge.getInstance().removeCallback(callback);
    }

    @Test
    public void wifiComingBackRequeuesStoredUpload() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindBackend();
        // anyNetwork is false: the record is stored as not allowed to upload on any network.
        RecordFile record = storedRecord(app, fragmentFile(), false);
        final List<String> states = watchUploadStates();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The arguments are detailed state, type (Wi-Fi), subtype 0, isAvailable true and state
        // CONNECTED.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The broadcast is what reaches the upload manager's network receiver; setting the active
        // network alone sends nothing.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        advance(0);
        // A requeued upload is reported as state "new" for the record's path. states.toString() is
        // the failure message, so a miss prints every state that was reported.
        assertTrue(states.toString(), states.contains(record.path + " new"));
    }

    @Test
    public void anyNetworkUploadWaitingItsTurnStillRunsAfterSwitchToMobile() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindBackend();
        // anyNetwork is true: this record may upload on mobile data as well.
        RecordFile record = storedRecord(app, fragmentFile(), true);
        final List<String> states = watchUploadStates();
        // The uploader is still busy with an earlier upload when the user starts this one, on any
        // network, and the phone moves from Wi-Fi to mobile data.
        org.robolectric.shadows.ShadowLooper uploader = shadowOf(ReflectionHelpers
                .<android.os.HandlerThread>getStaticField(UploadTaskManager.class, "uploadThread").getLooper());
        // uploadThread is a static HandlerThread of UploadTaskManager. Pausing its looper holds
        // the work startTask queues until after the switch to mobile has been broadcast.
        uploader.pause();
        try {
            // startTask must accept the task; its work waits on the paused uploader.
            assertTrue(BackendBridge.getInstance().startTask(record.path));
            ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                    ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            advance(0);
        } finally {
            // Unpaused in finally, so a failure above cannot leave the shared uploader thread
            // stalled for later tests.
            uploader.unPause();
        }
        // After the switch to mobile, the any-network record must still reach the "upload" state.
        assertTrue(waitFor(() -> states.contains(record.path + " upload")));
    }

    @Test
    public void mobileUploadTipStaysOnBackSoTheAskingPageGetsItsAnswer() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindBackend();
        // anyNetwork is false, so uploading on the mobile network set below needs the user's
        // answer.
        RecordFile record = storedRecord(app, fragmentFile(), false);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
        // An activity is opened before the request, since the tip is shown as a dialog.
        Robolectric.buildActivity(com.valrirel.fangyan.act.BaseActivity.class).setup();
        // The task page asks for the upload from its script thread, which waits for the user's answer.
        final List<Boolean> answers = java.util.Collections.synchronizedList(new ArrayList<Boolean>());
        // taskVodUpload blocks until the user answers, so it runs on its own thread. As a daemon,
        // the thread cannot keep the JVM alive if it never returns.
        Thread page = new Thread(() -> answers.add(BackendBridge.getInstance().taskVodUpload(
                "{\"opt_type\":\"upload\",\"vod_name\":\"" + record.path + "\"}")));
        page.setDaemon(true);
        page.start();
        // The tip being shown is the sign that the page thread is now waiting.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        android.app.Dialog tip = ShadowDialog.getLatestDialog();
        tip.onBackPressed();
        advance(0);
        // Back must not dismiss the tip; otherwise the waiting thread would never get an answer.
        assertTrue(tip.isShowing());
        tip.findViewById(com.valrirel.fangyan.R.id.btn_task_cancel).performClick();
        // The join is capped at 5 s, so an unanswered call fails the assertion below instead of
        // hanging the test.
        page.join(5000);
        // Cancel must answer the page with exactly one false.
        assertEquals("[false]", answers.toString());
    }

    @Test
    public void recordsLeftByAnOlderVersionAreKeptWhenItsDatabaseIsUpgraded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File video = fragmentFile();
        // The database of version 3: no frags or task_type column yet, a finished upload as state 3.
        app.deleteDatabase(DbHelper.DATABASE_NAME);
        SQLiteDatabase old = app.openOrCreateDatabase(DbHelper.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE record_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, path TEXT UNIQUE, up_state INTEGER DEFAULT 0)");
        old.execSQL("INSERT INTO record_file (path, up_state) VALUES ('" + video.getAbsolutePath() + "', 3)");
        // The version stamp is what makes DbHelper upgrade from 3 when it opens the file.
        old.setVersion(3);
        old.close();

        // DbHelper is built reflectively with its Context constructor; the query below opens the
        // database and so runs the upgrade.
        DbHelper helper = ReflectionHelpers.callConstructor(DbHelper.class, ReflectionHelpers.ClassParameter.from(Context.class, app));
        Cursor row = helper.query("record_file", new String[]{"up_state", "frags"}, null, null, null, null, null, null);
        assertTrue(row.moveToFirst());
        // The old finished state, 3, must come out as STATE_FINISH.
        assertEquals(RecordFile.STATE_FINISH, row.getInt(0));
        // The frags column, absent in version 3, must exist after the upgrade and mention the
        // row's old path.
        assertTrue(row.getString(1), row.getString(1).contains(video.getAbsolutePath()));
        row.close();
        helper.close();
    }

    @Test
    public void fragmentsOfARecordingAreKeptWhenAVersion7DatabaseIsUpgraded() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A recording of two fragments, as version 7 stored it: its list in frags, no task_type yet.
        RecordFile record = new RecordFile(false);
        // Each call makes a separate temp file, so the two fragments have different paths. check()
        // must pass before record.path and getFragments are used.
        assertTrue(record.addFragment(fragmentFile().getAbsolutePath(), 5000));
        assertTrue(record.addFragment(fragmentFile().getAbsolutePath(), 5000));
        assertTrue(record.check());
        String frags = com.weldevel.base.utils.JacksonUtils.getInstance().parseObj2Json(record.getFragments());
        app.deleteDatabase(DbHelper.DATABASE_NAME);
        SQLiteDatabase old = app.openOrCreateDatabase(DbHelper.DATABASE_NAME, 0, null);
        old.execSQL("CREATE TABLE record_file (_id INTEGER PRIMARY KEY AUTOINCREMENT, frags TEXT, path TEXT UNIQUE, up_state INTEGER DEFAULT 0)");
        // Values are bound as arguments, so the JSON text is stored exactly as built.
        old.execSQL("INSERT INTO record_file (frags, path) VALUES (?, ?)", new Object[]{frags, record.path});
        old.setVersion(7);
        old.close();

        DbHelper helper = ReflectionHelpers.callConstructor(DbHelper.class, ReflectionHelpers.ClassParameter.from(Context.class, app));
        Cursor row = helper.query("record_file", new String[]{"frags"}, null, null, null, null, null, null);
        assertTrue(row.moveToFirst());
        // The upgrade from 7 must leave frags text unchanged, character for character.
        assertEquals(frags, row.getString(0));
        row.close();
        helper.close();
    }

    @Test
    public void screenLiveToolbarShowsOnStartAndGoesOnStop() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        bindBackend();
        Intent start = new Intent(app, FloatViewService.class);
        start.putExtra("live_url", "rtmp://127.0.0.1/live/test");
        start.putExtra("group_id", "g1");
        // create and then startCommand (flags 0, startId 1) take the service through a start
        // request carrying the intent above.
        FloatViewService service = Robolectric.buildService(FloatViewService.class, start).create().startCommand(0, 1).get();
        View toolbar = ReflectionHelpers.getField(service, "floatView");
        assertNotNull(toolbar);
        // floatView is private and read reflectively; a non-null parent means the toolbar is
        // attached to a view hierarchy.
        assertNotNull(toolbar.getParent());

        // The IBinder from onBind is wrapped as the AIDL interface, as a client would use it.
        IScreenRecordService binder = IScreenRecordService.Stub.asInterface(service.onBind(start));
        binder.stopRecord();
        // The effects of stopRecord are checked only after advance(0).
        advance(0);
        assertFalse(binder.isRecording());
        assertTrue(shadowOf(service).isStoppedBySelf());
        // Stopping clears isRecording, makes the service stop itself and detaches the toolbar.
        assertEquals(null, toolbar.getParent());
    }

    /** A recorded fragment of 5 s, in a folder of its own. */
    private static File fragmentFile() throws Exception {
        // Each call makes its own temp directory, so repeated calls never reuse a path.
        File video = new File(java.nio.file.Files.createTempDirectory("rec").toFile(), "frag.mp4");
        // 4096 zero bytes, so the file exists and is not empty.
        java.nio.file.Files.write(video.toPath(), new byte[4096]);
        // The shadow retriever reports 5000 ms for this path, matching the 5000 passed to
        // addFragment.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(video.getAbsolutePath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        return video;
    }

    private static RecordFile storedRecord(Application app, File video, boolean anyNetwork) {
        RecordFile record = new RecordFile(false);
        record.devId = "hw1";
        record.userId = "u1";
        record.userAvatar = "";
        record.setUploadAlways(anyNetwork);
        assertTrue(record.addFragment(video.getAbsolutePath(), 5000));
        // check() must pass before record.path is read below.
        assertTrue(record.check());
        // record.path is registered with a 5000 ms duration too.
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(record.path),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        // insert returns the new row id; a value above 0 means the row was stored.
        assertTrue(RecordFileDao.getInstance(app).insert(record) > 0);
        return record;
    }

    /** The upload states the backend reports, as "path state". */
    private static List<String> watchUploadStates() {
        // Synchronized because onStateChanged may run on a thread other than the test's.
        final List<String> states = java.util.Collections.synchronizedList(new ArrayList<String>());
        BackendBridge.getInstance().addCallback(new IUploadCallback.Stub() {
            @Override
            public void onProgressUpdate(String path, int progress, int total) {
            }

            @Override
            public void onStateChanged(String path, String url, String state, int statusCode) {
                states.add(path + " " + state);
            }
        });
        return states;
    }
}
