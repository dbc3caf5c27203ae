/*
 * Prepare page for a live task. It shows the title with a live icon, the address, the time and an
 * optional password from VideoData, and owns a TaskPanel that loads and displays task info.
 * PlayPager calls setVideoData, prepare, reset and getTaskInfo on it. The first onShow after video
 * data arrives makes the panel request task info, and adjustBottomMargin moves the panel's
 * container.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoTaskInfo;
import com.valrirel.fangyan.act.view.TaskPanel;
import com.valrirel.fangyan.http.data.VideoData;

/**
 * 准备页面,直播
 */
public class PlayPrepareLivePage extends PlayPreparePage {

    private ImageView finishButton;
    private TextView titleView, addressView, timeView, pswView;
    private FrameLayout panelContainer;
    private TaskPanel taskPanel;

    /**
     * 是否已经获取了任务
     */
    private boolean taskInfoRequested = false;

    public PlayPrepareLivePage(Context context) {
        super(context);
    }

    public PlayPrepareLivePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayPrepareLivePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are looked up once after inflation, and the other methods use them without null
        // checks except changeIncome.
        titleView = (TextView) findViewById(R.id.title);
        addressView = (TextView) findViewById(R.id.address);
        timeView = (TextView) findViewById(R.id.time);
        pswView = (TextView) findViewById(R.id.tv_show_psw);
        finishButton = (ImageView) findViewById(R.id.finish);
        panelContainer = (FrameLayout) findViewById(R.id.fl_panel_container);
        taskPanel = (TaskPanel) findViewById(R.id.task_panel);
    }

    @Override
    void setVideoData(VideoData videoData) {
        super.setVideoData(videoData);
        taskPanel.setVideoData(videoData);
        this.videoData = videoData;

        // The data must be non-null, because every field access below dereferences it.
        titleView.setText(videoData.desc);
        titleView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_vtype_living, 0, 0, 0);
        addressView.setText(videoData.getAddress());

        // 密码
        if (!TextUtils.isEmpty(videoData.psw)) {
            // A null or empty password leaves the view as the layout set it; once shown, a later
            // call without a password does not hide it again.
            pswView.setText(videoData.psw);
            pswView.setVisibility(VISIBLE);
        }

        String[] dateAndTime = videoData.getDateAndTime();
        // Only index 1 of getDateAndTime is shown here, so the array needs at least two entries.
        timeView.setText(dateAndTime[1] + " ");
    }

    @Override
    void changeIncome(String totalIncome) {
        // Calls that arrive before inflation finishes are ignored.
        if (taskPanel != null) {
            taskPanel.changeIncome(totalIncome);
        }
    }

    @Override
    public void setItemClickListener(View.OnClickListener listener) {
        finishButton.setOnClickListener(listener);
    }

    @Override
    void reset() {
        // taskInfoRequested is left unchanged, so onShow does not request again after a reset.
        prepared = false;
        taskPanel.reset();
    }

    @Override
    void prepare() {
        prepared = true;
        taskPanel.prepare();
    }

    @Override
    void getTaskInfo(VideoTaskInfo.Callback callback) {
        // Delegates to the panel, which lets PlayPager forward the result to the detail page.
        taskPanel.getTaskInfo(callback);
    }

    @Override
    public void onShow() {
        super.onShow();

        // Requests at most once per page instance, and only after setVideoData; a show before that
        // does nothing, and the request waits for a later show.
        if (videoData != null && !taskInfoRequested) {
            // 需要加载奖励信息
            taskInfoRequested = true;
            taskPanel.requestTaskInfo();
        }
    }

    @Override
    public void adjustBottomMargin(boolean full) {
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) panelContainer.getLayoutParams();
        // The container sits 65dp above the bottom in full mode and 50dp otherwise, converted to
        // pixels for the current density.
        layoutParams.bottomMargin = DeviceUtils.dp2px(getContext(), full ? 65 : 50);
        panelContainer.setLayoutParams(layoutParams);
    }
}
