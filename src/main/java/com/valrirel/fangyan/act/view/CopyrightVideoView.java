package com.valrirel.fangyan.act.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.CopyrightVideo;
import com.valrirel.fangyan.service.upload.UploadStatus;
import com.valrirel.fangyan.service.upload.UploadTask;
import com.valrirel.fangyan.http.data.VideoData;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * Reusable in lists: each setTag call rebinds every visible field, and a blank thumbnail also
 * cancels any image load still pending for this view.
 */
public class CopyrightVideoView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = CopyrightVideoView.class.getSimpleName();

    private ImageView videoImage;
    private TextView descText;
    private TextView infoText;
    private View opView;

    private CopyrightVideo videoData;

    /**
     * Must be implemented by the context that hosts the view, which the notify methods look up
     * with getContext().
     */
    public interface CopyrightVideoClickListener {
        public void onVideoImageClick(CopyrightVideo video, CopyrightVideoView v);

        public void onVideoInfoClick(CopyrightVideo video, CopyrightVideoView v);

        public void onVideoOpClick(CopyrightVideo video, CopyrightVideoView v);
    }

    @SuppressLint("NewApi")
    public CopyrightVideoView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public CopyrightVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CopyrightVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CopyrightVideoView(Context context) {
        super(context);
    }

    /**
     * Looks up the child views by id once inflation is done; calling setTag before this point
     * would hit the unset child fields.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        videoImage = (ImageView) findViewById(R.id.video_img);
        descText = (TextView) findViewById(R.id.video_desc);
        infoText = (TextView) findViewById(R.id.video_info);
        opView = findViewById(R.id.video_op);

        videoImage.setOnClickListener(this);
        infoText.setOnClickListener(this);
        opView.setOnClickListener(this);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        if (!(tag instanceof CopyrightVideo)) {
            Log.e(TAG, "need setTag() with a VideoWrapper.");
            videoData = null;
            return;
        }
        CopyrightVideo wrapper = (CopyrightVideo) tag;
        videoData = wrapper;
        String thumb = wrapper.getVideoThumb();
        // A null or whitespace-only thumbnail shows the default drawable. The pending load is
        // cancelled first so an earlier load on a reused view cannot overwrite it.
        if (thumb == null || thumb.trim().equals("")) {
            ImageLoader.getInstance().cancelDisplayTask(videoImage);
            videoImage.setImageResource(R.drawable.video_item_moren);
        } else {
            ImageLoader.getInstance().displayImage(thumb, videoImage, displayOptions);
        }
        descText.setText(wrapper.getVideoDesc());
        // Both the text and its color are derived from videoData, which was set just above.
        infoText.setText(getStateText(getContext()));
        infoText.setTextColor(getResources().getColorStateList(getVideoStateColor()));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_img:
                Log.v(TAG, "click video image");
                notifyImageClick();
                break;
            case R.id.video_info:
                Log.v(TAG, "click video info");
                notifyInfoClick();
                break;
            case R.id.video_op:
                Log.v(TAG, "click video op");
                notifyOpClick();
                break;

        }
    }

    /**
     * Sends the bound video and this view to the hosting context if it implements the listener;
     * otherwise only logs an error.
     */
    private void notifyImageClick() {
        if (getContext() instanceof CopyrightVideoClickListener) {
            ((CopyrightVideoClickListener) getContext()).onVideoImageClick(videoData, this);
        } else {
            Log.e(TAG, "you need implement CopyrightVideoClickListener in you Activity.");
        }
    }

    private void notifyInfoClick() {
        if (getContext() instanceof CopyrightVideoClickListener) {
            ((CopyrightVideoClickListener) getContext()).onVideoInfoClick(videoData, this);
        } else {
            Log.e(TAG, "you need implement CopyrightVideoClickListener in you Activity.");
        }
    }

    private void notifyOpClick() {
        if (getContext() instanceof CopyrightVideoClickListener) {
            ((CopyrightVideoClickListener) getContext()).onVideoOpClick(videoData, this);
        } else {
            Log.e(TAG, "you need implement CopyrightVideoClickListener in you Activity.");
        }
    }

    /**
     * Returns an empty string when no video is bound; otherwise a local video reports its upload
     * state and a remote one its audit or listing state.
     */
    private CharSequence getStateText(Context context) {
        if (videoData == null) {
            return "";
        }
        if (videoData.isLocal()) {
            return getUploadStateText(context);
        } else {
            return getRemoteStateText(context);
        }
    }

    /**
     * With no video bound, purple is used, the same as the default color for a remote video.
     */
    private int getVideoStateColor() {
        if (videoData == null) {
            return R.color.text_purple;
        }
        if (videoData.isLocal()) {
            return getLocalVideoStateColor();
        } else {
            return getRemoteVideoStateColor();
        }
    }

    /**
     * States are checked in the order new, uploading, paused, done and error. Anything else gets
     * the unknown-state string.
     */
    private String getUploadStateText(Context context) {
        UploadStatus status = videoData.getLocalVideo();
        String state = status.status;

        if (UploadTask.isStateNew(state)) {
            return context.getString(R.string.upload_state_new);
        } else if (UploadTask.isStateUpload(state)) {
            // Progress is taken as a fraction and truncated to a whole percent: for example 0.456
            // gives (int) 45.6 = 45, so the placeholder is filled with "45%".
            return String.format(context.getString(R.string.upload_state_uploading),
                    ((int) (status.calculateProgress() * 100)) + "%");
        } else if (UploadTask.isStatePause(state)) {
            return context.getString(R.string.upload_state_stop);
        } else if (UploadTask.isStateDone(state)) {
            return context.getString(R.string.upload_state_done);
        } else if (UploadTask.isStateError(state)) {
            return context.getString(R.string.upload_state_error);
        } else {
            return context.getString(R.string.upload_state_unknown);
        }
    }

    /**
     * Only the error state is red; every other upload state, unknown ones included, is green.
     */
    private int getLocalVideoStateColor() {
        UploadStatus status = videoData.getLocalVideo();
        String state = status.status;
        if (UploadTask.isStateError(state)) {
            return R.color.text_red;
        }
        return R.color.text_green;
    }

    /**
     * Auditing is checked first, then audit rejected, then hangup; a remote video matching none of
     * these gets the hang_up string.
     */
    private CharSequence getRemoteStateText(Context context) {
        VideoData data = videoData.getRemoteVideo();
        if (data.isAuditing()) {
            return context.getString(R.string.audit_passing);
        } else if (data.isAuditNoPass()) {
            return context.getString(R.string.audit_no_pass);
        } else if (data.isHangup()) {
            String text = context.getString(R.string.hang_down);
            // Appends the price, formatted by StringUtils.formartAmout, after a yuan sign inside a
            // red font tag, and parses it with Html.fromHtml so only the amount shows in red.
            return Html.fromHtml(text + "<font color='red'>" + "￥" + StringUtils.formartAmout(data.price) + "</font>");
        } else {
            return context.getString(R.string.hang_up);
        }
    }

    /**
     * Auditing uses the money color, rejection red, and every other remote state purple, so the
     * color follows the same checks as getRemoteStateText.
     */
    private int getRemoteVideoStateColor() {
        if (videoData.getRemoteVideo().isAuditing()) {
            return R.color.video_detail_money_color;
        } else if (videoData.getRemoteVideo().isAuditNoPass()) {
            return R.color.text_red;
        }
        return R.color.text_purple;
    }

    /**
     * Static initialisers run in text order, so the static block below sets the decode config
     * before displayOptions is built from it.
     */
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    static {
        // RGB_565 stores 2 bytes per pixel, half of ARGB_8888, which cuts thumbnail memory but
        // drops alpha.
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    /**
     * Caches thumbnails in memory and shows the default video drawable while loading, for an empty
     * URI and on failure.
     */
    private static final DisplayImageOptions displayOptions = new DisplayImageOptions.Builder().decodingOptions(decodeOptions).cacheInMemory(true).cacheInMemory(true)
            .showImageOnLoading(R.drawable.video_item_moren).showImageForEmptyUri(R.drawable.video_item_moren).showImageOnFail(R.drawable.video_item_moren).build();
}
