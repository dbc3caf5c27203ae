/*
 * Fills the title bar shown over recorded-video playback. onFinishInflate binds the child views,
 * and setVideo fills the author avatar, badges, time, praise count and user id from a VideoData.
 * Afterwards setPraiseCount keeps that VideoData and its label in step. Unlike the live bar, this
 * one has no viewer, income or audience parts. setVideo resets the focus button each time, so one
 * bar can be reused across different videos.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.http.data.VideoData;

public class PlayerTitleVodBar extends RelativeLayout {
    private TextView userIdText;
    private ImageView focusButton;
    private ImageView avatarView;
    private ImageView audienceVIcon;
    private TextView timeText;
    private TextView praiseText;
    private VideoData video;
    private TextView richLevelText;
    @SuppressLint("NewApi")
    public PlayerTitleVodBar(Context context, AttributeSet attrs, int defStyle, int defStylres) {
        super(context, attrs, defStyle, defStylres);

    }

    public PlayerTitleVodBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerTitleVodBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTitleVodBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        focusButton = (ImageView) findViewById(R.id.tv_video_focus);
        avatarView = (ImageView) findViewById(R.id.video_avatar);
        audienceVIcon = (ImageView) findViewById(R.id.iv_v_audience);
        timeText = (TextView) findViewById(R.id.video_time);
        praiseText = (TextView) findViewById(R.id.video_top_praise);
        userIdText = (TextView) findViewById(R.id.tv_user_id_top);
        richLevelText = (TextView) findViewById(R.id.tv_rich_level);
    }

    /**
     * Unlike the live bar, a host keeps a visible button, but it shows the recorded icon and is
     * disabled; others get an enabled focus image.
     */
    void updateFocusState(boolean isHost) {
        if (isHost) {
            focusButton.setImageResource(R.drawable.ic_vtype_detail_recorded);
            focusButton.setEnabled(false);
        } else {
            focusButton.setEnabled(true);
            focusButton.setImageResource(R.drawable.video_focus_select);
            focusButton.setVisibility(View.VISIBLE);
        }
    }

    public void setVideo(VideoData videoData) {
        video = videoData;
        // For the signed-in user's own video the button is disabled with the recorded icon. For
        // any other video, a button left disabled by an earlier video is re-enabled with the focus
        // image, which keeps the bar reusable.
        if (focusButton != null && video.auther.equals(AppGlobalInfor.sUserAccount.hw_id)) {
            focusButton.setImageResource(R.drawable.ic_vtype_detail_recorded);
            focusButton.setEnabled(false);
        } else if (focusButton != null && !focusButton.isEnabled()) {
            focusButton.setEnabled(true);
            focusButton.setImageResource(R.drawable.video_focus_select);
        }
        if (audienceVIcon != null) {
            if (video.vaccount == 1 || video.auther_vaccount == 1) {//显示V图标的同时，不用显示土豪等级
                audienceVIcon.setVisibility(View.VISIBLE);
                richLevelText.setVisibility(View.GONE);
            } else {
                audienceVIcon.setVisibility(View.GONE);  
                richLevelText.setVisibility(View.GONE);
                // The level label is hidden first, so an earlier video's level is not left
                // showing; it is only filled for a non-null level whose alias is not 平民.
                RichLevelData richLevel = video.rich_level;
                if (richLevel != null && !"平民".equals(richLevel.alias)) {//平民不显示
                    InfoHandleUtil.setRichLevel(video.rich_level, richLevelText);                 
                }
            }
        }
        loadAvatar(video.auther_avatar);
        // Only the element at index 1 is shown, so getDateAndTime must return at least two
        // entries.
        String[] dateAndTime = video.getDateAndTime();
        if (timeText != null) {
            timeText.setText(dateAndTime[1]);
        }
        if (praiseText != null) {
            praiseText.setText(video.okCnt + "");
        }
        if (userIdText != null) {
            // Made visible on each call before the author id is written after the label prefix.
            userIdText.setVisibility(View.VISIBLE);
            userIdText.setText("放眼号: " + video.auther);
        }
    }

    /**
     * Negative counts are ignored, and nothing happens before setVideo has stored a video;
     * otherwise okCnt and the unpadded label are both updated.
     */
    public void setPraiseCount(int count) {
        if (video != null) {
            if (count >= 0) {
                video.okCnt = count;
                if (praiseText != null) {
                    praiseText.setText(video.okCnt + "");
                }
            } else {
                return;
            }

        }
    }

    /**
     * Loads the avatar as a circular image with a placeholder; nothing happens if the view is
     * missing.
     */
    private void loadAvatar(final String avatar) {
        if (avatarView != null) {
            ImageLoaderProxy.getInstance().loadCircleImage(getContext(), avatar, R.drawable.person_centent_avatar,
                    avatarView);
        }
    }

    public interface OnAvatarClickListener {
        void onAvatarClick();

        void onFocusClick();
    }

    /**
     * Avatar and V-icon clicks both call onAvatarClick, and the focus button calls onFocusClick. A
     * null listener changes nothing, and without an avatar view no handlers are attached.
     */
    public void setOnAvatarClickListener(final OnAvatarClickListener listener) {
        if (listener == null) {
            return;
        }
        if (avatarView != null) {
            avatarView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAvatarClick();
                }
            });
            if (audienceVIcon != null) {
                audienceVIcon.setOnClickListener(new OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        listener.onAvatarClick();
                    }
                });
            }
            if (focusButton != null) {

                focusButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onFocusClick();
                    }
                });

            }
        }
    }
}
