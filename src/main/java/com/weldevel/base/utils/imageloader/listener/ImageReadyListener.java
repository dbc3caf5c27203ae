package com.weldevel.base.utils.imageloader.listener;

import android.graphics.Bitmap;

/**
 * 图片加载完成回调
 */
public interface ImageReadyListener {

	/**
	 * 图片已加载
	 * @param bitmap 加载到的图片
	 * @param width 图片宽
	 * @param height 图片高
	 */
	void onResourceReady(Bitmap bitmap, int width, int height);

	/**
	 * 图片加载失败
	 * @param e 失败原因，可能为null
	 * @param url 图片地址
	 */
	void onResourceFail(Exception e, String url);
}
