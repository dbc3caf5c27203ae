/*
 * Offered while nobody has grabbed a task. It lets the user keep waiting or republish, while
 * listening on message type 5 for a grab of this task. The listener hands message text to the
 * handler, which parses it as GrabbingInfor. When the parsed task_id equals taskInfor's, the
 * handler opens the connecting dialog with it, unregisters and closes. Both buttons also
 * unregister the listener, so it does not outlive the dialog. Registration happens in bindViews,
 * so the listener is live once the view exists, and setTaskInfor must be called before then.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Context;
import android.content.Intent;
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
import android.widget.Button;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;

public class TaskDialogNoOneGrabbingFragment extends DialogFragment {

    private Context context;
    private Button continueButton;
    private Button republishButton;
    private TaskInfor taskInfor;
    /**
     * The add and remove calls here must go to this shared instance to pair up.
     */
    private MessageImp messageImp = MessageImp.getInstance();

    private IMessageStub.MessageRecievedListener messageListener = new IMessageStub.MessageRecievedListener() {

        @Override
        public void onMessageReceived(MessageInfor info) {
            // Messages that are null or have no text are ignored.
            if (info != null && info.msgtext != null) {
                Message msg = Message.obtain();
                // The raw JSON text goes through the handler, so parsing and dialog work run on
                // the thread that built this fragment.
                msg.obj = info.msgtext;
                handler.sendMessage(msg);
            }
        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            String jsdata = (String) msg.obj;
            Log.d("TaskDialogNoOneGrabbingFragment", " jsdata = " + (jsdata==null?"null":jsdata));
            GrabbingInfor infor = JacksonUtils.shareJacksonUtils().parseJson2Obj(jsdata,
                    GrabbingInfor.class);
            // Grabs of other tasks, or text that does not parse, are ignored and the listener
            // stays registered. A grab with task_id "42" matches only when taskInfor.task_id is
            // also "42".
            if (infor != null && infor.task_id != null && infor.task_id.equals(taskInfor.task_id)) {
                // The connecting dialog gets this fragment's context, and that context later
                // builds its player intent.
                DialogFragment fragment = TaskDialogConnectingFragment.newInstance(context);
                ((TaskDialogConnectingFragment) fragment).setGrabbingInfor(infor);
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.setCancelable(false);
                fragment.show(getActivity().getSupportFragmentManager(), "");
                // The listener is unregistered before dismiss, so no later type-5 message can open
                // a second connecting dialog.
                messageImp.removeMessageRecievedListener(5, messageListener);
                dismiss();
            }
        }
    };

    public TaskDialogNoOneGrabbingFragment() {
    }

    public TaskDialogNoOneGrabbingFragment(Context context) {
        this.context = context;
    }

    public static DialogFragment newInstance(Context context) {
        return new TaskDialogNoOneGrabbingFragment(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = inflater.inflate(R.layout.task_dialog_no_one_grabbing_fragment, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View view) {
        continueButton = (Button) view
                .findViewById(R.id.id_task_no_one_grabbing_dialog_continue_waitting_btn);
        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The waiting dialog is reopened for the same taskInfor, and this one then closes.
                DialogFragment fragment = TaskDialogWaittingForGrabbingFragment
                        .newInstance(getActivity());
                ((TaskDialogWaittingForGrabbingFragment) fragment).setTaskInfor(taskInfor);
                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.setCancelable(false);
                fragment.show(getActivity().getSupportFragmentManager(), "");
                dismiss();
                messageImp.removeMessageRecievedListener(5, messageListener);
            }
        });

        republishButton = (Button) view
                .findViewById(R.id.id_task_no_one_grabbing_dialog_republish_btn);
        republishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The republish request goes out as a broadcast with the action
                // "com.valrirel.fangyan.task.republish" and a "task_id" extra.
                Intent intent = new Intent("com.valrirel.fangyan.task.republish");
                intent.putExtra("task_id", taskInfor.task_id);
                getActivity().sendBroadcast(intent);
                dismiss();
                messageImp.removeMessageRecievedListener(5, messageListener);
            }
        });
        
        // Registered only after both buttons are wired, so every exit path that removes it already
        // exists.
        messageImp.addMessageRecievedListener(5,
                messageListener);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // show only delegates. Registration already happened when the view was built, not here.
        super.show(manager, tag);
    }

    public void setTaskInfor(TaskInfor infor) {
        this.taskInfor = infor;
    }
}
