/*
 * Fills one released-task row from a ReleaseTaskRecordInfo and opens the matching detail screen
 * when the row is tapped. The type string picks the header: "3" and "4" hide the receiver header
 * and show a shared label. "1" and any other value show the receiver's avatar, nickname and verify
 * mark. Price, description, time and status are filled for every type. onClick reads mData, which
 * setDataAndRefreshHolderView stores before refreshing.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.AmTaskDetailActivity;
import com.valrirel.fangyan.act.AmVodTaskDetailActivity;
import com.valrirel.fangyan.act.MultiTaskDetailActivity;
import com.valrirel.fangyan.act.TimeTools;
import com.valrirel.fangyan.act.model.ReleaseTaskRecordInfo;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.core.util.Toast;

public class ReleaseTaskListItemholder extends BaseHolder<ReleaseTaskRecordInfo, View> {

    private TextView mTvName;
    private TextView mTvTaskType;
    private TextView mTvMoney;
    private TextView mTvDesc;
    private TextView mTvTimeStamp;
    private ImageView mIvAction;
    private ImageView mIvUserHead;
    private ImageView mIvVAccount;
    private FrameLayout mFlHeadContainer;

    public ReleaseTaskListItemholder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {
        View view = View.inflate(mContext, R.layout.release_task_list_item, null);
        // The whole row is the click target, with the holder itself as the listener.
        view.setOnClickListener(this);
        mFlHeadContainer = (FrameLayout) view.findViewById(R.id.fl_head_container);
        mIvVAccount = (ImageView) view.findViewById(R.id.iv_v_account);
        mIvUserHead = (ImageView) view.findViewById(R.id.iv_user_head);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvTaskType = (TextView) view.findViewById(R.id.tv_task_type);
        mTvMoney = (TextView) view.findViewById(R.id.tv_money);
        mTvDesc = (TextView) view.findViewById(R.id.tv_desc);
        mTvTimeStamp = (TextView) view.findViewById(R.id.tv_time_stamp);
        mIvAction = (ImageView) view.findViewById(R.id.iv_action);

        return view;
    }

    @Override
    public void refreshHolderView(@Nullable ReleaseTaskRecordInfo msg) {
        // Types are compared as strings, and calling equals on the literal keeps a null type from
        // throwing and sends it to the last branch.
        if ("3".equals(msg.type)) {
            mFlHeadContainer.setVisibility(View.GONE);
            mTvTaskType.setText(mContext.getString(R.string.task_multi_live_stamp));
            mTvName.setText("大家");
        } else if ("4".equals(msg.type)) {
            mFlHeadContainer.setVisibility(View.GONE);
            mTvTaskType.setText(mContext.getString(R.string.task_multi_vod_stamp));
            mTvName.setText("大家");
        } else if ("1".equals(msg.type)) {
            mFlHeadContainer.setVisibility(View.VISIBLE);
            // duration is passed as the format argument of task_live_stamp, and only type "1"
            // includes it.
            mTvTaskType.setText(mContext.getString(R.string.task_live_stamp, msg.duration));
            mTvName.setText(msg.receiver_nick);
            ImageLoaderProxy.getInstance().loadCircleImage(mContext, msg.receiver_avatar, R.drawable.video_item_head_img, mIvUserHead);
            InfoHandleUtil.judgeExpert(mIvVAccount,msg.receiver_verify);
        } else {
            mFlHeadContainer.setVisibility(View.VISIBLE);
            mTvTaskType.setText(mContext.getString(R.string.task_vod_stamp));
            mTvName.setText(msg.receiver_nick);
            ImageLoaderProxy.getInstance().loadCircleImage(mContext, msg.receiver_avatar, R.drawable.video_item_head_img, mIvUserHead);
            InfoHandleUtil.judgeExpert(mIvVAccount,msg.receiver_verify);
        }
        mTvMoney.setText(mContext.getString(R.string.task_money, msg.price));
        mTvDesc.setText(msg.desc);
        // create_time is multiplied by the long 1000L, so a value such as 1500000000 becomes
        // 1500000000000 without int overflow before formatting.
        mTvTimeStamp.setText(TimeTools.getTimeTextDiffTodayYear(msg.create_time * 1000L));
        InfoHandleUtil.judgeTaskStatus(mIvAction,msg.status);

    }

    @Override

    public void onClick(View v) {
        // Rows display types "1" to "4", but only "1", "2" and "4" open a detail screen; "3" and
        // any other value show the unsupported toast.
        if ("1".equals(mData.type)){/*实时*/
            AmTaskDetailActivity.startActivity(mContext,mData.task_id,true);
        }else if ("2".equals(mData.type)){ /*点播*/
            AmVodTaskDetailActivity.startActivity(mContext, mData.task_id, true);
        }else if ("4".equals(mData.type)){/*多人点播*/
            MultiTaskDetailActivity.startActivity(mContext,mData.task_id);
        }else{
            Toast.show(mContext,mContext.getString(R.string.this_version_not_support));
        }
    }
}
