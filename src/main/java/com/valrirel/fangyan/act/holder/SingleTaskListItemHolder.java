/*
 * Shows one waiting anchor as a list row. initHolderView inflates the row layout and caches its
 * child views, and refreshHolderView fills them from a WaitAppointmentAnchor. A tap anywhere on
 * the row opens that anchor's user detail screen.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.InfoHandleUtil;

public class SingleTaskListItemHolder extends BaseHolder<WaitAppointmentAnchor, View>
{

    private TextView mTvTime;
    private ImageView mIvLiveIcon;
    private ImageView mIvHead;

    private ImageView mIvV;
    private TextView mTvName;
    private TextView mTvSign;
    private TextView mTvKb;
    private TextView mTvLabel;

    public SingleTaskListItemHolder(Context context)
    {
        super(context);
    }

    @Override
    protected View initHolderView()
    {
        View view = View.inflate(mContext, R.layout.task_anchor_item, null);
        // The root view is the only click target, so any tap inside the row reaches onClick.
        view.setOnClickListener(this);
        mIvHead = (ImageView) view.findViewById(R.id.iv_head);
        mIvV = (ImageView) view.findViewById(R.id.iv_v);
        mTvKb = (TextView) view.findViewById(R.id.tv_kb);
        mTvName = (TextView) view.findViewById(R.id.tv_name);
        mTvLabel = (TextView) view.findViewById(R.id.tv_label);
        mTvSign = (TextView) view.findViewById(R.id.tv_sign);
        mTvTime = (TextView) view.findViewById(R.id.tv_time);
        mIvLiveIcon = (ImageView) view.findViewById(R.id.iv_live_icon);
        return view;
    }

    @Override
    public void refreshHolderView(@Nullable WaitAppointmentAnchor data)
    {
        // Unlike the other holders here, no placeholder drawable is passed, so the avatar view
        // shows nothing until the image arrives.
        ImageLoaderProxy.getInstance().loadCircleImage(mContext, data.avatar, mIvHead);
        
        InfoHandleUtil.judgeExpert(mIvV, data.verify);
        mTvLabel.setText(data.auth_desc);
        mTvName.setText(data.nick);
        mTvSign.setText(data.desc);
        // The price string is shown exactly as received, with no parsing or rounding.
        mTvKb.setText(data.price);
    }

    
    @Override
    public void onClick(View v)
    {
        // Reads the inherited mData rather than a refresh argument, so the id is the one of the
        // item last bound to this row.
        UserDetailActivity.start(mContext, mData.user_id);
    }

}
