/*
 * Base for the view holders. The constructor builds the view through initHolderView and tags the
 * view with the holder, so an adapter can recover the holder from a recycled view.
 * setDataAndRefreshHolderView stores the data and then redraws.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Holder的基类
 *
 */
public abstract class BaseHolder<T, V extends View> implements View.OnClickListener {

    public Context mContext;
    public V mHolderView;
    public T mData;
    public boolean mHasNet = true;
    protected OnHolderClickListener mListener;

    public BaseHolder(Context context) {
        mContext = context;
        // initHolderView runs before any subclass constructor body, so subclass fields are still
        // at their default values while it runs.
        mHolderView = initHolderView();
        mHolderView.setTag(this);
    }

    /**
     * 刷新Holder上的数据，在子类中实现
     */
    public abstract void refreshHolderView(@Nullable T msg);

    /**
     * 设置数据并刷新真个holder
     */
    public void setDataAndRefreshHolderView(@Nullable T msg) {
        mData = msg;
        refreshHolderView(mData);
    }

    /**
     * 初始化holder view，在子类中初始化
     */
    protected abstract V initHolderView();

    public void setHasNet(boolean hasNet) {
        mHasNet = hasNet;
    }

    public void setOnholderClickListener(OnHolderClickListener listener) {
        mListener = listener;
    }

    public interface OnHolderClickListener {
        void onClick(View v);
    }
}
