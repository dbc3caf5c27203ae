/*
 * Runs a network diagnosis and shows its progress. The start button hands control to CheckNetTask,
 * which reports numbered states through checkState and text through checkStateInfo; both post
 * their work to the UI thread, since the calls may come from another thread. The task's current
 * state decides what the start button, the back key and the title back arrow do. State 4 opens a
 * blocking cancel dialog, which states 3 and 5 dismiss.
 */
package com.valrirel.fangyan.act;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.NetworkStatus;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.act.view.AutoScrollBottomTextView;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.service.CheckNetTask;

public class CheckNetworkActivity extends BaseActivity implements View.OnClickListener, CheckNetTask.OnCheckNetListener {

	public static String TAG = CheckNetworkActivity.class.getSimpleName();

	private Button mBtnCheckNet;

	private AutoScrollBottomTextView mTvShowCheckInfo;

	/**
	 * Blocking dialog shown while the task cancels; it is null whenever no such dialog is showing.
	 */
	private Dialog mLoadingDialog;

	private CheckNetTask mCheckNetTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_network);
		initView();
		initData();
	}

	private void initView() {
		findViewById(R.id.common_title_back).setOnClickListener(this);
		((TextView) findViewById(R.id.common_title_text)).setText(getString(R.string.check_network_title));
		mBtnCheckNet = (Button) findViewById(R.id.btn_checkNet);
		mBtnCheckNet.setOnClickListener(this);

		mTvShowCheckInfo = (AutoScrollBottomTextView) findViewById(R.id.tv_show_check_info);
		mTvShowCheckInfo.setMovementMethod(ScrollingMovementMethod.getInstance());
	}

	private void initData() {
		// The activity is passed to the task both as its context and as its listener.
		mCheckNetTask = new CheckNetTask(this, this);
	}

	@Override
	public void onBackPressed() {
		// In states 0, 3 and 5 back closes the screen. In states 1 and 2 it asks whether to stop,
		// in state 4 it only shows a "cancelling" toast, and any other value is ignored.
		switch (mCheckNetTask.getState()) {
		case 0:
		case 5:
			finish();
			break;

		case 3:
			finish();
			break;
		case 1:
		case 2:
			showTip();
			break;

		case 4:
			Toast.show(this, "正在取消");
			break;

		default:
			break;
		}
	}

	// 是否要要停止
	private void showTip() {
		ConfirmDialog dialog = new ConfirmDialog(this, true);
		dialog.setButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int id = v.getId();
				// Only a click on the right button stops the task.
				if (id == R.id.dialog_btn_right) {
					mCheckNetTask.stop();
				}

			}
		});
		dialog.setButtonTextColor("#66000000", "#ff333333");
		dialog.setTitleText(R.string.checknet_stop_tip);
		dialog.setButtonText(R.string.rc_dialog_cancel, R.string.rc_dialog_ok);
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_title_back:// 返回
			onBackPressed();
			break;
		case R.id.btn_checkNet:// 开始诊断
			checkNet();
			break;

		default:
			break;
		}
	}

	private void checkNet() {
		// With no network at all no run starts, and the button shows the failed label instead.
		if (!NetworkStatus.NETWORK_NULL.equals(NetworkStatus.getNetworkStatus(this))) {
			int state = mCheckNetTask.getState();
			// Only state 0 starts a run. A later tap shows "diagnosing" in states 1 and 2,
			// "cancelling" in state 4 and "diagnosis finished" in any other state.
			if (state == 0) {
				mCheckNetTask.start(this);
			} else if (state == 1 || state == 2) {
				Toast.show(CheckNetworkActivity.this, "正在诊断中...");
			} else if (state == 4) {
				Toast.show(CheckNetworkActivity.this, "正在取消");
			} else {
				Toast.show(CheckNetworkActivity.this, "已完成诊断");
			}

		} else {
			mBtnCheckNet.setText(R.string.check_network_failed);
			Toast.show(this, R.string.checknet_failed_tips);
		}
	}

	public static void startActivity(Context ctx) {
		Intent intent = new Intent(ctx, CheckNetworkActivity.class);
		ctx.startActivity(intent);
	}

	@Override
	public void checkState(final int state) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				switch (state) {
				case -1:
					// State -1 only changes the button label, and the task is left as it is.
					mBtnCheckNet.setText(R.string.check_network_failed);
					break;

				case 1:
					mTvShowCheckInfo.setVisibility(View.VISIBLE);
					break;

				case 2:
					mBtnCheckNet.setText(R.string.check_network_runing);
					break;

				case 3:
					mBtnCheckNet.setText(R.string.check_network_end);
					mCheckNetTask.uploadLog();
					// When a run ends the log is uploaded, and any cancel dialog still open is
					// dismissed and released.
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
					break;
				case 4:
					mBtnCheckNet.setText(R.string.check_network_canceling);
					showCancelDialog();
					break;
				case 5:
					mBtnCheckNet.setText(R.string.check_network_cancel);
					if (mLoadingDialog != null) {
						mLoadingDialog.dismiss();
						mLoadingDialog = null;
					}
					// Once the cancel has finished the screen closes, after the dialog has been
					// dismissed.
					finish();
					break;

				default:
					break;
				}

			}
		});

	};

	private void showCancelDialog() {
		View view = View.inflate(this, R.layout.dialog_check_net_cancel, null);
		// Back and outside touches can't dismiss this dialog; only state 3 or 5 closes it.
		mLoadingDialog = new Dialog(this, R.style.Common_Dialog_Style);
		mLoadingDialog.setCancelable(false);
		mLoadingDialog.setCanceledOnTouchOutside(false);
		mLoadingDialog.setContentView(view, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		mLoadingDialog.show();
	}

	@Override
	public void checkStateInfo(final String info) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Info text always reaches the auto-scrolling view on the UI thread.
				mTvShowCheckInfo.setContextText(info);
			}
		});
	}

}
