/*
 * Binds the home page's sections to data the caller delivers: a banner carousel, a horizontal
 * label strip, a video grid and two horizontal lists of WaitAppointmentAnchor, each shown or
 * hidden by whether its data is empty. Each view is looked up lazily through IStub on the first
 * call to its setter and then cached, so the host must be able to resolve those ids before any
 * setter runs. The last data given to each setter is kept, which lets hasTaskData and indexHasData
 * report what is on screen. Banner taps come back through onItemClick, which reads the stored
 * banner list, opens a web page, player, user page or room by banner type, and then reports the
 * tap through a cast to MainActivity, so the Activity passed in must be one.
 */
package com.valrirel.fangyan.act.view;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Point;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.MainActivity;
import com.valrirel.fangyan.act.RoomActivity;
import com.valrirel.fangyan.act.adapter.IndexChoicenessAdapter;
import com.valrirel.fangyan.act.adapter.IndexDateAdapter;
import com.valrirel.fangyan.act.adapter.IndexExpertAdapter;
import com.valrirel.fangyan.act.adapter.LabelAdapter;
import com.valrirel.fangyan.act.adapter.LabelLocAdapter;
import com.valrirel.fangyan.act.model.CategoryLoc;
import com.valrirel.fangyan.act.model.CategoryResult;
import com.valrirel.fangyan.act.model.CategoryVideoResult;
import com.valrirel.fangyan.act.model.IndexBanner;
import com.valrirel.fangyan.act.model.IndexBannerResult;
import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;
import com.valrirel.fangyan.act.view.overscroll.DispatchRecycleView;
import com.valrirel.fangyan.act.view.overscroll.HorizontalLoadRecyclerView;
import com.valrirel.fangyan.act.view.overscroll.OverScrollLinearLayoutManager;
import com.valrirel.fangyan.activity.discover.CommonWebViewActivity;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.core.util.CommonUtil;
import com.valrirel.fangyan.http.StatisticsApi;
import com.valrirel.fangyan.http.data.VideoData;

import java.util.ArrayList;
import java.util.List;

public class HomePagerViewData implements OnItemClickListener {

    /**
     * Passed unchanged to adverClick for every banner tap, whatever the banner's type.
     */
    private static int mCategory_id = 673;
    /**
     * Source of every view this class touches; views are fetched once through it and reused.
     */
    private IStub mIStub;
    private Activity mActivity;

    public HomePagerViewData(Activity context, IStub iStub) {
        mActivity = context;
        mIStub = iStub;
    }

    private ConvenientBanner mConvenientBanner;
    private IndexBannerResult mIndexBannerResult;

    /**
     * The argument must be non-null because its data field is read at once; the result is also
     * kept for onItemClick and indexHasData.
     */
    public void setBannerData(IndexBannerResult indexBannerResult) {
        mIndexBannerResult = indexBannerResult;
        if (mConvenientBanner == null) {
            mConvenientBanner = (ConvenientBanner) mIStub
                    .findViewById(R.id.convenientBanner);
        }

        if (mIndexBannerResult.data != null && mIndexBannerResult.data.size() != 0) {
            mConvenientBanner.setVisibility(View.VISIBLE);

            // A single banner gets no indicator, no auto-turning and no looping, while two or more
            // get the right-aligned indicator, a page turn every 3000 ms and looping.
            if (mIndexBannerResult.data.size() == 1) {
                mConvenientBanner
                        .setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, mIndexBannerResult.data)
                        .setOnItemClickListener(HomePagerViewData.this).setCanLoop(false);
            } else {
                mConvenientBanner
                        .setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                            @Override
                            public NetworkImageHolderView createHolder() {
                                return new NetworkImageHolderView();
                            }
                        }, mIndexBannerResult.data)
                        .setPageIndicator(new int[]{R.drawable.circle_nor_2,
                                R.drawable.circle_fill_2})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                        .startTurning(3000)
                        .setOnItemClickListener(HomePagerViewData.this).setCanLoop(true);
            }
        } else {
            mConvenientBanner.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        // The position indexes the list from the latest setBannerData call, so a tap always
        // resolves against the data currently shown.
        IndexBanner indexBanner = mIndexBannerResult.data.get(position);

        // The tap is reported before dispatch, so banners of unknown or null type are still
        // counted.
        StatisticsApi.reportAction(null, mActivity,
                indexBanner.img, "1", null, null);

        if (indexBanner.type != null) {
            // Types are matched case-insensitively, so "H5" and "h5" take the same branch.
            if (indexBanner.type.equalsIgnoreCase("h5"))//h5页面
            {
                if (indexBanner.value == null || indexBanner.value.trim().length() == 0)
                    return;

                CommonWebViewActivity.launch(mActivity, indexBanner.title, indexBanner.value);

            } else if (indexBanner.type.equalsIgnoreCase("vid"))//直播视频点播链接
            {
                if (TextUtils.isEmpty(indexBanner.value))
                    return;

                VideoData vd = new VideoData();
                // The value holds a numeric type and an id joined by a colon; for "2:abc" vtype
                // becomes 2 and vid becomes "abc".
                String[] tmp = indexBanner.value.split(":");

                vd.vtype = Integer.parseInt(tmp[0]);
                vd.vid = tmp[1];

                CommonUtil.handleLunchPlayer(mActivity, vd);
            } else if (indexBanner.type.equalsIgnoreCase("map"))//地图链接
            {
                if (indexBanner.value == null || indexBanner.value.trim().length() == 0)
                    return;

            } else if (indexBanner.type.equalsIgnoreCase("uid"))//个人主页链接
            {
                if (indexBanner.value == null || indexBanner.value.trim().length() == 0)
                    return;

                Intent intent = new Intent(mActivity, UserDetailActivity.class);
                intent.putExtra("user", indexBanner.value);

                mActivity.startActivity(intent);

            } else if (indexBanner.type.equalsIgnoreCase("playroom"))//分类链接
            {
                if (indexBanner.value == null || indexBanner.value.trim().length() == 0)
                    return;

                Intent intent = new Intent(mActivity, RoomActivity.class);

                // The value must be integer text; "12" launches RoomActivity with CATEGORY_ID 12
                // and the banner title as TITLE_NAME.
                intent.putExtra("CATEGORY_ID", Integer.parseInt(indexBanner.value));
                intent.putExtra("TITLE_NAME", indexBanner.title);

                mActivity.startActivity(intent);
            } else if (indexBanner.type.equalsIgnoreCase("live")) {
                if (indexBanner.value == null || indexBanner.value.trim().length() == 0)
                    return;

                VideoData vd = new VideoData();
                // Same colon format as the "vid" branch, and the same player launch.
                String[] tmp = indexBanner.value.split(":");

                vd.vtype = Integer.parseInt(tmp[0]);
                vd.vid = tmp[1];

                CommonUtil.handleLunchPlayer(mActivity, vd);
            } else if (indexBanner.type.equalsIgnoreCase("act")) {
                if (indexBanner.value == null || indexBanner.value.trim().length() == 0
                        || TextUtils.isEmpty(indexBanner.value))
                    return;

                CommonWebViewActivity.launch(mActivity, indexBanner.title, indexBanner.value);
            }
        }

        // A null or blank type falls back to "PrizeTask"; any other type is passed as given, so
        // "H5" stays "H5" rather than being lowercased.
        String tag = (indexBanner.type != null && indexBanner.type.trim().length() != 0
                ? indexBanner.type : "PrizeTask");
        ((MainActivity) mActivity).adverClick(mCategory_id, tag);
    }

    private DispatchRecycleView mLabelView;

    /**
     * With isLable true and non-empty server categories the strip shows them; in every other case
     * it shows a fixed set of eight built-in entries.
     */
    @SuppressWarnings("all")
    public void setLable(boolean isLable, CategoryResult
            categoryResult) {
        if (isLable && categoryResult != null && categoryResult.data.size() != 0) {

            // Divisor for item width, capped at 5; with 3 categories on a 1080 px wide screen each
            // item gets 360 px, and with 6 each gets 1080 / 5 = 216 px.
            final int mStretch = categoryResult.data.size() > 4 ? 5 : categoryResult.data.size();

            if (mLabelView == null)
                mLabelView = (DispatchRecycleView) mIStub
                        .findViewById(R.id.rv_horizontal_icon);

            mLabelView.setVisibility(View.VISIBLE);
            mLabelView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            // A new layout manager is built on every call, so the strip is reconfigured each time
            // labels are set.
            OverScrollLinearLayoutManager manager = new OverScrollLinearLayoutManager(mLabelView,
                    LinearLayoutManager.HORIZONTAL, false);
            mLabelView.setLayoutManager(manager);

            Point p = CommonUtil.getScreenSize(mActivity, true);

            // More than six categories pass -1 instead of a computed width to LabelAdapter.
            if (categoryResult.data.size() > 6) {
                mLabelView.setAdapter(new LabelAdapter(mActivity, categoryResult.data, -1));
            } else {
                mLabelView.setAdapter(new LabelAdapter(mActivity, categoryResult.data,
                        p.x / mStretch));
            }
        } else {

            int[] iconArray = new int[]{R.drawable.btn_ca_phb,
                    R.drawable.btn_live, R.drawable.btn_multi_task,
                    R.drawable.btn_map, R.drawable.btn_pay_video,
                    R.drawable.btn_focus, R.drawable.btn_ca_yhb,
                    R.drawable.btn_ca_yjrw};

            String[] titleArray = new String[]{"排行榜", "直播中", "多人任务", "地图",
                    "付费看", "关注", "邀伙伴", "有奖任务"};

            // Icons, titles and ids are parallel by index; the loop is bounded by
            // iconArray.length, so all three arrays must keep the same length, currently eight.
            int[] categoryIdArray = new int[]{660, 1, 700, 683, 681, 676, 662, 10};

            List<CategoryLoc> locList = new ArrayList<CategoryLoc>();

            CategoryLoc locTem;
            for (int i = 0; i < iconArray.length; i++) {
                locTem = new CategoryLoc();

                locTem.id = categoryIdArray[i];
                locTem.img_res = iconArray[i];
                locTem.name = titleArray[i];

                locList.add(locTem);
            }

            if (mLabelView == null)
                mLabelView = (DispatchRecycleView) mIStub
                        .findViewById(R.id.rv_horizontal_icon);

            mLabelView.setVisibility(View.VISIBLE);
            mLabelView.setOverScrollMode(View.OVER_SCROLL_NEVER);

            OverScrollLinearLayoutManager manager = new OverScrollLinearLayoutManager(mLabelView,
                    LinearLayoutManager.HORIZONTAL, false);
            mLabelView.setLayoutManager(manager);

            mLabelView.setAdapter(new LabelLocAdapter(mActivity, locList));
        }
    }

    private CategoryVideoResult mCategoryVideoResult;

    private GridView mIndexChoiceness;

    /**
     * The argument must be non-null since its data field is read; an empty or null list hides the
     * grid.
     */
    public void setChoicenessData(CategoryVideoResult categoryVideoResult) {
        mCategoryVideoResult = categoryVideoResult;

        if (mIndexChoiceness == null) {
            mIndexChoiceness = (GridView) mIStub
                    .findViewById(R.id.gv_index_choiceness);
        }

        if (mCategoryVideoResult.data != null && mCategoryVideoResult.data.size() != 0) {
            mIndexChoiceness.setVisibility(View.VISIBLE);

            // A new adapter is built on each call rather than updating an existing one.
            mIndexChoiceness.setAdapter(new IndexChoicenessAdapter(mActivity,
                    categoryVideoResult.data));
        } else {
            mIndexChoiceness.setVisibility(View.GONE);
        }
    }

    private List<WaitAppointmentAnchor> mUsers;

    private HorizontalLoadRecyclerView mDateRecyclerView;

    /**
     * The parameter shadows the field; the field is assigned first so hasTaskData and indexHasData
     * see the latest list.
     */
    public void setTaskUserData(List<WaitAppointmentAnchor> mUsers) {
        this.mUsers = mUsers;

        if (mDateRecyclerView == null) {
            mDateRecyclerView = (HorizontalLoadRecyclerView) mIStub
                    .findViewById(R.id.hr_index_date);
        }

        if (mUsers != null && mUsers.size() != 0) {
            mDateRecyclerView.setVisibility(View.VISIBLE);
            // Fewer than five users clear the trailing "next" view; five or more restore the
            // default one.
            if (mUsers.size() < 5) {
                mDateRecyclerView.setNextView(null);
            } else {
                mDateRecyclerView.setDefaultNextView();
            }
            // The adapter is created and attached once; later calls hand it new data through
            // setData so the list keeps the same adapter.
            if (mIndexDateAdapter == null) {
                mIndexDateAdapter = new IndexDateAdapter(mActivity,
                        mUsers);
                mDateRecyclerView.setAdapter(mIndexDateAdapter);
            } else {
                mIndexDateAdapter.setData(mUsers);
            }
        } else {
            mDateRecyclerView.setVisibility(View.GONE);
        }
    }

    private List<WaitAppointmentAnchor> mTalent;

    private DispatchRecycleView mExpertRecyclerView;

    public void setTaskTalentData(List<WaitAppointmentAnchor> mTalent) {
        this.mTalent = mTalent;

        if (mExpertRecyclerView == null) {
            mExpertRecyclerView = (DispatchRecycleView) mIStub
                    .findViewById(R.id.dr_index_expert);

            // The layout manager is set only on the first lookup, unlike the label strip which
            // gets a new one each call.
            mExpertRecyclerView.setLayoutManager(new OverScrollLinearLayoutManager(
                    mExpertRecyclerView,
                    LinearLayoutManager.HORIZONTAL, false));
        }

        if (mTalent != null && mTalent.size() != 0) {
            mExpertRecyclerView.setVisibility(View.VISIBLE);

            // Same create-once, then setData pattern as the date list above.
            if (mIndexExpertAdapter == null) {
                mIndexExpertAdapter = new IndexExpertAdapter(mActivity,
                        mTalent);
                mExpertRecyclerView.setAdapter(mIndexExpertAdapter);
            } else {
                mIndexExpertAdapter.setData(mTalent);
            }
        } else {
            mExpertRecyclerView.setVisibility(View.GONE);
        }
    }

    private IndexExpertAdapter mIndexExpertAdapter;
    private IndexDateAdapter mIndexDateAdapter;

    /**
     * True only when both task lists are non-empty and both of their views have already been
     * looked up by their setters.
     */
    public boolean hasTaskData() {
        return mDateRecyclerView != null && mUsers != null && mUsers.size() != 0
                && mExpertRecyclerView != null && mTalent != null && mTalent.size() != 0;
    }

    /**
     * True if any one of banners, grid videos, users or talents is non-empty; the label strip is
     * not considered.
     */
    public boolean indexHasData() {
        return (mIndexBannerResult != null && mIndexBannerResult.data != null
                && mIndexBannerResult.data.size() != 0)
                || (mCategoryVideoResult != null && mCategoryVideoResult.data != null
                && mCategoryVideoResult.data.size() != 0)
                || (mUsers != null && mUsers.size() != 0)
                || (mTalent != null && mTalent.size() != 0);
    }

    /**
     * Lets the host decide where views come from; each call must return the view of the expected
     * type for the id, since results are cast without checks.
     */
    public static interface IStub {
        public View findViewById(int resId);
    }
}
