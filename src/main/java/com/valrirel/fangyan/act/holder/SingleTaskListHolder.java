/*
 * Shows a list of WaitAppointmentAnchor entries in the refreshable list, with preloading switched
 * on in the constructor. The first refreshHolderView builds the adapter and attaches it to the
 * inner ListView. Later calls swap the adapter's list and notify the view, so the same adapter is
 * kept. Rows are SingleTaskListItemHolder instances, recycled through the view tag set in
 * BaseHolder.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrirel.fangyan.act.model.WaitAppointmentAnchor;

import java.util.List;

public class SingleTaskListHolder extends RefreshBaseHolder<List<WaitAppointmentAnchor>> {

    private SingleTaskAdapter mSingleTaskAdapter;

    public SingleTaskListHolder(Context context, @NonNull HolderRefreshListener listener) {
        super(context, listener);
        // The scroll listener installed here reads the list size through the adapter, which the
        // first refreshHolderView attaches.
        openAdvanceMode(true);
    }

    @Override
    public void refreshHolderView(List<WaitAppointmentAnchor> msg) {
        if (mSingleTaskAdapter == null) {
            mSingleTaskAdapter = new SingleTaskAdapter(mContext, msg);
            mHolderView.getRefreshableView().setAdapter(mSingleTaskAdapter);
        } else {
            mSingleTaskAdapter.setData(msg);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public class SingleTaskAdapter extends BaseAdapter {

        Context context;
        List<WaitAppointmentAnchor> data;

        public SingleTaskAdapter(Context context, List<WaitAppointmentAnchor> msg) {
            this.context = context;
            data = msg;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseHolder holder = null;
            // A recycled convertView already carries its holder as its tag, so only a fresh row
            // builds a new holder.
            if (convertView == null) {
                holder = new SingleTaskListItemHolder(context);
            } else {
                holder = (BaseHolder) convertView.getTag();
            }
            holder.setDataAndRefreshHolderView(data.get(position));
            return holder.mHolderView;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        public void setData(List<WaitAppointmentAnchor> msg) {
            // The new list replaces the old reference outright instead of being merged into it.
            data = msg;
            notifyDataSetChanged();
        }
    }
}
