/*
 * A pull-to-refresh list of RecordTaskInfo entries. The first refreshHolderView call creates a
 * TaskAdapter and attaches it to the ListView, and later calls only swap the list the adapter
 * holds. For each row, getView either builds a new TaskListItemHolder or reuses the holder stored
 * in the recycled view's tag, then binds the task at that position.
 */
package com.valrirel.fangyan.act.holder;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.valrirel.fangyan.act.model.RecordTaskInfo;

import java.util.List;

public class TaskListHolder extends RefreshBaseHolder<List<RecordTaskInfo>> {

    private TaskAdapter mTaskAdapter;

    public TaskListHolder(Context context, @NonNull HolderRefreshListener listener) {
        super(context, listener);

        openAdvanceMode(true);
    }

    @Override
    public void refreshHolderView(List<RecordTaskInfo> data) {
        // The adapter is created once, so later updates reuse it instead of resetting the
        // ListView's adapter.
        if (mTaskAdapter == null) {
            mTaskAdapter = new TaskAdapter(mContext, data);
            ((ListView) mHolderView.getRefreshableView()).setAdapter(mTaskAdapter);
        } else {
            mTaskAdapter.setData(data);
        }
    }

    @Override
    public void onClick(View v) {

    }

    public class TaskAdapter extends BaseAdapter {
        Context context;
        List<RecordTaskInfo> data;

        public TaskAdapter(Context context, List<RecordTaskInfo> data) {
            this.context = context;
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            return data.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the row id, so ids are not stable when the list changes.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            BaseHolder<RecordTaskInfo, View> holder;

            if (convertView == null) {
                holder = new TaskListItemHolder(context);
            } else {
                // Expects the recycled view's tag to be the holder that built it; a view tagged
                // with anything else makes this cast fail.
                holder = (BaseHolder<RecordTaskInfo, View>) convertView.getTag();
            }

            RecordTaskInfo task = data.get(position);

            holder.setDataAndRefreshHolderView(task);

            return holder.mHolderView;
        }

        public void setData(List<RecordTaskInfo> data) {
            // The given list is kept by reference and the ListView is told to redraw.
            this.data = data;
            notifyDataSetChanged();
        }
    }
}
