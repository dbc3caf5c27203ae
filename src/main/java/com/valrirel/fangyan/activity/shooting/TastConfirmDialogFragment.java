/*
 * A confirm dialog with one or two buttons that reports button presses and checkbox changes
 * through a callback. Constructors and setters only store text and flags; onCreateDialog reads
 * them when it builds the dialog, so they must be set before it is shown. A Handler backs
 * showDelayed. Both dismiss methods clear that Handler, so a delayed show still pending cannot
 * open the dialog after dismissal. Show and dismiss wrap their calls and print exceptions instead
 * of throwing them.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class TastConfirmDialogFragment extends DialogFragment implements View.OnClickListener {
	/**
	 * A null left or right text keeps the button's layout text. A null checkBoxText leaves the
	 * checkbox untouched.
	 */
	private CharSequence message, title, checkBoxText, leftText, rightText;
	private Button cancelButton, okButton;
	private ConfirmDialogCallBack callback;
	private boolean singleButtonMode;
	/**
	 * This context is used only when getActivity returns null at dialog creation.
	 */
	private Context context;

	/**
	 * A single flag governs the back press, setCancelable and touch-outside together.
	 */
	private boolean cancelable = true;
	/**
	 * Leaves the callback and all texts null, so a button press only dismisses the dialog.
	 */
	public TastConfirmDialogFragment() {
	}

	public interface ConfirmDialogCallBack {
		void onLeftClick(View view);
		void onRightClick(View view);
		void onCheckedChanged(CompoundButton compoundButton, boolean checked);
	}

	public TastConfirmDialogFragment(ConfirmDialogCallBack call, CharSequence mes) {
		this.message = mes;
		this.callback = call;
	}

	public TastConfirmDialogFragment(ConfirmDialogCallBack call, CharSequence mes, boolean singleButton) {
		this.message = mes;
		this.singleButtonMode=singleButton;
		this.callback = call;
	}

	public TastConfirmDialogFragment(ConfirmDialogCallBack call, CharSequence mes, CharSequence leftText, CharSequence rightText) {
		this.message = mes;
		this.leftText=leftText;
		this.rightText=rightText;
		this.callback = call;
	}

	public TastConfirmDialogFragment(ConfirmDialogCallBack call, CharSequence mes, CharSequence leftText, CharSequence rightText, CharSequence checkBoxText) {
		this.message = mes;
		this.leftText=leftText;
		this.rightText=rightText;
		this.checkBoxText = checkBoxText;
		this.callback = call;
	}
	public TastConfirmDialogFragment(ConfirmDialogCallBack call, CharSequence mes, CharSequence checkBoxText) {
		this.message = mes;
		this.checkBoxText =checkBoxText;
		this.callback = call;
	}

	public TastConfirmDialogFragment setDialogCancelable(boolean cancelable){
		this.cancelable = cancelable;
		return this;
	}

	/**
	 * Context used to build the dialog when the fragment has no activity.
	 * @param context
     * @return
     */
	public TastConfirmDialogFragment setContext(Context context){
		this.context = context;
		return this;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Context context = getActivity();
		if(context == null){
			context = this.context;
		}

		Dialog dialog = new Dialog(context, R.style.DialogConfirm){
			@Override
			public void onBackPressed() {
				// Back is ignored unless cancelable, which matches the setCancelable call below.
				if(cancelable) {
					cancel();
				}
			}
		};

		dialog.setContentView(R.layout.task_confirm_dialog);
		dialog.setCancelable(cancelable);
		dialog.setCanceledOnTouchOutside(cancelable);
		cancelButton= (Button) dialog.findViewById(R.id.btn_task_cancel);
		cancelButton.setOnClickListener(this);
		okButton= (Button) dialog.findViewById(R.id.btn_task_ok);
		okButton.setOnClickListener(this);
		if(leftText!=null){
			cancelButton.setText(leftText);
		}
		if(rightText!=null){
			okButton.setText(rightText);
		}
		// Single-button mode hides the left button and the divider image and gives the right
		// button its own background.
		if(this.singleButtonMode){
			cancelButton.setVisibility(View.GONE);
			okButton.setBackgroundResource(R.drawable.dialog_confirm_btn);
			dialog.findViewById(R.id.img_wline).setVisibility(View.GONE);
		}
		if(checkBoxText!=null){
			CheckBox cb= (CheckBox) dialog.findViewById(R.id.cb_save);
			cb.setText(checkBoxText);
			cb.setVisibility(View.VISIBLE);
			cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					if(callback!=null)
						callback.onCheckedChanged(compoundButton,b);
				}
			});
		}
		// With only a message, the message goes into the title view and the message view is
		// hidden. With both, each goes into its own view. A title without a message changes
		// nothing here.
		if(message!=null&&title==null){
			((TextView) dialog.findViewById(R.id.tv_task_msg)).setVisibility(View.GONE);
			((TextView) dialog.findViewById(R.id.tv_task_title)).setVisibility(View.VISIBLE);
			((TextView) dialog.findViewById(R.id.tv_task_title)).setText(message);
		}else if(message!=null&&title!=null){
			((TextView) dialog.findViewById(R.id.tv_task_msg)).setText(message);
			((TextView) dialog.findViewById(R.id.tv_task_title)).setText(title);
		}
		return dialog;
	}

	/**
	 * Sets the message text. It takes effect only if called before onCreateDialog.
	 */
	public void setMessage(CharSequence title){
		this.message = title;
	}

	public void setTitle(CharSequence title){
		this.title = title;
	}

	private final Handler handler = new Handler();
	public void showDelayed(final FragmentManager manager, int delayMillis){
		// Clears any earlier delayed show so that only the latest request runs.
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSafely(manager);
			}
		}, delayMillis);
	}

	@Override
	public void dismiss() {
		try {
			// A pending delayed show is cancelled first so it cannot reopen the dialog after
			// dismissal.
			handler.removeCallbacksAndMessages(null);
			super.dismiss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 请使用dismiss()方法，如果遇到异常，可使用这个方法
	 */
	@Override
	public void dismissAllowingStateLoss() {
		try {
			handler.removeCallbacksAndMessages(null);
			super.dismissAllowingStateLoss();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	final void showSafely(final FragmentManager manager){
		try{
			// The dialog is shown under an empty tag. Exceptions, such as a show after the state
			// is saved, are printed instead of propagating.
			super.show(manager, "");
		}catch (Exception e){
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The dialog is closed before either callback runs.
		dismiss();
		switch (v.getId()) {
		case R.id.btn_task_cancel:
			if(callback!=null)
				callback.onLeftClick(v);
			break;
		case R.id.btn_task_ok:
			if(callback!=null)
				callback.onRightClick(v);
			break;
		}
	}

}
