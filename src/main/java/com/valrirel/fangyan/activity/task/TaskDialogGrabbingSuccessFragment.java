/*
 * Follows a successful grab. It either goes straight to the shooting activity or, for a "live"
 * task, shows portraits of publisher and grabber while it submits the grab. A config-URL reply
 * carrying data for the same task id copies the reply's vid, rtmp_url and play_url into
 * grabbingInfor. The handler then sends a type-5 message with that record as JSON to the task's
 * user_id, opens the shooting activity and dismisses. setGrabbingInfor must be called before show,
 * and a null record makes show do nothing.
 */
package com.valrirel.fangyan.activity.task;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.ImageView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.TaskShootingActivity;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.valrirel.fangyan.core.mapping.task.LiveDataResult;
import com.valrirel.fangyan.core.message.IMessageStub;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.http.TaskApi;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

public class TaskDialogGrabbingSuccessFragment extends DialogFragment {


    private GrabbingInfor grabbingInfor;
    private Activity activity;
    private View rootView;
    /**
     * Both portraits share these options: memory and disk caching, plus RGB_565, which uses 2
     * bytes per pixel instead of 4.
     */
    private DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true)
            .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

    IMessageStub.MessageRecievedListener messageListener = new IMessageStub.MessageRecievedListener() {

        @Override
        public void onMessageReceived(MessageInfor info) {
        }
    };

    /**
     * Any message triggers the handoff, and msg.obj is not read. By this point grabbingInfor
     * already holds the live fields, so both the outgoing message and the shooting intent carry
     * them.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            MessageImp.getInstance().sendMessage(buildMessage());
            startShooting();
            dismiss();
        }
    };

    private OnRequestListener requestListener = new OnRequestListener() {

        @Override
        public void onResponse(String url, int code, Object response, int total, Request request,
                Map<String, String> headers) {

            if (url.equals(TaskApi.configUrl)) {
                if (code == 1) {
                    if (response instanceof LiveDataResult) {
                        LiveDataResult result = (LiveDataResult) response;
                        // Matching the reply's task_id against this grab drops config data that
                        // belongs to another task.
                        if (result != null && result.data != null
                                && result.data.task_id.equals(grabbingInfor.task_id)) {
                            // vid becomes live_id, rtmp_url becomes live_url and play_url becomes
                            // play_url.
                            grabbingInfor.live_id = result.data.vid;
                            grabbingInfor.live_url = result.data.rtmp_url;
                            grabbingInfor.play_url = result.data.play_url;
                            Message msg = Message.obtain();
                            msg.obj = result.data;
                            handler.sendMessage(msg);
                        }
                    }
                }

            }
        }
    };

    public TaskDialogGrabbingSuccessFragment() {
    }

    public TaskDialogGrabbingSuccessFragment(Activity activity) {
        this.activity = activity;
    }

    public static DialogFragment newInstance(Activity activity) {
        return new TaskDialogGrabbingSuccessFragment(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        rootView = inflater.inflate(R.layout.task_dialog_grabbing_success_fragment, container, false);
        bindViews(rootView);
        return rootView;
    }

    private void bindViews(View view) {
        // Portraits load only for non-blank URLs. Each check also guards against a null grab
        // record.
        if (grabbingInfor != null && grabbingInfor.avatar != null
                && grabbingInfor.avatar.trim().length() != 0) {
            loadPublisherPortrait(grabbingInfor.avatar);
        }

        if (grabbingInfor != null && grabbingInfor.acc_avator != null
                && grabbingInfor.acc_avator.trim().length() != 0) {
            loadGrabberPortrait(grabbingInfor.acc_avator);
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (grabbingInfor != null) {
            // Only "live" tasks show the dialog. super.show runs before submitGrabbing so the
            // dialog is already up while the reply is awaited.
            if ("live".equals(grabbingInfor.task_type)) {
                super.show(manager, tag);
                TaskApi.getInstance(activity).submitGrabbing(requestListener, grabbingInfor);
            } else {
                // Other task types never show the dialog, so onCreateView and bindViews do not run
                // for them.
                startShooting();
            }
        }
    }

    public void setGrabbingInfor(GrabbingInfor infor) {
        this.grabbingInfor = infor;
    }

    private void loadGrabberPortrait(String url) {
        // rootView is set in onCreateView, so this is only safe from bindViews or later.
        ImageView portrait = (ImageView) rootView
                .findViewById(R.id.id_task_dialog_grabber_portrait_ic);
        ImageLoader.getInstance().displayImage(url, portrait, imageOptions);
    }

    private void loadPublisherPortrait(String url) {
        ImageView portrait = (ImageView) rootView
                .findViewById(R.id.id_task_dialog_publisher_portrait_ic);
        ImageLoader.getInstance().displayImage(url, portrait, imageOptions);
    }

    private void startShooting() {
        Intent shootIntent = new Intent(activity, TaskShootingActivity.class);
        shootIntent.putExtra("task",
                JacksonUtils.shareJacksonUtils().parseObj2Json(grabbingInfor));
        activity.startActivity(shootIntent);
        // The host activity is finished only when its title is exactly "detail". Any other host
        // stays in the back stack.
        if("detail".equals(activity.getTitle())){
            activity.finish();
        }
    }
    
    /**
     * Type 5 is the same message type TaskDialogNoOneGrabbingFragment listens on. The receiver is
     * the task's user_id, and the text is the updated grab record as JSON.
     */
    private MessageInfor buildMessage() {
        MessageInfor msg = new MessageInfor();
        msg.receiver = grabbingInfor.user_id;
        msg.msgtype = 5;
        msg.msgtext = JacksonUtils.shareJacksonUtils().parseObj2Json(grabbingInfor);
        return msg;
    }
 

}
