package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text view whose letters carry a dark outline, so the gift count stays readable over any
 * background.
 */
public class MagicTextView extends TextView {

    private float mStrokeWidth;
    private boolean mDrawingStroke = false;

    public MagicTextView(Context context) {
        this(context, null);
    }

    public MagicTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MagicTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mStrokeWidth = 2 * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // the outline first, then the text itself over it
        int textColor = getCurrentTextColor();
        Paint paint = getPaint();
        mDrawingStroke = true;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(mStrokeWidth);
        setTextColor(Color.DKGRAY);
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        setTextColor(textColor);
        super.onDraw(canvas);
        mDrawingStroke = false;
    }

    @Override
    public void invalidate() {
        // colour swaps while drawing must not ask for another frame
        if (!mDrawingStroke) {
            super.invalidate();
        }
    }
}
