/*
 * Paints the drawable as a centred circle in the shorter side through a BitmapShader; onDraw never
 * calls the ImageView's own drawing. An optional ring lies outside the image, and while the view
 * is pressed an optional fill and inner ring cover it. Each setter stores its value and
 * invalidates, and drawableStateChanged invalidates too, so the pressed layer appears and goes.
 */
package com.weldevel.base.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 圆形图片：图片按短边裁成圆形居中显示，可带边框；按下时可叠加选择色和选择框。
 */
public class CircularImageView extends ImageView {

	private boolean mHasBorder;
	private int mBorderWidth;
	private boolean mHasSelector;
	private int mSelectorStrokeWidth;

	private final Paint mImagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mSelectorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircularImageView(Context context) {
		super(context);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public CircularImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		init();
	}

	/**
	 * Both ring paints stroke instead of filling, so their circles draw as rings; the selector
	 * fill keeps the default fill style. The border starts white.
	 */
	private void init() {
		mBorderPaint.setStyle(Paint.Style.STROKE);
		mSelectorStrokePaint.setStyle(Paint.Style.STROKE);
		mBorderPaint.setColor(0xffffffff);
	}

	public void setHasBorder(boolean hasBorder) {
		mHasBorder = hasBorder;
		invalidate();
	}

	public void setBorderColor(int color) {
		mBorderPaint.setColor(color);
		invalidate();
	}

	/**
	 * The width is kept apart from the paint because onDraw also shrinks the image radius by it.
	 */
	public void setBorderWidth(int width) {
		mBorderWidth = width;
		mBorderPaint.setStrokeWidth(width);
		invalidate();
	}

	public void setHasSelector(boolean hasSelector) {
		mHasSelector = hasSelector;
		invalidate();
	}

	public void setSelectorColor(int color) {
		mSelectorPaint.setColor(color);
		invalidate();
	}

	public void setSelectorStrokeColor(int color) {
		mSelectorStrokePaint.setColor(color);
		invalidate();
	}

	public void setSelectorStrokeWidth(int width) {
		mSelectorStrokeWidth = width;
		mSelectorStrokePaint.setStrokeWidth(width);
		invalidate();
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		// 按下状态变化时重绘选择色
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = toBitmap(getDrawable());
		int width = getWidth();
		int height = getHeight();
		if (bitmap == null || width == 0 || height == 0) {
			return;
		}
		float cx = width / 2f;
		float cy = height / 2f;
		int edge = (mHasBorder ? mBorderWidth : 0);
		// The border takes room only when it is on: a 100×80 view with a 4-pixel border gives
		// radius 80/2 − 4 = 36.
		float radius = Math.min(width, height) / 2f - edge;

		// 图片按短边缩放居中
		float scale = Math.max(radius * 2 / bitmap.getWidth(), radius * 2 / bitmap.getHeight());
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		android.graphics.Matrix matrix = new android.graphics.Matrix();
		matrix.setScale(scale, scale);
		// A 200×100 bitmap with radius 36 scales by max(72/200, 72/100) = 0.72 to 144×72; the
		// translation centres it, so the 72-wide circle is covered and the sides are cut off.
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		shader.setLocalMatrix(matrix);
		mImagePaint.setShader(shader);
		canvas.drawCircle(cx, cy, radius, mImagePaint);

		if (mHasBorder && mBorderWidth > 0) {
			// A stroke is centred on its path, so radius plus half the width puts the ring from
			// radius out to radius + width, in the room the border took.
			canvas.drawCircle(cx, cy, radius + mBorderWidth / 2f, mBorderPaint);
		}
		if (mHasSelector && isPressed()) {
			canvas.drawCircle(cx, cy, radius, mSelectorPaint);
			if (mSelectorStrokeWidth > 0) {
				// Pulled in by half its width, this ring lies wholly inside the image circle.
				canvas.drawCircle(cx, cy, radius - mSelectorStrokeWidth / 2f, mSelectorStrokePaint);
			}
		}
	}

	private static Bitmap toBitmap(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// A drawable with no size (0 or −1) is drawn at 1 pixel so createBitmap gets positive
		// sizes; such drawables get a new bitmap on each draw.
		int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : 1;
		int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : 1;
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}
}
