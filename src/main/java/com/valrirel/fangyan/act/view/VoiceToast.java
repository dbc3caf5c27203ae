/*
 * Shows a short, centered Toast with a custom view holding tip text, a microphone image and a
 * volume view. The constructor inflates voice_toast_layout, sets the volume to 0 and applies white
 * 14 sp text. The setters change the text, its color and size, or the image afterwards. Each does
 * nothing if its view was not found in the layout.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.valrirel.fangyan.R;

public class VoiceToast extends Toast {
	
    public static final int DEFAULT_TEXT_SIZE = 14;
    public static final int DEFAULT_TEXT_COLOR = Color.WHITE;
    
    private TextView mTips;
    private ImageView mMikeView;
    private MikeVolumeView mVolumeView;
    private Context mContext;

    public VoiceToast(Context context) {
		super(context);
		mContext =context;
        // Inflated with a null parent, so the Toast gets the view through setView.
        View view = LayoutInflater.from(mContext).inflate(R.layout.voice_toast_layout, null);
        mTips = (TextView) view.findViewById(R.id.tv_tips);
        mMikeView = (ImageView) view.findViewById(R.id.mike_view);
        mVolumeView = (MikeVolumeView) view.findViewById(R.id.volumn_view);
        mVolumeView.setVolume(0);
        setView(view);
        setDuration(Toast.LENGTH_SHORT);
        setTextColor(DEFAULT_TEXT_COLOR);
        setTextSize(DEFAULT_TEXT_SIZE);
        setGravity(Gravity.CENTER, 0, 0);
	}
	
    public void setText(String tips) {
        if (mTips != null) {
            mTips.setText(tips);
        }
    }
    
    public void setTextColor(int color) {
        if (mTips != null) {
            mTips.setTextColor(color);
        }
    }
    
    /**
     * TextView.setTextSize with one argument treats the value as sp.
     */
    public void setTextSize(int size) {
        if (mTips != null) {
            mTips.setTextSize(size);
        }
    }
    
    public void setImage(int imgResourceId){
    	if (mMikeView != null) {
    		mMikeView.setImageResource(imgResourceId);
    	}
    }



}
