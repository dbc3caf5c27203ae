/*
 * Prepare page for on-demand video. It fills the title with an icon chosen by Util.iconForType,
 * plus the address and the full date and time from VideoData. For record tasks, the first onShow
 * inflates a RecordTaskPanel from a ViewStub and gives it the video data, and adjustBottomMargin
 * moves either the stub or the inflated panel. getTaskInfo is not overridden, so PlayPager's
 * request gets the inherited no-op.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.RecordTaskPanel;
import com.valrirel.fangyan.http.data.VideoData;

/**
 * 准备页面,点播
 */
public class PlayPrepareVodPage extends PlayPreparePage {

    private ImageView finishButton;
    private TextView titleView, addressView, timeView;
    private RecordTaskPanel recordTaskPanel;
    private ViewStub recordTaskPanelStub;
    /**
     * Ensures the record task panel is filled only on the first qualifying show.
     */
    private boolean taskInfoRequested = false;

    public PlayPrepareVodPage(Context context) {
        super(context);
    }

    public PlayPrepareVodPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayPrepareVodPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.address);
        timeView = (TextView) findViewById(R.id.time);
        finishButton = (ImageView) findViewById(R.id.finish);
        // The stub holds the panel's place until it is needed; inflate() removes the stub from the
        // layout, so later code uses recordTaskPanel.
        recordTaskPanelStub = (ViewStub) findViewById(R.id.record_task_panel_stub);
    }

    @Override
    void setVideoData(VideoData videoData) {
        super.setVideoData(videoData);
        this.videoData = videoData;

        titleView.setText(videoData.desc);
        titleView.setCompoundDrawablesWithIntrinsicBounds(Util.iconForType(videoData.vtype, videoData.vurl), 0, 0, 0);
        addressView.setText(videoData.getAddress());

        String[] dateAndTime = videoData.getDateAndTime();
        // Shows both entries, date then time, each followed by a space, so the array needs at
        // least two entries.
        timeView.setText(dateAndTime[0] + " " + dateAndTime[1] + " ");

    }

    @Override
    public void setItemClickListener(View.OnClickListener listener) {
        finishButton.setOnClickListener(listener);
    }

    @Override
    void reset() {
        // Only the flag changes, because this page keeps no other state to reset.
        prepared = false;
    }

    @Override
    void prepare() {
        prepared = true;
    }

    @Override
    public void onShow() {
        super.onShow();
        // Non-record videos never inflate the stub, and a show before setVideoData does nothing.
        if (videoData != null && videoData.isRecordTask() && !taskInfoRequested) {
            // 需要加载奖励信息
            taskInfoRequested = true;
            // A ViewStub can be inflated only once, so this runs only while the panel is still
            // null.
            if (recordTaskPanel == null) {
                // The panel is found by id inside the inflated layout, and the cast needs that
                // view to be a RecordTaskPanel.
                recordTaskPanel = (RecordTaskPanel) recordTaskPanelStub.inflate().findViewById(R.id.record_task_panel);
            }

            recordTaskPanel.setRecordTaskInfo(videoData);
        }
    }

    @Override
    public void adjustBottomMargin(boolean full) {
        // Before inflation the margin goes on the stub's layout params, which inflate() passes on
        // to the inflated view, so the setting carries over.
        if (recordTaskPanel == null) {
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recordTaskPanelStub.getLayoutParams();
            layoutParams.bottomMargin = DeviceUtils.dp2px(getContext(), full ? 65 : 50);
            recordTaskPanelStub.setLayoutParams(layoutParams);
        } else {
            // After inflation the panel's own params are changed instead: 65dp in full mode, 50dp
            // otherwise.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) recordTaskPanel.getLayoutParams();
            layoutParams.bottomMargin = DeviceUtils.dp2px(getContext(), full ? 65 : 50);
            recordTaskPanel.setLayoutParams(layoutParams);
        }

    }
}
