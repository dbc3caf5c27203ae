/*
 * Shows a reply entry for a task and, when tapped, starts shooting a reply unless the task has
 * ended. The ended flag and the description come from the constructor. mData, set through
 * setDataAndRefreshHolderView, decides which shooting call is made.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MultiTaskDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.Toast;

public class RecordReplyTaskHolder extends BaseHolder<String, View> {

    private int mIsEnded;
    private String mDesc;

    public RecordReplyTaskHolder(Context context, int isEnded, String desc) {
        super(context);
        // These are assigned after super(), so they still hold default values while initHolderView
        // runs and must not be read there.
        mIsEnded = isEnded;
        mDesc = desc;
    }

    @Override
    protected View initHolderView() {
        View view = View.inflate(mContext, R.layout.holder_record_reply_task, null);
        LinearLayout llRecordReply = (LinearLayout) view.findViewById(R.id.ll_record_reply);
        TextView tvRecordReply = (TextView) view.findViewById(R.id.tv_record_reply);
        llRecordReply.setOnClickListener(this);
        tvRecordReply.setOnClickListener(this);

        return view;
    }

    @Override
    public void refreshHolderView(@Nullable String msg) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_record_reply:
            case R.id.tv_record_reply:
                // The cast requires the holder to be built with a MultiTaskDetailActivity context;
                // any other context throws ClassCastException on a tap.
                MultiTaskDetailActivity activity = (MultiTaskDetailActivity) mContext;
                // 只有未结束的任务才能回复
                if (mIsEnded != 0) {
                    Toast.show(activity, R.string.task_detail_cancel_msg);
                    return;
                }
                if (TextUtils.isEmpty(mData)) {
                    CommonUtil.lunchShooting(activity, false);
                } else {
                    CommonUtil.lunchShooting(activity, false, mData, mDesc, 2);
                }
                break;
        }
    }
}
