/*
 * Horizontal RecyclerView that shows a room's audience, fetched page by page from VideoApi into
 * one list that is also handed to its AudienceAdapter. init must run first, because until roomId
 * and the adapter exist every load is dropped. Scrolling near the end fetches the next page, a
 * group-join event re-fetches page one and prepends it, and a group-leave event removes that user
 * locally. The loading flag stops scroll paging from firing again while a later-page request is
 * pending, and each loaded page replaces older entries that have the same uid.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.act.adapter.AudienceAdapter;
import com.valrirel.fangyan.act.model.VideoAudience;
import com.valrirel.fangyan.act.model.VideoAudienceResult;
import com.valrirel.fangyan.http.VideoApi;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * @description: 观众列表
 */
public class AudienceList extends RecyclerView {

    private static final String TAG = AudienceList.class.getSimpleName();

    private AudienceAdapter adapter;
    /**
     * Backing list passed to the adapter in init; every change made here is followed by
     * notifyDataSetChanged before it is shown.
     */
    private List<VideoAudience> audiences;
    /**
     * True when a scroll may request the next page; cleared when a later-page request starts and
     * set again when its response is handled.
     */
    private boolean loading = true;
    private boolean touching = false;
    private int pageSize = PAGE_SIZE;
    private int page = 1;
    private String roomId;

	/**
	 * 	在用户看到观众列表倒数第PRELOAD_THRESHOLD个成员的时候，加载下PAGE_SIZE
	 */
    private static final int PAGE_SIZE = 15;
	private static final int PRELOAD_THRESHOLD = 7;
    /**
     * Audience count recorded by isSmallChange on its previous call.
     */
    private int lastSize;
    /**
     * Audience count after the last non-join load; if the new size equals it, the page added
     * nothing new.
     */
    private int loadedCount;

    public AudienceList(Context context) {
        super(context);
        audiences = new ArrayList<VideoAudience>();
        initViews();
    }

    public AudienceList(Context context, AttributeSet attrs) {
        super(context, attrs);
        audiences = new ArrayList<VideoAudience>();
        initViews();
    }

    public AudienceList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        audiences = new ArrayList<VideoAudience>();
        initViews();
    }

    /**
     * The adapter is built only on the first call, with the hosting context attached as AnchorIM
     * when it implements that interface; every call then loads the current page.
     */
    public void init(String roomId, boolean isHost) {
        this.roomId = roomId;
        if (adapter == null) {
            Context context = getContext();
            adapter = new AudienceAdapter(context, audiences, isHost, roomId);
            if (context instanceof AnchorIM) {
                adapter.addShowAnchorIm((AnchorIM) context);
            }
            setAdapter(adapter);
        }
        loadAudiences(page, pageSize, false, false);
    }

    public void onGroupJoin(InGroupJoin payload) {
        // A join re-fetches page one instead of inserting the payload; onAudiencesLoaded prepends
        // it and drops older copies of the same users.
        loadAudiences(1, PAGE_SIZE, true, false);
    }

    public void onGroupLeave(InGroupLeave payload) {
        // Only the first entry with that uid is removed, and the adapter is notified only if
        // something was actually removed.
        boolean removed = removeAudience(payload.uid);
        if (removed) {
            adapter.notifyDataSetChanged();
        }
    }

    private void initViews() {
        final LinearLayoutManager layoutManager
            = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        this.setLayoutManager(layoutManager);
        this.setOnScrollListener(new OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (loading
                    && layoutManager.findLastVisibleItemPosition() > audiences.size() - PRELOAD_THRESHOLD) {
                    pageSize = PAGE_SIZE;
                    // The next page number is derived from how many items are held: 30 items gives
                    // (30 + 15) / 15 = 3, and 20 items gives 35 / 15 = 2, so a partly filled page
                    // is requested again.
                    page = (audiences.size() + PAGE_SIZE) / PAGE_SIZE;
                    loadAudiences(page, pageSize, false, false);
                }
            }
        });
        this.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        break;
                    case MotionEvent.ACTION_MOVE:
                        touching = true;
                        break;
                    case MotionEvent.ACTION_CANCEL:
                    case MotionEvent.ACTION_UP:
                        touching = false;
                        break;
                }
                // Returning false leaves every touch to the RecyclerView's own scrolling.
                return false;
            }
        });
    }

    private boolean removeAudience(String uid) {
        for (Iterator<VideoAudience> it = audiences.iterator(); it.hasNext();) {
            VideoAudience audience = it.next();
            if (audience.uid.equals(uid)) {
                it.remove();
                return true;
            }
        }
        return false;
    }

    private void loadAudiences(final int page, final int pageSize, final boolean isJoined, final boolean isRetry) {
        // Calls made before init are dropped because roomId and adapter are still null.
        if (roomId == null || adapter == null) {
            return;
        }
        // Page-one and join loads leave loading untouched, so they never block scroll paging.
        if (isJoined || page == 1) {
        } else {
			/* 禁用loading，可以不用每次都请求，在滑动到List最后的地方，该loading限制不可请求了*/
            loading = false;
        }
        VideoApi.getVideoAudience(new OnRequestListener() {
            @Override
            public void onResponse(String url, int stCode, Object r, int errorCode, RequestParams params,
                    Map<String, String> respHeader) {
                if (r != null && r instanceof VideoAudienceResult) {
                    VideoAudienceResult response = (VideoAudienceResult) r;
                    if (response.code == 0) {
                        onAudiencesLoaded(response.data, page, pageSize, isJoined, isRetry);
                    } else {
                        Log.i(TAG, "audience_error");
                        loading = true;
                    }
                } else {
                    // A missing or unexpected result hides the list only when the adapter has
                    // nothing to show.
                    if (adapter != null && adapter.getItemCount() == 0) {
                        setVisibility(View.GONE);
                    }
                    loading = true;
                    Log.i(TAG, "result_null");
                }
            }
        }, getContext(), AppGlobalInfor.sUserAccount.hw_id, roomId, page, pageSize);
    }

    private void onAudiencesLoaded(List<VideoAudience> list, int page, int pageSize, boolean isJoined, boolean isRetry) {
        if (list == null || list.size() == 0) {
            // An empty first page hides the view when the adapter holds fewer than two items.
            if (adapter.getItemCount() < 2 && page == 1) {
                setVisibility(View.GONE);
            }
            loading = true;
            return;
        }

        setVisibility(View.VISIBLE);
        // Existing entries whose uid appears in the new page are removed first, so the fresh copy
        // wins; new items then go to the front for joins and to the end otherwise.
        list = removeDuplicates(list);
        if (isJoined) {
            audiences.addAll(0, list);
        } else {
            audiences.addAll(list);
        }

        boolean isSmallChange = isSmallChange(audiences);
        if (isSmallChange) {
            if (isJoined) {
                adapter.notifyDataSetChanged();
            } else {
                // No growth since the last load means this page only repeated known users. One
                // follow-up request for the next page is made, and isRetry keeps that from
                // chaining further.
                if (loadedCount == audiences.size()) {
                    if (!isRetry) {
                        loadAudiences(page + 1, pageSize, false, true);
                    }
                } else {
                    adapter.notifyDataSetChanged();
                }
                loadedCount = audiences.size();
            }
        }
        loading = true;
    }

	/**
	 * Removes matching entries from audiences, not from list, and returns the incoming list
	 * unchanged; the cost is audiences size times list length.
	 */
	private List<VideoAudience> removeDuplicates(List<VideoAudience> list) {
		for (Iterator<VideoAudience> iterator = audiences.iterator(); iterator.hasNext();) {
			VideoAudience a = iterator.next();
			for (VideoAudience b : list) {
				if (b.uid.equals(a.uid)) {
					iterator.remove();
					break;
				}
			}
		}
		return list;
	}

	/**
	 * Compares the size with the one seen on the previous call: 15 after 0 is a change of 15 and
	 * returns true, while 30 after 0 returns false. The new size is stored in both cases.
	 */
	private boolean isSmallChange(List<VideoAudience> list) {
        if (Math.abs(list.size() - lastSize) > 16) {
            lastSize = list.size();
            return false;
        }
        lastSize = list.size();
        return true;
    }

}
