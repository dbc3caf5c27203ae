/*
 * A recent-messages screen whose list always shows three rows of the same item layout with no data
 * bound to them. In onClick the back button finishes the activity, and the like, comment and
 * reward ids only log.
 */
package com.valrirel.fangyan.activity.me;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.BaseActivity;

public class RecentMsgActivity extends BaseActivity implements View.OnClickListener{

	private ListView listView;
	private RecentMsgAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_recent_msg);
		initListView();
	}
	
	private void initListView() {
		listView = (ListView) findViewById(R.id.act_recent_msg_list_msg);
		adapter = new RecentMsgAdapter();
		listView.setAdapter(adapter);
		// One adapter object serves both as the row source and the item-click handler.
		listView.setOnItemClickListener(adapter);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_fans_btn_back:
			finish();
			break;
		case R.id.act_recent_msg_layout_like:
			Log.e("", "Like");
			break;
		case R.id.act_recent_msg_layout_comment:
			Log.e("", "Comment");
			break;
		case R.id.act_recent_msg_layout_reward:
			Log.e("", "Reward");
			break;
		}
	}

	class RecentMsgAdapter extends BaseAdapter implements AdapterView.OnItemClickListener{

		@Override
		public int getCount() {
			// The row count is fixed, so exactly three rows appear whatever data exists.
			return 3;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are returned as they are, and a layout is inflated only when the list
			// has none to reuse.
			if(convertView == null){
				convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.listitem_recent_msg, null);
			}
			return convertView;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			
		}
		
	}
}
