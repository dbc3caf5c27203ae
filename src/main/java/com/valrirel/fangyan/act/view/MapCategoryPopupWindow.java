/*
 * Popup list of video categories that remembers the chosen one across popups. The constructor
 * builds a fixed-size popup with a transparent background and reads the last category from
 * MapDataUtils; if nothing is stored it uses id "1" (直播), preselected. It then requests categories
 * from VideoApi. The response fills the list with a local "1" entry followed by the server entries
 * and marks the one matching the last category. Tapping a row moves the selection, saves it,
 * redraws, dismisses the popup and notifies the listener. Before the response arrives,
 * getLastCategory returns the stored or default item.
 */
package com.valrirel.fangyan.act.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.weldevel.base.utils.DeviceUtils;
import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.RequestParams;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.VideoCategoryModel;
import com.valrirel.fangyan.act.model.VideoCategoryResult;
import com.valrirel.fangyan.core.videoMap.MapDataUtils;
import com.valrirel.fangyan.http.VideoApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 地图分类弹出菜单
 * 
 */
public class MapCategoryPopupWindow extends PopupWindow {

    private Activity mActivity;

    private CategoryAdapter mCategoryAdapter;
    /**
     * Selected category. After loading, it is replaced by the matching list object, so a later tap
     * clears the select flag on the instance the adapter actually shows.
     */
    private VideoCategoryModel mLastItem;

    private OnItemClickListener mItemClickListener;

    public MapCategoryPopupWindow(Activity context) {
        super(context);
        this.mActivity = context;
        initView();
        initData();
    }

    /**
     * 布局初始化
     */
    private void initView() {
        View contentView = View.inflate(mActivity, R.layout.popup_window_map_category, null);
        // The popup is fixed at 130 by 179 dp, converted to pixels.
        int height = DeviceUtils.dp2px(mActivity, 179);
        int width = DeviceUtils.dp2px(mActivity, 130);

        setContentView(contentView);
        setWidth(width);
        setHeight(height);
        setFocusable(true);
        // Focusable and outside-touchable, together with a background drawable, make a touch
        // outside the popup dismiss it.
        setOutsideTouchable(true);
        setAnimationStyle(R.style.anim_alpha_pass_in_and_out);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private void initData() {
        mLastItem = MapDataUtils.getInstance(mActivity).getLastCategory();
        if(mLastItem == null){
            mLastItem = new VideoCategoryModel("1", "直播");
            mLastItem.select = true;
        }
        requestCategory();
    }

    private void requestCategory() {
        VideoApi.getVideoCategories(new OnRequestListener() {

            @Override
            public void onResponse(String msg, int code, Object data, int id, RequestParams requestParams, Map<String, String> header) {
                List<VideoCategoryModel> realData = new ArrayList<>();
                // The local "1" entry is added before the server list, so it always comes first
                // and is present even when data is missing. If the server also returns id "1", the
                // loop below matches the local entry first.
                realData.add(new VideoCategoryModel("1", "直播"));
                if (data instanceof VideoCategoryResult && data!=null && ((VideoCategoryResult) data).data != null) {
                    realData.addAll(((VideoCategoryResult) data).data);
                }

                // Matches by category_id, ignoring case. Only the first match is marked and
                // becomes mLastItem. If nothing matches, no row is marked and mLastItem stays the
                // stored object.
                for (VideoCategoryModel model : realData) {
                    if (model.category_id.equalsIgnoreCase(mLastItem.category_id)) {
                        model.select = true;
                        mLastItem = model;
                        break;
                    }
                }
                setCategoryData(realData);
            }
        }, mActivity);
    }

    private void setCategoryData(List<VideoCategoryModel> list) {
        // A new adapter is built on every response. The list view is found in the content view, so
        // initView must run before this, as the constructor ensures.
        mCategoryAdapter = new CategoryAdapter(mActivity, list);
        // 初始化其他数据
        ListView listView = (ListView) getContentView().findViewById(R.id.lv_category);
        listView.setAdapter(mCategoryAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                VideoCategoryModel item = mCategoryAdapter.getItem(position);

                item.select = true;
                // The previous flag is cleared only when a different row was tapped; tapping the
                // selected row again keeps it selected.
                if(mLastItem != null && mLastItem != item){
                    mLastItem.select = false;
                }
                mLastItem = item;
                // Saves id and name so that the next popup's initData restores this choice.
                MapDataUtils.getInstance(mActivity).setLastCategory(item.category_id, item.category_name);
                mCategoryAdapter.notifyDataSetChanged();
                dismiss();

                if (mItemClickListener != null) {
                    mItemClickListener.itemClickListener();
                }
            }
        });
    }

    public VideoCategoryModel getLastCategory() {
        return mLastItem;
    }

    private class CategoryAdapter extends BaseAdapter {
        Activity mActivity;
        List<VideoCategoryModel> mData;

        class ViewHolder {
            View line;
            TextView name;
        }

        public CategoryAdapter(Activity activity, List<VideoCategoryModel> data) {
            super();
            this.mActivity = activity;
            mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public VideoCategoryModel getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = View.inflate(mActivity, R.layout.item_map_category, null);
                holder.line = convertView.findViewById(R.id.view_category_line);
                holder.name = (TextView) convertView.findViewById(R.id.tv_category_name);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            VideoCategoryModel item = mData.get(position);
            // The divider line is hidden on the first row only.
            holder.line.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
            holder.name.setText(item.category_name);
            // The selected row uses blue text; the others are dark gray.
            holder.name.setTextColor(item.select ? Color.parseColor("#56a2f7") : Color.parseColor("#333333"));
            return convertView;
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public interface OnItemClickListener {
        public void itemClickListener();
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
