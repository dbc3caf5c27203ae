/*
 * Floats hearts up from the bottom middle of this layout: each addHeart adds an ImageView,
 * animates it along a random cubic curve for three seconds while it grows, rises and fades, then
 * removes it. The drawable is a drawn heart shape, or the bitmap once loadHeartImage has delivered
 * one, tinted with the given colour either way. mCanFound gates new hearts without stopping those
 * already in flight.
 */
package com.valrirel.fangyan.heartview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.Random;

/**
 * Hearts floating up from the bottom middle of this layout on a wavy path, each in its own
 * colour, fading out on the way. The heart is a drawn shape until a praise image is loaded.
 */
public class HeartLayout extends RelativeLayout {

    private static final long DURATION = 3000L;

    private final Random mRandom = new Random();
    private boolean mCanFound = true;
    private Bitmap mHeartBitmap;
    private int mHeartSize;

    public HeartLayout(Context context) {
        this(context, null);
    }

    public HeartLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HeartLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 30 dp in pixels; at density 3 each heart is 90 px square.
        mHeartSize = (int) (30 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * While false, new hearts are not shown.
     */
    public void setCanFound(boolean canFound) {
        mCanFound = canFound;
    }

    /**
     * Loads the praise image at url to draw the hearts with. False when the url can't be used.
     */
    public boolean loadHeartImage(String url) {
        // Only http and https urls go to ImageLoader, which must have been initialised first.
        if (TextUtils.isEmpty(url) || !(url.startsWith("http://") || url.startsWith("https://"))
                || !ImageLoader.getInstance().isInited()) {
            return false;
        }
        // loadImage works asynchronously, so true means the load was started, not that the image
        // has arrived.
        ImageLoader.getInstance().loadImage(url, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // Only hearts added after this use the image; a failed load keeps the previous
                // image or the drawn shape.
                mHeartBitmap = loadedImage;
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
            }
        });
        return true;
    }

    /**
     * Lets one heart of this colour float up.
     */
    public void addHeart(int color) {
        // While the layout has no size, e.g. before its first layout, calls add no heart.
        if (!mCanFound || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        final ImageView heart = new ImageView(getContext());
        Drawable drawable = mHeartBitmap != null
                ? new BitmapDrawable(getResources(), mHeartBitmap) : new HeartDrawable();
        // SRC_ATOP paints the colour only where the drawable has pixels, keeping its shape and
        // transparency.
        drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_ATOP));
        heart.setImageDrawable(drawable);
        LayoutParams lp = new LayoutParams(mHeartSize, mHeartSize);
        lp.addRule(ALIGN_PARENT_BOTTOM);
        lp.addRule(CENTER_HORIZONTAL);
        addView(heart, lp);

        // a cubic curve from the bottom to the top, swinging left and right at random
        final float startX = 0;
        // The end point lands within a quarter of the width either side of the centre: with width
        // 1000 and nextFloat 0.9, endX is 0.4 × 1000 / 2 = 200.
        final float endX = (mRandom.nextFloat() - 0.5f) * getWidth() / 2f;
        // Control points range up to half the width either side, so the swing is wider than where
        // the heart ends.
        final float c1X = (mRandom.nextFloat() - 0.5f) * getWidth();
        final float c2X = (mRandom.nextFloat() - 0.5f) * getWidth();
        // Rising by the height less the heart size brings the heart's top to the layout's top at
        // the end.
        final float height = getHeight() - mHeartSize;
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float t = (Float) animation.getAnimatedValue();
                float u = 1 - t;
                // Cubic Bezier in x: with c1X 100, c2X -100 and endX 50 at t 0.5, the terms give 0
                // + 37.5 - 37.5 + 6.25 = 6.25.
                float x = u * u * u * startX + 3 * u * u * t * c1X + 3 * u * t * t * c2X + t * t * t * endX;
                heart.setTranslationX(x);
                heart.setTranslationY(-height * t);
                // Scale grows from 0.2 at t 0 to 1 at t 0.1, e.g. 0.6 at t 0.05, then stays at 1.
                float scale = t < 0.1f ? 0.2f + 8 * t : 1f;
                heart.setScaleX(scale);
                heart.setScaleY(scale);
                heart.setAlpha(1 - t);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Each heart removes its own view when its animation ends, so finished hearts
                // don't pile up in the layout.
                removeView(heart);
            }
        });
        animator.start();
    }

    /**
     * A heart shape filling its bounds.
     */
    private static class HeartDrawable extends Drawable {

        private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final Path mPath = new Path();

        @Override
        public void draw(Canvas canvas) {
            float w = getBounds().width();
            float h = getBounds().height();
            mPath.reset();
            mPath.moveTo(w / 2f, h * 0.95f);
            // From the bottom tip at 95% height, the left lobe curves up to the notch at 25%
            // height in the middle; the next curve mirrors it back down.
            mPath.cubicTo(-w * 0.2f, h * 0.45f, w * 0.2f, -h * 0.1f, w / 2f, h * 0.25f);
            mPath.cubicTo(w * 0.8f, -h * 0.1f, w * 1.2f, h * 0.45f, w / 2f, h * 0.95f);
            mPath.close();
            canvas.save();
            // The path is built from 0,0, so the canvas is moved to the bounds' corner and
            // restored after.
            canvas.translate(getBounds().left, getBounds().top);
            canvas.drawPath(mPath, mPaint);
            canvas.restore();
        }

        @Override
        public void setAlpha(int alpha) {
            mPaint.setAlpha(alpha);
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            mPaint.setColorFilter(colorFilter);
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
