/*
 * Gates user actions on the account held in AppGlobalInfor.sUserAccount and on network
 * availability, showing a prompt when a check fails. filterTouristsMode, isLogin, isBind and
 * isGoToBind return true when the caller may go on. isShowNoNetConfirm instead returns true when
 * it has shown the no-network dialog and the caller should stop.
 */
package com.valrirel.fangyan.core.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.dialog.CheckPhoneDialog;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.activity.account.BindAccountActivity;
import com.valrirel.fangyan.activity.shooting.NetworkMonitor;

public class FilterUtil {
	public static boolean filterTouristsMode() {
		boolean isDispose = true;
		// A logged-out user gets a prompt on the current top activity: MainActivity opens its
		// sliding panel with a login toast, and any other activity gets the phone-check dialog.
		// With no top activity nothing is shown, yet false is still returned.
		if (!isLogin()) {
			Activity topActivity = FangYanApplication.getTopActivity();
			if (topActivity != null) {
				if (topActivity instanceof MainActivity) {
					((MainActivity) topActivity).openSlidingAndShowLoginToast();
				} else {
					CheckPhoneDialog dialog = CheckPhoneDialog.getInstance(topActivity);
					dialog.show();
				}
			}
			isDispose = false;
		}
		return isDispose;
	}

	/**
	 * 判断用户是否登录
	 * 
	 * @return false-未登录。true-已登录
	 */
	public static boolean isLogin() {
		// Either a mobile number or an auth_id counts as logged in; isBind below needs both.
		return AppGlobalInfor.sUserAccount != null
				&& (!TextUtils.isEmpty(AppGlobalInfor.sUserAccount.mobile) || !TextUtils
						.isEmpty(AppGlobalInfor.sUserAccount.auth_id));
	}

	/**
	 * 判断用户是否绑定过账号
	 * 
	 * @return false-未绑定。true-已绑定
	 */
	public static boolean isBind() {
		return AppGlobalInfor.sUserAccount != null && !TextUtils.isEmpty(AppGlobalInfor.sUserAccount.mobile)
				&& !TextUtils.isEmpty(AppGlobalInfor.sUserAccount.auth_id);
	}

	public static boolean isGoToBind(final Context context, String msg) {
		if (!isBind()) {
			// Returns false right after showing the dialog; the bind screen opens only if the user
			// taps the right button.
			final ConfirmDialog dialog = new ConfirmDialog(context, true);
			dialog.setTitleText(msg);
			dialog.setButtonText(R.string.cancel, R.string.goto_bind);
			dialog.setButtonTextColor("#ff333333", "#ff333333");
			dialog.setButtonListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					switch (view.getId()) {
					case R.id.dialog_btn_left:
						dialog.dismiss();
						break;
					case R.id.dialog_btn_right:
						BindAccountActivity.start(context);
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
			return false;
		}
		return true;
	}

	public static boolean isShowNoNetConfirm(Context context) {
		boolean isShowNoNet = false;
		// 0: no network
		if (NetworkMonitor.getNetworkType(context) == NetworkMonitor.NETWORK_NONE) {
			ConfirmDialog dialog = new ConfirmDialog(context, true);
			dialog.setTitleText(context.getString(R.string.err_no_net));
			dialog.setTitle2Text(context.getString(R.string.err_no_net1));
			dialog.setButtonVisible(false, true);
			dialog.show();
			isShowNoNet = true;
		}
		return isShowNoNet;
	}
}
