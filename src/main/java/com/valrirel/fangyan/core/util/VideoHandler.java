/*
 * Takes evenly spaced thumbnail images from a recording's video fragments on a pool thread, and
 * joins fragments into one output. start replaces any other job with a Runner that decodes each
 * fragment through one shared native codec wrapper. The Runner saves square images, compressed at
 * quality 70, next to the fragment, and posts onCapture and then onFinish to the handler of the
 * thread that created the instance. DECODE_LOCK serialises use of the wrapper, which is created
 * lazily and released when the current job finishes or on release. The static helpers write an
 * ffconcat list, join fragments natively or by renaming a single one, or turn the fragment list
 * into JSON.
 */
package com.valrirel.fangyan.core.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import com.weldevel.base.utils.BitmapUtils;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.ThreadPoolProxy;
import com.valrirel.fangyan.core.db.RecordFile;
import com.valrirel.fangyan.core.db.RecordFragment;
import com.valrirel.fangyan.core.shooting.jni.CodecJniWrapper;

import java.io.File;
import java.util.ArrayList;

/**
 * 视频相关工具类
 * </br>实例化后需要手动调用{@link #release()}来释放不再需要的资源
 */
public class VideoHandler {

	private static final String TAG = VideoHandler.class.getSimpleName();
	/**
	 * Bounds on the number of images that getInterval aims for, for short and long recordings.
	 */
	private static final int MIN_IMAGE_COUNT = 10;
	private static final int MAX_IMAGE_COUNT = 25;
	/**
	 * Shared by every instance; volatile for the double-checked creation in getJniWrapper.
	 */
	private static volatile CodecJniWrapper jni;
	/**
	 * Held for a whole fragment's decode and by releaseJniWrapper, so the wrapper cannot be
	 * released in the middle of a fragment.
	 */
	private static final Object DECODE_LOCK = new Object();
	
	private Runner mRunner;
	/**
	 * Bound to the creating thread's Looper, so both callbacks run on that thread, which must have
	 * a Looper.
	 */
	private final Handler mHandler = new Handler();
	
	/**
	 * A repeat call with the same file and callback while that job still runs is ignored.
	 * Otherwise the old Runner is cancelled, but it only stops at its next running check. The
	 * Runner constructor throws IllegalArgumentException for a null or failing file or a null
	 * callback.
	 */
	public final synchronized void start(RecordFile recordFile, Callback callback) {
		if (mRunner != null) {
			if (mRunner.isRunning(recordFile, callback)) {
				Log.i(TAG, "task is running");
				return;
			} else {
				mRunner.cancel();
			}
		}
		
		mRunner = new Runner(mHandler, recordFile, callback);
		ThreadPoolProxy.getInstance().submit(mRunner);
	}
	
	public final void stop() {
		synchronized (TAG) {
			if (mRunner != null) mRunner.cancel();
		}
	}
	
	/**
	 * Releasing waits on DECODE_LOCK, so this blocks until the cancelled Runner leaves the
	 * fragment it is decoding, which happens after its current image.
	 */
	public final void release() {
		stop();
		releaseJniWrapper();
	}
	
	/**
	 * Lets a finishing Runner tell whether it is still the current job, so a replaced Runner does
	 * not release the wrapper a newer one is using.
	 */
	final boolean isMeRunning(Runner me) {
		synchronized (TAG) {
			return me != null && me == mRunner;
		}
	}
	
	final class Runner implements Runnable {
		
		private final Handler handler;
		private final RecordFile recordFile;
		private final Callback callback;
		private volatile boolean running; // whether the task is running
		
		public Runner(Handler handler, RecordFile recordFile, Callback callback) {
			this.handler = handler;
			this.recordFile = recordFile;
			this.callback = callback;
			if (recordFile == null || !recordFile.check() || callback == null) throw
					new IllegalArgumentException("illegal arguments.");
			running = true;
		}
		
		@Override
		public void run() {
			if (!running) {
				onFinish();
				return;
			}
			
			ArrayList<RecordFragment> list = recordFile.getFragments();
			// Sum of all fragment durations in ms. The interval is derived from the whole
			// recording but applied inside each fragment.
			int duration = getDuration();
			int interval = getInterval(duration);

			CodecJniWrapper jniWrapper;
			int imageSize = 0;
			byte[] buffer = null;
			Bitmap bitmap;
			String imgFile;
			// image index keeps counting across fragments
			int i = 0;
			for (RecordFragment item : list) {
				if (!running) {
					onFinish();
					return;
				}
				// Locked for the whole fragment, so releaseJniWrapper cannot drop the wrapper
				// between nativeStartPreview and nativeStopPreview.
				synchronized (DECODE_LOCK) {
				jniWrapper = getJniWrapper();
				convert:
				{
					jniWrapper.nativeStartPreview(item.path);
					// Sampling starts 500 ms into each fragment and steps by interval; i advances
					// even when no image is saved. For example, a 5000 ms fragment with an
					// interval of 1800 samples 500, 2300 and 4100.
					for (int offset = 500; offset < item.duration; i++, offset += interval) {
						// The offset is passed in seconds; a size of zero or less means no image
						// at that offset.
						imageSize = jniWrapper.nativeSetPreviewImg(offset / 1000f, 0, 0);
						Log.v(TAG, "image size: " + imageSize);
						if (imageSize > 0) {
							// The buffer is reused and only grows, so it can be longer than
							// imageSize; only the first imageSize bytes are decoded.
							if (buffer == null || buffer.length < imageSize) buffer = new byte[imageSize];
							// TODO 裁剪方式抽象成参数传入，支持裁剪成非正方形宽高比
							if (jniWrapper.nativeGetPreviewImgData(buffer, imageSize) == 0) {
								bitmap = getBitmap(buffer, imageSize);
								if (bitmap != null) {
									// For example, fragment /x/a.mp4 at index 3 gives
									// /x/a.mp4-3.png.
									imgFile = getFileName(i, item.path);
									Log.v(TAG, "write bitmap to file: " + imgFile);
									if (BitmapUtils.saveBmpToJpg(bitmap, imgFile, 70)) {
										onCapture(imgFile);
									}
									// Recycled after saving, whether or not the save succeeded.
									bitmap.recycle();
								}
							}
						}
						
						// Checked after every offset, so a cancel takes effect within one image;
						// the preview must be stopped before returning.
						if (!running) {
							jniWrapper.nativeStopPreview();
							onFinish();
							return;
						}
					}
					jniWrapper.nativeStopPreview();
				}
				}
				if (!running) {
					onFinish();
					return;
				}
			}
			
			onFinish();
		}
		
		void cancel() {
			running = false;
		}
		
		boolean isRunning(RecordFile file, Callback callback) {
			return running && file == recordFile && callback == this.callback;
		}
		
		/**
		 * Reached on every exit from run, including a cancel before any decoding, so the callback
		 * always gets onFinish on the handler thread.
		 */
		private final void onFinish() {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					if (isMeRunning(Runner.this)) {
						releaseJniWrapper();
					}
					Log.v(TAG, "finish: " + recordFile.path);
					callback.onFinish();
				}
				
			});
		}
		
		private final void onCapture(final String imgFile) {
			handler.post(new Runnable() {
				
				@Override
				public void run() {
					System.gc();
					Log.v(TAG, "capture: " + imgFile);
					callback.onCapture(imgFile);
				}
				
			});
		}
		
		/**
		 * Worked values, with D as the total duration: D=12000 gives 10000/10=1000, D=32000 gives
		 * 2000, D=102000 gives 100000/25=4000, and D=1500 gives -50, which falls back to 1500.
		 * Falling back to the whole duration means a fragment yields only the 500 ms image.
		 */
		private final int getInterval(int duration) {
			int interval = duration - 2000;
			if (interval < MIN_IMAGE_COUNT * 2000) interval = interval / MIN_IMAGE_COUNT;
			else interval = interval > 60000 ? interval / MAX_IMAGE_COUNT : 2000;
			if (interval <= 0) interval = duration;
			return interval;
		}
		
		private final int getDuration() {
			int duration = 0;
			ArrayList<RecordFragment> list = recordFile.getFragments();
			for (RecordFragment item : list) {
				duration += item.duration;
			}
			return duration;
		}
		
		private final String getFileName(int index, String path) {
			StringBuilder sb = new StringBuilder(128);
			sb.append(path).append('-').append(index).append(".png");
			return sb.toString();
		}
		
		/**
		 * Crops the decoded image to a square. Returns null when decoding fails or throws.
		 */
		private final Bitmap getBitmap(byte[] buffer, int imageSize) {
			Bitmap bitmap = null, bitmap2 = null;
			int width, height;
			try {
				bitmap = BitmapFactory.decodeByteArray(buffer, 0, imageSize);
				if (bitmap == null) return null;
				
				width = bitmap.getWidth();
				height = bitmap.getHeight();
				if (width != height) {
					if (width < height) {
						int offset = (height - width) >> 1;
						// A tall image keeps its full width and starts the crop at half the extra
						// height, capped at 20% of the height. For example, for 720x1280 the
						// offset is 280, capped to 256, giving rows 256 to 975. A wide image takes
						// the centred square.
						if (offset > 0.2 * height) offset = (int) (0.2 * height);
						bitmap2 = Bitmap.createBitmap(bitmap, 0, offset, width, width);
					} else bitmap2 = Bitmap.createBitmap(bitmap, (width - height) >> 1, 0, height, height);
				} else bitmap2 = bitmap;
				
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// a square source is returned as is and must not be recycled
				if (bitmap != null && bitmap != bitmap2) bitmap.recycle();
			}
			return bitmap2;
		}
		
	}
	
	/**
	 * Double-checked creation under TAG; because jni is volatile, other threads see the fully
	 * built wrapper.
	 */
	static final CodecJniWrapper getJniWrapper() {
		if (jni == null) {
			synchronized (TAG) {
				if (jni == null) {
					Log.i(TAG, "create jni wrapper.");
					jni = new CodecJniWrapper();
				}
			}
		}
		return jni;
	}
	
	/**
	 * Takes DECODE_LOCK before TAG, the same order as run followed by getJniWrapper, so the two
	 * cannot deadlock each other.
	 */
	static final void releaseJniWrapper() {
		synchronized (DECODE_LOCK) {
		synchronized (TAG) {
			if (jni != null) {
				Log.i(TAG, "release jni wrapper.");
				jni.release();
				jni = null;
			}
		}
		}
	}

    /**
     * 生成 ffmpeg concat demuxer 使用的拼接列表文件
     */
    public static final boolean generateFragmentsConcatFile(RecordFile recordFile) {
        return recordFile!=null&&recordFile.check()?
                generateFragmentsConcatFile(recordFile.getFragments(), recordFile.playUrl):false;
    }

    private  static final boolean generateFragmentsConcatFile(ArrayList<RecordFragment> list, String dest) {
        if (list == null || list.size() == 0 || dest == null
                || dest.length() == 0) return false;
        // A single fragment needs no list, so true is returned without writing anything to
        // playUrl.
        if (list.size()==1) return true;
        StringBuilder sb = new StringBuilder(512);
        // For example, a.mp4 (3000 ms) and b.mp4 (1500 ms) give the lines ffconcat version 1.0,
        // file a.mp4, duration 3.0, file b.mp4 and duration 1.5, each ending in CRLF.
        sb.append("ffconcat version 1.0").append("\r\n");
        for (RecordFragment item : list) {
            sb.append("file ").append(item.path).append("\r\n");
            sb.append("duration ").append(item.duration / 1000f).append("\r\n");
        }

        return FileUtil.writeFile(dest, sb.toString());
    }
	
	/**
	 * 拼接视频片段文件
	 * 
	 * @param recordFile {@link RecordFile}
	 * @return 是否成功
	 */
	public static final boolean concatRecordFragments(RecordFile recordFile) {
		return recordFile!=null&&recordFile.check()?
				concatRecordFragments(recordFile.getFragments(), recordFile.path):false;
	}
	
	/**
	 * 拼接视频片段文件
	 * 
	 * @param list 文件列表
	 * @param dest 输出文件路径
	 * @return 是否成功
	 */
	public static final boolean concatRecordFragments(ArrayList<RecordFragment> list, String dest) {
		if (list == null || list.size() == 0 || dest == null
				|| dest.length() == 0) return false;
		
		boolean result;
		// path|path|path
		// 多个文件时拼接
		if (list.size() != 1) {
			StringBuilder sb = new StringBuilder(512);
			for (RecordFragment item : list) {
				// Every path, the last included, is followed by |, e.g. a|b|, and this string goes
				// to the native concat.
				sb.append(item.path).append("|");
			}
			
			result = CodecJniWrapper.concatVideo(sb.toString(), dest);
		}
		// 只有一个文件直接重命名
		else {
			Log.v(TAG, "rename " + list.get(0).path + " to " + dest);
			File file = new File(dest);
			// The only fragment is moved to dest without a native call, and a failed rename
			// returns false.
			result = new File(list.get(0).path).renameTo(file);
		}
		
		return result;
	}
	
	public static final String concatRecordFragments2(RecordFile recordFile) {
		return recordFile == null ? null : concatRecordFragments2(recordFile.getFragments());
	}
	
	/**
	 * Returns the fragment list as JSON instead of joining files; returns null for a null or empty
	 * list.
	 */
	public static final String concatRecordFragments2(ArrayList<RecordFragment> list) {
		if (list == null || list.size() == 0) return null;
		
		return JacksonUtils.getInstance().parseObj2Json(list);
	}
	
	public interface Callback {
		
		/**
		 * 任务完成时回调
		 */
		void onFinish();
		
		/**
		 * 生成了一帧图片
		 * 
		 * @param file 已存储到本地的图片文件路径
		 */
		void onCapture(final String file);
		
	}
	
}
