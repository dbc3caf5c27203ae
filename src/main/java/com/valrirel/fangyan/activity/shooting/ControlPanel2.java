/*
 * Shows remote direction commands as short-lived hints for up, down, left and right, each with an
 * avatar. While the view is attached it is registered with the MessageImp singleton for message
 * type 101. Each message text is parsed into a CmdMsg, and its command picks which hint to show.
 * One Handler owns the timers, so a new command cancels the previous hide and only the newest hint
 * stays on screen, for three seconds.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.core.shooting.msg.CmdMsg;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class ControlPanel2 extends RelativeLayout implements IMessageStub.MessageRecievedListener {

	private static final String TAG = ControlPanel2.class.getSimpleName();
	
	//命令提示栏
	private ImageView upAvatar;
	private View upView;
	private ImageView downAvatar;
	private View downView;
	private ImageView leftAvatar;
	private View leftView;
	private ImageView rightAvatar;
	private View rightView;

	/**
	 * Shared by all four avatars: images are cached in memory and on disk and drawn with corners
	 * rounded by 64.
	 */
	private DisplayImageOptions displayOptions = new DisplayImageOptions.Builder()
			.cacheOnDisk(true).cacheInMemory(true)
			.displayer(new RoundedBitmapDisplayer(64)).build();
	
	/**
	 * Created on the constructing thread and bound to its Looper. Every pending hide is posted
	 * here, so removing all its callbacks cancels them together.
	 */
	private Handler handler = new Handler();

	public ControlPanel2(Context context) {
		super(context);
	}

	public ControlPanel2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ControlPanel2(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@SuppressLint("NewApi")
	public ControlPanel2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		upView = findViewById(R.id.ctrl_msg_up);
		downView = findViewById(R.id.ctrl_msg_down);
		leftView = findViewById(R.id.ctrl_msg_left);
		rightView = findViewById(R.id.ctrl_msg_right);
		
		upAvatar = (ImageView) findViewById(R.id.ctrl_msg_up_avatar);
		downAvatar = (ImageView) findViewById(R.id.ctrl_msg_down_avatar);
		leftAvatar = (ImageView) findViewById(R.id.ctrl_msg_left_avatar);
		rightAvatar = (ImageView) findViewById(R.id.ctrl_msg_right_avatar);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// Paired with the removal in onDetachedFromWindow, so the listener is registered only
		// while the view is attached.
		MessageImp.getInstance().addMessageRecievedListener(101, this);
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		MessageImp.getInstance().removeMessageRecievedListener(101, this);
	}

	@Override
	public void onMessageReceived(MessageInfor msg) {
		Log.v(TAG, "@@@@@@@ receive msg: " + msg.msgtext);
		// The type is checked again even though only type 101 was registered. Any other type is
		// logged and ignored.
		if (msg.msgtype != 101) {
			Log.w(TAG, "invalid message type: " + msg.msgtype);
			return;
		}

		// A null from CmdMsg.create is logged and the message dropped, leaving the hints
		// unchanged.
		CmdMsg message = CmdMsg.create(msg.msgtext);
		if (message == null) {
			Log.w(TAG, "invalid message text: " + msg.msgtext);
			return;
		}
		Log.v(TAG, "receive cmd: " + message);
		showItem(message.command);
	}
	
	/**
	 * Loads the same URL into all four avatar views, so every hint shows the same picture.
	 */
	void showAvatar(String url) {
		Log.v(TAG, "@@@@@@@@ avatar: " + url);
		ImageLoader loader = ImageLoader.getInstance();
		loader.displayImage(url, upAvatar, displayOptions);
		loader.displayImage(url, downAvatar, displayOptions);
		loader.displayImage(url, leftAvatar, displayOptions);
		loader.displayImage(url, rightAvatar, displayOptions);
	}

	private void showItem(int id) {
		Log.v(TAG, "@@@@@@@@ showItem: " + id);
		// Cancelling first keeps at most one hide pending. For command 3, the left hint is shown
		// and hidden 3000 ms later, and no earlier timer hides it sooner. A command outside 1 to 4
		// still cancels the pending hide but changes no visibility.
		handler.removeCallbacksAndMessages(null);
		switch (id) {
		case 1:
			setItemVisible(upView, true);
			setItemVisible(downView, false);
			setItemVisible(leftView, false);
			setItemVisible(rightView, false);
			break;
		case 2:
			setItemVisible(upView, false);
			setItemVisible(downView, true);
			setItemVisible(leftView, false);
			setItemVisible(rightView, false);
			break;
		case 3:
			setItemVisible(upView, false);
			setItemVisible(downView, false);
			setItemVisible(leftView, true);
			setItemVisible(rightView, false);
			break;
		case 4:
			setItemVisible(upView, false);
			setItemVisible(downView, false);
			setItemVisible(leftView, false);
			setItemVisible(rightView, true);
			break;
		}
	}
	
	private void setItemVisible(final View view, boolean visible) {
		if (visible) {
			view.setVisibility(View.VISIBLE);
			// The hide uses INVISIBLE rather than GONE, so the hint keeps its place in the layout.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					view.setVisibility(View.INVISIBLE);
				}
			}, 3000);
		} else {
			view.setVisibility(View.INVISIBLE);
		}
	}
}
