/*
 * Base class for the live screen's fragments that keeps a typed reference to the host LiveActivity
 * while attached.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;

import com.weldevel.base.utils.Log;

public class LiveFragment extends ShootingFragment {
    
    final protected String logTag = "PlayerFragment";
    protected LiveActivity liveActivity;
    
    public LiveFragment(Object... params) {
       
    }

    public LiveFragment() {
    }
    
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        
        Log.v(logTag, "onAttach");
        
        // Assumes the host is a LiveActivity; the reference is cleared on detach, so callbacks can
        // test it for null.
        this.liveActivity = (LiveActivity) activity;
    }
    
    @Override
    public void onDetach() {
        super.onDetach();
        
        Log.v(logTag, "onDetach");
        
        this.liveActivity = null;
    }
    
}
