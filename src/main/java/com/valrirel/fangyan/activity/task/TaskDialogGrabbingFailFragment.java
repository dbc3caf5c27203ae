/*
 * Shows a transparent dialog with the text held in the message field and a close button that
 * dismisses it. show() also queues an empty message on a main-looper handler, after delayMillis (0
 * unless changed), and then shows the dialog.
 */
package com.valrirel.fangyan.activity.task;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.valrirel.fangyan.R;

public class TaskDialogGrabbingFailFragment extends DialogFragment {

    private ImageButton closeButton;
    private int delayMillis;
    /**
     * Bound explicitly to the main looper, so the handler works whichever thread constructs the
     * fragment.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private TextView messageView;
    private String message;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = inflater.inflate(R.layout.task_dialog_grabbing_fail_fragment, container, false);
        messageView = (TextView) root.findViewById(R.id.id_msg_tv);
        // The text is read when the view is built, so message has to be in place before the dialog
        // is shown.
        messageView.setText(message);
        bindViews(root);
        return root;
    }

    private void bindViews(View view) {
        closeButton = (ImageButton) view
                .findViewById(R.id.id_task_grabbing_fail_dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button is the only exit built into the layout here.
                dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Message msg = Message.obtain();
        handler.sendMessageDelayed(msg, delayMillis);
        super.show(manager, tag);
    }


}
