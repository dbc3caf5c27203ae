/*
 * Lets the user bind a payout account: it collects an account and a payee name, sends them with
 * the device's hwId through PayApi.bindAccount, and reports the server's answer in one reused
 * confirm dialog. The activity is itself the request listener, so the reply reaches onResponse,
 * which posts to the UI thread. handleResult then turns the reply into a message and into whether
 * dismissing the dialog should also close the screen. ResultDialog holds the activity only weakly
 * and finishes it on dismiss when its flag is set.
 */
package com.valrirel.fangyan.activity.pay;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.dialog.ConfirmDialog;
import com.valrirel.fangyan.activity.BaseFragmentActivity;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.PayApi;

import java.lang.ref.WeakReference;
import java.util.Map;

public class PayBindActivity extends BaseFragmentActivity implements View.OnClickListener, OnRequestListener {
	
	private static final String TAG = PayBindActivity.class.getSimpleName();
	
	private EditText accountInput ;
	private EditText payeeInput ;
	private Button bindButton;
	/**
	 * Created lazily by showResultDialog and then reused for every later reply; onDestroy
	 * dismisses it.
	 */
	private ResultDialog resultDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initViews();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here also fires ResultDialog.onDismiss, which calls finish when the last
		// message set finishOnDismiss.
		if(resultDialog!=null){
			resultDialog.dismiss();
		}
		super.onDestroy();
	}
	
	private void initViews(){
		setContentView(R.layout.pay_bind_activity);
		
		accountInput = (EditText) findViewById(R.id.et_account);
		payeeInput = (EditText) findViewById(R.id.et_payee);
		
		bindButton = (Button) findViewById(R.id.btn_bind);
		bindButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_bind:
			
			// Only a field that is blank after trimming is rejected. The untrimmed text is what
			// gets sent, so " abc " is sent as " abc ".
			if(accountInput.getText().toString().trim().length()==0 ||
				payeeInput.getText().toString().trim().length()==0){
				Toast.show(this, getString(R.string.pay_bind_user_err));
			}else{
				// The activity fills both leading arguments. Because it is the OnRequestListener,
				// the reply comes back to its onResponse.
				PayApi.bindAccount(this ,this ,
						AppGlobalInfor.sInfor.hwId,
						accountInput.getText().toString(),
						payeeInput.getText().toString());
			}
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * Handles the back view: it hides the soft keyboard for both inputs before finishing, so the
	 * keyboard does not stay open over the previous screen.
	 */
	public void onclick(View v) {
		switch (v.getId()) {
			case R.id.id_user_infor_back_bt:
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(accountInput.getWindowToken(), 0);
				imm.hideSoftInputFromWindow(payeeInput.getWindowToken(), 0);
				finish();
				break;
			default:
				break;
		}
	}


	@Override
	public void onResponse(String addr, final int type, final Object obj,
			int actionId, Request request, Map<String, String> headMap) {
		Log.e(TAG, "result : "+obj);
		// The dialog and the EditTexts are touched only on the UI thread, so handling is posted
		// there. A reply arriving after the screen is left shows no dialog (isDestroyed exists only
		// from API 17).
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (isFinishing() || (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && isDestroyed())) {
					return;
				}
				handleResult(type, obj);
			}
		});
	}
	
	/**
	 * null gives the failure message and the screen stays. For a type 1 BaseResult: ok shows the
	 * binding message and closes on dismiss; ERR.USER_VERIFYIED also closes; ERR.ACCOUNT_VERIFIED
	 * clears both inputs and stays; any other reason shows the failure message. Any other type or
	 * class gives the network-check message.
	 */
	private void handleResult(int type ,Object obj ){
		if(obj == null){
			showResultDialog(R.string.pay_bind_fail_msg, false);
		}else if(type == 1 && obj instanceof BaseResult){
			BaseResult rs = (BaseResult) obj;
			if(rs.ok){
				showResultDialog(R.string.pay_binding_msg, true);
			}else{
				if("ERR.USER_VERIFYIED".equals(rs.reason)){
					showResultDialog(R.string.pay_binded_user, true);
				}else if("ERR.ACCOUNT_VERIFIED".equals(rs.reason)){
					accountInput.setText("");
					payeeInput.setText("");
					showResultDialog(R.string.pay_binded_payee, false);
				}else{
					showResultDialog(R.string.pay_bind_fail_msg, false);
				}
			}
		}else{
			showResultDialog(R.string.err_check_net, false);
		}
	}
	
	/**
	 * The flag is stored before show(), so the dismiss of this dialog acts on the latest reply's
	 * choice, not an earlier one.
	 */
	private void showResultDialog(int mrsgId , boolean finish){
		if(resultDialog == null){
			resultDialog = new ResultDialog(this);
		}
		resultDialog.finishOnDismiss = finish;
		resultDialog.setTitleText(mrsgId);
		resultDialog.show();
	}
	
	/**
	 * Being static and holding the activity through a WeakReference, the dialog keeps no strong
	 * link that would stop a finished activity from being collected.
	 */
	static class ResultDialog extends ConfirmDialog implements DialogInterface.OnDismissListener{
		
		boolean finishOnDismiss ;
		
		WeakReference<Activity> activityRef ;
		
		public ResultDialog(Activity context) {
			super(context, true);
			activityRef = new WeakReference<Activity>(context);
			setOnDismissListener(this);
		}

		@Override
		public void onDismiss(DialogInterface arg0) {
			Activity activity = activityRef.get();
			// The flag is read at dismiss time, and a collected activity is skipped.
			if(finishOnDismiss && activity != null){
				activity.finish();
			}
		}
		
	}
	
}
