/*
 * Draws its drawable scaled to cover the view and clipped by the alpha of the bg_round_half
 * drawable. onDraw builds the composited bitmap once per view size and keeps it through a
 * WeakReference. The overridden invalidate drops that reference, so the next draw rebuilds the
 * bitmap from the current drawable.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Xfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrirel.fangyan.R;

import java.lang.ref.WeakReference;

public class HalfRoundImageView extends ImageView {

	private static final String TAG = HalfRoundImageView.class.getSimpleName();
	/**
	 * DST_IN keeps the already drawn image only where the mask is opaque, scaled by the mask's
	 * alpha.
	 */
	private Xfermode xfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
	private Paint paint;
	private WeakReference<Bitmap> maskRef;

	public HalfRoundImageView(Context context) {
		super(context);
		initPaint();
	}

	public HalfRoundImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public HalfRoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	@SuppressLint("NewApi")
	public HalfRoundImageView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		initPaint();
	}

	private void initPaint() {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setXfermode(xfermode);
	}

	@Override
	public void invalidate() {
		maskRef = null;
		super.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// super.onDraw is not called, so only the composited bitmap is shown and the ImageView
		// scale type has no effect.
		Drawable d = getDrawable();
		if (d == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		if (width == 0 || height == 0) {
			return;
		}

		// The cached bitmap can be collected at any time. It is reused only while it is still
		// alive, not recycled and matches the current size.
		Bitmap mask = maskRef == null ? null : maskRef.get();
		if (mask != null && !mask.isRecycled()
				&& mask.getWidth() == width && mask.getHeight() == height) {
			// The cached bitmap is already masked, so it is drawn with no transfer mode.
			paint.setXfermode(null);
			canvas.drawBitmap(mask, 0, 0, paint);
			return;
		}

		mask = createRoundedBitmap(width, height);
		maskRef = new WeakReference<Bitmap>(mask);
		canvas.drawBitmap(mask, 0, 0, null);
	}

	private Bitmap createRoundedBitmap(int width, int height) {
		Bitmap mask = null;

		Bitmap dest = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (dest != null) {
			Canvas canvas = new Canvas(dest);

			Drawable drawable = getDrawable();
			int srcw = drawable.getIntrinsicWidth();
			int srch = drawable.getIntrinsicHeight();
			float scale1 = width * 1.0f / srcw;
			float scale2 = height * 1.0f / srch;

			// scale to cover the view and center the overflow
			if (scale1 < scale2) {
				drawable.setBounds((int) ((width - srcw * scale2) / 2),
						0, (int) ((width + srcw * scale2) / 2), height);
			} else {
				drawable.setBounds(0, (int) ((height - srch * scale1) / 2),
						width, (int) ((height + srch * scale1) / 2));
			}
			drawable.draw(canvas);

			final Bitmap srcMask = createHalfMask(width, height);
			final Paint paint = this.paint;
			if (srcMask != null) {
				// reset clears earlier settings, including the anti-alias flag from initPaint,
				// before the mask is applied with filtering off.
				paint.reset();
				paint.setFilterBitmap(false);
				paint.setXfermode(xfermode);
				canvas.drawBitmap(srcMask, 0, 0, paint);
				paint.setXfermode(null);
				// The mask is needed only for this one composite and is recycled at once. The
				// result stays in dest.
				srcMask.recycle();
			}
			mask = dest;
		}
		return mask;
	}

	private Bitmap createHalfMask(int srcw, int srch) {
		final Drawable drawable = getResources().
				getDrawable(R.drawable.bg_round_half);
		// The mask drawable is stretched to the exact view size, so the mask and the result bitmap
		// line up pixel for pixel.
		final Bitmap dest = Bitmap.createBitmap(srcw, srch, Bitmap.Config.ARGB_8888);
		final Canvas canvas = new Canvas(dest);
		drawable.setBounds(0, 0, srcw, srch);
		drawable.draw(canvas);
		return dest;
	}
}
