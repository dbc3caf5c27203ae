/*
 * Waits for a reply that someone has grabbed the published task, then replaces itself with one of
 * two dialogs. Building the view registers grabListener under key 5 and schedules timeoutTask.
 * Each reply's text is passed to handler, which parses it and compares its task_id with taskInfor.
 * On a match, the connecting dialog is shown and the listener and timeout are cleared. If no match
 * arrives in time, timeoutTask shows the no-one-grabbed dialog instead. The close button and
 * onDestroyView both remove the listener and the pending timeout.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.valrirel.fangyan.core.mapping.task.TaskInfor;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;

/**
 *提示抢单等待的dialog
 */
public class TaskDialogWaittingForGrabbingFragment extends DialogFragment {

    /**
     * The same grabListener object is added and removed under key 5 throughout, so every removal
     * targets the instance registered in initViews.
     */
    private MessageImp messageImp = MessageImp.getInstance();
    private ImageButton closeButton;
    /**
     * This is the published task. Its task_id is compared with each grab reply, so setTaskInfor
     * must be called before a reply can arrive, and the timeout passes it on to the next dialog.
     */
    private TaskInfor taskInfor;
    //抢单超时时间
    private int timeout = 30*1000;

    private Context context;

    public TaskDialogWaittingForGrabbingFragment(){
    }

    public TaskDialogWaittingForGrabbingFragment(Context context){
        this.context = context;
    }

    public static DialogFragment newInstance(Context context) {
        return new TaskDialogWaittingForGrabbingFragment(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final Window window = getDialog().getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View view = inflater.inflate(R.layout.task_dialog_waitting_grabbing_fragment,container,false);
        initViews(view);
        // The timeout is scheduled after initViews has registered the listener. With timeout =
        // 30*1000, the fallback runs 30000 ms after the view is built unless it is cancelled
        // first.
        handler.postDelayed(timeoutTask,timeout);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Clearing both the listener and the pending timeout when the view goes away stops either
        // of them from acting on a dismissed dialog.
        messageImp.removeMessageRecievedListener(5,grabListener);
        handler.removeCallbacks(timeoutTask);
        super.onDestroyView();
    }

    private void initViews(View view){

        closeButton = (ImageButton) view.findViewById(R.id.id_task_waitting_for_grabbing_dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                messageImp.removeMessageRecievedListener(5,grabListener);
                handler.removeCallbacks(timeoutTask);
            }
        });
        messageImp.addMessageRecievedListener(5, grabListener);
    }

    //监听抢单回复
    private IMessageStub.MessageRecievedListener grabListener = new IMessageStub.MessageRecievedListener() {
        @Override
        public void onMessageReceived(MessageInfor msg) {
            // Replies with no text are ignored. The text is handed to handler, so parsing and
            // dialog changes run on the thread whose looper handler was created on, not on the
            // thread that delivered the reply.
            if(msg != null && msg.msgtext != null){
                Message message = Message.obtain();
                message.obj = msg.msgtext;
                handler.sendMessage(message);
            }
        }
    };

    @Override
    public void show(FragmentManager manager, String tag) {
        super.show(manager, tag);
    }

    public void setTaskInfor(TaskInfor taskInfor) {
        this.taskInfor = taskInfor;
    }

    DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            return false;
        }
    };

    private Runnable timeoutTask = new Runnable() {
        @Override
        public void run() {
            // This dialog is dismissed and stops listening before the no-one-grabbed dialog is
            // shown. The same taskInfor is passed on to that dialog.
            TaskDialogWaittingForGrabbingFragment.this.dismiss();
            messageImp.removeMessageRecievedListener(5,grabListener);

            DialogFragment fragment = TaskDialogNoOneGrabbingFragment.newInstance(context);
            TaskDialogNoOneGrabbingFragment nooneGrabbingFragment = (TaskDialogNoOneGrabbingFragment)fragment;
            nooneGrabbingFragment.setTaskInfor(taskInfor);
            fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
            fragment.setCancelable(false);
            fragment.show(TaskDialogWaittingForGrabbingFragment.this.getActivity().getSupportFragmentManager(), "");
        }
    };

    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            // Only a reply whose parsed task_id equals this dialog's task moves on. A null parse
            // result, a missing task_id or another task's id leaves the dialog waiting.
            String jsGrabbingData = (String)msg.obj;
            Log.d("TaskDialogWaittingForGrabbingFragment"," jsdata = "+(jsGrabbingData == null?"null":jsGrabbingData));
            GrabbingInfor grabbingInfor = JacksonUtils.shareJacksonUtils().parseJson2Obj(jsGrabbingData,GrabbingInfor.class);
            if(grabbingInfor != null && grabbingInfor.task_id != null && grabbingInfor.task_id.equals(taskInfor.task_id)) {

                // The connecting dialog is shown before this one is dismissed. The listener and
                // timeout are then cleared, so the no-one-grabbed dialog cannot follow a
                // successful grab.
                DialogFragment fragment = TaskDialogConnectingFragment.newInstance(context);
                TaskDialogConnectingFragment connectingFragment = (TaskDialogConnectingFragment)fragment;
                connectingFragment.setGrabbingInfor(grabbingInfor);

                fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
                fragment.setCancelable(false);
                fragment.show(TaskDialogWaittingForGrabbingFragment.this.getActivity().getSupportFragmentManager(), "");

                messageImp.removeMessageRecievedListener(5,grabListener);
                dismiss();
                handler.removeCallbacks(timeoutTask);
            }
        }
    };

}
