/*
 * Dialog that wraps a full-screen SendRedPacketView. The constructors set cancel behaviour and the
 * audience flag, then bind the view. show(type) refreshes the view with that type before the
 * dialog appears. By default the view gets a callback that only dismisses this dialog, and
 * setCallBack replaces that callback on both the dialog and the view.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.SendRedPacketView;

public class SendRedPacketDialog extends Dialog {
	Context context;
	SendRedPacketView sendPacket;
	/**
	 * Read only once, inside initView, so it must be set before initView runs; the three-argument
	 * constructor assigns it first, and later changes do not reach the view.
	 */
	boolean isAudience = false;

	public SendRedPacketDialog(Context context, boolean cancelable) {
		super(context, R.style.DialogConfirm);
		initView(context, cancelable);
	}

	public SendRedPacketDialog(Context context, boolean cancelable, boolean isAudience) {
		super(context, R.style.DialogConfirm);
		this.isAudience = isAudience;
		initView(context, cancelable);

	}

	private void initView(Context context, boolean cancelable) {
		setCancelable(cancelable);
		setCanceledOnTouchOutside(cancelable);
		setContentView(R.layout.send_watcher_redpacket);
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		this.context = context;
		this.sendPacket = ((SendRedPacketView) findViewById(R.id.sendView));
		// callBack is a field initializer, so it is already non-null when the constructor body
		// reaches initView.
		sendPacket.setCallBack(this.callBack);
		sendPacket.setAudience(isAudience);
		// A tap on the background only hides the soft keyboard; it does not dismiss.
		findViewById(R.id.bg_click).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideSoftKeyboard();
			}
		});
	}

	private void hideSoftKeyboard() {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null)
			imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
	}

	public void show(int type) {
		this.sendPacket.refreshData(type);
		// The view is refreshed before super.show, so the dialog opens with data for the requested
		// type.
		super.show();
	}

	ISendRedPacketCallBack callBack = new ISendRedPacketCallBack() {

		@Override
		public void dismiss() {
			SendRedPacketDialog.this.dismiss();
		}
	};

	public void setCallBack(ISendRedPacketCallBack callBack) {
		this.callBack = callBack;
		// The view keeps its own reference, so it must be updated too, or it would keep calling
		// the default dismiss-only callback.
		sendPacket.setCallBack(callBack);
	}

	public static interface ISendRedPacketCallBack {
		public void dismiss();
	}

	public void changeScreenOrientatin(boolean isHoribal) {
		sendPacket.changeScreenOrientatin(isHoribal);
	}

	public void setGroupId(String groupId) {
		sendPacket.setGroupID(groupId);

	}
}
