/*
 * Relays native player events to an Android Handler as Messages carrying the same what, arg1 and
 * arg2, and records close events (what 2) in PlayLog. A video size change (what 7) makes the
 * calling thread wait on the inherited lock after the message is sent, so handler code can notify
 * it. finalize frees the native player.
 */
package com.dravilix.mediaplayer.core.impl;

import android.os.Handler;
import android.os.Message;

import com.dravilix.mediaplayer.core.IPlayer;
import com.dravilix.mediaplayer.core.NativePlayer;
import com.dravilix.mediaplayer.util.Log;
import com.dravilix.mediaplayer.util.PlayLog;

public class VideoMediaPlayer extends NativePlayer implements IPlayer {

	/**
	 * While null, native events are logged and dropped instead of delivered.
	 */
	protected Handler handler;

	@Override
	protected void finalize() {
		// Frees the native player when the object is garbage collected.
		playernative_release();
	}

	@Override
	public int P2PPostMsgToJava(int msgid, int wparam, int lparam, String msg) {
		Log.i("VideoMediaPlayer", "P2PPostMsgToJava msgid:" + msgid + "wparam" + wparam
				+ "lparam:" + lparam + " " + msg);
		return 0;
	}

	/*
	 * Forwards the native event to the handler; on a video size change the
	 * native thread is held for up to 1.5 s.
	 */
	@Override
	public void postEventFromNative(int what, int arg1, int arg2) {
		Log.d("VideoMediaPlayer", "postEventFromNative>>>what = " + what + " arg1 = " + arg1
				+ " arg2 = " + arg2);
		// 2: closed
		if (what == 2) {
			Log.i("VideoMediaPlayer",
					"--------------ON_CLOSED message from c  ------------------");
			PlayLog.log("postEventFromNative>>>ON_CLOSED. this=" + this);
			// Remembers which instance reported the close, for later diagnostics.
			PlayLog.closedPlayer = toString();
		}
		if (handler != null) {
			Message msg = handler.obtainMessage(what, arg1, arg2);
			handler.sendMessage(msg);
		} else {
			Log.e("VideoMediaPlayer", "postEventFromNative>>>mHandler is null");
			if (what == 2) {
				PlayLog.closeError = "postEventFromNative>>>mHandler is null," + this;
			}
		}

		// 7: video size changed
		if (what == 7) {
			synchronized (lock) {
				try {
					Log.i("VideoMediaPlayer",
							"--------------Recieve video size change event from native! ------------------");
					Log.i("VideoMediaPlayer",
							"--------------waiting begine ------------------");
					// wait gives up the lock's monitor until a notify arrives or 1500 ms pass.
					lock.wait(1500);
					Log.i("VideoMediaPlayer", "--------------waiting end ------------------");
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}

	protected VideoMediaPlayer() {
		super(null);
	}
}
