/*
 * Provides one pager page that lists followers or followed users. setModulePageId chooses which:
 * TYPE_FANS selects followers, and any other id is treated as followed users. The inner adapter
 * requests pages of PAGE_SIZE from UserInfoApi and drops entries whose username is empty or
 * already present. Every response posts DATA_COMPLETE, whose handler ends both refresh indicators
 * and switches between the list and the empty view. Pull-down, the empty view's own refresh, page
 * creation and every resume reload from page 1, while pull-up asks for the next page.
 */
package com.valrirel.fangyan.act.frag;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.weldevel.base.frame.PageFragment;
import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.FocusUser;
import com.valrirel.fangyan.act.model.redPacket.FansResult;
import com.valrirel.fangyan.act.view.NoDataLoadingView;
import com.valrirel.fangyan.act.view.ptrrefresh.PtrFrameLayout;
import com.valrirel.fangyan.activity.me.UserDetailActivity;
import com.valrirel.fangyan.http.UserInfoApi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class FansFocusFragment extends PageFragment{

  private Context mContext;
  /**
   * Set from the module page id; the default 0 gets the followed-users title and empty view.
   */
  private int mType = 0;
  private PullToRefreshListView mFansFocustView;
  private FansFocusAdapter mFansFocusAdapter;
  private NoDataLoadingView mNoDataLoading;

  public static final int TYPE_FOCUS = 1;
  public static final int TYPE_FANS  = 2;
  public static final int PAGE_SIZE  = 20;

  public static final int DATA_COMPLETE  = 2;
  /**
   * Handled by only updating the empty view, without ending any refresh indicator.
   */
  public static final int DATA_NULL      = 3;

  Handler mHandler = new Handler(){
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);

      switch (msg.what) {
        case DATA_COMPLETE:
          // Both indicators are ended here because an initial or resume load passes no list to
          // requestData.
          mNoDataLoading.onRefreshComplete();
          mFansFocustView.onRefreshComplete();
          setMode();
          break;

        case DATA_NULL:
          setMode();
          break;
      }
    }
  };

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    mContext = getActivity();
    return onCreatePage(inflater, container);
  }

  @Override
  public View onCreatePage(LayoutInflater inflater, ViewGroup container) {

    View root = inflater.inflate(R.layout.fans_focus_layout, null);
    mFansFocustView = (PullToRefreshListView) root.findViewById(R.id.fans_focus_list);
    mNoDataLoading = (NoDataLoadingView) root.findViewById(R.id.noData);
    // Shows the loading state until the first response arrives and setMode replaces it.
    mNoDataLoading.showViewModel(NoDataLoadingView.MODEL_SHOW_LOADING);
    mNoDataLoading.setNoDataRefreshListener(new NoDataLoadingView.NoDataRefresh() {
      @Override
      public void noDataRefresh(PtrFrameLayout ptrFrame) {
        // The empty view's refresh reloads from page 1 like a pull-down.
        mFansFocusAdapter.requestData(true, mFansFocustView);
      }
    });
    mFansFocustView.setMode(PullToRefreshBase.Mode.BOTH);
    mFansFocusAdapter = new FansFocusAdapter();
    mFansFocustView.setAdapter(mFansFocusAdapter);
    mFansFocustView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
      @Override
      public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

        mFansFocusAdapter.requestData(true, mFansFocustView);
      }

      @Override
      public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

        mFansFocusAdapter.requestData(false, mFansFocustView);
      }
    });

    // A null ptr is fine because the DATA_COMPLETE handler ends the list's refresh anyway.
    // onResume issues another page-1 load on first display, and the username set keeps overlapping
    // responses from duplicating rows.
    mFansFocusAdapter.requestData(true, null);
    return root;
  }


  @Override
  public void onResume() {
    super.onResume();

    mFansFocusAdapter.requestData(true, null);
  }

  private void setMode(){
    // An empty list shows the followers or followed-users no-data model according to mType;
    // otherwise the empty view is hidden.
    if(mFansFocusAdapter.getCount() == 0){
      mNoDataLoading.setVisibility(View.VISIBLE);
      boolean isFans = (mType == TYPE_FANS);
      if(isFans){
        mNoDataLoading.showViewModel(NoDataLoadingView.MODEL_FANS_SHOW_NO_DATA);
      }
      else{
        mNoDataLoading.showViewModel(NoDataLoadingView.MODEL_FOCUS_SHOW_NO_DATA);
      }
    }
    else{
      mNoDataLoading.setVisibility(View.GONE);
      mNoDataLoading.showViewModel(NoDataLoadingView.MODEL_HIDE_ALL);
    }
  }

  @Override
  public String getPageTitle() {
    String title;
    if(mType == TYPE_FANS){
      title = mContext.getString(R.string.fans_title_fans);
    }
    else {
      title = mContext.getString(R.string.fans_title_focus);
    }
    return title;
  }

  @Override
  public void onLeavePage() {

  }

  @Override
  public void onIntoPage() {

  }

  @Override
  public void setModulePageId(int id) {
    super.setModulePageId(id);
    // The page id is stored as the list type, so it must be TYPE_FOCUS or TYPE_FANS for the
    // matching titles and request.
    this.mType = id;
  }

  class FansFocusAdapter extends BaseAdapter {

    private List<FocusUser> mList = new ArrayList<>();

    public FansFocusAdapter() {
    }

    /**
     * Usernames already in mList, used to skip repeats across pages and overlapping loads; cleared
     * on refresh.
     */
    private HashSet<String> mUsers = new HashSet<>();

    /**
     * Counts pages that came back non-empty; the next request asks for this value plus one.
     */
    private int mLoadedPages = 0;

    public void requestData(final boolean refresh, final PullToRefreshListView ptr){
      // A refresh empties the list and notifies at once, so the rows disappear until the page-1
      // response arrives.
      if(refresh) {
        mList.clear();
        mUsers.clear();
        mLoadedPages = 0;
        notifyDataSetChanged();
      }
      // The page number follows the count of pages already received, so dropped duplicates or
      // empty usernames do not cause the same page to be requested again.
      final int page = mLoadedPages + 1;
      boolean isFans = (mType == TYPE_FANS);
      UserInfoApi.getFansOrFocusList(new OnRequestListener() {

        @Override
        public void onResponse(String url, int state, Object data, int serverCode, RequestParams reParams, Map<String, String> headers) {

          if(data != null && data instanceof FansResult){
            if(ptr != null) {
              ptr.onRefreshComplete();
            }
            final FansResult fansResult = (FansResult) data;
            if(fansResult.data != null && !fansResult.data.isEmpty()) {
              // Advances only on a non-empty page. For example, with pages 1 and 2 loaded, pull-up
              // asks for page 3; if page 3 is empty, mLoadedPages stays 2 and the next pull-up
              // asks for page 3 again.
              mLoadedPages = page;
            }
            addData(fansResult.data);
          }
          // Posted for every response, including data that is not a FansResult, so the indicators
          // always stop and the empty view is re-evaluated.
          mHandler.sendEmptyMessage(DATA_COMPLETE);
        }
      }, mContext, DeviceUtils.getHardwareId(mContext), isFans, page, PAGE_SIZE);
    }

    private void addData(List<FocusUser> list) {

      if(list != null && !list.isEmpty()){
        for (FocusUser user : list) {
          // Users with an empty username are never shown, and a repeated username keeps only its
          // first entry.
          if(!TextUtils.isEmpty(user.username) && !mUsers.contains(user.username)){
            mUsers.add(user.username);
            mList.add(user);
          }
        }
        notifyDataSetChanged();
      }
    }

    @Override
    public int getCount() {
      return mList.size();
    }

    @Override
    public FocusUser getItem(int position) {
      return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
      // Every row reports id 0.
      return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      ViewHolder holder;
      if(convertView == null){
        convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_fans, parent, false);
        holder = new ViewHolder(convertView);
        convertView.setTag(holder);
        // The row and its chat button share the holder as listener, so both open the same user's
        // detail page.
        convertView.setOnClickListener(holder);
        holder.chatBtn.setOnClickListener(holder);
      }
      else{
        holder = (ViewHolder) convertView.getTag();
      }
      // Rebinds the position on every call because recycled rows keep their old holder.
      holder.pos = position;
      holder.chatBtn.setTag(position);
      FocusUser fan = getItem(position);
      holder.nickTv.setText(fan.nick);
      ImageLoaderProxy.getInstance().loadImage(mContext, fan.avatar, holder.headIcon);
      holder.signTv.setVisibility(View.GONE);
      return convertView;
    }

    class ViewHolder implements View.OnClickListener{
      ImageView headIcon;
      TextView nickTv;
      TextView signTv;
      View redMark;
      View chatBtn;
      int pos;
      public ViewHolder(View item) {
        headIcon = (ImageView) item.findViewById(R.id.list_fans_iv_head);
        nickTv = (TextView) item.findViewById(R.id.list_fans_tv_nick);
        signTv = (TextView) item.findViewById(R.id.list_fans_tv_sign);
        redMark = (View) item.findViewById(R.id.list_fans_v_mark);
        chatBtn = item.findViewById(R.id.list_fans_btn_chat);
      }

      @Override
      public void onClick(View v) {
          FocusUser item = getItem(pos);
          Intent intent = new Intent(getActivity(), UserDetailActivity.class);
          // The user's uid is passed under the "user" extra.
          intent.putExtra("user", item.uid);
          getActivity().startActivity(intent);
      }
    }
  }
}
