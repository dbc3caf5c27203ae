/*
 * Draws the adapter's bitmaps as a cover flow around the fractional position mOffset. onDraw draws
 * up to two images on each side of the rounded offset, and each image is scaled, faded and shifted
 * by its distance from mOffset, with a cached reflection below it. A horizontal drag changes
 * mOffset by one position per item step of width, and lifting the finger animates it to the
 * nearest whole position. An adapter change drops the cached reflections and clamps the offset to
 * the new count.
 */
package com.valrirel.fangyan.act.view.imagecoverflow;

import android.animation.ValueAnimator;
import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

/**
 * Shows the adapter's images as a cover flow: the top image large in the middle with its
 * reflection, its neighbours smaller to both sides. A horizontal drag moves through the images and
 * snaps to the nearest one.
 */
public class CoverFlowView extends View {

    /** images drawn on each side of the top one */
    private static final int SIDE_COUNT = 2;
    /**
     * Reflection height as a fraction of image height; the same share of the view height is kept
     * free below the images.
     */
    private static final float REFLECTION_SCALE = 0.25f;

    private CoverFlowAdapter mAdapter;
    /** the image position at the middle, fractional while dragging */
    private float mOffset = 0;
    /**
     * The drag is measured from the touch-down x and offset, not step by step, so rounding errors
     * do not build up.
     */
    private float mDownX;
    private float mDownOffset;
    /**
     * Kept so a new touch can cancel a snap still running.
     */
    private ValueAnimator mSnapAnimator;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final RectF mRect = new RectF();
    /**
     * Keyed by source bitmap; a null value records that no reflection could be made, so it is not
     * tried again each frame.
     */
    private final Map<Bitmap, Bitmap> mReflections = new HashMap<Bitmap, Bitmap>();

    /**
     * Runs on the adapter's notifyDataSetChanged; clamping keeps the offset inside a shrunk list.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mReflections.clear();
            mOffset = clamp(mOffset);
            invalidate();
        }
    };

    public CoverFlowView(Context context) {
        super(context);
    }

    public CoverFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CoverFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setAdapter(CoverFlowAdapter adapter) {
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
        }
        mAdapter = adapter;
        mReflections.clear();
        mOffset = 0;
        if (mAdapter != null) {
            mAdapter.registerDataSetObserver(mObserver);
            // start in the middle of the images
            mOffset = mAdapter.getCount() / 2;
        }
        invalidate();
    }

    /**
     * The position of the image in the middle, -1 without images.
     */
    public int getTopImageIndex() {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return -1;
        }
        // Example: an offset of 2.6 gives image 3.
        return Math.round(clamp(mOffset));
    }

    private float clamp(float offset) {
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // With no images the range is empty and the result is 0.
        return Math.max(0, Math.min(offset, count - 1));
    }

    private float getItemStep() {
        // Example: width 1000 gives 1000 / 5 * 0.9 = 180 pixels between neighbours.
        return getWidth() / (2f * SIDE_COUNT + 1) * 0.9f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mAdapter == null || mAdapter.getCount() == 0 || getWidth() == 0) {
            return;
        }
        // With side counting down, the order is top-2, top+2, top-1, top+1 and top last, on top of
        // the rest.
        int top = Math.round(mOffset);
        // far images first, so the nearer ones cover them
        for (int side = SIDE_COUNT; side >= 0; side--) {
            drawImage(canvas, top - side);
            if (side != 0) {
                drawImage(canvas, top + side);
            }
        }
    }

    private void drawImage(Canvas canvas, int position) {
        // Positions past either end are skipped, so the first and last images show fewer
        // neighbours.
        if (position < 0 || position >= mAdapter.getCount()) {
            return;
        }
        Bitmap bitmap = mAdapter.getImage(position);
        if (bitmap == null || bitmap.isRecycled() || bitmap.getHeight() == 0) {
            return;
        }
        float distance = position - mOffset;
        // Distance 1 gives scale 0.8; from distance 3 on the 0.4 floor holds. Alpha below works
        // the same way: distance 1 gives 191, the floor 0.3 gives 76.
        float scale = Math.max(0.4f, 1 - 0.2f * Math.abs(distance));
        // Example: height 500 gives images up to 400 high and leaves 100 for the reflection.
        float maxHeight = getHeight() / (1 + REFLECTION_SCALE);
        float h = maxHeight * scale;
        float w = h * bitmap.getWidth() / bitmap.getHeight();
        float centerX = getWidth() / 2f + distance * getItemStep();
        float topY = (maxHeight - h) / 2f;
        mPaint.setAlpha((int) (255 * Math.max(0.3f, 1 - 0.25f * Math.abs(distance))));
        mRect.set(centerX - w / 2, topY, centerX + w / 2, topY + h);
        canvas.drawBitmap(bitmap, null, mRect, mPaint);

        Bitmap reflection = mReflections.get(bitmap);
        // The containsKey check tells a cached null from a bitmap not yet tried.
        if (reflection == null && !mReflections.containsKey(bitmap)) {
            reflection = BitmapUtils.createReflectedBitmap(bitmap, REFLECTION_SCALE);
            mReflections.put(bitmap, reflection);
        }
        if (reflection != null) {
            mRect.set(centerX - w / 2, topY + h, centerX + w / 2, topY + h + h * REFLECTION_SCALE);
            canvas.drawBitmap(reflection, null, mRect, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mAdapter == null || mAdapter.getCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                if (mSnapAnimator != null) {
                    mSnapAnimator.cancel();
                }
                mDownX = event.getX();
                mDownOffset = mOffset;
                // Keeps a scrolling parent from taking the horizontal drag; released again on up
                // and cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging right lowers the offset: 180 pixels to the right with a 180-pixel step
                // moves one image back.
                mOffset = clamp(mDownOffset - (event.getX() - mDownX) / getItemStep());
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                getParent().requestDisallowInterceptTouchEvent(false);
                snapTo(Math.round(mOffset));
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void snapTo(int position) {
        // 200 ms from the current offset to the whole position; each frame writes mOffset and
        // redraws.
        mSnapAnimator = ValueAnimator.ofFloat(mOffset, position);
        mSnapAnimator.setDuration(200);
        mSnapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mOffset = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mSnapAnimator.start();
    }
}
