/*
 * Encodes raw audio through an Android MediaCodec encoder configured from Params, passing each
 * encoded chunk to the Recorder. start must succeed before encode does anything, and stop releases
 * the codec so a later start builds a new one. Each encode call feeds one block of input, then
 * drains whatever output is ready without waiting.
 */
package com.valrirel.fangyan.core.shooting;

import android.media.MediaCodec;
import android.media.MediaFormat;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.util.RecorderUtil;

import java.nio.ByteBuffer;

public class AacEncoder implements Encoder {

	private Recorder recorder;
	private MediaCodec codec;

	private boolean started;


	public AacEncoder(Recorder recorder) {
		this.recorder = recorder;
	}

	@Override
	public boolean start(Params params) {
		if (!started) {
			try {
				// A failure in create, configure or start lands in the catch, which releases a
				// half-built codec and leaves started false so the next start tries again.
				codec = MediaCodec.createEncoderByType(params.audioMime);
				MediaFormat format = createFormat(params);
				codec.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
				codec.start();
				started = true;
			} catch (Throwable e) {
				e.printStackTrace();
				if (codec != null) {
					codec.release();
					codec = null;
				}
				return false;
			}
		}
		return true;
	}

	@Override
	public boolean stop() {
		if (started) {
			if (codec != null) {
				codec.stop();
				codec.release();
				codec = null;
			}
			started = false;
		}
		return true;
	}


	@Override
	public void encode(byte[] data, int len, long pts, int flag) {
		if (!started) {
			Log.w("RecorderAacEncoder", "encoder is not started");
			return;
		}
		
		// The fields are read once into locals, so the whole call works on the same codec and
		// recorder even if the fields are reassigned during it.
		Recorder _recorder = recorder;
		MediaCodec _encoder = codec;
		
		try {
			ByteBuffer[] inputBuffers = _encoder.getInputBuffers();
			ByteBuffer[] outputBuffers = _encoder.getOutputBuffers();
			if (len > 0) {
				// A timeout of -1 blocks until an input buffer is free.
				int inputBufferIndex = _encoder.dequeueInputBuffer(-1);
				if (inputBufferIndex >= 0) {
					ByteBuffer inputBuffer = inputBuffers[inputBufferIndex];
					inputBuffer.clear();
					int maxSize = inputBuffer.capacity();
					if (len <= maxSize) {
						inputBuffer.put(data, 0, len);
						_encoder.queueInputBuffer(inputBufferIndex, 0, len, pts, 0);
					} else {
						// the data is queued in parts of at most one input buffer each
						inputBuffer.put(data, 0, maxSize);
						_encoder.queueInputBuffer(inputBufferIndex, 0, maxSize, pts, 0);
						// Example: len 5000 with capacity 4096 queues 4096 bytes here and hands
						// the remaining 904 bytes, starting at offset 4096, to RecorderUtil.
						int remainder = len - maxSize;
						int offset = maxSize;
						RecorderUtil.queueInParts(_encoder, inputBuffers, data, offset, remainder, pts);
					}
				}
			}

			MediaCodec.BufferInfo bufferInfo = new MediaCodec.BufferInfo();
			// Output is drained with a zero timeout, so the loop ends as soon as no encoded buffer
			// is ready; this drain runs even when len is 0.
			int outputBufferIndex = _encoder.dequeueOutputBuffer(bufferInfo, 0);
			while (outputBufferIndex >= 0) {
				ByteBuffer outputBuffer = outputBuffers[outputBufferIndex];
				if (bufferInfo.size > 0) {
					byte[] outData = new byte[bufferInfo.size];
					outputBuffer.position(bufferInfo.offset);
					outputBuffer.get(outData, 0, bufferInfo.size);
					_recorder.writeData(bufferInfo.flags, bufferInfo.size, outData, pts, bufferInfo.presentationTimeUs);
				}
				_encoder.releaseOutputBuffer(outputBufferIndex, false);
				outputBufferIndex = _encoder.dequeueOutputBuffer(bufferInfo, 0);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	private MediaFormat createFormat(Params params) {
		MediaFormat mediaFormat = MediaFormat.createAudioFormat(params.audioMime, params.audioSampleRate, params.audioChannelCount);
		mediaFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, params.audioProfile);
		mediaFormat.setInteger(MediaFormat.KEY_BIT_RATE, params.audioBitRate);
		return mediaFormat;
	}

}
