package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.imageloader.ImageLoaderProxy;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.ConversationActivity;
import com.valrirel.fangyan.act.dialog.DeleteDialog;
import com.valrirel.fangyan.act.dialog.SettingViewDialog;
import com.valrirel.fangyan.act.frag.RightMenuFragment;
import com.valrirel.fangyan.act.model.ImMessageSimple;
import com.valrirel.fangyan.core.db.ImDao;
import com.valrirel.fangyan.core.message.IMMessage;

import java.util.List;

public class ImMsgAdapter extends BaseAdapter{
	
	private List<ImMessageSimple> mImList;
	private Context mContext;
	private ImDao mImDao;
    private RightMenuFragment.ImMsgListRefreshListener refreshListener;
	
	public ImMsgAdapter(Context context , List<ImMessageSimple> list){
		mContext = context;
		mImList = list;
		mImDao = ImDao.getInstance(mContext);
	}
	
	@Override
	public View getView(final int position, View view, ViewGroup parent) {
		ViewHolder holder;
		if(view == null){
			view = LayoutInflater.from(mContext).inflate(R.layout.immsg_item_layout, null);
			holder = new ViewHolder();
			holder.icon = (ImageView) view.findViewById(R.id.msg_icon);
			holder.redPoint = (ImageView) view.findViewById(R.id.iv_redPoint);
			holder.nick = (TextView) view.findViewById(R.id.nick);
			holder.content = (TextView) view.findViewById(R.id.content);
			holder.time = (TextView) view.findViewById(R.id.time);
			// The holder is the click listener for its root. Since views are reused, it acts on
			// holder.position, which is reassigned on every getView.
			view.findViewById(R.id.root).setOnClickListener(holder);
            view.findViewById(R.id.root).setOnLongClickListener(holder);
			view.setTag(holder);
		} else {
			holder = (ViewHolder)view.getTag();
		}
		
		holder.position = position;
		
		ImMessageSimple simple = mImList.get(position);
		// 0 = unread
		if (simple.getRead() == 0) {
			holder.redPoint.setVisibility(View.VISIBLE);
		} else {
			holder.redPoint.setVisibility(View.GONE);
		}
		ImageLoaderProxy.getInstance().loadCircleImage(mContext, simple.getUserHead(), R.drawable.video_item_head_img, holder.icon);
		holder.nick.setText(simple.getMsgTitle());
		holder.content.setText(simple.getMsgContent());
		holder.time.setText(simple.getTimeTxt());
		
		return view;
	}
	
	@Override
	public int getCount() {
		// A null list is treated as empty.
		return mImList == null ? 0 : mImList.size();
	}

	@Override
	public Object getItem(int position) {
		return mImList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they are not stable across list changes.
		return position;
	}
	
	public void setImList(List<ImMessageSimple> list){
		// Does not notify the list view. The caller must call notifyDataSetChanged.
		mImList = list;
	}
	
	private class ViewHolder implements View.OnClickListener, View.OnLongClickListener{
        int position;
		
		ImageView icon, redPoint;
		TextView nick, content, time;
		
		@Override
		public void onClick(View view) {
			// The red point is hidden directly and the item is marked read in memory and in ImDao,
			// with no adapter refresh.
			redPoint.setVisibility(View.GONE);
			ImMessageSimple simple = mImList.get(position);

			// 1 = read
			simple.setRead(1);
			ConversationActivity.startActivity(mContext, simple.getMsgTitle(), simple.getUid());

			mImDao.updateReadState(simple.getUid(), 1);
		}

        @Override
        public boolean onLongClick(View v) {
            final DeleteDialog dialog = new DeleteDialog(mContext);
            dialog.setCallBack(new DeleteDialog.DeleteDialogCallBack() {
                @Override
                public void confirmDelete() {
                    dialog.dismiss();
                    // Deletion needs two steps: the DeleteDialog, then this confirmation.
                    final SettingViewDialog confirmDialog = new SettingViewDialog(mContext,true,7);
                    confirmDialog.setTitleText(R.string.confirm_delete_chat);
                    confirmDialog.setButtonText(R.string.dialog_btn_cancel,R.string.copyright_video_op_del);
                    confirmDialog.setButtonListener(new SettingViewDialog.DialogClickCallBack() {
                        @Override
                        public void leftClick(int position) {

                        }

                        @Override
                        public void rightClick(int position) {
                            // The row is looked up by the holder's position when the confirm
                            // button is pressed.
                            ImMessageSimple simple = mImList.get(ViewHolder.this.position);
                            // The conversation is removed from ImDao and IMMessage. mImList
                            // changes only if refreshListener reloads it.
                            mImDao.deleteByUID(simple.getUid());
                            IMMessage.getInstance(mContext).removeConversation(simple.getUid());
                            if(refreshListener != null){
                                refreshListener.refresh();
                            }
                        }
                    });
                    confirmDialog.show();
                }
            });
            dialog.show();

            // Returning false leaves the long press unconsumed, so lifting the finger also
            // delivers onClick to this row.
            return false;
        }
    }

    public void setRefreshListener(RightMenuFragment.ImMsgListRefreshListener listener){
        refreshListener = listener;
    }
}
