/*
 * One row of the task list, filled from a RecordTaskInfo: the sender's avatar, badge and nick, a
 * type label, the price, the description, the creation time and a status icon. The type string
 * decides both the label shown here and which detail screen a tap on the row opens.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.AmTaskDetailActivity;
import com.valrirel.fangyan.act.AmVodTaskDetailActivity;
import com.valrirel.fangyan.act.MultiTaskDetailActivity;
import com.valrirel.fangyan.act.TimeTools;
import com.valrirel.fangyan.act.model.RecordTaskInfo;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.Toast;

public class TaskListItemHolder extends BaseHolder<RecordTaskInfo, View> {

    ImageView mIvAction;
    ImageView mIvUserHead;
    ImageView mIvVAccount;
    TextView mTvName;
    TextView mTvTaskType;
    TextView mTvMoney;
    TextView mTvDesc;
    TextView mTvTimeStamp;

    public TaskListItemHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {
        View view = View.inflate(mContext, R.layout.task_list_item, null);
        // The whole row is the click target.
        view.setOnClickListener(this);

        mIvUserHead = (ImageView) view.findViewById(R.id.iv_user_head);
        mIvVAccount = (ImageView) view.findViewById(R.id.iv_v_account);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvTaskType = (TextView) view.findViewById(R.id.tv_task_type);
        mTvMoney = (TextView) view.findViewById(R.id.tv_money);
        mTvDesc = (TextView) view.findViewById(R.id.tv_desc);
        mTvTimeStamp = (TextView) view.findViewById(R.id.tv_time_stamp);
        mIvAction = (ImageView) view.findViewById(R.id.iv_action);
        return view;
    }

    @Override
    public void refreshHolderView(@Nullable RecordTaskInfo data) {
        ImageLoaderProxy.getInstance().loadCircleImage(mContext, data.sender_avatar, mIvUserHead);
        InfoHandleUtil.judgeExpert(mIvVAccount, data.sender_verify);
        mTvName.setText(data.sender_nick);
        // Type "3" gives the multi-live label and "4" the multi-vod label. Type "1" gives the live
        // label with the duration filled in. Anything else, including "2" and null, gets the vod
        // label.
        if ("3".equals(data.type)) {
            mTvTaskType.setText(mContext.getString(R.string.task_multi_live_stamp));
        } else if ("4".equals(data.type)) {
            mTvTaskType.setText(mContext.getString(R.string.task_multi_vod_stamp));
        } else if ("1".equals(data.type)) {
            mTvTaskType.setText(mContext.getString(R.string.task_live_stamp, data.duration));
        } else {
            mTvTaskType.setText(mContext.getString(R.string.task_vod_stamp));
        }
        mTvMoney.setText(mContext.getString(R.string.task_money, data.price));
        mTvDesc.setText(data.desc);
        // create_time is in seconds and is converted to milliseconds with long arithmetic before
        // formatting.
        mTvTimeStamp.setText(TimeTools.getTimeTextDiffTodayYear(data.create_time * 1000L));
        InfoHandleUtil.judgeTaskStatus(mIvAction, data.status);
    }

    @Override
    public void onClick(View v) {
        // Type "1" opens the live task detail and "2" the vod detail, both with false as the third
        // argument. Type "4" opens the multi-task detail. Any other value, "3" included, only
        // shows the not-supported toast, so a row labeled multi-live cannot be opened.
        if ("1".equals(mData.type)) {
            AmTaskDetailActivity.startActivity(mContext, mData.task_id, false);
        } else if ("2".equals(mData.type)) {
            AmVodTaskDetailActivity.startActivity(mContext, mData.task_id, false);
        } else if ("4".equals(mData.type)) {
            MultiTaskDetailActivity.startActivity(mContext, mData.task_id);
        } else {
            Toast.show(mContext, mContext.getString(R.string.this_version_not_support));
        }
    }


}
