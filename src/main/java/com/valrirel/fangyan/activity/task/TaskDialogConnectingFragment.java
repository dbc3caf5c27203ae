/*
 * Shows a transparent dialog with the grabber's nickname, avatar and star rating. After a fixed
 * delay it opens the player activity with the grab details, then closes the dialog and finishes
 * the host activity. show() queues the delayed message before showing, and handleMessage runs
 * startShooting and then dismiss. onDismiss clears pending messages, so dismissing early cancels
 * the jump. setGrabbingInfor must be called before show so that fillViews and startShooting see
 * the data.
 */
package com.valrirel.fangyan.activity.task;

import android.content.Context;
import android.content.DialogInterface;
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
import android.widget.RatingBar;
import android.widget.TextView;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.TaskPlayerActivity;
import com.valrirel.fangyan.core.mapping.task.GrabbingInfor;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class TaskDialogConnectingFragment extends DialogFragment {

    private Context context;
    /**
     * The wait before the jump, in milliseconds: 3000 is 3 seconds.
     */
    private int delayMillis = 3000;
    private GrabbingInfor grabbingInfor;
    /**
     * The handler is created with the fragment, on the constructing thread's looper. It reacts to
     * any message, whatever its what field holds.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startShooting();
            dismiss();
        }
    };

    public TaskDialogConnectingFragment() {
    }

    /**
     * This context is what startShooting uses to build the player Intent.
     */
    public TaskDialogConnectingFragment(Context context) {
        this.context = context;
    }

    public static DialogFragment newInstance(Context context) {
        return new TaskDialogConnectingFragment(context);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The window background is made transparent so only the layout's own shapes show.
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        View root = inflater.inflate(R.layout.task_dialog_connecting_fragment, container, false);
        fillViews(root);
        return root;
    }


    private void fillViews(View root) {
        TextView nickname = (TextView) root.findViewById(R.id.id_task_dialog_nickname);
        if (grabbingInfor != null) {
            nickname.setText(grabbingInfor.acc_nick);
        }

        // Blank URLs are skipped: "  " trims to length 0, so no image load starts.
        if (grabbingInfor != null && grabbingInfor.acc_avator != null
                && grabbingInfor.acc_avator.trim().length() != 0) {
            ImageView portrait = (ImageView) root.findViewById(R.id.id_task_dialog_prortrait_ic);
            ImageLoader.getInstance().displayImage(grabbingInfor.acc_avator, portrait,
                    new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                            .bitmapConfig(Bitmap.Config.RGB_565).build());
        }

        if (grabbingInfor != null && grabbingInfor.acc_user_star != null) {
            RatingBar star = (RatingBar) root.findViewById(R.id.id_user_acc_ratingbar);
            // Float.valueOf parses the star string, so "4.5" gives 4.5 stars. A non-numeric string
            // throws NumberFormatException.
            star.setRating(Float.valueOf(grabbingInfor.acc_user_star));
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        Message msg = Message.obtain();
        // The timer starts when show is called, before the dialog is attached.
        handler.sendMessageDelayed(msg, delayMillis);
        super.show(manager, tag);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        // A null token removes every pending message and callback, so a dismiss before 3 seconds
        // stops startShooting.
        handler.removeCallbacksAndMessages(null);
        super.onDismiss(dialog);
    }


    public void setGrabbingInfor(GrabbingInfor infor) {
        this.grabbingInfor = infor;
    }

    private void startShooting() {
        Intent shootIntent = new Intent(context, TaskPlayerActivity.class);
        // The whole grab record travels to the player as JSON in the "task" extra.
        String task = JacksonUtils.shareJacksonUtils().parseObj2Json(grabbingInfor);
        Log.d("startShootingActivity ", task);
        shootIntent.putExtra("task", task);
        getActivity().startActivity(shootIntent);
        // Finishing the host activity means returning from the player skips the screen that opened
        // this dialog.
        getActivity().finish();
    }

}
