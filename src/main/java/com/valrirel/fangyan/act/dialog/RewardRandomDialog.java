/*
 * At construction, picks one string at random from the given rewards and shows it. OK posts that
 * string to the handler as message 5 and closes. Back only closes.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;

public class RewardRandomDialog extends Dialog implements android.view.View.OnClickListener {

    private TextView memoryView;
	private Button backButton,okButton;
	private String[] rewards;
	private Handler handler;
	private float amount;
	/**
	 * Stays "0.0" when rewards is null, and this is the value that OK then sends.
	 */
	private String currentReward="0.0";

	public RewardRandomDialog(Context context, String[] rewards, Handler handler, float amount) {
		super(context, R.style.Random_Dialog);
		this.rewards=rewards;
		this.handler=handler;
		this.amount=amount;
		setContentView(R.layout.reward_random_dialog);
		memoryView=(TextView)this.findViewById(R.id.tv_memory);
		backButton=(Button)this.findViewById(R.id.btn_back);
		backButton.setOnClickListener(this);
		okButton=(Button)this.findViewById(R.id.btn_ok);
		okButton.setOnClickListener(this);
		this.pickRandomReward();
	}
	
	private void pickRandomReward(){
		if(rewards!=null){
			int index=rewards.length;
			Log.e("randomReward", "randomReward : title_amount:"+amount+"   rd:"+index);
			// Math.random() returns a value in [0, 1). Times the length and truncated, it gives an
			// index from 0 to length-1. For example, length 4 and 0.8 give 3.2, so index 3. A
			// non-null array must not be empty.
			currentReward=rewards[(int)(Math.random()*index)];
			memoryView.setText(currentReward);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back:
			this.dismiss();
			break;
			case R.id.btn_ok:
				// The message uses what = 5 and obj = the chosen reward string. It is sent before
				// the dialog closes.
				handler.sendMessage(handler.obtainMessage(5,currentReward));
				this.dismiss();
				break;
		default:
			break;
		}
	}
	
}
