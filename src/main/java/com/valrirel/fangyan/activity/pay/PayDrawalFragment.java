/*
 * Withdrawal page that shows the available, frozen and total balance, the account's verification
 * state and the remaining withdrawal count, and gates the two withdrawal buttons on that state. On
 * creation and again on every onResume it fires three requests. The balance and verification
 * replies arrive through onResponse and are dispatched by result class on the UI thread; the count
 * comes through its own callback. The last verification reply is kept in mBindResult and checked
 * by isDrawal when a button is tapped. Buttons open PayDrawalWebActivity with a configured URL
 * plus hwId, and the message line opens PayBindActivity.
 */
package com.valrirel.fangyan.activity.pay;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.DrawalInfo;
import com.valrirel.fangyan.act.model.QueryVerifyResult;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.core.paymodel.BalanceDataResult;
import com.valrirel.fangyan.core.util.DateUtil;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.ApiImpl;
import com.valrirel.fangyan.http.PayApi;
import com.valrirel.fangyan.setting.AppNetConfig;

import java.util.Map;

public class PayDrawalFragment extends PageFragment implements View.OnClickListener,OnRequestListener {

	View mView;
	private final String TAG = PayDrawalFragment.class.getSimpleName();
	private TextView mtv_balance;// 可提现余额
	private TextView mtv_total_balance;// 总余额
	private TextView mtv_freeze;// 冻结余额
	private TextView mtv_prompt;// 提示
	private TextView mBindMessageTv;
	private Button mDrawalAlipayBtn;
	private Button mDrawalPhoneBtn;
	/**
	 * Device id from DeviceUuidFactory, set in onCreateView after super.onCreateView returns; it
	 * is sent with all three queries and appended to the withdrawal URLs.
	 */
	private String mHwId;
	/**
	 * Stays null until the first QueryVerifyResult arrives; isDrawal treats null as "not bound
	 * yet".
	 */
	private BaseResult mBindResult;
	private TextView mDrawalCountTv;
	public PayDrawalFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		mHwId = new DeviceUuidFactory(getActivity()).getDeviceUuid();
		return view;
	}

	@Override
	public View onCreatePage(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.pay_drawal_fragment, null);
		mtv_balance = (TextView)mView.findViewById(R.id.tv_balance);
		mtv_total_balance = (TextView)mView.findViewById(R.id.tv_total_balance);
		mtv_freeze = (TextView)mView.findViewById(R.id.tv_freeze);
		mtv_prompt = (TextView)mView.findViewById(R.id.tv_prompt);
		mDrawalAlipayBtn = (Button) mView.findViewById(R.id.btn_drawal_alipay);
		mDrawalAlipayBtn.setOnClickListener(this);
		mDrawalPhoneBtn = (Button) mView.findViewById(R.id.btn_drawal_phone);
		mDrawalPhoneBtn.setOnClickListener(this);
		// The prompt is formatted with a fixed 0 as its argument.
		String promptString =String.format(getResources().getString(com.valrirel.fangyan.R.string.pay_prompt), 0);
		mtv_prompt.setText(promptString);
		mDrawalCountTv = (TextView) mView.findViewById(com.valrirel.fangyan.R.id.tv_drawal_count);
		mBindMessageTv = (TextView)mView.findViewById(R.id.tv_message);
		mBindMessageTv.setOnClickListener(this);
		// The three requests are independent, so their replies may arrive in any order.
		getBalance();
		queryVerify();
		queryDrawalCount();
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();
		getBalance();
		// These null checks skip the queries whose views have not been created yet. getBalance
		// needs no guard because initViewData checks mView itself.
		if(mBindMessageTv != null)
			queryVerify();
		if(mDrawalCountTv != null){
			queryDrawalCount();
		}
	}

	private void getBalance(){
		PayApi.getBalance(this, this.getActivity(), mHwId);
	}

	private void queryVerify(){
		PayApi.queryVerify(this, this.getActivity(), mHwId);
	}

	
	private void queryDrawalCount(){
		PayApi.queryDrawalCount(mHwId, new ApiImpl.Callback<Result<DrawalInfo>>() {
			@Override
			public void onResult(int rcode, String info, Result<DrawalInfo> data) {
				// Only rcode 1 with data updates the label; any other code leaves the previous
				// count in place.
				if(rcode==1 && data!=null){
					setDrawalCount(data.getData());
				}
			}
		});
	}
	
	@Override
	public String getPageTitle() {
		return "提现";
	}

	@Override
	public void onIntoPage() {

	}

	@Override
	public void onLeavePage() {

	}

	@Override
	public void onResponse(String url, final int type, final Object data, int id, Request request, Map<String, String> headMap) {
		Log.e(TAG, "result : "+data);
		// Only type 1 replies with data are handled; other replies are logged and dropped without
		// any message to the user.
		if(type == 1 && data != null){
			Activity activity = getActivity();
			if(activity != null){
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Checked again inside the runnable because the fragment can detach
						// between posting and running.
						if(getActivity() != null){
							if(data instanceof BalanceDataResult){
								BalanceDataResult item = (BalanceDataResult) data;
								handleGetBalanceResult(item);
							}else if(data instanceof QueryVerifyResult){
								Log.e(TAG, "mBindResult: "+ JacksonUtils.shareJacksonUtils().parseObj2Json(data));
								QueryVerifyResult result = (QueryVerifyResult) data;
								handleGetBindResult(result);
							}

						}
					}
				});
			}

		}
	}

	void initViewData(BalanceDataResult ret){
		if(ret != null && ret.data != null && mView != null && getActivity() != null){
			// Despite its name, totalAmount is the available amount, total minus frozen, computed
			// by DateUtil.subFloat. For example, a total of 120 and 20 frozen show the difference
			// of 100.
			String totalAmount = "¥"+ DateUtil.subFloat(ret.data.total_amount ,ret.data.freeze_amount);
			mtv_balance.setText(totalAmount);
			mtv_freeze.setText("¥" + ret.data.freeze_amount);
			mtv_total_balance.setText("¥"+ret.data.total_amount);
			// The length counts the "¥" sign, so any amount longer than five characters, such as
			// "¥1234.5" with seven, switches to the smaller size 30.
			if(totalAmount.length() > 6) {
				mtv_balance.setTextSize(30);	
			}
			// Only the first character, the "¥" sign, of the total balance gets the pay_rmb color.
			SpannableStringBuilder ssb = new SpannableStringBuilder(mtv_total_balance.getText().toString());
			ForegroundColorSpan ccsDollar = new ForegroundColorSpan(getResources().getColor(R.color.pay_rmb));
			ssb.setSpan(ccsDollar, 0, 1,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			mtv_total_balance.setText(ssb);
		}
	}

	private void handleGetBalanceResult(BalanceDataResult ret){
		initViewData(ret);
	}

	/**
	 * ok means verified: the buttons are enabled and the count is shown in red. FAILED shows the
	 * server's reason_msg and leaves the message clickable so the user can bind again. VERIFING
	 * and NEW mean pending, so the buttons and the message are greyed and made unclickable. Any
	 * other reason asks the user to verify. Only the ok branch sets the count label visible.
	 */
	private void handleGetBindResult(QueryVerifyResult result){
		this.mBindResult = result;
		if(mBindResult.ok){
			mBindMessageTv.setVisibility(View.VISIBLE);
			mBindMessageTv.setText(R.string.pay_bind_success);
			mBindMessageTv.setTextColor(getResources().getColor(R.color.gray3));
			mDrawalAlipayBtn.setTextColor(Color.parseColor("#5539ae"));
			mDrawalPhoneBtn.setTextColor(Color.parseColor("#5539ae"));
			mDrawalAlipayBtn.setClickable(true);
			mDrawalPhoneBtn.setClickable(true);
			mDrawalCountTv.setVisibility(View.VISIBLE);
			mDrawalCountTv.setTextColor(getResources().getColor(R.color.red));
		}else if ("FAILED".equals(mBindResult.reason)) {
			mBindMessageTv.setVisibility(View.VISIBLE);
			mBindMessageTv.setText(result.reason_msg);
			mBindMessageTv.setTextColor(getResources().getColor(R.color.red));
			mDrawalAlipayBtn.setTextColor(Color.parseColor("#5539ae"));
			mDrawalPhoneBtn.setTextColor(Color.parseColor("#5539ae"));
			mDrawalAlipayBtn.setClickable(true);
			mDrawalPhoneBtn.setClickable(true);
			// handleGetBindResult and setDrawalTvColorByCount both color the count label, so the
			// color comes from whichever reply arrives last.
			mDrawalCountTv.setTextColor(getResources().getColor(R.color.gray3));
			mBindMessageTv.setClickable(true);
		}else if ("VERIFING".equals(mBindResult.reason) || "NEW".equals(mBindResult.reason)) {
			mBindMessageTv.setVisibility(View.VISIBLE);
			mBindMessageTv.setText(getActivity().getString(R.string.pay_binding_msg));
			mDrawalAlipayBtn.setTextColor(Color.parseColor("#b3b3b3"));
			mDrawalAlipayBtn.setClickable(false);
			mDrawalPhoneBtn.setTextColor(Color.parseColor("#b3b3b3"));
			mBindMessageTv.setClickable(false);
			mDrawalPhoneBtn.setClickable(false);
			mBindMessageTv.setTextColor(Color.parseColor("#b3b3b3"));
			mDrawalCountTv.setTextColor(getResources().getColor(R.color.gray3));
		}else{
			mBindMessageTv.setVisibility(View.VISIBLE);
			mBindMessageTv.setClickable(true);
			mBindMessageTv.setText(R.string.pay_need_verify);
			mBindMessageTv.setTextColor(getResources().getColor(R.color.red));
			mDrawalCountTv.setTextColor(getResources().getColor(R.color.gray3));
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
		case R.id.tv_message:
			intent = new Intent(getActivity(),PayBindActivity.class);
			getActivity().startActivity(intent);
			break;
		case R.id.btn_drawal_phone:
			if(isDrawal()){
				intent = new Intent(getActivity(),PayDrawalWebActivity.class);
				// PayDrawalWebFragment reads this "action_url" extra from the activity intent and
				// loads it.
				intent.putExtra("action_url",AppNetConfig.DRAWAL_PHONE_URL+ mHwId);
				getActivity().startActivity(intent);
			}
			break;
		case R.id.btn_drawal_alipay:
			if(isDrawal()){
				intent = new Intent(getActivity(),PayDrawalWebActivity.class);
				intent.putExtra("action_url",AppNetConfig.DRAWAL_ALIPAY_URL+ mHwId);
				getActivity().startActivity(intent);
			}
			break;

		default:
			break;
		}
	}
	/**
	 * Returns true only for a verified result. With no result yet it shows a toast. A VERIFING
	 * reply turns the message red as a hint and does nothing else. Any other non-ok reply, NEW
	 * included, shows a toast and opens the bind screen by passing the message view to onClick.
	 */
	private boolean isDrawal(){
		boolean result = false;
		if(mBindResult == null){
			Toast.show(getActivity(),getActivity().getString(R.string.pay_no_bind_msg));
		}else if(!mBindResult.ok && "VERIFING".equals(mBindResult.reason)){
			mBindMessageTv.setTextColor(Color.parseColor("#E64545"));
		}else if(!mBindResult.ok){
			Toast.show(getActivity(), getActivity().getString(R.string.pay_need_verify));
			onClick(mBindMessageTv);
		}else{
			result = true;
		}
		return result;
	}

	public void setDrawalCount(DrawalInfo info){
		if(getActivity() != null && info != null){
			// Uses limit.count from the reply, the remaining count, both in the formatted text and
			// for the color.
			mDrawalCountTv.setText(getString(R.string.drawal_count_format, info.limit.count));
			setDrawalTvColorByCount(info.limit.count);
		}
	}

	/**
	 * A count above zero is shown in grey; zero or a negative count is shown in red.
	 */
	private void setDrawalTvColorByCount(int count){
		if(count > 0){
			mDrawalCountTv.setTextColor(getResources().getColor(R.color.gray3));
		}else{
			mDrawalCountTv.setTextColor(getResources().getColor(R.color.red));
		}
	}
}
