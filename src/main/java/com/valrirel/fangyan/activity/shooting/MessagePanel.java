/*
 * Panel pairing a message box with a message input; as a MsgConsumer it hands each consumed
 * message to the box. Touching the box hides the soft keyboard, and both views are looked up in
 * onFinishInflate.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.service.msg.body.BarrBody;

@SuppressLint("ClickableViewAccessibility")
public class MessagePanel extends LinearLayout implements
		View.OnTouchListener, MsgConsumer {

	private static final String TAG = MessagePanel.class.getSimpleName();
	public MessageBox messageBox;
	private MessageInput messageInput;
	private InputMethodManager inputMethodManager;

	@SuppressLint("NewApi")
	public MessagePanel(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
	}

	public MessagePanel(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MessagePanel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessagePanel(Context context) {
		super(context);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		messageBox = (MessageBox) findViewById(R.id.message_box);
		messageInput = (MessageInput) findViewById(R.id.message_input);
		messageBox.setOnTouchListener(this);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		hideKeyboard();
		// Returning false leaves the touch unconsumed, so the message box still receives it after
		// the keyboard is hidden.
		return false;
	}

	public void setSendListener(MessageInput.MessageInputListener listener) {
		// Guards calls made before inflation, while messageInput is still null.
		if (messageInput != null) {
			messageInput.setMessageInputListener(listener);
		}
	}

	@Override
	public void setInputVisible(boolean visible) {
		// Input visibility is delegated to the message box.
		messageBox.setInputVisible(visible);
	}

	@Override
	public void consume(BarrBody message) {
		addMessage(message);
	}

	public void addMessage(BarrBody message) {
		messageBox.addMessage(message);
	}

	private void hideKeyboard() {
		// The InputMethodManager is fetched on first use and reused afterwards.
		if (inputMethodManager == null) {
			inputMethodManager = (InputMethodManager) getContext()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
		}
		// HIDE_NOT_ALWAYS hides the keyboard unless it was shown with SHOW_FORCED.
		inputMethodManager.hideSoftInputFromWindow(
				getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	}

	public void setOnClickCallback(MessageItem.IOnClickCallback listener) {
		messageBox.setOnClickCallback(listener);
	}
}
