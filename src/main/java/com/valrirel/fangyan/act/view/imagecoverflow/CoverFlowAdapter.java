/*
 * Abstract source of cover-flow bitmaps by position; a subclass calls notifyDataSetChanged after
 * its data changes, so every registered observer, such as a CoverFlowView, clamps and redraws.
 */
package com.valrirel.fangyan.act.view.imagecoverflow;

import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Bitmap;

/**
 * The images of a {@link CoverFlowView}.
 */
public abstract class CoverFlowAdapter {

    /**
     * Holds the registered observers that notifyDataSetChanged calls.
     */
    private final DataSetObservable mDataSetObservable = new DataSetObservable();

    public abstract int getCount();

    public abstract Bitmap getImage(int position);

    public void registerDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mDataSetObservable.unregisterObserver(observer);
    }

    public void notifyDataSetChanged() {
        mDataSetObservable.notifyChanged();
    }
}
