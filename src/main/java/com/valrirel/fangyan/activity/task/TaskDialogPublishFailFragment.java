/*
 * Shows a "publish failed" dialog on a transparent window whose close button dismisses it. When
 * messageImp is held, it adds messageListener under key 4 while building the views. When handler
 * is held, show posts an empty message to it, delivered delay milliseconds after the call.
 */
package com.valrirel.fangyan.activity.task;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;

/**
 *提示发布失败的dialog
 */
public class TaskDialogPublishFailFragment extends DialogFragment {

    private MessageImp messageImp;
    private Handler handler;
    private int delay;

    private ImageButton closeButton;

    IMessageStub.MessageRecievedListener messageListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The window background is made transparent before the layout is inflated, so the dialog's
        // default frame does not show around the layout.
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.task_dialog_publish_fail_fragment,container,false);
        initViews(view);
        return view;
    }

    private void initViews(View view){
        closeButton = (ImageButton) view.findViewById(R.id.id_task_publish_fail_dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // Registration happens only when a MessageImp instance is held. Without one, the dialog
        // just shows and closes.
        if (messageImp != null) {
            messageImp.addMessageRecievedListener(4, messageListener);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // The message carries no what or obj. It only signals the handler once delay milliseconds
        // have passed since show was called.
        Message message = Message.obtain();
        if (handler != null) {
            handler.sendMessageDelayed(message,delay);
        }
        super.show(manager, tag);
    }
}
