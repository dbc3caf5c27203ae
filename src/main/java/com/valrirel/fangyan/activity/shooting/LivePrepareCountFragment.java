/*
 * Shows a three-second countdown before the prepare overlay is removed. A handler runs the same
 * task once per second. Each run shows the current number with an animation and decrements it, and
 * the run after 1 removes the prepare fragment from LiveActivity.
 */
package com.valrirel.fangyan.activity.shooting;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.valrirel.fangyan.R;

@SuppressWarnings("deprecation")
public class LivePrepareCountFragment extends LiveFragment {
    private TextView countText;
    /**
     * Not reset in onResume, so a countdown interrupted by a pause continues from where it
     * stopped.
     */
    private int countdown = 3;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.shooting_live_count_prepare, null);
        bindViews(rootView);
        
        return rootView;
    }

    private void bindViews(View rootView) {
        countText = (TextView) rootView.findViewById(R.id.tv_start_count);
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        // Removing any pending run first keeps a repeated resume from starting two loops.
        handler.removeCallbacks(countdownTask);
        handler.post(countdownTask);
    }
    
    Handler handler = new Handler();
    
    Runnable countdownTask = new Runnable() {
        @Override
        public void run() {
            // After detach the task stops and posts nothing more.
            if (liveActivity == null) {
                return;
            }
            // Trace: runs show 3, 2 and 1 a second apart, the count reaches 0, and the next run
            // removes the overlay.
            if (countdown < 1) {
                ((LiveActivity) liveActivity).removePrepareFragment();
            } else {
                // Only the last number keeps the animation's end state, via fillAfter.
                playCountAnimation(countdown > 1 ? false : true);
                
                countText.setText(""+countdown);
                handler.postDelayed(this, 1000);
                
                --countdown;
            }
        }
    };
    
    private void playCountAnimation(boolean keep) {
        try {
            Animation anim = AnimationUtils.loadAnimation(liveActivity, R.anim.live_pre_count);
            anim.setFillAfter(keep);
            countText.startAnimation(anim);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
