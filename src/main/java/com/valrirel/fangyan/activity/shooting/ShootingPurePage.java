/*
 * A playback page whose only view of its own is a finish button. It binds the button after
 * inflation and lets the host attach a click listener to it.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.valrirel.fangyan.R;

public class ShootingPurePage extends PlayPage {
    private static final String TAG = ShootingPurePage.class.getSimpleName();

    private ImageView finishView;

    public ShootingPurePage(Context context) {
        super(context);
    }

    public ShootingPurePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShootingPurePage(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public ShootingPurePage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        finishView = (ImageView)findViewById(R.id.finish);
    }

    /**
     * Call this only after onFinishInflate, because finishView is null until then and the call
     * would throw.
     */
    void setClickListener(OnClickListener listener) {
        finishView.setOnClickListener(listener);
    }
}
