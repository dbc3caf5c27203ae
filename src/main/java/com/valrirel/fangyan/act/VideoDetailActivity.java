/*
 * Shows one video's details, its sale price with a live countdown to the next discount, a purchase
 * flow and a paged list of comments. onCreate takes the "data" extra (a CategoryVideo, a VideoData
 * or a bare video id string) and draws whatever it already has. Each onResume calls loadData,
 * which sends two independent requests, one for details and one for trade info, whose responses
 * may arrive in either order. The trade-info response sets tradeInfo and starts a PriceCountdown
 * that reposts itself on commentsList every second; pay() relies on that tradeInfo. CommentAdapter
 * loads comments in pages of 20, drops ids it has already seen, and uses its last successful load
 * time to decide when onResume refetches.
 */
package com.valrirel.fangyan.act;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUuidFactory;
import com.weldevel.base.utils.JacksonUtils;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.FangYanApplication;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CategoryVideo;
import com.valrirel.fangyan.act.model.DanMu;
import com.valrirel.fangyan.act.model.JSPlugin;
import com.valrirel.fangyan.act.model.Result;
import com.valrirel.fangyan.act.model.VideoDetailInfo;
import com.valrirel.fangyan.act.model.VideoTradeInfo;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.activity.pay.PayActivity;
import com.valrirel.fangyan.activity.pay.PayBindActivity;
import com.valrirel.fangyan.activity.shooting.TastConfirmDialogFragment;
import com.valrirel.fangyan.activity.sns.ShareData;
import com.valrirel.fangyan.activity.sns.SnsPanel;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.core.util.FilterUtil;
import com.valrirel.fangyan.core.util.NumberUtil;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.ApiImpl;
import com.valrirel.fangyan.http.LookVideoApi;
import com.valrirel.fangyan.http.PayApi;
import com.valrirel.fangyan.http.data.VideoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.dravilix.mediaplayer.util.Log;

import java.io.Serializable;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

public class VideoDetailActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView> {
    /**
     * Static, so every comment row and every instance of this screen share it; it formats each
     * comment's ctime, read as epoch milliseconds, as month/day hour:minute.
     */
    public static final SimpleDateFormat timeFormat = new SimpleDateFormat(
            "MM/dd HH:mm", Locale.CHINA);
    /**
     * Set up in onCreate to keep at most one fraction digit, so an award income of 2.37 is shown
     * as "2.4".
     */
    private NumberFormat numberFormat;

    /**
     * Static purchase state for the screen: onCreate resets it to 0, and a successful buy in pay()
     * sets it to 1.
     */
    public static int purchaseFlag = 0;
    private String copyrightNick;
    private ImageView cover;
    private TextView lengthText;
    private TextView descText;
    private TextView moneyCountText;
    private TextView seeCountText;
    private TextView likeCountText;
    private TextView timeText;
    private TextView dateText;
    private ImageView copyrightImage;
    private ImageView authorImage;
    private TextView authorNickText;
    private TextView locationText;
    private TextView saleMoneyText;
    private TextView saleDiscountText;
    private TextView awardInfoText;
    /**
     * The countdown currently posted on commentsList. Each trade-info response replaces it, and it
     * is the source of the price string passed to confirmPurchase.
     */
    private PriceCountdown countdown;
    private View dividerView;

    private PullToRefreshListView commentsList;
    private CommentAdapter commentAdapter;

    /**
     * Replaced by the parsed first item of every successful details response, so it can change
     * while the screen is open.
     */
    private VideoData videoData;
    /**
     * Set from the CategoryVideo extra in onCreate or from the details response. It stays null
     * when neither gives a positive duration, and the length label is then hidden.
     */
    private String durationText;
    private DisplayImageOptions headOptions;
    private DisplayImageOptions coverOptions;
    private SnsPanel snsPanel;
    private JSPlugin jsPlugin;
    /**
     * The id every request uses; it comes either from the string extra or from videoData.getId().
     */
    private String videoId;
    private SPUtils prefs;
    /**
     * Recomputed on each showVideo. It stays false on the id-only path until the details arrive,
     * so until then a tap on the cover does nothing.
     */
    private boolean canPlay;
    /**
     * Null until the trade-info request succeeds; pay() does nothing while it is null.
     */
    private VideoTradeInfo tradeInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be set before findViews runs, because every lookup there goes through
        // findViewById.
        setContentView(R.layout.act_video_detail);
        super.onCreate(savedInstanceState);
        findViews();
        // A null extra fails every instanceof test below, so it also ends in the
        // IllegalArgumentException.
        Serializable obj = getIntent().getSerializableExtra("data");
        if (obj instanceof CategoryVideo) {
            videoData = ((CategoryVideo) obj).toVideoData();
            // An unparseable duration falls back to -1 and leaves durationText null; "125" gives
            // 125 and is formatted as "0:02:05".
            int duration = NumberUtil.toInt(((CategoryVideo) obj).duration,
                    -1);
            if (duration > -1) {
                durationText = formatDuration(duration);
            }
        } else if (obj instanceof VideoData) {
            videoData = (VideoData) obj;

        } else if (obj instanceof String) {
            videoId = (String) obj;
        } else {
            throw new IllegalArgumentException(
                    "You must pass an CategoryVideo/VideoData or vid");
        }
        // Holds the KEY_PAYREM flag that lets confirmPurchase skip its confirmation dialog.
        prefs = new SPUtils("setting", this);
        numberFormat = NumberFormat.getInstance();
        numberFormat.setMaximumFractionDigits(1);
        jsPlugin = new JSPlugin(this);
        headOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.video_item_head_img)
                .showImageForEmptyUri(R.drawable.video_item_head_img)
                .showImageOnFail(R.drawable.video_item_head_img).build();
        coverOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.video_item_moren)
                .showImageForEmptyUri(R.drawable.video_item_moren)
                .showImageOnFail(R.drawable.video_item_moren).build();
        if (videoData != null) {
            videoId = videoData.getId();
            showVideo(videoData, null);
        }
        // Each new screen starts as not purchased, whatever an earlier instance left in the static
        // field.
        purchaseFlag = 0;
    }

    /**
     * Runs on every onResume and after each successful purchase, so both responses repaint the
     * page. Each callback first checks isFinishing and leaves the views alone once the activity is
     * closing.
     */
    private void loadData() {
        LookVideoApi.getVideosByIds(videoId,
                new ApiImpl.Callback<Result<List<VideoDetailInfo>>>() {
                    @Override
                    public void onResult(int err, String msg,
                            Result<List<VideoDetailInfo>> result) {
                        if (isFinishing()) {
                            return;
                        }
                        // Only err == 1 together with an ok result counts as success. Any other
                        // outcome keeps the data already on screen.
                        if (err == 1 && result != null && result.isOk()) {
                            List<VideoDetailInfo> data = result.getData();
                            if (data != null && data.size() > 0) {
                                // Only the first element is used, because the request is made for
                                // the single videoId.
                                videoData = data.get(0).toVideoData();
                                showVideo(videoData, data.get(0));
                            }
                        }
                    }
                });
        PayApi.getTradeInfo(new DeviceUuidFactory(this).getDeviceUuid(),
                videoId, new ApiImpl.Callback<Result<VideoTradeInfo>>() {
                    @Override
                    public void onResult(int err, String msg,
                            Result<VideoTradeInfo> result) {
                        Log.d("error:" + err + ",msg:" + msg + ",result:"
                                + result);
                        if (isFinishing()) {
                            return;
                        }
                        if (err == 1 && result != null && result.isOk()) {
                            VideoTradeInfo tradeInfo = result.getData();
                            // Kept on the activity so pay() can read trade_id and current_price
                            // later.
                            VideoDetailActivity.this.tradeInfo = tradeInfo;
                            ((View) awardInfoText.getParent())
                                    .setVisibility(View.VISIBLE);
                            awardInfoText.setText(getString(
                                            R.string.award_after_for_sale,
                                            numberFormat.format(tradeInfo.like_income)));
                            // A price string that cannot be parsed counts as 0.0.
                            double currentPrice = NumberUtil.toDouble(
                                    tradeInfo.current_price, 0.0);
                            // The red style is chosen when the price is below the like income or
                            // under one cent. For example, price "3.5" with like_income 5.0 is
                            // red, and "8" with 5.0 uses the normal colour.
                            boolean tryPurchase = currentPrice < tradeInfo.like_income
                                    || currentPrice < 0.01;
                            if (tryPurchase) {
                                saleMoneyText.setTextColor(getResources()
                                        .getColor(R.color.red_1));
                                findViewById(R.id.act_video_detail_layout_sale)
                                        .setBackgroundResource(
                                                R.drawable.shape_video_bg_money_red);
                            } else {
                                saleMoneyText.setTextColor(getResources()
                                        .getColor(R.color.video_detail_money_color));
                                findViewById(R.id.act_video_detail_layout_sale)
                                        .setBackgroundResource(
                                                R.drawable.shape_video_bg_money);
                            }
                            // loadData runs again on every resume and purchase. Without this
                            // removal the old and new runnables would both repost, and two
                            // countdowns would write the same labels.
                            if (countdown != null) {
                                commentsList.removeCallbacks(countdown);
                            }
                            countdown = new PriceCountdown(
                                    tradeInfo.current_price,
                                    tradeInfo.next_discount_time);
                            // The first tick runs directly, so the price appears at once; later
                            // ticks come from postDelayed.
                            countdown.run();
                        } else {
                            ((View) awardInfoText.getParent())
                                    .setVisibility(View.GONE);
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // The countdown is posted on commentsList, so removing it there stops the one-second
        // reposting loop once the screen is destroyed.
        if (countdown != null) {
            commentsList.removeCallbacks(countdown);
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Details and trade info are refetched on every resume, for example after returning from
        // PayActivity.
        loadData();
        // Comments are reloaded only when the last successful load is over a minute old. Because
        // lastUpdateTime starts at 0, the first resume always loads, and no "no more comments"
        // toast is shown for it.
        if (commentAdapter.isStale()) {
            commentAdapter.loadComments(videoId, true, false);
        }
    }

    private void findViews() {
        findViewById(R.id.act_video_detail_btn_back).setOnClickListener(this);
        findViewById(R.id.act_video_detail_btn_share).setOnClickListener(this);
        cover = (ImageView) findViewById(R.id.act_video_detail_video);
        cover.setOnClickListener(this);
        lengthText = (TextView) findViewById(R.id.act_video_detail_tv_video_length);
        descText = (TextView) findViewById(R.id.act_video_detail_tv_desc);
        moneyCountText = (TextView) findViewById(R.id.act_video_detail_tv_money_count);
        seeCountText = (TextView) findViewById(R.id.act_video_detail_tv_see_count);
        likeCountText = (TextView) findViewById(R.id.act_video_detail_tv_like_count);
        timeText = (TextView) findViewById(R.id.act_video_detail_tv_time);
        dateText = (TextView) findViewById(R.id.act_video_detail_tv_date);
        copyrightImage = (ImageView) findViewById(R.id.act_video_detail_img_copyrightor);
        copyrightImage.setOnClickListener(this);
        authorImage = (ImageView) findViewById(R.id.act_video_detail_img_author);
        authorNickText = (TextView) findViewById(R.id.act_video_detail_tv_nickname);
        locationText = (TextView) findViewById(R.id.act_video_detail_tv_location);
        saleMoneyText = (TextView) findViewById(R.id.act_video_detail_tv_sale_money);
        // The click listener sits on the label's parent, the whole sale block, not on the text
        // itself.
        View sale = (View) saleMoneyText.getParent();
        sale.setOnClickListener(this);
        saleDiscountText = (TextView) findViewById(R.id.act_video_detail_tv_sale_discount);
        awardInfoText = (TextView) findViewById(R.id.act_video_detail_tv_award_info);
        dividerView = findViewById(R.id.act_video_detail_v_line);
        commentsList = (PullToRefreshListView) findViewById(R.id.act_video_detail_list_comments);
        commentAdapter = new CommentAdapter();
        commentsList.setAdapter(commentAdapter);
        commentsList.setEmptyView(findViewById(R.id.act_video_detail_tv_empty));
        // BOTH enables pull-down (refresh from the first page) and pull-up (next page).
        // addComments later narrows or restores this depending on what each load returns.
        commentsList.setMode(PullToRefreshBase.Mode.BOTH);
        commentsList.setOnRefreshListener(this);
    }

    /**
     * 显示视频信息，所有者与作者不同时显示版权人。
     */
    private void showVideo(VideoData video, VideoDetailInfo info) {
        // Callers pass the videoData field itself as video, so the reads below from videoData and
        // from video refer to the same object.
        if (video != null) {
            // Playing needs a public video that has not failed audit. An auditing video can
            // therefore still play if isPublic reports true.
            canPlay = videoData.isPublic() && !videoData.isAuditNoPass();
            Log.d("isVailid:" + canPlay);
            FangYanApplication.getImageLoader(this).displayImage(video.vimgUrl,
                    cover, coverOptions);
            // The details duration overrides the one from the extra, but only when it is positive.
            if (info != null && info.duration > 0) {
                durationText = formatDuration(info.duration);
            }
            if (durationText != null && !"0".equals(durationText)) {
                lengthText.setVisibility(View.VISIBLE);
                // vtype 0 and 2 each wrap the duration in their own format string; any other type
                // shows the bare "h:mm:ss" text.
                if (video.vtype == 0) {
                    lengthText.setText(getString(R.string.video_living_format,
                            durationText));
                } else if (video.vtype == 2) {
                    lengthText.setText(getString(
                            R.string.video_live_format, durationText));
                } else {
                    lengthText.setText(durationText);

                }
            } else {
                // INVISIBLE rather than GONE, so the label keeps its space in the layout.
                lengthText.setVisibility(View.INVISIBLE);
            }
            if (info != null) {
                copyrightNick = info.nick;
            }
            descText.setText(videoData.desc);
            moneyCountText.setText(String.valueOf(videoData.reward));
            seeCountText.setText(String.valueOf(videoData.liveCnt));
            likeCountText.setText(String.valueOf(videoData.okCnt));
            // An empty or null address shows the "location invalid" string instead.
            locationText.setText(TextUtils.isEmpty(videoData.addr) ? getString(R.string.location_invalid) : videoData.addr);
            if (!TextUtils.isEmpty(videoData.time)) {
                // The time must split on a single space into exactly two parts; otherwise both
                // date and time labels keep their old text. The second part is cut at its last
                // colon, so "12:30:45" shows "12:30".
                String[] str = videoData.time.split(" ");
                if (str.length == 2) {
                    dateText.setText(str[0]);
                    final int dotIdx = str[1].lastIndexOf(":");
                    if (dotIdx != -1) {
                        timeText.setText(str[1].substring(0, dotIdx));
                    }
                }
            }
            if (info != null && info.owner != null
                    && !info.owner.equals(info.auther)) {
                ((View) copyrightImage.getParent()).setVisibility(View.VISIBLE);
                dividerView.setVisibility(View.VISIBLE);
                FangYanApplication.getImageLoader(this).displayImage(
                        videoData.avatar, copyrightImage, headOptions);
                authorNickText.setText(videoData.auther_nick);
                FangYanApplication.getImageLoader(this).displayImage(
                        videoData.auther_avatar, authorImage, headOptions);
            } else {
                ((View) copyrightImage.getParent()).setVisibility(View.GONE);
                dividerView.setVisibility(View.GONE);
                authorNickText.setText(videoData.nick);
                FangYanApplication.getImageLoader(this).displayImage(
                        videoData.avatar, authorImage, headOptions);
            }
        }
    }

    /**
     * @param duration 秒为单位
     */
    private String formatDuration(int duration) {
        // minute takes whole hours out before dividing, and second is the remainder modulo 60 (the
        // second % 60 changes nothing). For example, 3725 gives hour 1, minute 2 and second 5,
        // which is "1:02:05". Hours are not padded, minutes and seconds always take two digits,
        // and 0 gives "0:00:00".
        int hour = duration / 3600;
        int minute = (duration - hour * 60 * 60) / 60;
        int second = duration % 60 % 60;
        StringBuilder sb = new StringBuilder();
        sb.append(String.format("%d:", hour));
        if (minute > 9) {
            sb.append(String.format("%d:", minute));
        } else {
            sb.append(String.format("0%d:", minute));
        }
        if (second > 9) {
            sb.append(String.valueOf(second));
        } else {
            sb.append(String.format("0%d", second));
        }
        return sb.toString();
    }

    /**
     * Stops silently when either FilterUtil check fails; the bind check is given a prompt string
     * to show. propertyValue is the countdown's price string and is placed into the confirmation
     * text.
     */
    public void confirmPurchase(String vid, String propertyValue) {
        if (!FilterUtil.filterTouristsMode()) {
            return;
        }
        // 检查账户是否绑定
        if (!FilterUtil.isGoToBind(this, getString(R.string.goto_bind_buy))) {
            return;
        }
        String content = String.format(
                getResources().getString(R.string.diacover_confirm_pay),
                propertyValue);
        // Once the user has ticked "do not remind" in the dialog, every later purchase goes
        // straight to pay().
        boolean isRemain = (Boolean) prefs.get("KEY_PAYREM", false);
        if (isRemain) {
            pay();
        } else {
            // The right button confirms the payment and the left button simply dismisses. The
            // checkbox writes KEY_PAYREM immediately, even if the user then cancels.
            TastConfirmDialogFragment sharedialog = new TastConfirmDialogFragment(
                    new TastConfirmDialogFragment.ConfirmDialogCallBack() {

                        @Override
                        public void onRightClick(View view) {
                            pay();
                        }

                        @Override
                        public void onLeftClick(View view) {
                        }

                        @Override
                        public void onCheckedChanged(
                                CompoundButton checkView, boolean isChecked) {
                            prefs.put(
                                    "KEY_PAYREM",
                                    isChecked);
                        }
                    }, content,
                    getString(R.string.dialog_do_not_remind));
            sharedialog.show(getSupportFragmentManager(), "");
        }
    }

    /**
     * Buys the trade_id loaded by the trade-info request. It needs loadData's trade-info response
     * first, otherwise the tap does nothing.
     */
    private void pay() {
        if (tradeInfo != null) {
            PayApi.buyTrade(
                    new DeviceUuidFactory(this).getDeviceUuid(),
                    tradeInfo.trade_id, new ApiImpl.Callback<Result<Object>>() {

                        @Override
                        public void onResult(int err, String msg,
                                Result<Object> obj) {

                            if (isFinishing()) {
                                return;
                            }
                            // err other than 1 or a null result is reported as a network error; an
                            // ok result with err == 1 counts as the purchase.
                            if (err == 1 && obj != null) {
                                if (obj.isOk()) {
                                    /** 需传递一个状态,0标识为未购买，1标识购买 */
                                    purchaseFlag = 1;
                                    // Reloading refreshes the price, the style and the countdown
                                    // after the trade has changed.
                                    loadData();
                                } else {
                                    // Each known reason code maps to its own message. A reason not
                                    // listed here shows nothing at all.
                                    if ("ERR.BALANCE_NOT_ENOUGH".equals(obj
                                            .getReason())) {// 余额不足
                                        Intent intent = new Intent(
                                                VideoDetailActivity.this,
                                                PayActivity.class);
                                        intent.putExtra("ERR_MES", msg);
                                        intent.putExtra("ACTION_AMOUNT",
                                                tradeInfo.current_price);
                                        intent.putExtra("ACTION_ISLACK",
                                                "ERR.BALANCE_NOT_ENOUGH");
                                        // Opens the top-up screen with request code 1, carrying
                                        // the server message and the current price.
                                        CommonUtil.startActivityForResult(
                                                VideoDetailActivity.this, intent,
                                                1);
                                    } else if ("ERR.ORDER_NOT_EXIST".equals(obj
                                            .getReason())) {
                                        Toast.show(
                                                VideoDetailActivity.this,
                                                VideoDetailActivity.this
                                                        .getString(R.string.trade_err_ORDER_NOT_EXIST));
                                    } else if ("ERR.ALREADY_SOLD".equals(obj
                                            .getReason())) {
                                        Toast.show(
                                                VideoDetailActivity.this,
                                                VideoDetailActivity.this
                                                        .getString(R.string.trade_err_ALREADY_SOLD));
                                    } else if ("NEW".equals(obj.getReason())) {
                                        Toast.show(VideoDetailActivity.this,
                                                VideoDetailActivity.this.getString(R.string.trade_err_NEW));
                                    } else if ("ERR.CANT_BE_SELF".equals(obj.getReason())) {
                                        Toast.show(VideoDetailActivity.this,
                                                VideoDetailActivity.this.getString(R.string.trade_err_CANT_BE_SELF));
                                    } else if ("NOT_VERIFY".equals(obj.getReason())) {
                                        Toast.show(VideoDetailActivity.this,
                                                VideoDetailActivity.this.getString(R.string.trade_err_NOT_VERIFY));
                                        // NOT_VERIFY shows its message and then also opens the
                                        // binding screen.
                                        Intent intent = new Intent(VideoDetailActivity.this, PayBindActivity.class);
                                        CommonUtil.startActivity(VideoDetailActivity.this, intent);
                                    }
                                }
                            } else {
                                Toast.show(VideoDetailActivity.this,
                                        R.string.pay_err_network);
                            }
                        }
                    });
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the sale case only acts once trade info has created a countdown.
        switch (v.getId()) {
            case R.id.act_video_detail_video:
                if (canPlay) {
                    // The whole VideoData is serialized to JSON with Jackson and handed to the JS
                    // plugin to start playback.
                    String json = JacksonUtils.shareJacksonUtils().parseObj2Json(
                            videoData);
                    jsPlugin.playVideo(json);
                    // Zeroing the timestamp makes isStale true, so returning from playback
                    // refetches comments in onResume.
                    commentAdapter.lastUpdateTime = 0;
                } else {
                    if (videoData != null) {
                        if (videoData.isAuditing()) {// 审核中
                            Toast.show(this,
                                    R.string.video_is_validing);
                        } else if (videoData.isAuditNoPass()) {// 审核未通过
                            Toast.show(
                                    this,
                                    R.string.video_is_not_valid);
                        }
                    }
                }
                break;
            case R.id.act_video_detail_btn_back:
                finish();
                break;
            case R.id.act_video_detail_btn_share:
                // With only an id and no details yet, videoData is null and sharing is skipped.
                if (videoData == null) {
                    break;
                }
                if (videoData.isAuditing()) {
                    Toast.show(this,
                            R.string.video_is_validing);
                } else {
                    if (snsPanel == null) {
                        snsPanel = new SnsPanel(this);
                    }
                    ShareData shareData = new ShareData(1, videoData.desc, videoData.desc,
                            videoData.vimgUrl, videoData.vid);
                    snsPanel.setShareData(shareData);
                    snsPanel.show();
                }
                break;
            case R.id.act_video_detail_img_copyrightor:
                if (copyrightNick != null) {
                    Toast.show(this,
                            getString(
                                    R.string.video_copyrightor_format,
                                    copyrightNick));
                }
                break;
            case R.id.act_video_detail_img_author:
                Intent intent = new Intent(VideoDetailActivity.this,
                        UserDetailActivity.class);
                intent.putExtra("user", videoData.auther);
                startActivity(intent);
                break;
            // The countdown's price string is exactly the text shown in the sale label, so the
            // dialog quotes what the user sees.
            case R.id.act_video_detail_layout_sale:
                if (countdown != null) {
                    confirmPurchase(videoData.vid, countdown.price);
                }
                break;
        }

    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-down reloads the first page and merges in only unseen comments at the top; showing
        // a toast when nothing comes back.
        commentAdapter.loadComments(videoId, true, true);
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        // Pull-up requests the page after the current list length and appends unseen comments at
        // the bottom.
        commentAdapter.loadComments(videoId, false, true);
    }

    /**
     * Repaints the sale price and the time left until endTime, reposting itself every second on
     * commentsList until that time has passed.
     */
    class PriceCountdown implements Runnable {
        String price;
        /**
         * Epoch seconds, compared against currentTimeMillis / 1000.
         */
        int endTime;

        public PriceCountdown(String price, int endTime) {
            super();
            this.price = price;
            this.endTime = endTime;
        }

        @Override
        public void run() {
            if (isFinishing()) {
                return;
            }
            // Truncating to seconds keeps the comparison in endTime's units.
            int now = (int) (System.currentTimeMillis() / 1000);
            // At or past the end it shows the price with 0'00" and stops reposting; the price
            // itself changes only when a later loadData replaces this runnable.
            if (now >= endTime) {
                saleMoneyText.setText(getString(R.string.price_format, price));
                saleDiscountText.setText(getString(
                        R.string.discount_after_time, "0'00\""));
            } else {
                saleMoneyText.setText(getString(R.string.price_format, price));
                // Seconds are not zero-padded: 125 seconds left gives 2'5" and 45 left gives 45".
                int delta = endTime - now;
                int minute = delta / 60;
                int seconds = delta - 60 * minute;
                String timeText;
                if (minute == 0) {
                    timeText = seconds + "\"";
                } else {
                    timeText = minute + "'" + seconds + "\"";
                }
                saleDiscountText.setText(getString(
                        R.string.discount_after_time, timeText));
                // Posting through commentsList is what lets onDestroy and loadData cancel it with
                // removeCallbacks on the same view.
                commentsList.postDelayed(this, 1000);
            }
        }

    }

    /**
     * Holds the comment list and the set of ids already shown, and fetches pages of 20 through
     * LookVideoApi. Results come through the callback into addComments.
     */
    class CommentAdapter extends BaseAdapter {
        /**
         * Null until the first successful load; that null is what makes the first load adopt the
         * returned list itself.
         */
        private List<DanMu> danMus;
        /**
         * Time of the last successful load in milliseconds. Failed loads leave it unchanged, and
         * the cover click resets it to 0.
         */
        private long lastUpdateTime;
        /**
         * Ids are stored as strings, and each id is counted once for the life of the adapter, so a
         * comment already shown is never added again.
         */
        private HashSet<String> seenIds = new HashSet<String>();

        @Override
        public int getCount() {
            // Zero until a load succeeds, so the empty view shows while loading.
            return danMus == null ? 0 : danMus.size();
        }

        public DanMu getDanMu(int pos) {
            return danMus.get(pos);
        }

        @Override
        public Object getItem(int position) {
            return getDanMu(position);
        }

        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so no caller can tell rows apart by id.
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // New rows are inflated once and keep their child views in a ViewHolder tag; recycled
            // rows reuse that tag and skip findViewById.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext()).inflate(
                        R.layout.listitem_video_detail_comments, parent, false);
                holder = new ViewHolder();
                holder.head = (ImageView) convertView
                        .findViewById(R.id.act_video_detail_list_img_head);
                holder.nickname = (TextView) convertView
                        .findViewById(R.id.act_video_detail_list_tv_nickname);
                holder.time = (TextView) convertView
                        .findViewById(R.id.act_video_detail_list_tv_time);
                holder.content = (TextView) convertView
                        .findViewById(R.id.act_video_detail_list_tv_content);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            DanMu v = getDanMu(position);
            if (v != null) {
                holder.nickname.setText(v.senderNick);
                holder.content.setText(v.content);
                FangYanApplication.getImageLoader(parent.getContext())
                        .displayImage(v.senderAvatar, holder.head, headOptions);
                // ctime is treated as epoch milliseconds when passed to Date.
                holder.time.setText(timeFormat.format(new Date(v.ctime)));
            }
            return convertView;
        }

        public boolean isStale() {
            // True when over 60,000 ms have passed since the last success; with lastUpdateTime at
            // 0 it is always true.
            return (System.currentTimeMillis() - lastUpdateTime) > 60 * 1000;
        }

        public void loadComments(String vid, final boolean forward,
                                 final boolean showToast) {
            // Stops the pull indicator before the isFinishing check, so it stops even when the
            // load fails. A null data list counts as empty.
            ApiImpl.Callback<Result<List<DanMu>>> callback = new ApiImpl.Callback<Result<List<DanMu>>>() {

                @Override
                public void onResult(int err, String msg,
                                     Result<List<DanMu>> result) {
                    // Called first, so every response ends the pull gesture, whether it succeeded
                    // or not.
                    commentsList.onRefreshComplete();
                    if (isFinishing()) {
                        return;
                    }
                    if (err == 1 && result != null && result.isOk()) {
                        List<DanMu> data = result.getData();
                        if (data == null) {
                            data = new ArrayList<DanMu>(0);
                        }
                        if (data.isEmpty() && showToast) {
                            Toast.show(VideoDetailActivity.this,
                                    R.string.no_more_comment);
                        }
                        // Set only on success, so a failed load leaves the comments stale and the
                        // next resume tries again.
                        lastUpdateTime = System.currentTimeMillis();
                        addComments(data, forward);
                    }
                }
            };
            // The video's vstart is passed with each request, or 0 while videoData is still
            // unknown.
            final long verifyStart;
            if (videoData == null) {
                verifyStart = 0;
            } else {
                verifyStart = videoData.vstart;
            }
            if (danMus == null || forward) {
                LookVideoApi.getInstance(VideoDetailActivity.this).getDanMu(vid, 0,
                        20, verifyStart, callback);
            } else {
                // The next page number is list size / 20 + 1, so 40 comments request page 3 and 25
                // request page 2. Forward loads and the first load always use page 0.
                int page = (danMus.size() / 20) + 1;
                LookVideoApi.getInstance(VideoDetailActivity.this).getDanMu(vid, page,
                        20, verifyStart, callback);
            }

        }

        public void addComments(List<DanMu> others, boolean forward) {
            if (danMus == null) {
                // The returned list becomes the adapter's own list and is mutated by later
                // appends.
                danMus = others;
                for (DanMu v : others) {
                    String key = String.valueOf(v.id);
                    seenIds.add(key);
                }
            } else if (forward) {// 刷新只看新的
                // Only unseen comments are kept, in server order, and placed ahead of the existing
                // ones.
                List<DanMu> tmp = new ArrayList<DanMu>();
                for (DanMu v : others) {
                    String key = String.valueOf(v.id);
                    if (!seenIds.contains(key)) {
                        tmp.add(v);
                        seenIds.add(key);
                    }
                }
                // Returning here skips both the mode change and notifyDataSetChanged, so the list
                // and the pull mode stay as the previous load left them.
                if (tmp.isEmpty()) {// 没有新放入的不格式
                    return;
                } else {// 刷新的时候
                    // New comments go in front and the old list follows, so the newest refresh
                    // sits at the top.
                    tmp.addAll(danMus);
                    danMus = tmp;// 刷新后添加新的数据
                }
            } else {
                // Pull-up appends unseen comments to the end of the existing list in place.
                for (DanMu v : others) {
                    String key = String.valueOf(v.id);
                    if (!seenIds.contains(key)) {
                        danMus.add(v);
                        seenIds.add(key);
                    }
                }
            }
            // Pull-up stays enabled after any load that returned data; a load that returned none
            // leaves only pull-down until a later load returns some.
            if (!others.isEmpty()) {
                commentsList.setMode(PullToRefreshBase.Mode.BOTH);
            } else {
                commentsList.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
            // Redraws the list after every merge except the early return for a refresh with
            // nothing new.
            notifyDataSetChanged();
        }
    }

    /**
     * Caches one comment row's four views so getView can rebind them without looking them up
     * again.
     */
    class ViewHolder {
        ImageView head;
        TextView nickname;
        TextView time;
        TextView content;
    }

}
