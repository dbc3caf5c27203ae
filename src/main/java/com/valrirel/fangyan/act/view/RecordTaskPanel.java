/*
 * Fills a RelativeLayout from a VideoData task with the sender's avatar, nickname, badge and
 * description, an optional price line, and the receiver's avatar, nickname, badge and auth text.
 * Child views are looked up once in onFinishInflate, so the panel has to be inflated from a layout
 * holding these IDs before setRecordTaskInfo is called. Each call then sets every text and every
 * toggled visibility again, so calling it again with other data leaves nothing from the earlier
 * task on screen.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.http.data.VideoData;

public class RecordTaskPanel extends RelativeLayout {
    /**
     * Value of vaccount that turns a badge on; the sender and the receiver are each compared
     * against it, and any other value, such as 0, hides that badge.
     */
    private static final int V_ACCOUNT = 1;
    private ImageView mSenderAvatar;
    private View mSenderVaccountTag;
    private TextView mSendTitle;
    private TextView mSenderDesc;
    private TextView mTaskCurrPrice;
    private ImageView mReceviceAvatar;
    private TextView mReceviceAuthDesc;
    private TextView mReceviceTitle;
    private View mDivide;
    private View mReceiverVaccountTag;

    public RecordTaskPanel(Context context) {
        this(context, null);
    }

    public RecordTaskPanel(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecordTaskPanel(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mSenderAvatar = (ImageView) findViewById(R.id.iv_sender_avatar);
        mSenderVaccountTag = findViewById(R.id.v_sender_vaccount_tag);
        mSendTitle = (TextView) findViewById(R.id.tv_sender_title);
        mTaskCurrPrice = (TextView) findViewById(R.id.tv_record_task_curr_price);

        mSenderDesc = (TextView) findViewById(R.id.tv_sender_desc);

        mReceviceAvatar = (ImageView) findViewById(R.id.iv_recevice_avatar);
        mReceviceAuthDesc = (TextView) findViewById(R.id.tv_recevice_auth_desc);
        mDivide = findViewById(R.id.v_divide);
        mReceviceTitle = (TextView) findViewById(R.id.tv_recevice_title);
        mReceiverVaccountTag = findViewById(R.id.v_receiver_vaccount_tag);
    }


    /**
     * Null data or a null task returns at once and leaves the panel's visibility and content as
     * they were; otherwise the panel is made visible before it is filled.
     */
    public void setRecordTaskInfo(VideoData data) {
        if (data == null || data.task == null) {
            return;
        }
        setVisibility(VISIBLE);
        ImageLoaderProxy.getInstance().loadCircleImage(getContext(), data.task.sender.avatar, R.drawable.video_item_head_img, mSenderAvatar);
        if (data.task.sender.vaccount == V_ACCOUNT) {
            mSenderVaccountTag.setVisibility(View.VISIBLE);
        } else {
            mSenderVaccountTag.setVisibility(View.GONE);
        }

        mSendTitle.setText(data.task.sender.nick);

        if (data.task.isMultiTask()) {
            //多人网友 隐藏直播任务的开价字段
            mTaskCurrPrice.setVisibility(View.GONE);
        } else {
            //否则按照原逻辑显示开价
            StringBuilder str = new StringBuilder(64);
            // Example: if formartAmout turns curr_price into "12.5", the string is a font tag
            // colored #ff9c31 around "12.5" and the unit text, then the per-recording suffix;
            // Html.fromHtml turns the tag into a colored span.
            str.append("<font color='#ff9c31'>").append(StringUtils.formartAmout(data.task.receiver.curr_price)).append("快币</font>").append("/录像");
            mTaskCurrPrice.setText(Html.fromHtml(str.toString()));
            mTaskCurrPrice.setVisibility(View.VISIBLE);
        }
        mSenderDesc.setText(data.task.desc);

        ImageLoaderProxy.getInstance().loadCircleImage(getContext(), data.task.receiver.avatar, R.drawable.video_item_head_img, mReceviceAvatar);
        // TextUtils.isEmpty counts both null and "" as empty; the divider is hidden and shown
        // together with the auth text, so it never appears without it.
        if (TextUtils.isEmpty(data.task.receiver.auth_desc)) {
            mReceviceAuthDesc.setVisibility(View.GONE);
            mDivide.setVisibility(View.GONE);
        } else {
            mReceviceAuthDesc.setText(data.task.receiver.auth_desc);
            mReceviceAuthDesc.setVisibility(View.VISIBLE);
            mDivide.setVisibility(View.VISIBLE);
        }
        mReceviceTitle.setText(data.task.receiver.nick);
        if (data.task.receiver.vaccount == V_ACCOUNT) {
            //展示认证标识
            mReceiverVaccountTag.setVisibility(View.VISIBLE);
        } else {
            //隐藏认证标识
            mReceiverVaccountTag.setVisibility(View.GONE);
        }
    }

}
