/*
 * Fills and updates the title bar shown over live video playback. onFinishInflate binds the child
 * views and adds up the frame durations of the coin animation. setVideo then fills in the author
 * avatar, badges, time, praise count, income, viewer count and audience list from a VideoData.
 * Later live events (group join and leave, praise and income) write into that same VideoData and
 * refresh the matching labels. They do nothing until setVideo has stored a video, and setIncome
 * also plays the coin animation once, timed by the summed duration.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.view.IncomeTextSwitcher;
import com.valrirel.fangyan.core.paymodel.RichLevelData;
import com.valrirel.fangyan.core.util.InfoHandleUtil;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;

public class PlayerTitleLiveBar extends RelativeLayout {
    private TextView peopleCountText;
    private ImageView avatarView;
    private ImageView audienceVIcon;
    private TextView userIdText;
    private ImageView focusButton;
    private RelativeLayout videoInfos;
    private TextView timeText;
    private ImageView addMoneyAnimView;
    private IncomeTextSwitcher incomeSwitcher;
    private TextView praiseText;
    private AudienceList audienceList;
    private ImageView videoTypeIcon;
    private AnimationDrawable moneyAnimation;
    /**
     * True while the coin animation is showing, so an income update that arrives during playback
     * changes only the text and does not restart the animation.
     */
    private boolean animating = false;
    private TextView richLevelText;
    /**
     * Total milliseconds of one pass through the coin animation frames, summed in onFinishInflate
     * and used by setIncome as the delay before the animation is hidden.
     */
    private int animationDuration;
    /**
     * The VideoData from the last setVideo call; live updates write into it, and while it is null
     * the event methods return without effect.
     */
    private VideoData video;

    @SuppressLint("NewApi")
    public PlayerTitleLiveBar(Context context, AttributeSet attrs, int defStyle, int defStylres) {
        super(context, attrs, defStyle, defStylres);
    }

    public PlayerTitleLiveBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public PlayerTitleLiveBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PlayerTitleLiveBar(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoInfos = (RelativeLayout) findViewById(R.id.video_infos);
        videoTypeIcon = (ImageView) findViewById(R.id.tv_video_type);
        peopleCountText = (TextView) findViewById(R.id.tv_video_people);
        focusButton = (ImageView) findViewById(R.id.tv_video_focus);
        avatarView = (ImageView) findViewById(R.id.video_avatar);
        audienceVIcon = (ImageView) findViewById(R.id.iv_v_audience);
        audienceList = (AudienceList) findViewById(R.id.rlv_video_audience);
        richLevelText = (TextView) findViewById(R.id.tv_rich_level);
        timeText = (TextView) findViewById(R.id.video_time);
        praiseText = (TextView) findViewById(R.id.video_praise);
        incomeSwitcher = (IncomeTextSwitcher) findViewById(R.id.video_income);
        userIdText = (TextView) findViewById(R.id.tv_user_id_bottom);
        addMoneyAnimView = (ImageView) findViewById(R.id.iv_addMoneyAnim);
        // The background of addMoneyAnimView must be a frame AnimationDrawable, or this cast fails
        // during inflation.
        moneyAnimation = (AnimationDrawable) addMoneyAnimView.getBackground();
       
        
        // Each frame's duration is added to animationDuration, which starts at 0; for example, 8
        // frames of 100 ms give 800 ms.
        int count = moneyAnimation.getNumberOfFrames();
        for (int i = 0;i< count;i++){
            int time = moneyAnimation.getDuration(i);
            animationDuration += time;
        }   
    }

    /**
     * Hosts get no focus button. Anyone else gets an enabled button with the selectable focus
     * image, which undoes the disabled recorded icon that setVideo sets for the user's own video.
     */
    void updateFocusState(boolean isHost) {
        if (isHost) {
            focusButton.setVisibility(View.GONE);
        } else {
            focusButton.setEnabled(true);
            focusButton.setImageResource(R.drawable.video_focus_select);
            focusButton.setVisibility(View.VISIBLE);
        }
    }

    public void setVideo(VideoData videoData) {
        video = videoData;
        // If the author id matches the signed-in account's hw_id, the button shows the recorded
        // icon and is disabled. video.auther must be non-null here, and this method never
        // re-enables the button.
        if (focusButton != null && video.auther.equals(AppGlobalInfor.sUserAccount.hw_id)) {
            focusButton.setImageResource(R.drawable.ic_vtype_detail_recorded);
            focusButton.setEnabled(false);
        }
        if (audienceVIcon != null) {
            // richLevelText is used without a null check, so the layout must contain it whenever
            // it contains the V icon.
            if (video.vaccount == 1 || video.auther_vaccount == 1) {// 显示V图标的同时，不用显示土豪等级
                audienceVIcon.setVisibility(View.VISIBLE);
                richLevelText.setVisibility(View.GONE);
            } else {
                audienceVIcon.setVisibility(View.GONE);
                richLevelText.setVisibility(View.GONE);
                // The level label is hidden first, so a level from an earlier video is not left
                // showing; InfoHandleUtil.setRichLevel is only called for a non-null level with
                // another alias.
                RichLevelData richLevel = video.rich_level;
                if (richLevel != null && !"平民".equals(richLevel.alias)) {// 平民不显示
                    InfoHandleUtil.setRichLevel(video.rich_level, richLevelText);
                }
            }
        }
        if (videoTypeIcon != null) {
            // Only a vtype of 0 shows the video type icon.
            videoTypeIcon.setVisibility(video.vtype == 0 ? View.VISIBLE : View.GONE);
        }
        loadAvatar(video.auther_avatar);
        // Only the element at index 1 is shown, so getDateAndTime must return at least two
        // entries.
        String[] dateAndTime = video.getDateAndTime();
        if (timeText != null) {
            timeText.setText(dateAndTime[1]);
        }
        if (praiseText != null) {
            praiseText.setText(video.okCnt + "  ");
        }
        if (incomeSwitcher != null) {
            // The income comes from auther_virtualcoin_income and falls back to 0 when that object
            // is absent.
            float income = 0;
            if (video.auther_virtualcoin_income != null) {
                income = video.auther_virtualcoin_income.income;
            }
            // Amounts below 10000 are shown as they are. Larger ones are divided by 100,
            // truncated, then divided by 100.0 to give units of ten thousand: 123456 becomes 1234,
            // then 12.34, shown with the 万 suffix, and 129999 gives 12.99 rather than rounding up.
            if (income < 10000) {
                incomeSwitcher.setText(StringUtils.formartAmout(income) + " ");
            } else {
                incomeSwitcher.setText(StringUtils.formartAmout((int) (income / 100) / 100.0) + "万 ");
            }
        }
        if (peopleCountText != null) {
            peopleCountText.setText(video.liveCnt + "人");
        }
        if (userIdText != null) {
            userIdText.setText("放眼号: " + video.auther);
        }
        // Unlike the other views, audienceList has no null check, so the layout must provide it.
        audienceList.init(video.vid, true);
    }

    /**
     * A negative total is ignored entirely, and the audience list is not told either. Otherwise
     * the total becomes both the stored liveCnt and the viewer label.
     */
    public void onGroupJoin(InGroupJoin joined) {
        if (video != null) {
            if (joined.total >= 0) {
                video.liveCnt = joined.total;
                if (peopleCountText != null) {
                    peopleCountText.setText(joined.total + "人");
                }
            } else {
                return;
            }
            audienceList.onGroupJoin(joined);
        }
    }

    /**
     * Handled like a join: a negative total is dropped, otherwise the count is stored and shown
     * and the audience list is told about the departure.
     */
    public void onGroupLeave(InGroupLeave joined) {
        if (video != null) {
            if (joined.total >= 0) {
                video.liveCnt = joined.total;
                if (peopleCountText != null) {
                    peopleCountText.setText(joined.total + "人");
                }
            } else {
                return;
            }
            audienceList.onGroupLeave(joined);
        }
    }

    /**
     * Negative counts are ignored; valid ones update both okCnt and the label, which keeps a
     * trailing space.
     */
    public void setPraiseCount(int count) {
        if (video != null) {
            if (count >= 0) {
                video.okCnt = count;
                if (praiseText != null) {
                    praiseText.setText(video.okCnt + " ");
                }
            } else {
                return;
            }
        }
    }

    /**
     * A negative income is ignored. A valid one is stored in auther_income as a float and
     * formatted with the same 10000 threshold as setVideo, then the coin animation is played.
     */
    public void setIncome(double income) {
        if (video != null) {
            if (income < 0) {
                return;
            }
            video.auther_income = (float) income;
            if (incomeSwitcher != null) {
                if (video.auther_income < 10000) {
                    incomeSwitcher.setText(StringUtils.formartAmout(video.auther_income) + " ");
                } else {
                    income = (int) (video.auther_income / 100) / 100.0;
                    incomeSwitcher.setText(StringUtils.formartAmout(income) + "万 ");
                }
            }

            if (video != null) {
                if (!animating) {
                    animating = true;
                    moneyAnimation.start();
                    addMoneyAnimView.setVisibility(View.VISIBLE);
                    
                    // After animationDuration ms the animation is hidden and stopped and the flag
                    // is cleared, so the next income update can play it again.
                    addMoneyAnimView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            animating = false;
                            addMoneyAnimView.setVisibility(View.GONE);
                            moneyAnimation.stop();
                            
                        }
                    }, animationDuration);
                }
            }
        }
    }

    /**
     * Loads the avatar as a circular image with person_centent_avatar as the placeholder; nothing
     * happens if the view is missing.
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
     * Avatar and V-icon clicks both go to onAvatarClick and the focus button goes to onFocusClick.
     * A null listener leaves the current handlers in place, and without an avatar view no handlers
     * are attached at all.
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

    /**
     * Enables or disables the clickable parts of the bar (avatar, video infos, audience list).
     */
    void setBarState(boolean enabled) {
        // All three views are used without null checks, so this must only be called after
        // inflation has bound them.
        avatarView.setEnabled(enabled);
        videoInfos.setEnabled(enabled);
        audienceList.setEnabled(enabled);
    }

    /**
     * The audience list leaves room for the avatar block: the narrow margin in portrait, the wide
     * one in landscape.
     */
    void changeOrientation(boolean isPortrait) {
        setAudienceMarginLeft(isPortrait);
    }

    /**
     * A true argument gives a 30 dp left margin and false gives 160 dp, converted to pixels by
     * DeviceUtils.dp2px. The parent must supply MarginLayoutParams, and setting them again makes
     * the new margin take effect.
     */
    public void setAudienceMarginLeft(boolean visible) {
        MarginLayoutParams params = (MarginLayoutParams) (audienceList.getLayoutParams());
        params.leftMargin = DeviceUtils.dp2px(getContext(), visible ? 30 : 160);
        audienceList.setLayoutParams(params);
    }
}
