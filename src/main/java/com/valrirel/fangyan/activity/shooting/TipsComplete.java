/*
 * A full-size completion popup for a finished video. It wires the focus and go-back buttons to the
 * host activity when the activity is a click listener, then fills the share data, focus state and
 * praise state from the video. autoFinish starts true and nothing here changes it, so every
 * dismissal also finishes the host activity. setVideoData2 should run before updateFocusButton,
 * because the latter reads the stored video to keep the button hidden for the user's own or local
 * videos.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.WatchLivingComplete;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsBar;
import com.valrirel.fangyan.http.data.VideoData;

public class TipsComplete extends Tips {
    private boolean autoFinish = true;
    private VideoData videoData;
    private SnsBar snsBar;
    private Button focusButton, gobackButton;
    private Activity hostActivity;
    private View rootView;
    private View finishVideoView;

    public TipsComplete(Activity activity, View root) {
        // The tag value is unused and only selects the full-size constructor.
        super(activity, root, 0);
        hostActivity = activity;
        rootView = root;
        finishVideoView = root.findViewById(R.id.video_finish);
        snsBar = (SnsBar) root.findViewById(R.id.sns_bar);
        focusButton = (Button) root.findViewById(R.id.focus);
        gobackButton = (Button) root.findViewById(R.id.goback);

        if (activity instanceof View.OnClickListener) {
            if (focusButton != null) {
                focusButton.setOnClickListener((View.OnClickListener) activity);
            }

            if (gobackButton != null) {
                gobackButton.setOnClickListener((View.OnClickListener) activity);
            }
        }
        // An empty BitmapDrawable gives the popup a non-null background.
        setBackgroundDrawable(new BitmapDrawable());
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (autoFinish) {
            hostActivity.finish();
        }
    }

    public void setVideoData2(VideoData video) {
        videoData = video;
        // A live video is passed to the root view cast to WatchLivingComplete, so for live videos
        // the root must be of that type or the cast throws.
        if (video != null && video.isLiving()) {
            ((WatchLivingComplete) rootView).setVideoData(video);
        }

        if (video != null) {
            if (snsBar != null) {
                // Record-task videos share with type 4, the quoted task description in the title,
                // and the task id. Other videos share with type 1 and the quoted video
                // description.
                if (video.isRecordTask()) {
                    snsBar.setShareData(new ShareData(4,
                            hostActivity.getString(R.string.video_pay_sns_title, "\"" + video.task.desc + "\""), video.desc, video.vimgUrl,
                            video.vid, video.task.id));
                } else {
                    snsBar.setShareData(new ShareData(1,
                            hostActivity.getString(R.string.video_pre_sns_title1, "\"" + video.desc + "\""), video.desc, video.vimgUrl, video.vid));
                }
            }
            // The user's own or local videos get the focus button hidden, disabled and labelled
            // with the disabled text.
            if (video.isMine() || video.isLocal()) {
                applyFocusState(true);
            }
            if (finishVideoView != null) {
                // The selected state marks whether the finished video was live.
                finishVideoView.setSelected(video.isLiving());
            }
        }
    }

    /**
     * A praise button of the tips shows whether the video is praised.
     */
    public void setPraised(boolean praised) {
        View praise = rootView.findViewById(R.id.praise);
        if (praise != null) {
            praise.setSelected(praised);
        }
    }

    public void updateFocusButton(boolean disable) {
        // For own or local videos the button stays as setVideoData2 left it. Otherwise, disable
        // decides whether it is hidden or shown.
        if (videoData != null && (videoData.isMine() || videoData.isLocal())) {
            // do nothing.
        } else {
            applyFocusState(disable);
        }
    }

    private void applyFocusState(boolean disable) {
        // true hides and disables the button with the disabled text. false shows and enables it
        // with the normal focus text.
        if (disable) {
            if (focusButton != null) {
                focusButton.setVisibility(View.GONE);
                focusButton.setEnabled(false);
                focusButton.setText((R.string.focus_disable));
            }
        } else {
            if (focusButton != null) {
                focusButton.setVisibility(View.VISIBLE);
                focusButton.setEnabled(true);
                focusButton.setText((R.string.focus));
            }
        }
    }

}
