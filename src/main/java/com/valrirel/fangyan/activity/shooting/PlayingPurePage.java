/*
 * Minimal playback page whose only control is a finish image. Its click handler comes from outside
 * through setItemClickListener.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.valrirel.fangyan.R;

public class PlayingPurePage extends PlayPage{

	private ImageView finishButton;
	public PlayingPurePage(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		
	}

	public PlayingPurePage(Context context, AttributeSet attributeSet, int defStyle){
		super(context, attributeSet, defStyle);
	}

	public PlayingPurePage(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PlayingPurePage(Context context) {
		super(context);
	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	
		finishButton = (ImageView) findViewById(R.id.finish);
	}
	
	/**
	 * finishButton is looked up in onFinishInflate, so this must be called after inflation.
	 */
	void setItemClickListener(View.OnClickListener listener){
		finishButton.setOnClickListener(listener);
	}
}
