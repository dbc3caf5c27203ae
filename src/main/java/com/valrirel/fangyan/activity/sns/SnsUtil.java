/*
 * Performs a share to one of five social platforms through the UMShare library. The platform comes
 * from a button id or a two-letter key. The data passes a throttle and a check that the platform's
 * app is installed, then its target is turned into a share URL by content type, reported to
 * statistics and sent. The UMShareListener callbacks release the throttle and, on success, report
 * the shared target; activityResult must be forwarded from the hosting activity so the library can
 * deliver those results.
 */
package com.valrirel.fangyan.activity.sns;

import android.app.Activity;
import android.content.Intent;
import android.util.SparseArray;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.setting.AppNetConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.util.HashMap;

public class SnsUtil implements UMShareListener {
    private static final String TAG = SnsUtil.class.getSimpleName();

    private Activity mActivity;
    private String mTarget;
    private long mLastShareTime;
    /**
     * Throttle flag: cleared after each sent share and set again by any result, error or cancel
     * callback, or once more than ten seconds have passed since the last attempt.
     */
    private boolean mCanShare = true;
    private static final String VIDEO_SHARE_URL = AppNetConfig.userTestHost + "/share/?vid=%s";
    private static final String TASK_VIDEO_SHARE_URL = AppNetConfig.userTestHost + "/share/record/?task_id=%1$s&vid=%2$s";
    private static final String PERSON_SHARE_URL = AppNetConfig.userTestHost + "/share/card/?uid=%s";
    private static final String PRIVATE_LIVE_SHARE_URL = AppNetConfig.userTestHost + "/share/private?vid=%s";

    /**
     * Button id to platform; MAP2 maps the keys wx, wf, qq, qz and wb to the same five platforms.
     */
    private static final SparseArray<SHARE_MEDIA> MAP = new SparseArray<>();
    private static final HashMap<String, SHARE_MEDIA> MAP2 = new HashMap<>();

    static {
        MAP.put(R.id.sns_wx, SHARE_MEDIA.WEIXIN);
        MAP.put(R.id.sns_wf, SHARE_MEDIA.WEIXIN_CIRCLE);
        MAP.put(R.id.sns_qq, SHARE_MEDIA.QQ);
        MAP.put(R.id.sns_qz, SHARE_MEDIA.QZONE);
        MAP.put(R.id.sns_wb, SHARE_MEDIA.SINA);
        MAP2.put("wx", SHARE_MEDIA.WEIXIN);
        MAP2.put("wf", SHARE_MEDIA.WEIXIN_CIRCLE);
        MAP2.put("qq", SHARE_MEDIA.QQ);
        MAP2.put("qz", SHARE_MEDIA.QZONE);
        MAP2.put("wb", SHARE_MEDIA.SINA);
    }

    public SnsUtil(Activity activity) {
        mActivity = activity;
    }

    public boolean share(int viewId, ShareData data) {
        return share(MAP.get(viewId), data);
    }

    public boolean share(String umId, String data) {
        return share(MAP2.get(umId), ShareData.createByJson(data));
    }

    public boolean share(final SHARE_MEDIA platform, ShareData data) {
        // Example: a share sent at t=0 blocks a second call at t=5s unless a callback has arrived,
        // but a call at t=11s passes because the interval exceeds 10000 ms.
        long interval = System.currentTimeMillis() - mLastShareTime;
        if (interval > 10 * 1000) {
            mCanShare = true;
        }
        if (!mCanShare) {
            return false;
        }
        long now = System.currentTimeMillis();
        // Stamped before the install checks, so a refused attempt also restarts the ten seconds,
        // though it leaves mCanShare unchanged.
        mLastShareTime = now;

        // Kept raw, not as the built URL, for the success report in onResult.
        mTarget = data.target;

        // channel code reported to statistics
        String channel = "";
        switch (platform) {
            case SINA:
                if (!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.SINA)) {
                    Toast.show(mActivity, "微博未安装");
                    return false;
                }
                channel = "wb";
                break;
            case QQ:
                if (!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.QQ)) {
                    Toast.show(mActivity, "QQ未安装");
                    return false;
                }
                channel = "qq";
                break;
            case QZONE:
                // Qzone is refused only when neither QQ nor Qzone is installed.
                if(!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.QQ)&&!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.QZONE)) {
                    Toast.show(mActivity, "QQ未安装");
                    return false;
                }
                channel = "qqkj";
                break;
            case WEIXIN:
                if (!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
                    Toast.show(mActivity, "微信未安装");
                    return false;
                }
                channel = "wx";
                break;
            case WEIXIN_CIRCLE:
                if (!UMShareAPI.get(mActivity).isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
                    Toast.show(mActivity, "微信未安装");
                    return false;
                }
                channel = "pyq";
                break;
            default:
                Log.w(TAG, "unknown share platform: " + platform);
                return false;
        }

        // Link type, and any code outside the five others, shares target unchanged.
        String target = data.target;
        if (data.isVideo()) {
            target = getVideoUrl(data.target);
        } else if (data.isPayVideo()) {
            target = getPayVideoShareUrl(data.taskid, data.target);
        } else if (data.isLiveVideo()) {
            target = getVideoUrl(data.target);
        } else if (data.isPerson()) {
            target = getPersonShareUrl(data.target);
        } else if (data.isPrivateLiveShare()) {
            target = getPrivateShareUrl(data.target);
        }

        // The fifth argument is 0 for live shares (type 2) and 1 for every other type; channel is
        // the code picked above, e.g. pyq for WEIXIN_CIRCLE.
        StatisticsApi.reportSharePage(null, mActivity, target, "1", data.type == 2 ? "0" : "1", channel);
        // SINA gets plain text made of the description followed by the URL, plus the image; every
        // other platform gets a web card with title, description, thumbnail and the URL.
        if (platform == SHARE_MEDIA.SINA) {
            new ShareAction(mActivity).setPlatform(platform).withText(data.description + target).withMedia(new UMImage(mActivity, data.image)).setCallback(SnsUtil.this).share();
        } else {
            UMWeb web = new UMWeb(target);
            web.setTitle(data.title);
            web.setDescription(data.description);
            web.setThumb(new UMImage(mActivity, data.image));
            new ShareAction(mActivity).setPlatform(platform).withMedia(web).setCallback(SnsUtil.this).share();
        }

        // Set only after the share is sent, so the early returns above never block the next
        // attempt.
        mCanShare = false;
        return true;
    }

    /**
     * Null gives the template with an empty vid, an http or https link is returned as is, and
     * anything else fills the vid; e.g. abc becomes VIDEO_SHARE_URL with vid=abc.
     */
    public static final String getVideoUrl(String target) {
        String url = target;
        if (target == null) {
            Log.e(TAG, "share video with a null link: " + target);
            url = String.format(VIDEO_SHARE_URL, "");
        } else if (!(target.startsWith("http://") || target.startsWith("https://"))) {
            url = String.format(VIDEO_SHARE_URL, target);
        }
        return url;
    }

    /**
     * Same rule with task id and video id filled in order; a null target blanks both, even when
     * taskId is set.
     */
    private static final String getPayVideoShareUrl(String taskId, String target) {
        String url = target;
        if (target == null) {
            Log.e(TAG, "share video with a null link: " + target);
            url = String.format(TASK_VIDEO_SHARE_URL, "", "");
        } else if (!(target.startsWith("http://") || target.startsWith("https://"))) {
            url = String.format(TASK_VIDEO_SHARE_URL, taskId, target);
        }
        return url;
    }

    private static final String getPersonShareUrl(String target) {
        String url = target;
        if (target == null) {
            Log.e(TAG, "share room with a null link: " + target);
            url = String.format(PERSON_SHARE_URL, "");
        } else if (!(target.startsWith("http://") || target.startsWith("https://"))) {
            url = String.format(PERSON_SHARE_URL, target);
        }
        return url;
    }

    private static final String getPrivateShareUrl(String target) {
        String url = target;
        if (target == null) {
            Log.e(TAG, "share room with a null link: " + target);
            url = String.format(PRIVATE_LIVE_SHARE_URL, "");
        } else if (!(target.startsWith("http://") || target.startsWith("https://"))) {
            url = String.format(PRIVATE_LIVE_SHARE_URL, target);
        }
        return url;
    }

    /**
     * Call from the hosting activity's onActivityResult so the library can finish a share and fire
     * the callbacks below.
     */
    public static final void activityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "activity result: " + requestCode + "  " + resultCode + "  " + data);
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    /**
     * Reports the raw target with the platform name, then frees the throttle; onError and onCancel
     * only free it.
     */
    @Override
    public void onResult(SHARE_MEDIA platform) {
        VideoApi.shareVideo(null, mActivity, mTarget, platform.toString());
        mCanShare = true;
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        mCanShare = true;
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        mCanShare = true;
    }
}
