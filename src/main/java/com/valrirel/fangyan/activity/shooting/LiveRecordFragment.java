/*
 * Runs the live-broadcast screen: it inflates a pager holding three pages (prepare, detail, pure)
 * plus a pause panel, and sends their button clicks to the inherited liveActivity. setTitle
 * fetches video info by vid in the background. The result is cached in videoData and pushed to the
 * pager, either right away if the view exists or later in onCreateView. The detail page's message
 * provider is handed to the IM controller by whichever of onCreateView and setImController runs
 * second. Incoming messages are split so that income updates go to the prepare page and barrage
 * bodies go to the detail page.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoInfoResult;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.http.data.GetVideoParam;
import com.valrirel.fangyan.http.data.VideoData;
import com.valrirel.fangyan.service.msg.MessagePacket;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.InTaskIncome;
import com.valrirel.fangyan.service.msg.body.MsgBody;

import java.util.Map;

/**
 * 直播
 */
@SuppressLint("InflateParams")
public class LiveRecordFragment extends LiveFragment implements View.OnClickListener {

    /**
     * Log tag, the simple class name.
     */
    private final String tag = LiveRecordFragment.class.getSimpleName();

    public LiveRecordFragment() {
    }

    /**
     * Takes arguments but stores none of them, so it builds the same fragment as the no-arg
     * constructor.
     */
    public LiveRecordFragment(Object... args) {
    }

    private ShootingPager pager;
    private ShootingPreparePage preparePage;
    private ShootingDetailPage detailPage;
    private ShootingPurePage purePage;
    private View detailView;
    /**
     * Video info from the latest successful setTitle response, or null until one arrives.
     */
    private VideoData videoData;
    /**
     * Overlay with the restart and stop buttons; it stays null until onCreateView, and the show
     * and hide methods check for that.
     */
    private View pausePanel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.shooting_live_record, null);
        pager = (ShootingPager) view.findViewById(R.id.shooting_pager);
        // The pages and the flash view belong to the pager, and this fragment is the click
        // listener for all of them, so onClick handles their ids.
        preparePage = pager.preparePage;
        detailPage = pager.detailPage;
        purePage = pager.purePage;
        detailView = detailPage.flashView;
        preparePage.setClickListener(this);
        detailPage.setClickListener(this);
        purePage.setClickListener(this);

        pausePanel = view.findViewById(R.id.live_pause_panel);
        pausePanel.setOnClickListener(this);
        view.findViewById(R.id.live_restart).setOnClickListener(this);
        view.findViewById(R.id.live_stop).setOnClickListener(this);
        // Covers the case where the setTitle response came back before the view was created,
        // because the response callback skips the pager while it is null.
        if (videoData != null) {
            pager.setVideoData(videoData);
        }
        // imController is inherited and may already be set; setImController covers the opposite
        // order, when the view exists first.
        if (imController != null) {
            imController.setMsgProvider(detailPage.getMsgProvider());
        }
        Log.v(tag, "onCreateView: " + this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks the activity to refresh the flash button in the detail page each time the fragment
        // resumes.
        liveActivity.updateFlashButton(detailView);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return "直播";
    }

    @Override
    public void onClick(View v) {
        // Every click is ignored while liveActivity is null.
        if (liveActivity != null) {
            switch (v.getId()) {
                case R.id.finish:
                    liveActivity.onBackPressed();
                    break;
                case R.id.flash:
                    liveActivity.toggleFlash(v);
                    break;
                case R.id.camera:
                    liveActivity.switchCamera();
                    // Refreshes the flash button again after the camera switch, with the same call
                    // that onResume makes.
                    liveActivity.updateFlashButton(detailView);
                    break;
                case R.id.live_restart:
                    liveActivity.restartLive();
                    break;
                case R.id.live_stop:
                    liveActivity.finish();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Sends a VideoData carrying only the vid as the query. Only a VideoInfoResult whose ok flag
     * is set replaces videoData; any other response changes nothing.
     */
    @Override
    public void setTitle(String vid) {
        super.setTitle(vid);
        final VideoData temp = new VideoData();
        temp.vid = vid;
        VideoApi.getVideoInfos(new OnRequestListener() {
            @Override
            public void onResponse(String url, int status, Object obj, int expire, RequestParams params, Map<String, String> headers) {
                if (obj != null && obj instanceof VideoInfoResult) {
                    VideoInfoResult result = (VideoInfoResult) obj;
                    if (result.ok) {
                        videoData = result.data;
                        if (pager != null) {
                            pager.setVideoData(videoData);
                        }
                    }
                }
            }
        }, liveActivity, GetVideoParam.create(temp));
    }

    /**
     * Needs onCreateView to have run first, because pager is not null-checked here.
     */
    void resetPager() {
        pager.showPages();
    }

    void setLiveQuality(int q) {
        detailPage.setLiveQuality(q);
    }

    /**
     * Returns true when the message was handled. InTaskIncome is always consumed, a BarrBody
     * returns whatever the detail page's dispatch returns, and any other type, or any message
     * before the view exists, returns false.
     */
    @Override
    boolean handleMessage2(MessagePacket mp, MsgBody msg) {
        if (pager != null) {
            if (msg instanceof InTaskIncome) {
                preparePage.updateIncome(((InTaskIncome) msg).income);
                return true;
            }
            if (msg instanceof BarrBody) {
                BarrBody body = (BarrBody) msg;
                return detailPage.dispatchMessage(mp, body);
            }
        }
        return false;
    }

    @Override
    void setImController(IMController im) {
        // The provider is attached only if the view already exists; otherwise onCreateView
        // attaches it later.
        super.setImController(im);
        if (detailPage != null) {
            im.setMsgProvider(detailPage.getMsgProvider());
        }
    }

    /**
     * Does nothing before the view is created.
     */
    void hidePausePanel() {
        if (pausePanel != null) {
            pausePanel.setVisibility(View.GONE);
        }
    }

    void showPausePanel() {
        if (pausePanel != null) {
            pausePanel.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onStateClosed() {
        // Shows the detail page's top area when the state closes; onStateOpened hides it.
        super.onStateClosed();
        if (detailPage != null) {
            detailPage.setTopVisible(true);
        }

    }

    @Override
    public void onStateOpened() {
        super.onStateOpened();
        if (detailPage != null) {
            detailPage.setTopVisible(false);
        }
    }

    @Override
    void reset() {
        // Dismisses the pager's intro; does nothing before the view exists.
        if (pager != null) {
            pager.dismissIntro();
        }
    }

}
