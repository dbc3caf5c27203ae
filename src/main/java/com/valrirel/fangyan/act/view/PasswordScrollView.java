/*
 * Shows a short text centred in the view and can animate a change to a new text: the old text
 * slides down, shrinks and fades while the new one slides in from the top and grows. setInitText
 * shows a text without animation and stores it in both text fields. Each start call moves the
 * previous target into mNowText, stores the new target and runs a 300 ms animator whose progress,
 * held in mPercent from 0 to 1, drives onDraw. Sizes, colour and minimum alpha come from XML
 * attributes.
 */
package com.valrirel.fangyan.act.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.weldevel.base.utils.DeviceUtils;
import com.valrirel.fangyan.R;

public class PasswordScrollView extends View {
    public static final String TAG = PasswordScrollView.class.getSimpleName();
    //是否开始动画
    private boolean mAnimateMode = false;
    private Context mContext;
    //绘制数字画笔
    private Paint mDownPaint;
    private Paint mUpPaint;
    //上一张数字 下一张数字
    private String mNowText;
    /**
     * mNextText holds the text the last animation ended on; start moves it into mNowText, so it
     * must hold the shown value before the next start call.
     */
    private String mNextText;
    //数字边界，用于测量
    private Rect mDownDigitBounds;
    private Rect mUpDigitBounds;
    //字体大小
    private float mMaxTextSize = 100;
    private float mMinTextSize = 50;
    //最小透明度
    private int mMinAlpha = 100;
    //文字颜色
    private int mColor = Color.RED;
    //移动百分比
    private float mPercent;
    //移动距离
    private float mMoveDistance;
    //最小宽 高
    private int mMinWidth;
    private int mMinHeight;
    /**
     * Kept so that a new start can cancel an animation that is still running before replacing it.
     */
    private ValueAnimator mAnimator;

    public PasswordScrollView(Context context) {
        this(context, null);
    }

    public PasswordScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PasswordScrollView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);

        this.mContext = context;
        // create paint
        mDownPaint = new Paint();
        mDownPaint.setDither(true);
        mDownPaint.setAntiAlias(true);
        mDownDigitBounds = new Rect();

        mUpPaint = new Paint();
        mUpPaint.setDither(true);
        mUpPaint.setAntiAlias(true);
        mUpDigitBounds = new Rect();


        TypedArray a = mContext.obtainStyledAttributes(attrs, R.styleable.PasswordScrollView);
        mMaxTextSize = a.getDimension(R.styleable.PasswordScrollView_psv_maxTextSize, mMaxTextSize);
        mMinTextSize = a.getDimension(R.styleable.PasswordScrollView_psv_minTextSize, mMinTextSize);
        mNowText = a.getString(R.styleable.PasswordScrollView_psv_text);
        mColor = a.getColor(R.styleable.PasswordScrollView_psv_color, mColor);
        // The attribute is read as a fraction of full opacity and scaled to 0..255, so 0.4 gives
        // 102. When the attribute is absent the default 100 is used as a fraction of 255, so it
        // stays 100.
        mMinAlpha = (int) (a.getFloat(4, mMinAlpha / 255f) * 255);
        if (mMinAlpha < 0) {
            mMinAlpha = 0;
        } else if (mMinAlpha > 255) {
            mMinAlpha = 255;
        }

        a.recycle();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        measureMinSize();
        setMeasuredDimension(measureSize(mContext, widthMeasureSpec, mMinWidth),
                measureSize(mContext, heightMeasureSpec, mMinHeight));

        // Each text travels at most half the measured height over one animation; because of
        // integer division, an odd height of 101 gives 50.
        mMoveDistance = getMeasuredHeight() / 2;
    }

    private int measureSize(Context context, int measureSpec, int minSize) {
        int result;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        // minSize is already in pixels. EXACTLY takes the parent's size, AT_MOST takes
        // the smaller of the two, and UNSPECIFIED takes the minimum.
        if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        } else {
            result = minSize;
            if (specMode == MeasureSpec.AT_MOST) {
                result = Math.min(result, specSize);
            }
        }

        return result;
    }

    /**
     * Measures a single "0" at the maximum size, so the preferred width and height fit one digit
     * rather than the whole text.
     */
    private void measureMinSize() {
        mDownPaint.setTextSize(mMaxTextSize);
        mDownPaint.getTextBounds("0", 0, 1, mDownDigitBounds);

        mMinWidth = mDownDigitBounds.width();
        mMinHeight = mDownDigitBounds.height();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!mAnimateMode) {//普通模式 绘制上一张数字
            if (mNowText == null || mNowText.length() == 0) return;
            mDownPaint.setTextSize(mMaxTextSize);
            mDownPaint.setColor(mColor);
            mDownPaint.getTextBounds(mNowText, 0, mNowText.length(), mDownDigitBounds);
            // toX is the horizontal start and toY the baseline; together they centre the measured
            // bounds in the view.
            float toX = getMeasuredWidth() / 2 - mDownDigitBounds.width() / 2;
            float toY = getMeasuredHeight() / 2 + mDownDigitBounds.height() / 2;

            canvas.drawText(mNowText, 0, mNowText.length(), toX, toY, mDownPaint);
        } else {
            // The offset grows linearly with mPercent; with a height of 200 the distance is 100,
            // so at mPercent 0.3 both texts have moved 30 pixels.
            float moveDistance = mMoveDistance * mPercent;
            //绘制下方
            if (mNowText != null && mNowText.length() != 0) {
                // The outgoing size shrinks with progress, is scaled by 0.9 while it is above the
                // minimum, and is clamped to the minimum otherwise; with max 100 and min 50,
                // mPercent 0.3 gives 70 and then 63, while 0.6 gives 40, which is raised to 50.
                float nowSize = mMaxTextSize * (1 - mPercent);
                if (nowSize < mMinTextSize) {
                    nowSize = mMinTextSize;
                } else {
                    nowSize *= 0.9f;
                }

                mDownPaint.setTextSize(nowSize);
                // Only the first character is measured here, so centring uses that character's
                // width and height.
                mDownPaint.getTextBounds(mNowText, 0, 1, mDownDigitBounds);
                float toX = getMeasuredWidth() / 2 - mDownDigitBounds.width() / 2;
                // The baseline starts one glyph height below the centre, moves down by the offset,
                // and is clamped to the bottom edge.
                float toY = getMeasuredHeight() / 2 + moveDistance + mDownDigitBounds.height();

                if (toY >= getMeasuredHeight()) {
                    toY = getMeasuredHeight();
                }
                // Alpha fades with progress: at 0.3 it is 178, above the default minimum of 100,
                // so the 0.75 scale makes it 133; at the end it reaches 0, which skips the minimum
                // and stays 0.
                int alpha = (int) (255 * (1 - mPercent));
                if (alpha != 0 && alpha < mMinAlpha) {
                    alpha = mMinAlpha;
                } else {
                    alpha *= 0.75f;
                }

                mDownPaint.setColor(mColor);
                mDownPaint.setAlpha(alpha);
                canvas.drawText(mNowText, 0, mNowText.length(), toX, toY, mDownPaint);
            }
            //绘制上方
            if (mNextText != null && mNextText.length() != 0) {
                // The incoming size grows with progress but is never below the minimum, so with
                // max 100 and min 50 it stays at 50 until mPercent passes 0.5.
                float nowSize = mMaxTextSize * mPercent;
                if (nowSize < mMinTextSize) {
                    nowSize = mMinTextSize;
                }
                mUpPaint.setTextSize(nowSize);
                mUpPaint.getTextBounds(mNextText, 0, mNextText.length(), mUpDigitBounds);
                float toX = getMeasuredWidth() / 2 - mUpDigitBounds.width() / 2;
                // The baseline starts one glyph height below the top and moves down with the
                // offset until it reaches upMaxY, the centred baseline, where it stays.
                float toY = moveDistance + mUpDigitBounds.height();

                int upMaxY = getMeasuredHeight() / 2 + mUpDigitBounds.height() / 2;
                if (toY > upMaxY) {
                    toY = upMaxY;
                }

                // Incoming alpha never drops below mMinAlpha, so at mPercent 0.3 the computed 76
                // is raised to 100 by default.
                int alpha = (int) (255 * (mPercent));
                if (alpha < mMinAlpha) {
                    alpha = mMinAlpha;
                }
                mUpPaint.setColor(mColor);
                mUpPaint.setAlpha(alpha);
                canvas.drawText(mNextText, 0, mNextText.length(), toX, toY, mUpPaint);
            }
        }
    }

    public void start(String endText) {
        mAnimateMode = true;

        // The last target becomes the outgoing text; on the first start after setInitText, both
        // fields hold the same value.
        mNowText = mNextText;
        mNextText = endText;

        if (mAnimator != null) {
            mAnimator.cancel();
        }
        // Runs from 0 to 100, and each update divides by 100 into mPercent and redraws;
        // mAnimateMode stays true afterwards, so later draws keep the final animated layout.
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0, 100);
        mAnimator = valueAnimator;
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Float value = (Float) animation.getAnimatedValue();
                if (value != null) {
                    mPercent = value.floatValue() / 100;
                    invalidate();
                }
            }
        });
        valueAnimator.start();
    }

    /**
     * Leaves animation mode and sets both texts, so the next start animates away from this text.
     */
    public void setInitText(String text) {
        mAnimateMode = false;
        mNowText = text;
        mNextText = text;
        invalidate();
    }
}
