/*
 * Shows a prize task's award winners as ranked rows with a name, award value, award text, rank
 * number and avatar, and opens a user's profile when a row is clicked. getView reuses rows through
 * a ViewHolder in the row tag. It picks the medal icon, divider line and background from
 * award_level and the row position. addList either adopts a first list or appends to the existing
 * one, which getCount, getItem and onItemClick then read.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.LevelUser;
import com.valrirel.fangyan.activity.me.UserDetailActivity;

import java.util.List;

/**
 * Description: <br/> 红包获奖用户
 */
public class PrizeTaskAwardUserAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {
    /**
     * May start as null, but getCount calls size() on it directly. It must therefore be set by the
     * constructor or addList before the list view asks for rows.
     */
    private List<LevelUser> mUsers;
    private Context mContext;

    public PrizeTaskAwardUserAdapter(Context context, List<LevelUser> users) {
        this.mContext = context;
        this.mUsers = users;
    }

    public void addList(List<LevelUser> users) {
        // With no list yet, the caller's list becomes the backing list itself, so later appends
        // also change that caller's list.
        if (mUsers==null) {
            mUsers=users;
        } else {
            // No notifyDataSetChanged is called here; the list view shows new rows once it is
            // notified or queries the adapter again.
            mUsers.addAll(users);
        }

    }

    @Override
    public int getCount() {
        return mUsers.size();
    }

    @Override
    public Object getItem(int position) {
        return mUsers.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LevelUser user = (LevelUser) getItem(position);
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.task_award_user_adapter, null);
            viewHolder.mry_award_user_bg = (RelativeLayout) convertView.findViewById(R.id.ry_award_user_bg);
            viewHolder.mtv_level = (TextView) convertView.findViewById(R.id.tv_level);
            viewHolder.mtv_user_name = (TextView) convertView.findViewById(R.id.tv_user_name);
            viewHolder.mtv_user_award = (TextView) convertView.findViewById(R.id.tv_user_award);
            viewHolder.mtv_user_z = (TextView) convertView.findViewById(R.id.tv_user_z);
            viewHolder.miv_3level_ic = (ImageView) convertView.findViewById(R.id.iv_3level_ic);
            viewHolder.miv_user_photo = (ImageView) convertView.findViewById(R.id.iv_user_photo);
            viewHolder.mtv_line = (ImageView) convertView.findViewById(R.id.tv_line);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // Levels 1 to 3 show the matching medal and hide the divider, but leave the background as
        // a recycled row had it. Other levels get award_item_bg1, and only the row at position 3
        // shows the divider. For example, a level-5 user at position 3 gets the line, while the
        // same user at position 4 does not.
        if (user.award_level == 1) {
            viewHolder.mtv_line.setVisibility(View.GONE);
            viewHolder.miv_3level_ic.setVisibility(View.VISIBLE);
            viewHolder.miv_3level_ic.setImageResource(R.drawable.award_first_ic);
        } else if (user.award_level == 2) {
            viewHolder.mtv_line.setVisibility(View.GONE);
            viewHolder.miv_3level_ic.setVisibility(View.VISIBLE);
            viewHolder.miv_3level_ic.setImageResource(R.drawable.award_secon_ic);
        } else if (user.award_level == 3) {
            viewHolder.mtv_line.setVisibility(View.GONE);
            viewHolder.miv_3level_ic.setVisibility(View.VISIBLE);
            viewHolder.miv_3level_ic.setImageResource(R.drawable.award_third_ic);
        } else if (position == 3) {
            viewHolder.mtv_line.setVisibility(View.VISIBLE);
            viewHolder.miv_3level_ic.setVisibility(View.GONE);
            viewHolder.mry_award_user_bg.setBackgroundResource(R.drawable.award_item_bg1);
        } else {
            viewHolder.mtv_line.setVisibility(View.GONE);
            viewHolder.miv_3level_ic.setVisibility(View.GONE);
            viewHolder.mry_award_user_bg.setBackgroundResource(R.drawable.award_item_bg1);
        }

        viewHolder.mtv_user_name.setText(user.user_nick);
        viewHolder.mtv_user_z.setText(user.award_value);
        viewHolder.mtv_user_award.setText(user.award);
        // Rank text is the level followed by a dot, e.g. award_level 4 gives "4.".
        viewHolder.mtv_level.setText(user.award_level + ".");
        ImageLoaderProxy.getInstance().loadImage(mContext, user.user_avatar, viewHolder.miv_user_photo);
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The element index is the clicked position minus one, so position 1 opens the profile of
        // the first user in the list.
        LevelUser user = (LevelUser) getItem(position-1);
        Intent i = new Intent(mContext, UserDetailActivity.class);
        // Prefixing with "" makes user_id a String, so the "user" extra is put as text, e.g. 42
        // becomes "42".
        i.putExtra("user", "" + user.user_id);
        mContext.startActivity(i);
    }

    /**
     * Child views of one row, looked up once when the row is inflated and kept in its tag.
     */
    class ViewHolder {
        /**
         * 条目背景
         */
        RelativeLayout mry_award_user_bg;
        /**
         * 第几名
         */
        TextView mtv_level;
        /**
         * 用户的名字
         */
        TextView mtv_user_name;
        /**
         * 用户的z币
         */
        TextView mtv_user_z;
        /**
         * 用户的钱
         */
        TextView mtv_user_award;
        /**
         * 用户头像
         */
        ImageView miv_user_photo;
        /**
         * 是否是前三名的奖章
         */
        ImageView miv_3level_ic;
        /**
         * 分割线
         */
        ImageView mtv_line;

    }
}
