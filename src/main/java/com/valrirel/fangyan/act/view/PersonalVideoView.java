/*
 * A video list item fills its thumbnail, description and status text from a PersonalVideo passed
 * through setTag. It forwards clicks on the image, the info area and the op control to the hosting
 * Context, which must implement PersonalVideoClickListener. Child views are looked up in
 * onFinishInflate, and setTag relies on them being bound. For local videos the status label and
 * its colour follow the upload state; for remote videos they follow the audit state.
 */
package com.valrirel.fangyan.act.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.PersonalVideo;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.upload.UploadStatus;
import com.valrirel.fangyan.service.upload.UploadTask;

/**
 * 个人信息视频
 */
public class PersonalVideoView extends FrameLayout implements View.OnClickListener {

    private static final String TAG = PersonalVideoView.class.getSimpleName();

    private ImageView mImage;

    private TextView mDesc;

    private TextView mInfo;

    private View mOp;

    /**
     * mVideo is set only through setTag and is null when the tag is not a PersonalVideo; clicks
     * still pass it to the listener.
     */
    private PersonalVideo mVideo;

    public interface PersonalVideoClickListener {
        public void onImageClick(PersonalVideo video, PersonalVideoView vewi);

        public void onInfoClick(PersonalVideo video, PersonalVideoView vewi);

        public void onOpClick(PersonalVideo video, PersonalVideoView vewi);
    }

    public PersonalVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public PersonalVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PersonalVideoView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Views are bound here rather than in a constructor, so they exist only for instances
        // inflated from a layout, and setTag relies on these fields being set.
        mImage = (ImageView) findViewById(R.id.video_img);
        mDesc = (TextView) findViewById(R.id.video_desc);
        findViewById(R.id.ll_video_info).setOnClickListener(this);
        mInfo = (TextView) findViewById(R.id.video_info);
        mOp = findViewById(R.id.video_op);
        // 设置点击事件
        mImage.setOnClickListener(this);
        mInfo.setOnClickListener(this);
        mOp.setOnClickListener(this);
    }

    @Override
    public void setTag(Object tag) {
        super.setTag(tag);
        // 更新视频信息
        if (!(tag instanceof PersonalVideo)) {
            Log.e(TAG, "need setTag() with a VideoWrapper.");
            mVideo = null;
        } else {
            PersonalVideo video = (PersonalVideo) tag;
            mVideo = video;

            // 设置缩略图
            String img = video.getVideoThumb();
            // A null, empty or whitespace-only thumbnail path falls back to the default drawable
            // instead of being loaded.
            if (img == null || img.trim().equals("")) {
                mImage.setImageResource(R.drawable.video_item_moren345);
            } else {
                ImageLoaderProxy.getInstance().loadImage(getContext(), img, mImage);
            }

            // 设置描述
            mDesc.setText(video.getVideoDesc());

            mInfo.setText(getVideoStateString(getContext()));
            // getVideoStateColor returns a colour resource id, which is resolved here to a colour
            // state list for the text.
            mInfo.setTextColor(getResources().getColorStateList(getVideoStateColor()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.video_img:
                Log.v(TAG, "click video image");
                onImageClick();
                break;
            case R.id.video_info:
            // Both the info text and its enclosing row report the same info click.
            case R.id.ll_video_info:
                Log.v(TAG, "click video info");
                onInfoClick();
                break;
            case R.id.video_op:
                Log.v(TAG, "click video op");
                onOpClick();
                break;
        }
    }

    private void onImageClick() {
        // The listener is the Context itself, usually the Activity; with any other Context the
        // click is only logged.
        if (getContext() instanceof PersonalVideoClickListener) {
            PersonalVideoClickListener l = (PersonalVideoClickListener) getContext();
            l.onImageClick(mVideo, this);
        } else {
            Log.e(TAG, "you need implement PersonalVideoClickListener in you Activity.");
        }
    }

    private void onInfoClick() {
        if (getContext() instanceof PersonalVideoClickListener) {
            PersonalVideoClickListener l = (PersonalVideoClickListener) getContext();
            l.onInfoClick(mVideo, this);
        } else {
            Log.e(TAG, "you need implement PersonalVideoClickListener in you Activity.");
        }
    }

    private void onOpClick() {
        if (getContext() instanceof PersonalVideoClickListener) {
            PersonalVideoClickListener l = (PersonalVideoClickListener) getContext();
            l.onOpClick(mVideo, this);
        } else {
            Log.e(TAG, "you need implement PersonalVideoClickListener in you Activity.");
        }
    }

    /**
     * Returns empty text when no video is bound; otherwise the local or remote text is chosen by
     * isLocal.
     */
    private CharSequence getVideoStateString(Context context) {
        if (mVideo == null) {
            return "";
        }
        return mVideo.isLocal() ? getLocalVideoStateString(context) :
                getRemoteVideoStateString(context);
    }

    private int getVideoStateColor() {
        if (mVideo == null) {
            return R.color.blue1;
        }
        return mVideo.isLocal() ? getLocalVideoStateColor() :
                getRemoteVideoStateColor();
    }

    /**
     * Upload states are checked in a fixed order (new, uploading, paused, done, error) with
     * unknown as the fallback. The uploading text shows progress as a whole percent, so a
     * calculateProgress of 0.456 shows 45%.
     */
    private String getLocalVideoStateString(Context context) {
        UploadStatus status = mVideo.getLocalVideo();
        String state = status.status;
        return UploadTask.isStateNew(state) ? context.getString(R.string.upload_state_new) :
                UploadTask.isStateUpload(state) ? String.format(context
                                .getString(R.string.upload_state_uploading),
                        (int) (status.calculateProgress() * 100) + "%") :
                        UploadTask.isStatePause(state) ?
                                context.getString(R.string.upload_state_stop) :
                                UploadTask.isStateDone(state) ?
                                        context.getString(R.string.upload_state_done) :
                                        UploadTask.isStateError(state) ?
                                                context.getString(R.string.upload_state_error) :
                                                context.getString(R.string.upload_state_unknown);
    }

    /**
     * Error and paused states are red; every other upload state, including an unknown one, is
     * green.
     */
    private int getLocalVideoStateColor() {
        return UploadTask.isStateError(mVideo.getLocalVideo().status) ||
                UploadTask.isStatePause(mVideo.getLocalVideo().status) ?
                R.color.red : R.color.green;
    }

    /**
     * Auditing is checked before a failed audit; a remote video in neither state shows the share
     * text.
     */
    private CharSequence getRemoteVideoStateString(Context context) {
        VideoData data = mVideo.getRemoteVideo();
        return data.isAuditing() ? context.getString(R.string.audit_passing) :
                data.isAuditNoPass() ? context.getString(R.string.audit_no_pass) :
                        context.getString(R.string.share);
    }

    /**
     * Colours follow the same order as the remote text: auditing, then failed audit in red, then
     * blue for everything else.
     */
    private int getRemoteVideoStateColor() {
        return mVideo.getRemoteVideo().isAuditing() ? R.color.video_detail_money_color :
                mVideo.getRemoteVideo().isAuditNoPass() ? R.color.red : R.color.blue1;
    }
}
