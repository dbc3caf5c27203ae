/*
 * Shows a video's details on a page that stays hidden until a video is supplied. After inflation
 * it binds its views, hides the password and makes itself invisible. setVideoData makes the page
 * visible and hands the same video to the task panel. It then fills in the title with a type icon,
 * the address, the password when one is needed, and the time. reset, prepare, updateIncome,
 * fetchTaskInfo and onShow all forward to that panel. onShow requests fresh task info only for a
 * live video, so setVideoData must run first for that request to happen.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.act.view.TaskPanel;
import com.valrirel.fangyan.http.data.VideoData;

public class ShootingPreparePage extends PlayPage {

    private static final String TAG = ShootingPreparePage.class.getSimpleName();

    private TextView titleView;
    private TextView addressView;
    private TextView timeView;
    private ImageView finishView;
    private TaskPanel taskPanel;

    private TextView passwordView;

    public ShootingPreparePage(Context context) {
        super(context);
    }

    public ShootingPreparePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShootingPreparePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShootingPreparePage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView)findViewById(R.id.title);
        addressView = (TextView)findViewById(R.id.address);
        timeView = (TextView)findViewById(R.id.time);

        finishView = (ImageView)findViewById(R.id.finish);

        taskPanel = (TaskPanel)findViewById(R.id.task_panel);

        passwordView = (TextView) findViewById(R.id.password);
        // shown again in setVideoData when the video needs a password
        passwordView.setVisibility(GONE);

        // The page stays invisible until setVideoData turns it visible, so it is not shown before
        // it has data.
        setVisibility(INVISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    void setVideoData(VideoData video) {
        super.setVideoData(video);
        setVisibility(VISIBLE);
        taskPanel.setVideoData(video);
        // onShow reads this field to decide whether to request task info.
        videoData = video;

        titleView.setText(video.desc);
        titleView.setCompoundDrawablesWithIntrinsicBounds(Util.iconForType(video.vtype, video.vurl), 0, 0, 0);
        addressView.setText(video.getAddress());
        // Only the value 1 reveals the password. Any other value leaves the view with the
        // visibility it already had, which is GONE after inflation.
        if (videoData.need_psw == 1) {
            passwordView.setText(videoData.psw);
            passwordView.setVisibility(VISIBLE);
        }
        // Index 0 is used as the date and index 1 as the time. A live video shows only the time,
        // and other videos show the date and the time. Each form ends with a space.
        String[] times = video.getDateAndTime();
        if (video.isLiving()) {
            timeView.setText(times[1] + " ");
        } else {
            timeView.setText(times[0] + " " + times[1] + " ");
        }
    }

    void updateIncome(String income) {
        // taskPanel is null-checked because it is bound only in onFinishInflate, and this method
        // may run before that.
        if (taskPanel != null) taskPanel.changeIncome(income);
    }

    void setClickListener(OnClickListener listener) {
        finishView.setOnClickListener(listener);
    }

    @Override
    void reset() {
        // prepared is inherited state. reset and prepare keep it in step with the task panel.
        prepared = false;
        taskPanel.reset();
    }

    @Override
    void prepare() {
        prepared = true;
        taskPanel.prepare();
    }

    void fetchTaskInfo(VideoTaskInfo.Callback callback) {
        taskPanel.getTaskInfo(callback);
    }

    @Override
    public void onHide() {
        super.onHide();
    }

    @Override
    public void onShow() {
        super.onShow();
        // Task info is requested only for a live video, and only after setVideoData has stored
        // one.
        if (videoData != null && videoData.isLiving()) {
            taskPanel.requestTaskInfo();
        }
    }
}
