package com.valrirel.fangyan.act.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CopyrightVideo;

public class CopyrightVideoOpDialog extends Dialog implements View.OnClickListener {
    private static final String TAG = CopyrightVideoOpDialog.class.getSimpleName();
    private TextView opButton1;
    private TextView opButton2;
    private TextView opButton3;
    private TextView opButton4;

    /**
     * Null until setVideo is called; the listener receives this reference on every operation.
     */
    private CopyrightVideo video;
    private CopyrightVideoOpListener listener;

    public CopyrightVideoOpDialog(Activity context) {
        super(context, R.style.DialogConfirm);

        setCancelable(true);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_copyright_video_ops);

        // Runs after setContentView so the window already has content: the window is full width,
        // as tall as its content and pinned to the bottom.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getWindow().setGravity(Gravity.BOTTOM);

        opButton1 = (TextView) findViewById(R.id.copyright_video_op_1);
        opButton2 = (TextView) findViewById(R.id.copyright_video_op_2);
        opButton3 = (TextView) findViewById(R.id.copyright_video_op_3);
        opButton4 = (TextView) findViewById(R.id.copyright_video_op_4);

        opButton1.setOnClickListener(this);
        opButton2.setOnClickListener(this);
        opButton3.setOnClickListener(this);
        opButton4.setOnClickListener(this);
    }

    @Override
    public void show() {
        super.show();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View view) {
        // The dialog closes before dispatch, so it goes away even when no listener is set, and the
        // listener runs with the dialog already dismissed.
        dismiss();

        switch (view.getId()) {
            case R.id.copyright_video_op_1:
                performOp1();
                break;
            case R.id.copyright_video_op_2:
                performOp2();
                break;
            case R.id.copyright_video_op_3:
                performOp3();
                break;
            case R.id.copyright_video_op_4:
                performOp4();
                break;
        }
    }

    /**
     * Requires a non-null video. A local video disables buttons 1 to 3 and labels button 3 "show".
     * A remote video enables them, and button 3 reads "hide" if the remote video is public and
     * "show" otherwise. Button 4 stays enabled in every case.
     */
    public CopyrightVideoOpDialog setVideo(CopyrightVideo video) {
        this.video = video;

        if (video.isLocal()) {
            setOpsEnabled(false);
            opButton3.setText(R.string.copyright_video_op_show);
        } else {
            setOpsEnabled(true);
            if (video.getRemoteVideo().isPublic()) {
                opButton3.setText(R.string.copyright_video_op_hide);
            } else {
                opButton3.setText(R.string.copyright_video_op_show);
            }
        }
        return this;
    }

    public CopyrightVideo getVideo() {
        return video;
    }

    public CopyrightVideoOpDialog setListener(CopyrightVideoOpListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Button 4 is not touched here, so it can always be clicked.
     */
    private void setOpsEnabled(boolean enabled) {
        opButton1.setEnabled(enabled);
        opButton2.setEnabled(enabled);
        opButton3.setEnabled(enabled);
    }

    /**
     * Op codes 0x01 to 0x04 match buttons 1 to 4. Returns false when no listener is set.
     */
    private boolean performOp1() {
        if (listener != null) {
            return listener.onOperation(this.video, 0x01);
        }
        return false;
    }

    private boolean performOp2() {
        if (listener != null) {
            return listener.onOperation(this.video, 0x02);
        }
        return false;
    }

    private boolean performOp3() {
        if (listener != null) {
            return listener.onOperation(this.video, 0x03);
        }
        return false;
    }

    private boolean performOp4() {
        if (listener != null) {
            return listener.onOperation(this.video, 0x04);
        }
        return false;
    }

    /**
     * opCode is 1, 2, 3 or 4 for the button that was pressed.
     */
    public interface CopyrightVideoOpListener {
        public boolean onOperation(CopyrightVideo video, int opCode);
    }
}
