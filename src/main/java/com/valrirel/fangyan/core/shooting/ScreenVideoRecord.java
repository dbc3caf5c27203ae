/*
 * Encodes the screen captured through a MediaProjection into compressed video and hands each
 * encoded frame to a ScreenMuxer. The caller sets the projection, muxer, timestamp source and
 * screen size, and then calls prepare, which builds and starts the encoder and its input surface.
 * start then mirrors the screen onto that surface through a virtual display and posts the drain
 * loop to one encoder thread shared by all instances. stop sets a volatile flag that ends the loop
 * and queues the release of the display, encoder and surface on that same thread, so the release
 * runs only after a loop posted earlier has returned.
 */
package com.valrirel.fangyan.core.shooting;

import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.projection.MediaProjection;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.weldevel.base.utils.Log;

import java.nio.ByteBuffer;

public class ScreenVideoRecord {
	/**
	 * One thread and Handler serve every instance, started once in the static block; encode loops
	 * and release tasks from all recorders run on it one after another.
	 */
	private static final HandlerThread encoderThread = new HandlerThread(
			"video_encoder");
	private static Handler handler;
	private Surface inputSurface;
	private MediaCodec codec;
	private ScreenMuxer muxer;
	/**
	 * The encode loop reads this on the encoder thread while start and stop write it from the
	 * caller's thread; volatile makes the change visible at the loop's next check.
	 */
	private volatile boolean stopped = false;
	private MediaProjection mediaProjection;
	private VirtualDisplay virtualDisplay;
	private ScreenLivePTS pts;

	/**
	 * These are defaults for when the setters are not called; width and height size both the
	 * encoder format and the virtual display, so set them before prepare.
	 */
	private int screenWidth = 480;
	private int screenHeight = 640;
	private int densityDpi = 2;
	static {
		encoderThread.start();
		handler = new Handler(encoderThread.getLooper());
	}

	/**
	 * Needs a successful prepare and a set projection, because the virtual display renders into
	 * the encoder's input surface; params is not read here.
	 */
	public void start(Params params) {
		Log.i("ScreenRecord", "---------------videoRecord start");
		stopped = false;
		virtualDisplay = mediaProjection.createVirtualDisplay("放眼录屏",
				screenWidth, screenHeight, densityDpi,
				DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC, inputSurface,
				null, null);
		// The posted task holds the encoder thread until stopped is set.
		handler.post(new VideoTask());
	}

	public void stop() {
		stopped = true;
		// Copying to finals makes the release task act on the objects present when stop was
		// called, even if prepare replaces the fields afterwards.
		final VirtualDisplay display = virtualDisplay;
		final MediaCodec encoder = codec;
		final Surface surface = inputSurface;
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (display != null) {
					display.release();
				}
				if (encoder != null) {
					try {
						// If stop throws, the exception is printed and release still runs.
						encoder.stop();
					} catch (Exception e) {
						e.printStackTrace();
					}
					encoder.release();
				}
				if (surface != null) {
					surface.release();
				}
			}
		});
	}

	/**
	 * Returns false when createEncoder failed; codec is then null and start must not be called.
	 */
	public boolean prepare(Params params) {
		MediaFormat format = createFormat(params);
		codec = createEncoder(format, params);
		return codec != null;
	}

	public void setMediaProjection(MediaProjection mediaProjection) {
		this.mediaProjection = mediaProjection;
	}

	public void setMuxer(ScreenMuxer muxer) {
		this.muxer = muxer;
	}

	private MediaFormat createFormat(Params params) {

		Log.i("ScreenRecord", "---------------screenWidth:" + screenWidth
				+ ",screenHeight:" + screenHeight + ",frameBitRate:"
				+ params.frameBitRate + ",frameRate:" + params.frameRate + ",frameIInterval:"
				+ params.frameIInterval);
		MediaFormat format = MediaFormat.createVideoFormat(params.frameMime,
				screenWidth, screenHeight);

		format.setInteger(MediaFormat.KEY_BIT_RATE, params.frameBitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, params.frameRate);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, params.frameIInterval);
		// Surface input format is needed because input comes from createInputSurface and not from
		// queued byte buffers.
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT,
				MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
		return format;
	}

	/**
	 * Creates the input surface after configure and before start, the order MediaCodec requires.
	 * On any failure it releases the codec if one was created and returns null.
	 */
	private final MediaCodec createEncoder(MediaFormat format, Params params) {
		MediaCodec codec = null;
		try {
			codec = MediaCodec.createEncoderByType(params.frameMime);
			codec.configure(format, null, null,
					MediaCodec.CONFIGURE_FLAG_ENCODE);
			inputSurface = codec.createInputSurface();
			codec.start();
		} catch (Throwable e) {
			e.printStackTrace();
			if (codec != null) {
				codec.release();
			}
			codec = null;
		}
		return codec;
	}

	/**
	 * Each dequeue waits up to 10 ms (10000 µs), and an empty result adds a 10 ms sleep, so an
	 * idle pass takes about 20 ms.
	 */
	public void encodeLoop() {
		MediaCodec codec = this.codec;
		final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
		while (!stopped) {
			final int id = codec.dequeueOutputBuffer(info, 10000);
			switch (id) {
			// Format changes and other negative status codes are ignored; only indexes of 0 or
			// more are real buffers.
			case MediaCodec.INFO_OUTPUT_FORMAT_CHANGED:
				break;
			case MediaCodec.INFO_TRY_AGAIN_LATER:
				try {
					Thread.sleep(10);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				if (id >= 0) {
					final ByteBuffer buffer = this.codec.getOutputBuffer(id);
					if (buffer != null && info.size > 0) {
						// The payload is copied out from info.offset because the buffer goes back
						// to the codec below; for example offset 0 and size 4096 copy 4096 bytes.
						final byte[] bytes = new byte[info.size];
						buffer.position(info.offset);
						buffer.get(bytes, 0, info.size);
						// The timestamp comes from the shared ScreenLivePTS, not from
						// info.presentationTimeUs, and the same value is passed twice to the
						// muxer.
						long sendpts = pts.nextTimestamp();
						Log.i("ScreenRecord", "---------------video pts:"
								+ sendpts + ",flags:" + info.flags
								+ ",buffer size:" + info.size);
						muxer.sendFrameData(info.flags, info.size, bytes,
								sendpts, sendpts);
					}
					// Every dequeued index is released, empty ones included, so the codec keeps
					// output buffers free.
					this.codec.releaseOutputBuffer(id, false);
				}
			}
		}
	}

	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	public void setDensityDpi(int densityDpi) {
		this.densityDpi = densityDpi;
	}

	public void setPts(ScreenLivePTS pts) {
		this.pts = pts;
	}

	public void setScreenWidth(int screenWidth) {
		this.screenWidth = screenWidth;
	}

	public class VideoTask implements Runnable {

		@Override
		public void run() {
			encodeLoop();
		}

	}
}
