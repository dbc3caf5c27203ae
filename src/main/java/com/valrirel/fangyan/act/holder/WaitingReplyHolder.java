/*
 * Shows one line of status text: wait_reply when the value is 0, task_overdue otherwise.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class WaitingReplyHolder extends BaseHolder<Integer, View> {
    private TextView mTvWaitingReply;

    public WaitingReplyHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {
        View convertView = View.inflate(mContext, R.layout.holder_waiting_reply, null);
        mTvWaitingReply = (TextView) convertView.findViewById(R.id.tv_waiting_reply);
        return convertView;
    }

    @Override
    public void refreshHolderView(@Nullable Integer data) {
        // Only exactly 0 selects wait_reply; any other value, negative ones included, shows
        // task_overdue.
        if (data == 0) {
            mTvWaitingReply.setText(R.string.wait_reply);
        } else {
            mTvWaitingReply.setText(R.string.task_overdue);
        }
    }

    /**
     * Clicks are ignored; initHolderView registers no listener anyway.
     */
    @Override
    public void onClick(View v) {

    }
}
