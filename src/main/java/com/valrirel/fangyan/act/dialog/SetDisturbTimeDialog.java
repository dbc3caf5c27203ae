/*
 * Builds a dialog with two number pickers and, when the right button is pressed, hands the chosen
 * hour and minute to the listener as zero-padded text. The left button, the back key and a tap
 * outside all close it without calling the listener.
 */
package com.valrirel.fangyan.act.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.valrirel.fangyan.R;

/**
 * Picks the start or the end of the do-not-disturb time: an hour (0-23) and a minute (0-59),
 * handed to the listener as two-digit strings when confirmed.
 */
public class SetDisturbTimeDialog extends Dialog implements View.OnClickListener {

    private NumberPicker mHourPicker;
    private NumberPicker mMinutePicker;
    private SetResultListener mListener;

    /**
     * isStart only picks the title; both uses share the same pickers and result.
     */
    public SetDisturbTimeDialog(Context context, boolean isStart) {
        super(context, R.style.DialogConfirm);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_set_disturb_time);

        TextView title = (TextView) findViewById(R.id.disturb_time_title);
        title.setText(isStart ? R.string.disturb_time_start : R.string.disturb_time_end);
        mHourPicker = (NumberPicker) findViewById(R.id.disturb_time_hour);
        mHourPicker.setMinValue(0);
        mHourPicker.setMaxValue(23);
        mMinutePicker = (NumberPicker) findViewById(R.id.disturb_time_minute);
        mMinutePicker.setMinValue(0);
        mMinutePicker.setMaxValue(59);

        findViewById(R.id.dialog_btn_left).setOnClickListener(this);
        findViewById(R.id.dialog_btn_right).setOnClickListener(this);
    }

    public void setSetResultListener(SetResultListener listener) {
        this.mListener = listener;
    }

    @Override
    public void onClick(View v) {
        // The dialog is dismissed on either button before any result is delivered.
        dismiss();
        // Only the right button confirms; the left one just closes.
        if (v.getId() == R.id.dialog_btn_right && mListener != null) {
            // %02d pads to two digits: hour 7 and minute 5 become "07" and "05".
            mListener.setTime(String.format("%02d", mHourPicker.getValue()),
                    String.format("%02d", mMinutePicker.getValue()));
        }
    }

    public interface SetResultListener {
        void setTime(String hour, String mintue);
    }
}
