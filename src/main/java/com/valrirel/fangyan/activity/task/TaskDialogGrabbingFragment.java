/*
 * Shows a waiting dialog while asking the server to accept a task for an account, then acts on the
 * reply. show() sends the accept request with both ids and the global latitude and longitude, then
 * shows the dialog. The request listener turns an ok reply into message 1, an "ERR.EXCEED_LIMIT"
 * refusal into 3 and any other refusal into 2, and sends it to the handler. The handler then opens
 * the success dialog, shows the reason and closes, or sends the user to the main screen's
 * accepted-task tab. setTaskParams must come before show.
 */
package com.valrirel.fangyan.activity.task;

import android.app.Activity;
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
import android.widget.ImageButton;
import android.widget.Toast;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.MainActivity;
import com.valrirel.fangyan.core.mapping.task.GrabbingDataResult;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.http.TaskApi;

import java.util.Map;

public class TaskDialogGrabbingFragment extends DialogFragment {


    private String taskId;
    private String accountId;
    /**
     * The activity arrives through newInstance and is used for the API call, toasts and intents.
     * The no-argument constructor leaves it null.
     */
    private Activity activity;

    private ImageButton closeButton;

    IMessageStub.MessageRecievedListener messageListener = new IMessageStub.MessageRecievedListener() {

        @Override
        public void onMessageReceived(MessageInfor info) {

        }
    };

    /**
     * Created with the fragment, so replies are handled on the constructing thread's looper rather
     * than the network callback's thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Code 1 carries a GrabbingInfor, and codes 2 and 3 carry the server's reason string.
            switch (msg.what) {
                case 1:
                    showSuccess((GrabbingInfor) msg.obj);
                    break;
                case 2:
                    dismiss();
                    // The reason text comes straight from the server reply.
                    Toast.makeText(activity, msg.obj.toString(), Toast.LENGTH_LONG).show();
                    break;
                case 3:
                    Toast.makeText(activity, activity.getString(R.string.task_need_to_finish), Toast.LENGTH_LONG).show();
                    // MainActivity receives the "com.valrirel.fangyan.me.tab" action with a
                    // "metab" extra of "#/task/accept".
                    Intent intent = new Intent(activity, MainActivity.class);
                    intent.setAction("com.valrirel.fangyan.me.tab");
                    intent.putExtra("metab", "#/task/accept");
                    activity.startActivity(intent);
                    dismiss();
                    break;
            }
        }
    };

    private OnRequestListener requestListener = new OnRequestListener() {

        @Override
        public void onResponse(String url, int code, Object response, int total, Request request,
                Map<String, String> headers) {

            // Only accept-URL replies with code 1 and a GrabbingDataResult body produce a message.
            // Anything else sends nothing, so the dialog stays until its close button is tapped.
            if (url.equals(TaskApi.taskAcceptUrl)) {
                if (code == 1) {
                    if (response != null && response instanceof GrabbingDataResult) {
                        GrabbingDataResult infor = (GrabbingDataResult) response;
                        if (infor != null && infor.ok) {
                            Message msg = Message.obtain();
                            msg.what = 1;
                            msg.obj = infor.data;
                            handler.sendMessage(msg);
                        }else if(infor != null && !infor.ok){
                            // The constant is compared first, so a null reason falls through to
                            // code 2 instead of throwing.
                            if("ERR.EXCEED_LIMIT".equals(infor.reason)){
                                Message msg = Message.obtain();
                                msg.what = 3;
                                msg.obj = infor.reason;
                                handler.sendMessage(msg);
                            } else {
                                Message msg = Message.obtain();
                                msg.what = 2;
                                msg.obj = infor.reason;
                                handler.sendMessage(msg);
                            }
                        }

                    }
                }

            }
        }
    };

    public TaskDialogGrabbingFragment() {
    }

    public TaskDialogGrabbingFragment(Activity activity) {
        this.activity = activity;
    }

    public static DialogFragment newInstance(Activity activity) {
        return new TaskDialogGrabbingFragment(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = inflater.inflate(R.layout.task_dialog_grabbing_fragment, container, false);
        bindViews(root);
        return root;
    }

    private void bindViews(View view) {
        closeButton = (ImageButton) view.findViewById(R.id.id_task_grabbing_dialog_close_btn);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // If either id is missing, no request is sent but the dialog is still shown.
        if (taskId != null && accountId != null) {
            TaskApi.getInstance(activity).requestGrabbingData(requestListener, taskId,accountId, 
                    AppGlobalInfor.sInfor.latitude, AppGlobalInfor.sInfor.longitude);
        }
        super.show(manager, tag);
    }

    /**
     * Note the argument order: taskId comes first, accountId second.
     */
    public void setTaskParams(String taskId, String accountId) {
        this.accountId = accountId;
        this.taskId = taskId;
    }

    private void showSuccess(GrabbingInfor infor) {
        // If the fragment is no longer attached when the reply arrives, nothing happens. The
        // success dialog needs the activity's fragment manager.
        if (getActivity() == null) {
            return;
        }
        // This dialog closes before the success dialog opens, so only one of them shows at a time.
        dismiss();
        DialogFragment f = TaskDialogGrabbingSuccessFragment.newInstance(activity);
        f.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        ((TaskDialogGrabbingSuccessFragment) f).setGrabbingInfor(infor);
        f.setCancelable(false);
        f.show(getActivity().getSupportFragmentManager(), "");
    }

}
