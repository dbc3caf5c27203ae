/*
 * Obtains the user's permission to capture the screen and hands the grant to a recording service.
 * onCreate reads live_url, group_id and landscape from its intent, finishes at once if either
 * string is null or empty, and otherwise launches the system screen-capture consent screen. On
 * consent, the extras and the returned data Intent are copied into the ScreenRecordBridge
 * singleton before the record service starts; on refusal a toast asks the user to allow recording.
 * Either way the activity finishes, and after a granted request onDestroy sends the user to the
 * home screen.
 */
package com.valrirel.fangyan.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.service.ScreenRecordBridge;

public class ScreenRecordActivity extends Activity {
    private MediaProjectionManager mediaProjectionManager;

    private final String TAG = "ScreenRecord";

    /**
     * Set only when consent was granted; onDestroy reads it to decide whether to go home.
     */
    boolean recordingStarted = false;
    /**
     * Ties the consent result in onActivityResult to the capture request made in onCreate.
     */
    final int REQUEST_CODE = 2312;

    String liveUrl, groupId;
    boolean landscape;
    int resultCode;
    Intent resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        liveUrl = intent.getStringExtra("live_url");
        groupId = intent.getStringExtra("group_id");
        landscape = intent.getBooleanExtra("landscape", false);
        // Both live_url and group_id are required; if either is missing, finish() ends the
        // activity before any capture request, and onDestroy does nothing since recordingStarted
        // is false.
        if(liveUrl == null || liveUrl.length() == 0) {
            Log.w(TAG, " liveURL is null ! ScreenRecordActivity finish() ");
            finish();
            return;
        }
        if(groupId == null || groupId.length() == 0) {
            Log.w(TAG, " groupID is null ! ScreenRecordActivity finish() ");
            finish();
            return;
        }
        mediaProjectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        Intent captureIntent = mediaProjectionManager.createScreenCaptureIntent();
        startActivityForResult(captureIntent, REQUEST_CODE);
    }

    /**
     * All values are set on the bridge before startRecordService, so the service starts with this
     * request's URL, group, orientation and consent data.
     */
    public void startRecording() {
        ScreenRecordBridge bridge = ScreenRecordBridge.getInstance();
        bridge.setLiveUrl(liveUrl);
        bridge.setGroupId(groupId);
        bridge.setLandscape(landscape);
        bridge.setRecordData(resultData);
        bridge.startRecordService();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other request code or a cancelled consent takes the else branch and finishes without
        // recording.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            recordingStarted = true;
            this.resultCode = resultCode;
            this.resultData = data;
            startRecording();
            finish();
        } else {
            recordingStarted = false;
            Toast.makeText(this, "请允许录制屏幕", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Launching the home screen moves the user away from the app once recording has begun.
        if(recordingStarted) {
            Intent startMain = new Intent(Intent.ACTION_MAIN);
            startMain.addCategory(Intent.CATEGORY_HOME);
            startActivity(startMain);
        }
    }
}
