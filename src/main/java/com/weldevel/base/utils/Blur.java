/*
 * Blurs a copy of a bitmap with three rounds of a horizontal and then a vertical box blur, using a
 * sliding-window average per channel. The pixel data moves between two int arrays, each row pass
 * writing into temp and each column pass writing back into pixels.
 */
package com.weldevel.base.utils;

import android.content.Context;
import android.graphics.Bitmap;

/**
 * 图片模糊（三次盒式模糊，近似高斯模糊）
 */
public class Blur {

	/**
	 * 返回模糊后的新图片，原图不变
	 * @param radius 模糊半径（像素），小于1时返回原图的拷贝
	 */
	public static Bitmap fastBlur(Context context, Bitmap source, int radius) {
		// The mutable ARGB_8888 copy is what gets blurred and returned, so the source is left
		// unchanged.
		Bitmap bitmap = source.copy(Bitmap.Config.ARGB_8888, true);
		if (radius < 1) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int[] pixels = new int[w * h];
		int[] temp = new int[w * h];
		bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
		// Each round ends with its data in pixels, which is what setPixels reads afterwards.
		for (int pass = 0; pass < 3; pass++) {
			boxBlur(pixels, temp, w, h, radius, true);
			boxBlur(temp, pixels, w, h, radius, false);
		}
		bitmap.setPixels(pixels, 0, w, 0, 0, w, h);
		return bitmap;
	}

	/**
	 * 一维盒式模糊，horizontal为false时按列处理
	 */
	private static void boxBlur(int[] in, int[] out, int w, int h, int r, boolean horizontal) {
		int lines = horizontal ? h : w;
		int len = horizontal ? w : h;
		for (int line = 0; line < lines; line++) {
			// Per-channel sums of the window; count is the window's real size, which shrinks at
			// the line ends.
			long a = 0, red = 0, g = 0, b = 0;
			int count = 0;
			// 初始窗口 [0, r]
			for (int i = 0; i <= r && i < len; i++) {
				int c = in[index(line, i, w, horizontal)];
				a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
				count++;
			}
			// Pixel i gets the average of window [i-r, i+r] clipped to the line. With r = 2, pixel
			// 0 averages pixels 0..2, so count = 3.
			for (int i = 0; i < len; i++) {
				out[index(line, i, w, horizontal)] = (int) ((a / count) << 24 | (red / count) << 16
						| (g / count) << 8 | (b / count));
				// After writing pixel i, the window slides to i+1 by adding pixel i+r+1 and
				// dropping pixel i-r when each exists.
				int add = i + r + 1;
				if (add < len) {
					int c = in[index(line, add, w, horizontal)];
					a += c >>> 24; red += (c >> 16) & 0xff; g += (c >> 8) & 0xff; b += c & 0xff;
					count++;
				}
				int remove = i - r;
				if (remove >= 0) {
					int c = in[index(line, remove, w, horizontal)];
					a -= c >>> 24; red -= (c >> 16) & 0xff; g -= (c >> 8) & 0xff; b -= c & 0xff;
					count--;
				}
			}
		}
	}

	private static int index(int line, int i, int w, boolean horizontal) {
		// Maps line and position to a row-major index: rows when horizontal, otherwise columns.
		return horizontal ? line * w + i : i * w + line;
	}
}
