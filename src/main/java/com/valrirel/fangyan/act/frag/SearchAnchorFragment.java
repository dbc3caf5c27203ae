package com.valrirel.fangyan.act.frag;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.utils.Log;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.SearchAnchorAdapter;
import com.valrirel.fangyan.act.model.SearchAnchor;
import com.valrirel.fangyan.act.model.SearchAnchorResult;
import com.valrirel.fangyan.core.util.Toast;
import com.valrirel.fangyan.http.UserInfoApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Anchor search with paging on pull-up. Replies arrive in onResponse, which only posts
 * REFRESH_VIEW or DATE_NULL; list updates run in the handler.
 */
public class SearchAnchorFragment extends BaseFragment implements
        OnRequestListener {
    private static final int MODEL_NO_DATA = 2;
    private static final int MODEL_SEARCHING = 1;
    private static final int MODEL_PREPARE = 3;
    private static final int MODEL_SUCCESS = 4;
    
    /**
     * Handler code. It equals MODEL_NO_DATA, but the two sets of constants are never compared with
     * each other.
     */
    private static final int DATE_NULL = 2;

    private PullToRefreshListView mrl_anchor_list;
    private List<SearchAnchor> mAnchors = new ArrayList<SearchAnchor>();
    private View mView;
    private ListView mListView;
    private SearchAnchorAdapter mAdapter;
    private LinearLayout mly_search_no_data;
    private TextView mtv_no_data;
    private ImageView miv_no_data;

    /**
     * Number of the next page to request. It rises only after a reply that was not empty.
     */
    private int page = 1;
    private int pageSize = 10;
    private SearchAnchorResult mAnchorResult;
    private String mKeyword = "";
    private static final String TAG = "SearchAnchorFragment";
    private volatile int mRequestSeq;

    private OnRequestListener newListener() {
        final int seq = ++mRequestSeq;
        return new OnRequestListener() {
            @Override
            public void onResponse(String url, int action, Object obj, int action2,
                    RequestParams params, Map<String, String> headerMap) {
                if (seq == mRequestSeq) {
                    SearchAnchorFragment.this.onResponse(url, action, obj, action2, params, headerMap);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        if (mView == null) {
            mView = inflater.inflate(R.layout.search_anchor_fragment, null);
            initView();
            showOrHideView(MODEL_PREPARE);
        }
        return mView;
    }

    private void initView() {
        mrl_anchor_list = (PullToRefreshListView) mView.findViewById(R.id.rl_anchor_list);
        mListView = mrl_anchor_list.getRefreshableView();
        // Pulling from the end loads the page numbered by page for the current keyword.
        mrl_anchor_list.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        mrl_anchor_list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                mAnchors= new ArrayList<SearchAnchor>();
                page = 1;
                UserInfoApi.searchAnchors(newListener(), mActivity,
                        mKeyword, page + "", pageSize + "");
            }

            @Override
            public void onPullUpToRefresh(
                    PullToRefreshBase<ListView> refreshView) {
                Log.e(TAG, "onPullUpToRefresh");
                // Passes page, not page + 1, because page already names the next page.
                searchVideo(mKeyword, page);
            }
        });

        mly_search_no_data = (LinearLayout) mView
                .findViewById(R.id.ly_search_no_data);

        miv_no_data = (ImageView) mView
                .findViewById(R.id.iv_no_data);
        mtv_no_data = (TextView) mView
                .findViewById(R.id.tv_no_data);
    }

    /**
     * New search: clears results and resets paging to 1 before the request.
     */
    public void searchVideo(String keyword) {
        Log.e(TAG, "searchVideo keyword : " + keyword);
        showOrHideView(MODEL_SEARCHING);
        mAnchors = new ArrayList<SearchAnchor>();
        page = 1;
        mKeyword = keyword;
        UserInfoApi.searchAnchors(newListener(), mActivity,
                keyword, page + "", pageSize + "");
    }

    /**
     * Keeps mAnchors and page so the reply is appended to what is already loaded.
     */
    public void searchVideo(String keyword, int pageNo) {
        Log.e(TAG, "searchVideo keyword : " + keyword);
        mKeyword = keyword;
        UserInfoApi.searchAnchors(newListener(), mActivity,
                keyword, pageNo + "", pageSize + "");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private static final int REFRESH_VIEW = 1;

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case REFRESH_VIEW:
                dataComplete();
                mrl_anchor_list.onRefreshComplete();
                break;
            case DATE_NULL:
                // With results already shown, the end of data is only a toast. With none, the
                // no-data view is shown.
                if (mAnchors != null && !mAnchors.isEmpty()) {
                    Toast.show(getActivity(), "没有更多主播");
                } else {
                    showOrHideView(MODEL_NO_DATA);
                }
                mrl_anchor_list.onRefreshComplete();
                break;
            }
        }
    };

    @Override
    public void onResponse(String url, int action, Object obj, int action2,
            RequestParams params, Map<String, String> headerMap) {
        Log.e(TAG, "result : " + obj);
        if (obj!=null && obj instanceof SearchAnchorResult) {
            mAnchorResult = (SearchAnchorResult) obj;
            // A failed or empty reply means no more data. If the reply's last user_id equals the
            // last one already loaded, the same page came back, which is also treated as the end.
            // Example: loaded ids end in "b" and the reply ends in "b", so the toast appears and
            // nothing is added. data is assumed non-null when ok.
            if (mAnchorResult.ok && mAnchorResult.data.size() != 0) {
                if (mAnchors != null && !mAnchors.isEmpty()) {
                    if (mAnchorResult.data.get(mAnchorResult.data.size()-1).
                            user_id.equals(mAnchors.get(mAnchors.size()-1).user_id)) {
                        mHandler.sendEmptyMessage(DATE_NULL);
                    }else{
                        mHandler.sendEmptyMessage(REFRESH_VIEW);
                    }
                }else{
                    mHandler.sendEmptyMessage(REFRESH_VIEW);
                }
            }else{
                mHandler.sendEmptyMessage(DATE_NULL);
            }
        }else{
            mHandler.sendEmptyMessage(DATE_NULL);
        }
    }

    /**
     * Emptiness is checked before duplicates are removed. A reply whose entries are all already
     * loaded therefore adds nothing, yet still advances page.
     */
    private void dataComplete() {

        if (mAnchorResult.data != null && !mAnchorResult.data.isEmpty()) {
            List<SearchAnchor> temp = new ArrayList<SearchAnchor>();
            // Drops entries whose user_id is already loaded. Example: loaded {a, b} and reply {b,
            // c} appends only {c}.
            for (SearchAnchor anchor : mAnchorResult.data) {
                for (SearchAnchor anchorc : mAnchors) {
                    if (anchorc.user_id.equals(anchor.user_id)) {
                        temp.add(anchor);
                        break;
                    }
                }
            }
            
            for (SearchAnchor anchor : temp) {
                mAnchorResult.data.remove(anchor);
            }
            mAnchors.addAll(mAnchorResult.data);
            mrl_anchor_list.setVisibility(View.VISIBLE);
            showOrHideView(MODEL_SUCCESS);
            // Page 1 gets a fresh adapter holding only this reply. Later pages append to the
            // existing adapter, which must already exist.
            if(page == 1) {
                mAdapter = new SearchAnchorAdapter(mActivity, mAnchorResult.data);
                mListView.setAdapter(mAdapter);
            }else {
                mAdapter.addList(mAnchorResult.data);
                mAdapter.notifyDataSetChanged();
            }
            mListView
            .setOnItemClickListener(mAdapter);
            page++;
        } else {
            mHandler.sendEmptyMessage(DATE_NULL);
        }
        mrl_anchor_list.onRefreshComplete();
    }

    /**
     * Hides everything, then shows one state. MODEL_PREPARE shows the image without any text.
     */
    private void showOrHideView(int model) {
        mrl_anchor_list.setVisibility(View.GONE);
        mly_search_no_data.setVisibility(View.GONE);
        mtv_no_data.setVisibility(View.GONE);
        switch (model) {
        case MODEL_SEARCHING:
            mly_search_no_data.setVisibility(View.VISIBLE);
            mtv_no_data.setText(R.string.search_ing);
            miv_no_data.setImageResource(R.drawable.searching);
            mtv_no_data.setVisibility(View.VISIBLE);
            break;
        case MODEL_NO_DATA:
            mly_search_no_data.setVisibility(View.VISIBLE);
            mtv_no_data.setText(R.string.search_no_data);
            miv_no_data.setImageResource(R.drawable.search_no_data);
            mtv_no_data.setVisibility(View.VISIBLE);
            break;
        case MODEL_PREPARE:
            mly_search_no_data.setVisibility(View.VISIBLE);
            miv_no_data.setImageResource(R.drawable.searching);
            break;
        case MODEL_SUCCESS:
            mrl_anchor_list.setVisibility(View.VISIBLE);
            break;
        }
    }

}
