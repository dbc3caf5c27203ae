/*
 * Base class for the fragments hosted by NoTaskShootingActivity. It keeps a typed reference to the
 * activity between onAttach and onDetach, and turns the recorder's updateTime calls into
 * onTimerTick. It also provides empty onTimerTick and resetFlashAlpha hooks for subclasses to
 * override.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;

import com.weldevel.base.utils.Log;

public class NoTaskShootingFragment extends ShootingFragment {

    private final String TAG = NoTaskShootingFragment.class.getSimpleName();
    protected NoTaskShootingActivity activity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach");
        // The cast throws a ClassCastException if the fragment is attached to any other activity;
        // the field is null after onDetach, so subclasses must not use it once detached.
        this.activity = (NoTaskShootingActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        Log.v(TAG, "onDetach");
        activity = null;
    }

    /**
     * The recorder's timer reaches the step as onTimerTick.
     */
    @Override
    public void updateTime(int currentTime, int totalTime) {
        // Only the current time is forwarded; totalTime is dropped.
        onTimerTick(currentTime);
    }

    void onTimerTick(int timeMs) {
    }

    void resetFlashAlpha() {
    }
}
