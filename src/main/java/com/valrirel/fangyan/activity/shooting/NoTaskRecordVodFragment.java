/*
 * Shows the controls while a VOD is being recorded: a stop button, a flash toggle and a camera
 * switch. The activity's timer ticks make the record-time icon blink once per second.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

@SuppressLint("InflateParams")
public class NoTaskRecordVodFragment extends NoTaskShootingFragment implements
        View.OnClickListener {
    private View flashView;
    private View cameraView;
    private Drawable flashIcon;
    private TextView recordTimeView;
    private final String TAG = NoTaskRecordVodFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shooting_no_task_vod_record, null);
        flashView = v.findViewById(R.id.flash);
        cameraView = v.findViewById(R.id.camera);
        cameraView.setOnClickListener(this);
        flashView.setOnClickListener(this);
        // The flash control is synced with the activity as soon as it exists, and again after each
        // camera switch in onClick.
        activity.updateFlashView(flashView);
        v.findViewById(R.id.stop).setOnClickListener(this);
        recordTimeView = (TextView) v.findViewById(R.id.record_time);
        Log.v(TAG, "onCreateView");
        return v;
    }

    @Override
    public String getTitle() {
        return "无任务录制";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.stop:
            // Stopping goes through the activity with notPaused false and endRecord true, which
            // leads to the preview screen.
            activity.onRecordingStateChanged(false, true);
            break;
        case R.id.flash:
            activity.toggleView(v);
            break;
        case R.id.camera:
            activity.switchCamera();
            activity.updateFlashView(flashView);
            break;
        }
    }

    @Override
    void onTimerTick(int timeMs) {
        super.onTimerTick(timeMs);
        // calculate alpha
        if (recordTimeView != null) {
            if (flashIcon == null) {
                flashIcon = recordTimeView.getCompoundDrawables()[0];
            }
            flashIcon.setAlpha(timeMs / 1000 % 2 == 0 ? 0xFF : 0x00);
        }
    }

    @Override
    void resetFlashAlpha() {
        if (flashIcon != null) {
            flashIcon.setAlpha(255);
        }
    }
}
