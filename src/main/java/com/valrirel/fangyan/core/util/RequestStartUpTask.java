/*
 * Fetches the start-up page settings and caches them in the SP_GUIDE preferences. On each
 * successful response the type, data and H5 url strings are stored. The start-up image is
 * downloaded into the image directory under the name img.hashCode(), and its local path is kept
 * under KEY_WELCOME_IMG_PATH. An empty image URL clears both the old file and the stored path.
 * isImageUriExist skips the download when the stored file already matches and is complete.
 */
package com.valrirel.fangyan.core.util;

import android.content.Context;
import android.text.TextUtils;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.weldevel.base.utils.imageloader.listener.ImageSaveListener;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.act.model.account.StartUpResult;
import com.valrirel.fangyan.http.UserInfoApi;
import com.valrirel.fangyan.setting.AppFileConfig;

import java.io.File;
import java.util.Map;

/**
 * 请求启动页信息
 */
public class RequestStartUpTask {

	public static final String TAG = RequestStartUpTask.class.getSimpleName();

	/**
	 * 请求启动页信息
	 */
	public static void requestStartUp(final Context context) {

		// Created from the caller's context and captured by the response and save callbacks.
		final SPUtils spUtils = new SPUtils(SPUtils.SP_GUIDE, context);

		UserInfoApi.getStartUpInfo(new OnRequestListener() {

			@Override
			public void onResponse(String url, int statusCode, Object result,
					int errorType, RequestParams params,
					Map<String, String> headers) {
				// Only status 1 with a StartUpResult is handled; any other response leaves the
				// stored values as they were.
				if (statusCode == 1) {
					if (result != null && result instanceof StartUpResult) {
						StartUpResult res = (StartUpResult) result;
						// SP存储
						spUtils.put(SPUtils.KEY_WELCOME_TYPE_URL,
								res.data.type);
						spUtils.put(SPUtils.KEY_WELCOME_DATA_URL,
								res.data.data);
						spUtils.put(SPUtils.KEY_WELCOME_H5_URL, res.data.url);

						// The application context, not the caller's, is passed to the image
						// loader.
						Context context = FangYanApplication.getContext();

						String imgPath = (String) spUtils.get(
								SPUtils.KEY_WELCOME_IMG_PATH, "");
						// 判断图片URI
						if (TextUtils.isEmpty(res.data.img)){
							// With no image URL, the cached file is deleted and the stored path is
							// emptied. An empty stored path gives a file that doesn't exist, so
							// nothing is deleted.
							File file=new File(imgPath);
							if(file.exists()){
								file.delete();
							}
							spUtils.put(SPUtils.KEY_WELCOME_IMG_PATH, "");
						}else {
							if(!isImageUriExist(res.data.img, imgPath)){
								// Names the file by the decimal hash of the URL, which can be
								// negative, e.g. "-12345". isImageUriExist uses the same rule to
								// recognise an earlier download.
								String fileName = res.data.img.hashCode() + "";
								// 根据图片地址下载图片
								ImageLoaderProxy.getInstance().saveImage(context,
										res.data.img, AppFileConfig.getImageDir(),
										fileName, new ImageSaveListener() {

											@Override
											public void onSaveSuccess(String path) {
												spUtils.put(
														SPUtils.KEY_WELCOME_IMG_PATH,
														path);
											}

											@Override
											public void onSaveFail(String path) {
												Log.d(TAG, "图片保存失败:" + path);
												// A failed save empties the stored path.
												spUtils.put(
														SPUtils.KEY_WELCOME_IMG_PATH,
														"");
											}
										});
							}
						}
					}
				}
			}
		}, context);
	}

	/**
	 * 判断图片是否已经存在，保存路径不符时删除旧文件
	 * 
	 * @param imgUrl
	 * @param filePath
	 */
	private static boolean isImageUriExist(String imgUrl, String filePath) {

		// Returns true only when filePath equals the image directory plus the URL's hash and that
		// file exists, can be read and passes BitmapUtils.imgIsComplete. A stored path with a
		// different name has its file deleted and returns false, so a new download follows.
		String saveFileName = AppFileConfig.getImageDir() + imgUrl.hashCode();

		if (!TextUtils.isEmpty(filePath)) {
			if (filePath.equals(saveFileName)) {
				File saveFile = new File(filePath);
				if (saveFile.exists()) {
					if (saveFile.canRead() && BitmapUtils.imgIsComplete(saveFile.getAbsolutePath())) {
						return true;
					}
				}
			}else{
				File saveFile = new File(filePath);
				if (saveFile.exists()) {
					saveFile.delete();
				}
			}
			
		}

		return false;
	}

}
