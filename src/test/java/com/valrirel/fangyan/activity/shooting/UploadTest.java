package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.AppTestCase;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.LiveRoomActivity;
import com.valrirel.fangyan.act.LiveRoomPrepareActivity;
import com.valrirel.fangyan.act.PersonalVideoActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.RecorderUtil;
import com.valrirel.fangyan.http.LiveRoomApi;
import com.valrirel.fangyan.service.BackendBridge;
import com.valrirel.fangyan.service.IUploadCallback;
import com.valrirel.fangyan.setting.AppNetConfig;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import standin.UploadServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploads through the served Qiniu SDK reach the upload stand-in: the bytes are kept under their
 * key and the app goes on with what the SDK reports.
 */
public class UploadTest extends AppTestCase {

    /** The app server's answers that open an upload: its time, its buckets and a token for them. */
    static void storeUploadGrant(standin.ApiServer api) {
        AppGlobalInfor.sUserAccount.mobile = "13800000000";
        api.store(AppNetConfig.URL_SERVER_TIME, "{\"sostime\":" + System.currentTimeMillis() / 1000 + "}");
        api.store(AppNetConfig.URL_QINIU_BUCKET, "{\"videobucket\":\"v\",\"picbucket\":\"p\",\"logbucket\":\"l\"}");
        String policy = Base64.getUrlEncoder().encodeToString(("{\"scope\":\"p\",\"deadline\":"
                + (System.currentTimeMillis() / 1000 + 3600) + "}").getBytes());
        api.store(AppNetConfig.URL_QINIU_ACCESS_TOKEN, "{\"uploadToken\":\"ak:sign:" + policy + "\"}");
    }

    private static void writePicture(File file) throws Exception {
        FileOutputStream os = new FileOutputStream(file);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, os);
        os.close();
    }

    /** Answers the activity's last request for a result as another app does, having written a picture to its output. */
    private static void answerWithPicture(Activity activity, String expectedAction) throws Exception {
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(expectedAction, asked.getAction());
        writePicture(new File(((Uri) asked.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent());
    }

    @Test
    public void recordedVideoSentToUploadIsKeptUnderItsKeyAndItsRecordFinishes() throws Exception {
        storeUploadGrant(api);
        api.store(AppNetConfig.UPLOAD_URL, "{\"vid\":\"v-1\"}");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        CommonUtil.lunchShooting(host, false);
        VodActivity vod = Robolectric.buildActivity(VodActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // The camera has no frames and the native muxer doesn't run: the recorder's report of a
        // finished fragment is given here, its file (over the SDK's put threshold, so sent in
        // blocks) written where the recorder writes, its duration read as a decoder would.
        File dir = new File(RecorderUtil.getRecordDirectory());
        assertTrue(dir.mkdirs());
        File fragment = new File(RecorderUtil.getRecordFile(dir.getPath()));
        byte[] video = new byte[600 * 1024];
        new Random(1).nextBytes(video);
        Files.write(fragment.toPath(), video);
        ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(fragment.getPath()),
                MediaMetadataRetriever.METADATA_KEY_DURATION, "5000");
        vod.onFragment(0, 5000, fragment.getPath());
        // The share step's upload, with a cover picture as its captures (made by the native decoder) are saved.
        File poster = new File(fragment.getPath() + "-1.png");
        writePicture(poster);
        byte[] cover = Files.readAllBytes(poster.toPath());
        final List<String> states = Collections.synchronizedList(new ArrayList<String>());
        BackendBridge.getInstance().addCallback(new IUploadCallback.Stub() {
            @Override
            public void onProgressUpdate(String path, int progress, int total) {
            }

            @Override
            public void onStateChanged(String path, String url, String state, int statusCode) {
                states.add(state + " " + url);
            }
        });
        vod.prepareUpload("my video", poster.getPath(), "", null);
        // On mobile data the user is asked, and uploads on any network.
        vod.getSupportFragmentManager().executePendingTransactions();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_task_ok).performClick();
        assertEquals(PersonalVideoActivity.class.getName(),
                shadowOf(vod).getNextStartedActivity().getComponent().getClassName());

        assertTrue(waitFor(() -> states.contains("done v-1")));
        // The record's key is the id the app reports to its server once both files are up.
        String meta = null;
        for (String r : api.requests()) {
            meta = r.startsWith("POST " + api.local(AppNetConfig.UPLOAD_URL).substring(api.baseUrl().length())) ? r : meta;
        }
        String key = new JSONObject(meta.substring(meta.indexOf('{'))).getString("video_id");
        assertArrayEquals(video, UploadServer.get().file(key + ".mp4"));
        assertArrayEquals(cover, UploadServer.get().file(key + ".jpg"));
    }

    @Test
    public void liveRoomWithATakenCoverUploadsItAndAsksForTheRoomWithItsKey() throws Exception {
        storeUploadGrant(api);
        LiveRoomActivity rooms = Robolectric.buildActivity(LiveRoomActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), LiveRoomActivity.class)).setup().get();
        rooms.findViewById(R.id.btn_create_chat).performClick();
        LiveRoomPrepareActivity prepare = Robolectric.buildActivity(LiveRoomPrepareActivity.class,
                shadowOf(rooms).getNextStartedActivity()).setup().get();
        ((EditText) prepare.findViewById(R.id.et_RoomName)).setText("my room");

        prepare.findViewById(R.id.ly_shooting_cover).performClick();
        Dialog pick = ShadowDialog.getLatestDialog();
        pick.findViewById(R.id.btn_camera).performClick();
        answerWithPicture(prepare, MediaStore.ACTION_IMAGE_CAPTURE);
        answerWithPicture(prepare, "com.android.camera.action.CROP");
        assertNotNull(((ImageView) prepare.findViewById(R.id.iv_cover)).getDrawable());

        prepare.findViewById(R.id.btn_start).performClick();
        assertTrue(waitFor(() -> api.lastParams(LiveRoomApi.createRoomUrl) != null));
        Map<String, String> room = api.lastParams(LiveRoomApi.createRoomUrl);
        assertEquals("my room", room.get("name"));
        File cover = new File(LiveRoomPrepareActivity.coverDir, room.get("cover_id") + ".jpg");
        assertArrayEquals(Files.readAllBytes(cover.toPath()), UploadServer.get().file(cover.getName()));
    }
}
