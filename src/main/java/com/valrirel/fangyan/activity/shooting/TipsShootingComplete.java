/*
 * Shows an end-of-live summary popup over the host activity. setVideoId stores the id and requests
 * the live-end statistics from VideoApi. The response drives showLivingEnd, which fills the fans
 * row, the praise row, the income line and the share bar. Both rows start hidden in the
 * constructor and appear only when the server reports a non-zero total. Taps on the avatars open
 * UserDetailActivity with the user ids kept from that response. Closing the popup or pressing
 * return finishes the host activity.
 */
package com.valrirel.fangyan.activity.shooting;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.LivingEnd;
import com.valrirel.fangyan.act.model.LivingEndData;
import com.valrirel.fangyan.act.model.LivingEndResult;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsBar;
import com.valrirel.fangyan.http.VideoApi;

import java.util.Map;

/**
 * 视频录制完成弹出窗口
 *
 */
public class TipsShootingComplete extends Tips {

    /**
     * Ids of the users shown in the two rows, set by showLivingEnd and read by the avatar click
     * handler.
     */
    private String fansUserId;
    private String praiseUserId;

    private View fansLayout;
    private View praiseLayout;
    private ImageView fansHeadView;
    private ImageView praiseHeadView;

    private TextView fansNameView;
    private TextView praiseNameView;
    private TextView moneyView;

    private Button returnButton;

    /**
     * Colour tags wrapped around the name and the count; the built string is rendered through
     * Html.fromHtml.
     */
    private final String fontYellowOpenTag = "<font color='#ffe44d'>";
    private final String fontOrangeOpenTag = "<font color='#dd6c35'>";

    private final String fontCloseTag = "</font>";

    private ButtonClickListener clickListener = new ButtonClickListener();

    private Activity activity;

    private SnsBar snsBar;

    private String videoId;

    public TipsShootingComplete(Activity activity, View parent) {
        super(activity, parent, 0);

      // Kept so that dismiss, the return button and the profile launch all act on the same host
      // activity.
      this.activity=activity;

      fansLayout=parent.findViewById(R.id.layout_fans);
        praiseLayout=parent.findViewById(R.id.layout_praise);

        fansHeadView=(ImageView)parent.findViewById(R.id.iv_fansHead);
        praiseHeadView=(ImageView)parent.findViewById(R.id.iv_praiseHead);
        fansHeadView.setOnClickListener(clickListener);
        praiseHeadView.setOnClickListener(clickListener);

        fansNameView=(TextView)parent.findViewById(R.id.tv_fansName);
        praiseNameView=(TextView)parent.findViewById(R.id.tv_praiseName);

        moneyView=(TextView)parent.findViewById(R.id.tv_money);

        returnButton=(Button)parent.findViewById(R.id.btn_return);
        returnButton.setOnClickListener(clickListener);

        snsBar = (SnsBar)parent.findViewById(R.id.sns_bar);

        // Both rows stay hidden until a response reports at least one fan or praise.
        praiseLayout.setVisibility(View.GONE);
        fansLayout.setVisibility(View.GONE);

        setBackgroundDrawable(new BitmapDrawable());

    }

    /**
     * 退出时同时退出页面
     */
    @Override
    public void dismiss() {
        super.dismiss();

        // Finishing here ties the popup's lifetime to the page, so any dismissal also leaves the
        // screen.
        activity.finish();
    }

    @Override
    public void showAtCenter(View view) {
        super.showAtCenter(view);

    }

    private void requestLivingEnd() {

        VideoApi.getLivingEnd(new OnRequestListener() {
            @Override
            public void onResponse(String url, int responseId, Object result, int responseCode,
                                   RequestParams params,
                                   Map<String, String> headers) {
                // A null result or any other result type is ignored, and the rows stay hidden.
                if (result != null && result instanceof LivingEndResult) {
                    showLivingEnd((LivingEndResult) result);

                }

            }

        }, activity, videoId);

    }

    private void showLivingEnd(LivingEndResult result) {

        if (result == null) {
            return;
        }

        LivingEnd livingEnd = result.data;
        if (livingEnd == null) {
            return;
        }

        LivingEndData fans = livingEnd.fans;
        // A zero total counts as no fans, so the row is hidden rather than showing 0.
        if (fans != null&&fans.total!=0) {
            fansLayout.setVisibility(View.VISIBLE);
            ImageLoaderProxy.getInstance().loadCircleImage(activity, fans.people.avatar,
                    R.drawable.video_item_head_img,
                    fansHeadView);

            String name = fans.people.nick;
            // Names over five characters are cut, so a seven-character nick becomes its first five
            // plus "...". Truncation happens before HTML encoding, so an escaped entity is never
            // split.
            if (name != null && name.length() > 5) {
                name = name.substring(0, 5) + "...";
            }

            int fansTotal = fans.total;

            StringBuilder builder = new StringBuilder(256);
            // The nick is HTML-encoded so that characters such as < or & in it display literally
            // instead of being parsed by Html.fromHtml. A null nick gives an empty name.
            builder.append(fontYellowOpenTag).append(name == null ? "" : TextUtils.htmlEncode(name)).append(fontCloseTag)
                .append("等")
                .append(fontYellowOpenTag).append(fansTotal + "").append(fontCloseTag)
                .append("人粉了你");

            fansNameView.setText(Html.fromHtml(builder.toString()));

            fansUserId = fans.people.user_id;

        } else {
            fansLayout.setVisibility(View.GONE);
        }

        LivingEndData praise = livingEnd.praise;
        if (praise != null&&praise.total!=0) {
            praiseLayout.setVisibility(View.VISIBLE);
            ImageLoaderProxy.getInstance().loadImage(activity, praise.people.avatar,
                    R.drawable.video_item_head_img,
                    praiseHeadView);

            String name = praise.people.nick;
            if (name != null && name.length() > 5) {
                name = name.substring(0, 5) + "...";
            }


            int praiseTotal = praise.total;

            StringBuilder builder = new StringBuilder(256);
            builder.append(fontYellowOpenTag).append(name == null ? "" : TextUtils.htmlEncode(name)).append(fontCloseTag)
                .append("等")
                .append(fontYellowOpenTag).append(praiseTotal + "").append(fontCloseTag)
                .append("人觉得你很赞");

            praiseNameView.setText(Html.fromHtml(builder.toString()));

            praiseUserId = praise.people.user_id;
        } else {
            praiseLayout.setVisibility(View.GONE);
        }

        // Seconds become minutes here and days below. For example, 90000 seconds gives 1500
        // minutes, 25 hours and about 1.04 days, which Math.ceil rounds up to 2; zero seconds
        // gives 0 days.
        double minutes = result.data.live_total_seconds / 60.0;

        if (snsBar != null) {
            int days = (int) Math.ceil(minutes
                / 60.0 / 24.0);
                String shareContent = "我已经在放眼直播" + days + "天了";
                // The share card uses the signed-in account's avatar and id, not those of the fans
                // or praise users.
                snsBar.setShareData(new ShareData(3, shareContent,
                    "这是我的直播名片，你不打开看看?",
                    AppGlobalInfor.sUserAccount.avatar, AppGlobalInfor.sUserAccount.user_id));
        }

        // Income is shown only when it is positive; zero or a negative value hides the line.
        if (result.data.auther_income_income > 0) {
            moneyView.setVisibility(View.VISIBLE);

            StringBuilder builder = new StringBuilder(256);
            builder.append(fontOrangeOpenTag).append("总票房: ").append((result.data.auther_income_income + "")).append(fontCloseTag);

            moneyView.setText(Html.fromHtml(builder.toString()));
        } else {
            moneyView.setVisibility(View.GONE);
        }
    }

    private void openUserDetail(String userId){
        Intent intent=new Intent(activity, UserDetailActivity.class);
        intent.putExtra("user",userId);
        activity.startActivity(intent);
    }

    private class ButtonClickListener implements View.OnClickListener{

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.iv_fansHead:
                    openUserDetail(fansUserId);

                    break;

                case R.id.iv_praiseHead:
                    openUserDetail(praiseUserId);

                    break;

                case R.id.btn_return:
                    // Return finishes the activity directly, without going through dismiss.
                    activity.finish();

                    break;
            }
        }
    }

    /**
     * Calling this is what loads the data; until then nothing is requested and the rows stay
     * hidden.
     */
    public void setVideoId(String id) {
        this.videoId = id;

        requestLivingEnd();
    }

}
