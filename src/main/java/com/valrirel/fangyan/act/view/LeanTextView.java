package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

/**
 * A slanted corner tag over a video cover: a triangle in the top right corner filled with the draw
 * colour, carrying either a text along its slant (mode 1) or a small picture (mode 2).
 */
public class LeanTextView extends View {

    /** 文字模式 */
    public static final int MODE_TEXT = 1;
    /** 图片模式 */
    public static final int MODE_IMAGE = 2;

    private int mMode = MODE_TEXT;
    private int mDrawColor = Color.GREEN;
    private String mDrawText = "";
    private Bitmap mBitmap;

    private Paint mBgPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private Path mPath = new Path();

    public LeanTextView(Context context) {
        this(context, null);
    }

    public LeanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeanTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBgPaint.setStyle(Paint.Style.FILL);
        mTextPaint.setColor(Color.WHITE);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mTextPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                context.getResources().getDisplayMetrics()));
    }

    /**
     * 1 draws the text, 2 draws the bitmap.
     */
    public void setMode(int mode) {
        mMode = mode;
        invalidate();
    }

    public void setDrawColor(int color) {
        mDrawColor = color;
        invalidate();
    }

    public void setDrawText(String text) {
        mDrawText = text == null ? "" : text;
        invalidate();
    }

    public void setBitmap(Bitmap bitmap) {
        mBitmap = bitmap;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int w = getWidth();
        int h = getHeight();
        if (w == 0 || h == 0) {
            return;
        }
        // the triangle above the diagonal from the top left to the bottom right corner
        mPath.reset();
        mPath.moveTo(0, 0);
        mPath.lineTo(w, 0);
        mPath.lineTo(w, h);
        mPath.close();
        mBgPaint.setColor(mDrawColor);
        canvas.drawPath(mPath, mBgPaint);

        canvas.save();
        // turned so the x axis runs along the slant; up then points into the corner
        canvas.rotate(45, w / 2f, h / 2f);
        float offset = Math.min(w, h) * 0.25f;
        if (mMode == MODE_IMAGE) {
            if (mBitmap != null) {
                canvas.drawBitmap(mBitmap, w / 2f - mBitmap.getWidth() / 2f,
                        h / 2f - offset - mBitmap.getHeight() / 2f, null);
            }
        } else {
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = h / 2f - offset - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(mDrawText, w / 2f, baseline, mTextPaint);
        }
        canvas.restore();
    }
}
