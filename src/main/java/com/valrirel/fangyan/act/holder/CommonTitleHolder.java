/*
 * Shows a page title and forwards clicks on its back view to the OnHolderClickListener set by the
 * owner, if there is one.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.valrirel.fangyan.R;

/**
 * 公共页面头部
 *
 */

public class CommonTitleHolder extends BaseHolder<String, View> {

    public CommonTitleHolder(Context context) {
        super(context);
    }

    @Override
    protected View initHolderView() {
        return View.inflate(mContext, R.layout.common_title, null);
    }

    @Override
    public void refreshHolderView(String msg) {
        TextView title = (TextView) mHolderView.findViewById(R.id.common_title_text);
        title.setText(msg);
        // The back listener is attached here rather than in initHolderView, so back taps do
        // nothing until the first refresh.
        mHolderView.findViewById(R.id.common_title_back).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (mListener != null) {
            mListener.onClick(v);
        }
    }
}
