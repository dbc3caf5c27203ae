/*
 * Draws a microphone volume level as a filled shape rising from the bottom edge. The constructor
 * reads color, curve height, maximum wave height, maximum volume and volume from XML attributes,
 * with defaults of 10 dp, 30 dp and 30. onMeasure stores the measured size for drawing. onDraw
 * scales mVolume / mMaxVolume to a pixel height and draws one of two shapes: a small half-ellipse,
 * or a full-width half-ellipse base with a rectangle above it. setVolume stores the new value and
 * triggers a redraw.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class MikeVolumeView extends View {
    private static final int DEFAULT_CUREHEIGHT=10;
    private static final int DEFAULT_VOLUME_MAX_HEIGHT=30;
    private static final int DEFAULT_VOLUME_MAX_VALUE=30;
    private static final int DEFAULT_WIDTH=200;
    private static final String TAG = MikeVolumeView.class.getSimpleName();
    private static final int DEFAULT_HEIGHT=200;
    private int mColor=Color.parseColor("#99ffffff");
    private int mWidth;
    private int mHeight;
    private float mCurveHeight;//曲线起始高度
    private float mVolumeMaxHeight;//音波最大高度
    private Paint mPaint;
    private Context mContext;
    private int mMaxVolume=DEFAULT_VOLUME_MAX_VALUE;
    private float mVolume=0;



    public MikeVolumeView(Context context) {
        this(context,null);
    }

    public MikeVolumeView(Context context, AttributeSet attrs) {
        this(context,attrs,0);
    }

    public MikeVolumeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext=context;
        TypedArray a=context.obtainStyledAttributes(attrs, R.styleable.MikeVolumView);
        mColor=a.getColor(R.styleable.MikeVolumView_mvv_color,mColor);
        // Defaults are converted from dp to px before the attributes are read, so an XML dimension
        // (already in px) replaces them directly.
        setCureHeight(DEFAULT_CUREHEIGHT);
        mCurveHeight=a.getDimension(R.styleable.MikeVolumView_mvv_curveHeight,mCurveHeight);
        setVolumeMaxHeight(DEFAULT_VOLUME_MAX_HEIGHT);
        mVolumeMaxHeight=a.getDimension(R.styleable.MikeVolumView_mvv_volumeMaxHeight,mVolumeMaxHeight);
        mMaxVolume=a.getInteger(R.styleable.MikeVolumView_mvv_maxVolume,mMaxVolume);
        mVolume=a.getInteger(R.styleable.MikeVolumView_mvv_volume,0);
        a.recycle();
        mPaint=new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setDither(true);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(mColor);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureSize(mContext, widthMeasureSpec, DEFAULT_WIDTH),
                measureSize(mContext, heightMeasureSpec, DEFAULT_HEIGHT));
        mWidth=getMeasuredWidth();
        mHeight=getMeasuredHeight();
        Log.i(TAG, "mWidth:" + mWidth + ",mHeight:" + mHeight + ",mCurveHeight:" + mCurveHeight + ",mVolumnMaxHeight:" + mVolumeMaxHeight);
    }
    /**
     * Example: with AT_MOST, a 150 px limit and a 200 dp default at density 2 (400 px), the result
     * is 150. A null context yields -1.
     */
    public int measureSize(Context context, int spec, int defaultDpValue) {
        if (context == null) {
            return -1;
        }
        int specMode = MeasureSpec.getMode(spec);
        int specSize = MeasureSpec.getSize(spec);
        int defaultSize = DeviceUtils.dp2px(context, defaultDpValue);
        switch (specMode) {
            case MeasureSpec.EXACTLY:// 如果是固定的大小，那就不要去改变它
                return specSize;
            case MeasureSpec.AT_MOST:// 如果是最大值模式，取默认值与限制值中较小的一个
                return Math.min(defaultSize, specSize);
            case MeasureSpec.UNSPECIFIED:// 未指定大小时使用默认值
            default:
                return defaultSize;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Example: volume 15 of 30, with a 30 dp maximum at density 2 (60 px), gives 30 px. The
        // int cast drops any fraction.
        int value= (int) (mVolume/mMaxVolume*mVolumeMaxHeight);
        if(value<mCurveHeight){
            // Chord width of a circle of radius mCurveHeight at value px above its bottom.
            // Example: c = 20, value = 8 gives sqrt(400 - 144) * 2 = 32, so the shape is the lower
            // half of a 32 by 16 oval, centered horizontally and 8 px tall.
            int range = (int) Math.sqrt(mCurveHeight * mCurveHeight - (mCurveHeight - value) * (mCurveHeight - value)) * 2;
            int x=(mWidth-range)/2;
            int y=mHeight-value*2;
            RectF rectF=new RectF(x,y,range+x,value*2+y);
            canvas.drawArc(rectF, 0, 180, true, mPaint);
        }else {
            // Full-width lower half of an oval 2 * mCurveHeight tall forms the base. The rectangle
            // above it fills the rest, so the total height equals value. Example: value 30, c 20
            // gives a 10 px rectangle above the 20 px curve.
            RectF rectF=new RectF(0,mHeight-mCurveHeight*2,mWidth,mHeight);
            canvas.drawArc(rectF, 0, 180, true, mPaint);
            RectF re=new RectF(0,mHeight-value,mWidth,mHeight-mCurveHeight);
            canvas.drawRect(re, mPaint);
        }
    }
    public void  setVolume(float volume){
        mVolume=volume;
        invalidate();
    }

    /**
     * Takes dp and stores px; the change does not redraw until the next invalidate.
     */
    public void setCureHeight(int cureHeight){
        mCurveHeight= DeviceUtils.dp2px(mContext,cureHeight);
    }
    public void setVolumeMaxHeight(int volumeMaxHeight){
        mVolumeMaxHeight=DeviceUtils.dp2px(mContext,volumeMaxHeight);
    }
}
