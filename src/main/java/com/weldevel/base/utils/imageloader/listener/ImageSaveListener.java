package com.weldevel.base.utils.imageloader.listener;

/**
 * 图片保存回调
 */
public interface ImageSaveListener {

	/**
	 * @param path 保存后的文件路径
	 */
	void onSaveSuccess(String path);

	/**
	 * @param path 要保存到的文件路径
	 */
	void onSaveFail(String path);
}
