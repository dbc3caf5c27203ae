/*
 * A wrap-content popup holding a vertical share bar and a cancel button that dismisses it.
 * updateShareData picks the share type and texts from the video.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsBar;
import com.valrirel.fangyan.http.data.VideoData;

public class TipsMore extends Tips implements View.OnClickListener {

    private SnsBar snsBar;
    private Activity hostActivity;

    public TipsMore(Activity activity, View root) {
        super(activity,root);
        hostActivity = activity;
        snsBar = (SnsBar)root.findViewById(R.id.sns_bar);
        // The orientation is set in code, so the share bar is vertical whatever the layout gives
        // it.
        snsBar.setOrientation(LinearLayout.VERTICAL);

        root.findViewById(R.id.cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel:
                dismiss();
                break;
        }
    }

    public void updateShareData(VideoData video) {
        // A null video leaves the previous share data in place.
        if (video != null) {
            // Live is checked before record task. Live videos use type 2 and the author's
            // nickname. Record tasks use type 4 with the task description and task id. All others
            // use type 1 with the video description. Every case shares the same title string.
            if (video.isLiving()) {
                snsBar.setShareData(new ShareData(2,
                        hostActivity.getString(R.string.live_pre_sns_title1), hostActivity.getString(R.string.live_pre_sns_title3, video.auther_nick), video.vimgUrl, video.vid));
            } else if (video.isRecordTask()) {
                snsBar.setShareData(new ShareData(4,
                        hostActivity.getString(R.string.live_pre_sns_title1), hostActivity.getString(R.string.video_pay_sns_title, video.task.desc), video.vimgUrl, video.vid, video.task.id));
            } else {
                snsBar.setShareData(new ShareData(1,
                        hostActivity.getString(R.string.live_pre_sns_title1), hostActivity.getString(R.string.video_pre_sns_title1, video.desc), video.vimgUrl, video.vid));
            }
        }
    }
}
