/*
 * Builds a reflection of a bitmap's bottom strip that fades out downward. One createBitmap call
 * crops the strip and flips it, and a gradient then masks the copy's alpha. Null input, empty
 * input and any thrown exception all return null.
 */
package com.valrirel.fangyan.act.view.imagecoverflow;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Shader;

public class BitmapUtils {
	/**
	 * 获取bitmap的倒影
	 * 
	 * @param originalBitmap
	 * @param scale 倒影高度占原图的比例，为0时取三分之一
	 */
	public static Bitmap createReflectedBitmap(Bitmap originalBitmap,
			float scale) {

		if (originalBitmap == null) {
			return null;
		}

		int width = originalBitmap.getWidth();
		int height = originalBitmap.getHeight();
		int reflectionW = originalBitmap.getWidth();
		int reflectionH;
		// With scale 0 and height 300, reflectionH is 100, so rows 200–299 are copied. A scale
		// above 1 makes the start row negative, so createBitmap throws and the catch returns null.
		if (scale == 0) {
			reflectionH = height / 3;
		} else {
			reflectionH = (int) (height * scale);
		}

		if (width == 0 || height == 0) {
			return null;
		}

		Matrix matrix = new Matrix(); // 坐标变换
		// Flipping the y axis makes the original's bottom row the reflection's top row.
		matrix.preScale(1, -1);

		Bitmap bitmap = null;
		try {
			//以下x,y起点坐标，w,h宽度和高度
			bitmap = Bitmap.createBitmap(originalBitmap, 0, (height - reflectionH),
					reflectionW, reflectionH, matrix, false);

			if (bitmap == null) {
				return null;
			}

			Canvas canvas = new Canvas(bitmap);
			Paint paint = new Paint();
			paint.setAntiAlias(true);
			// 设置渐变，从半透明白色渐变到全透明
			paint.setShader(new LinearGradient(0, 0, 0, bitmap.getHeight(),
					0x70FFFFFF, 0x00FFFFFF, Shader.TileMode.MIRROR));
			// DST_IN keeps the copied pixels but scales their alpha by the gradient's, so the top
			// stays partly opaque and the bottom is fully transparent.
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));

			canvas.drawRect(0, 0, bitmap.getWidth(), bitmap.getHeight(), paint);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;

	}
}
