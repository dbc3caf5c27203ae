/*
 * Shows the overlay for an in-app live broadcast without a task. It displays the user id, viewer,
 * income and praise counters, a horizontal audience strip, and a pause panel with restart and stop
 * buttons. Audience pages come from LookVideoApi.getVideoAudience. onGroupJoin loads a first page
 * placed at the front, scrolling near the end of the strip asks for the next page, and
 * onGroupLeave drops a departed viewer. Every response is merged by onAudienceLoaded into the
 * shared audiences list, which backs the AudienceAdapter. That adapter is created on the first
 * non-empty result. Income arrives from a one-off user-info request and is applied through
 * handler.
 */
package com.valrirel.fangyan.activity.shooting;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.StringUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.AudienceAdapter;
import com.valrirel.fangyan.act.model.VideoAudience;
import com.valrirel.fangyan.act.model.VideoAudienceResult;
import com.valrirel.fangyan.core.paymodel.UserInfoDataResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.LookVideoApi;
import com.valrirel.fangyan.http.PayApi;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The layout is inflated with a null parent in onCreateView, which is why the lint warning is
 * suppressed for the whole class.
 */
@SuppressLint("InflateParams")
public class NoTaskRecordLiveFragment extends NoTaskShootingFragment implements
        View.OnClickListener, AnchorIM {

    private UserInfoDataResult userInfo;

    private LinearLayout topContainer;

    private TextView userIdView;
    private TextView peopleView;
    private TextView incomeView;
    private TextView praiseView;

    private RecyclerView audienceList;
    private List<VideoAudience> audiences;
    private AudienceAdapter audienceAdapter;
    private VideoAudienceResult audienceResult;

    /**
     * Cleared when a non-historical page other than 1 is requested, and set back on every response
     * path, so scrolling cannot start a second overlapping page load.
     */
    private boolean loadEnabled = true;
    private int pageSize = 15;
    /**
     * Scroll loading starts when the last visible position passes audiences.size() - 7; with 15
     * entries, maxIndex is 8, so seeing position 9 triggers it.
     */
    private int loadThreshold = 7;
    private int currentPageSize = pageSize;
    private int pageNumber = 1;
    private boolean isTouching = false;
    /**
     * Audience count after the previous non-historical stable update; an equal count after a new
     * page means the page added nothing net, which drives one prefetch.
     */
    int lastAudienceCount;
    /**
     * Size remembered by isListSizeStable to detect jumps larger than a page.
     */
    int lastListSize;
    /**
     * Total viewers reported by the last join or leave message; an empty page with a total below 2
     * hides the strip.
     */
    private int totalCount;

    private String groupId;
    private View pausePanel;
    private final String TAG2 = NoTaskRecordLiveFragment.class.getSimpleName();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.shooting_no_task_live_record, null);
        topContainer = (LinearLayout) v.findViewById(R.id.ll_top_container);
        peopleView = (TextView) v.findViewById(R.id.video_people);
        incomeView = (TextView) v.findViewById(R.id.video_income);
        praiseView = (TextView) v.findViewById(R.id.video_praise);
        audienceList = (RecyclerView) v.findViewById(R.id.rlv_video_audience);
        LinearLayoutManager layoutManager = new LinearLayoutManager(
                getActivity(), LinearLayoutManager.HORIZONTAL, false);
        audienceList.setLayoutManager(layoutManager);

        userIdView = (TextView) v.findViewById(R.id.tv_user_id);

        audiences = new ArrayList<VideoAudience>();

        pausePanel = v.findViewById(R.id.live_pause_panel);
        pausePanel.setOnClickListener(this);
        v.findViewById(R.id.live_restart).setOnClickListener(this);
        v.findViewById(R.id.live_stop).setOnClickListener(this);
        audienceList.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (loadEnabled) {
                    int lastVisibleItem = ((LinearLayoutManager) audienceList
                            .getLayoutManager()).findLastVisibleItemPosition();
                    int maxIndex = audiences.size() - loadThreshold;
                    // check if should trigger next page load
                    if (lastVisibleItem > maxIndex) {
                        currentPageSize = pageSize;
                        // The next page is one past the number of full pages held, e.g. 20 entries
                        // give (20 + 15) / 15 = 2 and 30 entries give 3.
                        pageNumber = (audiences.size() + pageSize) / pageSize;
                        // groupId stays null until the first join or leave message, so scrolling
                        // before then loads nothing.
                        if (groupId != null) {
                            loadAudience(groupId, pageNumber, currentPageSize,
                                    false, false);
                        }

                    }
                }

            }
        });
        audienceList.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_MOVE:
                    isTouching = true;
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    isTouching = false;
                    break;
                }
                // Returning false leaves the event to the RecyclerView, so scrolling still works
                // while isTouching is tracked.
                return false;
            }
        });

        Log.v(TAG2, "onCreateView: " + this);

        showUserId();

        // Counters start at zero until the activity pushes real values through the setters below.
        setPeopleCount(0);
        setIncome(0);
        setPraiseCount(0);
        PayApi.getUserInfo(userInfoListener, getActivity(),
                AppGlobalInfor.sInfor.hwId);
        return v;
    }

    /**
     * Accepts only status 1 with a UserInfoDataResult, then posts setIncome through handler so the
     * TextView is touched on the handler's thread rather than the callback's.
     */
    public OnRequestListener userInfoListener = new OnRequestListener() {
        public void onResponse(String requestId, int status, Object obj,
                int requestCode, Request request,
                Map<String, String> responseHeaders) {
            if (status == 1 && obj != null) {
                if (obj instanceof UserInfoDataResult) {
                    userInfo = (UserInfoDataResult) obj;
                    if (userInfo != null) {
                        handler.post(new Runnable() {
                            public void run() {
                                setIncome(userInfo.data.income);
                            }
                        });
                    }
                }

            }
        }
    };
    /**
     * Message 1 checks the network once the activity is still alive; for types 0 or 1 it shows the
     * wifi-closed toast and pauses recording via onRecordingStateChanged(true, true).
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Activity act;
            switch (msg.what) {
            case 1:
                act = getActivity();
                if (act != null && !act.isFinishing()) {
                    int networkType = NetworkMonitor.getNetworkType(act);
                    // warn that wifi is off
                    if (networkType == 0 || networkType == 1) {
                        Toast.show(activity, R.string.toast_wifi_close);
                        activity.onRecordingStateChanged(true, true);
                    }
                }
                break;
            }
        };
    };

    @Override
    public void onPause() {
        super.onPause();
        if (!activity.isFinishing()) {
            handler.postDelayed(new Runnable() {
                public void run() {
                }
            }, 200);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public String getTitle() {
        return "无任务直播";
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.live_restart:
            activity.restartLive();
            break;
        case R.id.live_stop:
            activity.finish();
            break;
        }
    }

    private void showUserId() {
        // The prefix is a fixed label placed before the current account's user id.
        userIdView.setText("放眼号:" + AppGlobalInfor.sUserAccount.user_id);
    }

    /**
     * The join's first page is loaded as historical, so those entries go to the front of the strip
     * and are not treated as a scroll page.
     */
    void onGroupJoin(String groupId, InGroupJoin groupJoin) {
        this.groupId = groupId;

        totalCount = groupJoin.total;
        loadAudience(groupId, 1, 15, true, false);
    }

    void onGroupLeave(String gid, InGroupLeave groupLeave) {
        this.groupId = gid;

        totalCount = groupLeave.total;
        // Only redraws when an entry was actually removed; the adapter must already exist here.
        if (removeAudience(groupLeave.uid)) {
            audienceAdapter.notifyDataSetChanged();
        }
    }

    // remove audience on offline
    private boolean removeAudience(String uid) {
        Iterator<VideoAudience> iterator = audiences.iterator();
        VideoAudience audience;
        while (iterator.hasNext()) {
            audience = iterator.next();
            if (audience.uid.equals(uid)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    // load audience
    private void loadAudience(String gid, int pageNum, int pageSize,
            boolean historical, final boolean prefetch) {

        // Historical loads and page 1 leave loadEnabled untouched, so only scroll-driven later
        // pages lock scroll loading.
        if (!historical && pageNum != 1) {
            loadEnabled = false;
        }
        LookVideoApi.getVideoAudience(new OnRequestListener() {

            @Override
            public void onResponse(String requestId, int status, Object obj, int requestCode,
                    Request re, Map<String, String> map) {
                // The result is stored in the shared audienceResult field, and onAudienceLoaded
                // reads it from there instead of taking it as a parameter.
                if (obj != null && obj instanceof VideoAudienceResult) {
                    audienceResult = (VideoAudienceResult) obj;
                    if (audienceResult.code == 0) {
                        onAudienceLoaded(pageNum, pageSize, historical,
                                prefetch);
                    } else {
                        Log.i(TAG2, "audience_error");
                        loadEnabled = true;
                    }

                } else {
                    // A failed response while the adapter holds nothing hides the empty strip;
                    // loadEnabled is reopened so scrolling can retry.
                    if (audienceAdapter != null && audienceAdapter.getItemCount() == 0) {
                        audienceList.setVisibility(View.GONE);
                    }
                    loadEnabled = true;
                    Log.i(TAG2, "result_null");

                }
            }
        }, getActivity(), AppGlobalInfor.sUserAccount.hw_id, gid, pageNum,
                pageSize);
    }

    /**
     * Merges the latest page into audiences and picks the refresh. The first result builds the
     * adapter. A size jump above pageSize + 1 forces a full notify. Historical pages notify at
     * once, and a scroll page that leaves the count unchanged fetches the following page once,
     * flagged as prefetch so the chain stops there.
     */
    private void onAudienceLoaded(int pageNum, int pageSize, boolean historical,
            final boolean prefetch) {
        // get list
        if (audienceResult.data != null && audienceResult.data.size() != 0) {
            audienceList.setVisibility(View.VISIBLE);
            List<VideoAudience> videoAudienceList = audienceResult.data;
            // Existing copies of incoming viewers are removed from audiences first, so the new
            // page's copy is the one kept and the list size only grows by truly new viewers.
            videoAudienceList = removeDuplicates(videoAudienceList);

            // historical audience goes to the front
            if (historical) {
                audiences.addAll(0, videoAudienceList);
            } else {
                audiences.addAll(videoAudienceList);
            }

            // first time to show first page
            if (audienceAdapter == null) {
                // The adapter is handed the same audiences list, so later addAll and remove calls
                // are seen after each notifyDataSetChanged.
                audienceAdapter = new AudienceAdapter(getActivity(),
                        audiences, false, groupId);
                audienceAdapter.addShowAnchorIm(this);
                audienceList.setAdapter(audienceAdapter);
            } else // update list
            if (isListSizeStable(audiences)) {
                if (historical) {
                    audienceAdapter.notifyDataSetChanged();
                } else {
                    // same count => list no longer updated
                    if (lastAudienceCount == audiences.size()) {
                        if (!prefetch) {
                            // prefetch more data
                            loadAudience(groupId, pageNum + 1, pageSize, false,
                                    true);
                        }
                    } else {
                        // update list and wait user scroll to make more loading
                        audienceAdapter.notifyDataSetChanged();
                    }
                    // Recorded after every stable non-historical update so the next page is
                    // compared with this one.
                    lastAudienceCount = audiences.size();
                }
            } else {
                audienceAdapter.notifyDataSetChanged();
            }
            loadEnabled = true;
        } else {
            // no more data
            if (totalCount < 2) {
                audienceList.setVisibility(View.GONE);
            }
            loadEnabled = true;
        }
    }

    @Override
    public void onAnchorMessage(String msgText, String targetUserId) {
        activity.sendAnchorMessage(msgText, targetUserId);
    }

    @Override
    public void onAnchorLeave() {
    }

    public void setControlsVisible(boolean visible) {
        topContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        userIdView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    // drop already listed audience that came again, return the loaded list
    private List<VideoAudience> removeDuplicates(
            List<VideoAudience> loadedAudiences) {
        Iterator<VideoAudience> iterator = audiences.iterator();
        VideoAudience audience;
        while (iterator.hasNext()) {
            audience = iterator.next();
            for (VideoAudience fetchedAudience : loadedAudiences) {
                if (fetchedAudience.uid.equals(audience.uid)) {
                    iterator.remove();
                    break;
                }
            }
        }
        return loadedAudiences;
    }

    /**
     * Reports false when the size moved by more than pageSize + 1 since the last call, e.g. from 0
     * to 20 (20 > 16); lastListSize is updated either way.
     */
    private boolean isListSizeStable(List<VideoAudience> shared) {
        boolean result;
        if (Math.abs(shared.size() - lastListSize) > (pageSize + 1)) {
            lastListSize = shared.size();
            result = false;
        } else {
            lastListSize = shared.size();
            result = true;
        }
        return result;
    }

    void setPeopleCount(int count) {
        peopleView.setText(count + "");
    }

    void setIncome(float income) {
        incomeView.setText(StringUtils.formartAmout(income));
        Log.v(TAG2, "chagne income: " + income + " " + incomeView.getText());
    }

    void setPraiseCount(int count) {
        praiseView.setText(count + "");
    }

    void hidePausePanel() {
        handler.removeCallbacks(null);
        pausePanel.setVisibility(View.GONE);
    }

    void showPausePanel() {
        pausePanel.setVisibility(View.VISIBLE);
    }
}
