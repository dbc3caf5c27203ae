/*
 * Shows a draggable floating system-alert panel whose title bar toggles a message list open and
 * closed. Incoming messages go to an MsgProviderImpl that feeds the MessageBox. While the panel is
 * collapsed, the title text also previews the latest message, formatted by message type as colored
 * HTML. show and showCollapsed both add the window, bind one shared drag listener to the root and
 * its children, and bind one click listener to the title views. A release that ends a drag past
 * the slop is consumed, so such a drag does not also toggle the panel.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.PixelFormat;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.MessageBox;
import com.valrirel.fangyan.activity.shooting.MsgProviderImpl;
import com.valrirel.fangyan.service.FloatViewService;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.InGlobalSys;
import com.valrirel.fangyan.service.msg.body.InVideoReward;
import com.valrirel.fangyan.service.msg.body.InVideoSys;

public class FloatMsgPanel {

	FloatViewService service;
	Context context;
	private ViewGroup rootView;

	ViewGroup titleLayout;
	ImageView toggleIcon;
	TextView tipText;
	ViewGroup msgPanelLayout;
	MessageBox messageBox;

	private WindowManager.LayoutParams layoutParams;

	MsgProviderImpl msgProvider;
	
	private DragTouchListener dragListener;
	private ToggleClickListener toggleListener;

	/**
	 * True while the message list is visible; addMessage writes the tip preview only while this is
	 * false.
	 */
	boolean expanded = false;
	int msgCount = 3;

	public FloatMsgPanel(FloatViewService service) {
		this.service = service;
		context = service.getApplicationContext();
		rootView = (ViewGroup) LayoutInflater.from(context).inflate(
				R.layout.float_msgpanel, null);
		
		initViews();
	}

	private void initViews() {
		titleLayout=(ViewGroup) rootView.findViewById(R.id.layout_title);
		toggleIcon = (ImageView) rootView.findViewById(R.id.iv_msgOff);
		tipText = (TextView) rootView
				.findViewById(R.id.tv_msgTip);
		msgPanelLayout = (ViewGroup) rootView.findViewById(R.id.layout_msgPanel);
		messageBox = (MessageBox) rootView.findViewById(R.id.message_box);
		
		// The size is read from an integer resource and passed to the message box as a float.
		float textSize = context.getResources().getInteger(R.integer.float_txt_size);
		com.dravilix.mediaplayer.util.Log.debug("FFFFF", "FFFFF:" + textSize);
		messageBox.setTextSize(textSize);	
		msgProvider = new MsgProviderImpl();
		msgProvider.setBlocked(true);
		msgProvider.setConsumer(messageBox);
		
		updateToggleState(true);
		initLayoutParams();
	}

	private void updateToggleState(boolean open) {
		if (open) {
			tipText.setText(context.getText(R.string.close_msg));
			toggleIcon.setImageResource(R.drawable.ic_msgpanel_close);
		} else {
			tipText.setText(context.getText(R.string.open_msg));
			toggleIcon.setImageResource(R.drawable.ic_msgpanel_open);
		}
	}

	public void showCollapsed() {
		// Adds the window, then hides the list, clears expanded and shows the open prompt, so the
		// panel starts as a title bar only.
		FloatViewService.windowManager.addView(rootView, layoutParams);
		msgPanelLayout.setVisibility(View.GONE);
		expanded = false;
		updateToggleState(false);
		bindListeners();
	}
	
	/**
	 * Unlike showCollapsed, this leaves the list visibility and toggle state as they are.
	 */
	public void show() {		
		FloatViewService.windowManager.addView(rootView, layoutParams);
		bindListeners();
	}

	public void hide() {
		FloatViewService.windowManager.removeView(rootView);
	}
	
	/**
	 * Always queues the message in the provider and returns true. The tip preview is replaced only
	 * when buildMessageText recognizes the type; otherwise the previous text stays.
	 */
	public boolean addMessage(BarrBody buddy) {
		msgProvider.addMessage(buddy, false);
		if (!expanded) {
			CharSequence text=buildMessageText(buddy);
			if(text!=null){
				tipText.setText(text);
			}
		}
		
		return true;
	}
	
	/**
	 * Listeners are created once and reused, so showing again after hide rebinds the same
	 * instances. The drag listener also goes on each child, because a child that handles touches
	 * itself would otherwise keep the events from the root.
	 */
	private void bindListeners() {
		if(dragListener==null){
			dragListener = new DragTouchListener();
		}
		
		rootView.setOnTouchListener(dragListener);
		titleLayout.setOnTouchListener(dragListener);
		toggleIcon.setOnTouchListener(dragListener);
		tipText.setOnTouchListener(dragListener);
		msgPanelLayout.setOnTouchListener(dragListener);
		messageBox.setOnTouchListener(dragListener);
		
		if(toggleListener==null){
			toggleListener = new ToggleClickListener();
		}
		
		titleLayout.setOnClickListener(toggleListener);
		toggleIcon.setOnClickListener(toggleListener);
		tipText.setOnClickListener(toggleListener);
		
	}

	private class ToggleClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// Flips the list between hidden and shown, and updates the tip text and icon to offer
			// the opposite action.
			if (expanded) {
				msgPanelLayout.setVisibility(View.GONE);
				expanded = false;
				updateToggleState(expanded);
				onPanelCollapsed();
			} else {
				msgPanelLayout.setVisibility(View.VISIBLE);
				expanded = true;
				updateToggleState(expanded);
			}
		}
	}

	private void onPanelCollapsed() {
		
		
	}

	private void initLayoutParams() {

		layoutParams = new WindowManager.LayoutParams();
		layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
		layoutParams.format = PixelFormat.TRANSLUCENT;
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
				| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH;

		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// Initial position is measured from the top-left: on a 1080 by 1920 screen the panel
		// starts at x 540, y 480.
		layoutParams.y = service.displayMetrics.heightPixels / 4;
		layoutParams.x = service.displayMetrics.widthPixels / 2;
	}

	// Drags the floating window; a release after moving past the slop is consumed.
	private class DragTouchListener implements View.OnTouchListener {
		
		int startX;
		int startY;
		float touchX;
		float touchY;
		int slop = 10;
		
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = layoutParams.x;
				startY = layoutParams.y;
				touchX = event.getRawX();
				touchY = event.getRawY();
				break;
			case MotionEvent.ACTION_UP:
				// A release more than 10 px from where the drag began returns true, which keeps
				// ToggleClickListener from firing after a drag.
				if (Math.abs(layoutParams.x - startX)>slop
						|| Math.abs(layoutParams.y - startY)>slop) {
					return true;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				float moveX = event.getRawX()-touchX;
				float moveY = event.getRawY()-touchY;
				layoutParams.x = (int) moveX + startX;
				layoutParams.y = (int) moveY + startY;
				break;
			}
			FloatViewService.windowManager.updateViewLayout(rootView, layoutParams);
			return false;
		}
		
	}

	/**
	 * Returns null for any type not listed, which addMessage treats as keeping the current tip.
	 * Each cast relies on the message type constant matching the concrete body class.
	 */
	private CharSequence buildMessageText(BarrBody buddy) {

		CharSequence text = null;
		switch (buddy.getMessageType()) {
		case Constants.TYPE_IO_VIDEO_COMMENT:
			IOVideoComment msg = (IOVideoComment) buddy;
			// The nick is wrapped in a colored font tag, and the comment follows in the default
			// text color.
			text = Html.fromHtml(new StringBuilder(256).append("<font color='#ffe44d'>").append(msg.nick)
					.append(": ").append("</font>").append(msg.comment).toString());
			break;
		case Constants.TYPE_I_VIDEO_REWARD:
			// Reward messages use a formatted string resource built from the nick and the
			// formatted amount, with no HTML.
			text = context.getString(R.string.msg_reward, buddy.nick,
					StringUtils.formartAmout(((InVideoReward) buddy).amount));
			break;
		case Constants.TYPE_I_VIDEO_SYS:
			InVideoSys videoSys = (InVideoSys) buddy;
			// The color comes from the system message's own type field, through fontTag.
			String fontTag = fontTag(videoSys.type);
			text = Html.fromHtml(new StringBuilder(256).append(fontTag).append(videoSys.msg).append("</font>")
					.toString());
			break;
		case Constants.TYPE_I_GLOBAL_SYS:
			InGlobalSys globalMsg = (InGlobalSys) buddy;
			text = Html.fromHtml(new StringBuilder(256).append("<font color='#65ff9e'>").append(globalMsg.msg)
					.append("</font>").toString());
			break;
		case Constants.TYPE_I_GROUP_JOIN:
			text = Html.fromHtml(new StringBuilder(256).append("<font color='#ffe44d'>").append(buddy.nick)
					.append(" ").append("</font>")
					.append(context.getResources().getString(R.string.msg_join_group)).toString());
			break;
		case Constants.TYPE_I_VIDEO_PRAISE:
			text = Html.fromHtml(new StringBuilder(256).append("<font color='#ffe44d'>").append(buddy.nick)
					.append(" ").append("</font>")
					.append(context.getResources().getString(R.string.msg_praise))
					.append(" ").toString());
			
			break;
		}

		return text;
	}

	/**
	 * Maps types 1, 2 and 3 to their own font colors, and any other value to the same color used
	 * for nicknames above; the caller must close the tag with </font>.
	 */
	public static final String fontTag(int type) {
		String fontTag;
		switch (type) {
		case 1:
			fontTag = "<font color='#65ff9e'>";
			break;
		case 2:
			fontTag = "<font color='#ff7171'>";
			break;
		case 3:
			fontTag = "<font color='#ffffff'>";
			break;
		default:
			fontTag = "<font color='#ffe44d'>";
			break;
		}
		return fontTag;
	}

}
