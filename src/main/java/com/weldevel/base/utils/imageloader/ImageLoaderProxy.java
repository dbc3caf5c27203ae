package com.weldevel.base.utils.imageloader;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.weldevel.base.utils.imageloader.listener.ImageReadyListener;
import com.weldevel.base.utils.imageloader.listener.ImageSaveListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片加载代理，由Universal Image Loader完成加载、内存和磁盘缓存。
 * 第一次使用时若加载器尚未初始化，则用默认配置初始化。
 */
public class ImageLoaderProxy {

	private static final String TAG = "ImageLoaderProxy";

	private static final ImageLoaderProxy sInstance = new ImageLoaderProxy();

	private ImageLoaderProxy() {
	}

	public static ImageLoaderProxy getInstance() {
		return sInstance;
	}

	private ImageLoader getLoader(Context context) {
		ImageLoader loader = ImageLoader.getInstance();
		// Checked again inside the lock, so two threads that both saw an uninitialized loader do
		// not both call init; the outer check skips locking once setup is done.
		if (!loader.isInited()) {
			synchronized (this) {
				if (!loader.isInited()) {
					// Uses the application context so the process-wide loader does not keep the
					// caller's Activity reachable.
					loader.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
				}
			}
		}
		return loader;
	}

	/**
	 * Shared base options: memory and disk caching on, and EXIF orientation taken into account
	 * when decoding.
	 */
	private DisplayImageOptions.Builder baseOptions() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.considerExifParams(true);
	}

	private DisplayImageOptions options(int defaultResId, boolean circle) {
		DisplayImageOptions.Builder builder = baseOptions();
		// The same drawable id fills all three placeholder slots.
		if (defaultResId != 0) {
			builder.showImageOnLoading(defaultResId)
					.showImageForEmptyUri(defaultResId)
					.showImageOnFail(defaultResId);
		}
		if (circle) {
			builder.displayer(new CircleBitmapDisplayer());
		}
		return builder.build();
	}

	/**
	 * 本地路径转为加载器可识别的uri，网络地址和已带scheme的地址不变
	 */
	private static String toUri(String url) {
		if (url != null && url.startsWith("/")) {
			return "file://" + url;
		}
		return url;
	}

	public void loadImage(Context context, String url, ImageView imageView) {
		loadImage(context, url, 0, imageView);
	}

	/**
	 * @param defaultResId 加载中、地址为空和加载失败时显示的图片，0表示不显示
	 */
	public void loadImage(Context context, String url, int defaultResId, ImageView imageView) {
		getLoader(context).displayImage(toUri(url), imageView, options(defaultResId, false));
	}

	public void loadCircleImage(Context context, String url, ImageView imageView) {
		loadCircleImage(context, url, 0, imageView);
	}

	/**
	 * 圆形显示图片
	 */
	public void loadCircleImage(Context context, String url, int defaultResId, ImageView imageView) {
		getLoader(context).displayImage(toUri(url), imageView, options(defaultResId, true));
	}

	/**
	 * 加载图片并回调，不显示到控件上
	 */
	public void loadImageWithPrepareCall(Context context, final String url, final ImageReadyListener listener) {
		getLoader(context).loadImage(toUri(url), baseOptions().build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				if (listener != null) {
					// A null bitmap is reported through onResourceReady with size 0x0, not as a
					// failure.
					if (loadedImage == null) {
						listener.onResourceReady(null, 0, 0);
					} else {
						listener.onResourceReady(loadedImage, loadedImage.getWidth(), loadedImage.getHeight());
					}
				}
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (listener != null) {
					Throwable cause = failReason == null ? null : failReason.getCause();
					listener.onResourceFail(cause instanceof Exception ? (Exception) cause
							: new Exception(failReason == null ? "load failed" : failReason.getType().name()), url);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (listener != null) {
					listener.onResourceFail(new Exception("load cancelled"), url);
				}
			}
		});
	}

	/**
	 * 下载图片并以PNG格式保存为dir/fileName
	 */
	public void saveImage(Context context, String url, String dir, String fileName, final ImageSaveListener listener) {
		final File dirFile = new File(dir);
		// The absolute path is computed up front so every callback reports the same string,
		// whether or not the load succeeds.
		final String path = new File(dirFile, fileName).getAbsolutePath();
		getLoader(context).loadImage(toUri(url), baseOptions().build(), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, final Bitmap loadedImage) {
				if (loadedImage == null) {
					if (listener != null) {
						listener.onSaveFail(path);
					}
					return;
				}
				// 写文件放到后台线程
				ThreadPoolProxy.getInstance().execute(new Runnable() {
					@Override
					public void run() {
						// The listener is called on this pool thread, not on the thread that
						// delivered onLoadingComplete.
						boolean ok = writePng(dirFile, path, loadedImage);
						if (listener != null) {
							if (ok) {
								listener.onSaveSuccess(path);
							} else {
								listener.onSaveFail(path);
							}
						}
					}
				});
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				if (listener != null) {
					listener.onSaveFail(path);
				}
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				if (listener != null) {
					listener.onSaveFail(path);
				}
			}
		});
	}

	private static boolean writePng(File dir, String path, Bitmap bitmap) {
		// Creates missing parent folders; it fails here only if the folder is absent and cannot be
		// created.
		if (!dir.exists() && !dir.mkdirs()) {
			return false;
		}
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(path);
			// PNG is lossless, so the quality value 100 has no effect. PNG data is written
			// whatever extension fileName has, and compress returns false if encoding fails.
			return bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (IOException e) {
			Log.w(TAG, "save image failed: " + e);
			return false;
		} finally {
			IOUtil.closeAll(out);
		}
	}
}
