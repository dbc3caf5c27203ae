/*
 * Lists prize tasks as rows showing a title, abstract, money, days left, participant count, logo
 * and a new marker, styled by whether the task is running or ended. getView reuses rows through a
 * ViewHolder kept as the row tag and binds the element at the row position. addList appends a page
 * of tasks and notifies the list view. onItemClick opens the detail screen for the element one
 * index below the clicked position.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.PrizeTaskDetailsActivity;
import com.valrirel.fangyan.act.model.PrizeTaskList;

import java.util.List;

/**
 * Description: <br/> 红包任务
 */
public class PrizeTaskAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {


    /**
     * Must be non-null: getCount, getItem, addList and onItemClick all use it without a null
     * check.
     */
    private List<PrizeTaskList> mPrizeTaskList;
    private Context mContext;

    /**
     * Status values compared with data.status. "ing" shows the running button with orange figures;
     * "end" shows the ended layout with grey figures.
     */
    private static final String STATUS_END = "end";//任务结束
    private static final String STATUS_ING = "ing";//任务进行中


    public PrizeTaskAdapter(Context context, List<PrizeTaskList> list) {
        this.mContext = context;
        this.mPrizeTaskList = list;
    }

    public void addList(List<PrizeTaskList> list) {
        // Appends to the caller-supplied list object itself, then notifies so the list view calls
        // getCount and getView again.
        mPrizeTaskList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mPrizeTaskList.size();
    }

    @Override
    public Object getItem(int position) {
        return mPrizeTaskList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ViewHolder viewHolder;
        // Child views are looked up once, when a row is created; recycled rows take the holder
        // from their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.prize_task_item, null);
            viewHolder.mtv_task_name = (TextView) convertView.findViewById(R.id.tv_task_name);
            viewHolder.mtv_task_content = (TextView) convertView.findViewById(R.id.tv_task_content);
            viewHolder.mtv_money = (TextView) convertView.findViewById(R.id.tv_money);
            viewHolder.mtv_day = (TextView) convertView.findViewById(R.id.tv_day);
            viewHolder.mtv_people_count = (TextView) convertView.findViewById(R.id.tv_people_count);
            viewHolder.miv_task_photo = (ImageView) convertView.findViewById(R.id.iv_task_photo);
            viewHolder.miv_new = (ImageView) convertView.findViewById(R.id.iv_new);
            viewHolder.mbtn_doing = (Button) convertView.findViewById(R.id.btn_doing);
            viewHolder.mly_end = (LinearLayout) convertView.findViewById(R.id.ly_end);
            viewHolder.mry_ad_view = (RelativeLayout) convertView.findViewById(R.id.ry_ad_view);
            viewHolder.mlinearLayout1 = (LinearLayout) convertView.findViewById(R.id.linearLayout1);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        PrizeTaskList data = (PrizeTaskList) getItem(position);
        if (data != null) {
            viewHolder.mtv_task_name.setText(data.title);
            viewHolder.mtv_task_content.setText(data.abst);
            viewHolder.mtv_money.setText(data.money);
            viewHolder.mtv_day.setText(data.left_days);
            viewHolder.mtv_people_count.setText(data.acc_curr);
            // Any status other than "ing" or "end" changes neither visibility nor colors, so a
            // recycled row keeps the style of the task it showed before. equals is called on the
            // constant, so a null status does not throw.
            if (STATUS_ING.equals(data.status)) {
                viewHolder.mbtn_doing.setVisibility(View.VISIBLE);
                viewHolder.mly_end.setVisibility(View.GONE);
                // parseColor parses the hex string again on every bind. The same color goes to the
                // money, days and people figures so the three stay matched.
                viewHolder.mtv_money.setTextColor(Color.parseColor("#fc6f12"));
                viewHolder.mtv_day.setTextColor(Color.parseColor("#fc6f12"));
                viewHolder.mtv_people_count.setTextColor(Color.parseColor("#fc6f12"));
            } else if (STATUS_END.equals(data.status)) {
                viewHolder.mbtn_doing.setVisibility(View.GONE);
                viewHolder.mly_end.setVisibility(View.VISIBLE);
                viewHolder.mtv_money.setTextColor(Color.parseColor("#b2b2b2"));
                viewHolder.mtv_day.setTextColor(Color.parseColor("#b2b2b2"));
                viewHolder.mtv_people_count.setTextColor(Color.parseColor("#b2b2b2"));
            }
            // is_new is applied on every bind, so the marker never carries over from a recycled
            // row.
            if (data.is_new) {
                viewHolder.miv_new.setVisibility(View.VISIBLE);
            } else {
                viewHolder.miv_new.setVisibility(View.GONE);
            }

            ImageLoaderProxy.getInstance().loadImage(mContext,data.logo,viewHolder.miv_task_photo);
        }

        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The element index is the clicked position minus one, e.g. position 1 opens element 0 and
        // position 3 opens element 2.
        PrizeTaskDetailsActivity.startActivity(mContext, mPrizeTaskList.get(position - 1).id);
    }

    /**
     * Holds one row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        /**
         * 红包任务的名称
         */
        TextView mtv_task_name;
        /**
         * 红包任务详情内容
         */
        TextView mtv_task_content;
        /**
         * 人数
         */
        TextView mtv_people_count;
        /**
         * 天数
         */
        TextView mtv_day;

        /**
         * 钱数
         */
        TextView mtv_money;
        /**
         * 任务图标
         */
        ImageView miv_task_photo;

        /**
         * 最新标记
         */
        ImageView miv_new;

        /**
         * 进行中的按钮
         */
        Button mbtn_doing;

        /**
         * 任务已结束
         */
        LinearLayout mly_end;

        RelativeLayout mry_ad_view;

        LinearLayout mlinearLayout1;
    }


}
