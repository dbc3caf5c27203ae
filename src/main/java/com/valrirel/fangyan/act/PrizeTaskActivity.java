package com.valrirel.fangyan.act;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.frag.PrizeTaskFragment;

/**
 * Prize tasks on a screen of their own: the common title over the PrizeTaskFragment list.
 */
public class PrizeTaskActivity extends BaseActivity implements View.OnClickListener {

	private PrizeTaskFragment mPrizeTaskFragment;

	public static void startActivity(Context context) {
		Intent intent = new Intent(context, PrizeTaskActivity.class);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.prize_task_activity);
		TextView title = (TextView) findViewById(R.id.common_title_text);
		title.setText(R.string.prize_task_title);
		findViewById(R.id.common_title_back).setOnClickListener(this);
		// The list loads its tasks and ads as soon as it is built.
		mPrizeTaskFragment = new PrizeTaskFragment(this);
		((ViewGroup) findViewById(R.id.prize_task_content)).addView(mPrizeTaskFragment);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.common_title_back) {
			finish();
		}
	}
}
