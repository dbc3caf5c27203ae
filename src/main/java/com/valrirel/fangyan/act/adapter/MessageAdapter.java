/*
 * Feeds a list of BarrBody messages to a list view, one MessageItem view per message. The message
 * type picks both a view type in getItemViewType and a layout in getItemLayoutId; the two switches
 * must group types the same way, because a recycled view is reused only for a message of the same
 * view type and getView never re-inflates it. addData turns away any message whose type has no
 * layout, so every stored message can be rendered. Text size and the click callback are copied
 * into a MessageItem only when it is created.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.activity.shooting.MessageItem;
import com.valrirel.fangyan.service.msg.Constants;
import com.valrirel.fangyan.service.msg.body.BarrBody;

import java.util.ArrayList;

public class MessageAdapter extends  BaseAdapter{
    private static final int VIDEO_COMMENT = 0;
    private static final int VIDEO_PRAISE = 1;
    private static final int VIDEO_REWARD = 2;
    private static final int RED_PACKET = 3;
    private static final int IM_MESSAGE = 4;
    private static final int ITEM_ENTER = 5;
    /**
     * Must be larger than every value getItemViewType returns; the largest is ITEM_ENTER, 5.
     */
    private static final int TYPE_COUNT = 7;

    private ArrayList<BarrBody> mData = new ArrayList<>();
    private float mTextSize = 0f;
    private Context mContext;

    public MessageItem.IOnClickCallback mOnClickCallback;
    public MessageAdapter(Context context) {
        mContext = context;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        BarrBody messageBody = mData.get(position);
        ViewHolder holder;
        // A new view is built from the layout for this message's type; a recycled one already has
        // the layout for the same view type, so only its content is replaced through setMessage.
        if (convertView == null) {
            holder = new ViewHolder();
            holder.mMessageItem = createItem(messageBody);
            convertView = holder.mMessageItem;
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.mMessageItem.setMessage(messageBody);
        return convertView;
    }

    @Override
    public int getItemViewType(int position) {
        BarrBody barr = mData.get(position);
        int type = VIDEO_COMMENT;

        // Types not listed, such as TYPE_IO_VIDEO_FLOAT_COMMENT, keep the default VIDEO_COMMENT,
        // which matches the comment layout getItemLayoutId gives that type.
        switch (barr.getMessageType()) {
            case Constants.TYPE_I_VIDEO_SYS:
            case Constants.TYPE_I_GROUP_JOIN:
            case Constants.TYPE_I_FREE_RP_COUNT:
            case Constants.TYPE_I_RED_PACKET_OPENED:
            case Constants.TYPE_I_ROOM_SYS:
            case Constants.TYPE_I_GLOBAL_SYS:
                type = ITEM_ENTER;
                break;
            case Constants.TYPE_I_VIDEO_PRAISE:
                type = VIDEO_PRAISE;
                break;
            case Constants.TYPE_I_NEW_RED_PACKET:
                type = RED_PACKET;
                break;
            case Constants.TYPE_I_GIFT_REWARD:
                type = VIDEO_REWARD;
                break;
            case Constants.TYPE_IO_VIDEO_COMMENT:
                type = VIDEO_COMMENT;
                break;
            case Constants.TYPE_I_IM_MESSAGE_R:
                type = IM_MESSAGE;
                break;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_COUNT;
    }

    /**
     * Affects only items created afterwards; rows already inflated keep the size they got in
     * createItem.
     */
    public void setTextSize(float size) {
        this.mTextSize = size;
    }

    private MessageItem createItem(BarrBody barr) {
        int layoutId = getItemLayoutId(barr);
        // The cast requires every layout from getItemLayoutId to have a MessageItem as its root.
        // Items created before setOnClickCallback is called get no callback.
        MessageItem item = (MessageItem) View.inflate(mContext, layoutId, null);
        if (mOnClickCallback != null) {
            item.setOnClickCallback(mOnClickCallback);
        }

        item.setTextSize(mTextSize);
        return item;
    }

    private int getItemLayoutId(BarrBody barr) {
        // -1 marks a type with no layout; addData relies on it to refuse the message.
        int layoutId = -1;

        switch (barr.getMessageType()) {
            case Constants.TYPE_I_VIDEO_SYS:
            case Constants.TYPE_I_GROUP_JOIN:
            case Constants.TYPE_I_FREE_RP_COUNT:
            case Constants.TYPE_I_RED_PACKET_OPENED:
            case Constants.TYPE_I_ROOM_SYS:
            case Constants.TYPE_I_GLOBAL_SYS:
                layoutId = R.layout.message_item_enter;
                break;
            case Constants.TYPE_I_VIDEO_PRAISE:
                layoutId = R.layout.message_item_praise;
                break;
            case Constants.TYPE_I_NEW_RED_PACKET:
                layoutId = R.layout.message_item_anchor_rp;
                break;
            case Constants.TYPE_I_GIFT_REWARD:
                layoutId = R.layout.message_item_reward;
                break;
            case Constants.TYPE_IO_VIDEO_COMMENT:
            case Constants.TYPE_IO_VIDEO_FLOAT_COMMENT:
                layoutId = R.layout.message_item_comment;
                break;
            case Constants.TYPE_I_IM_MESSAGE_R:
                layoutId = R.layout.message_item_im_re;
                break;
        }
        return layoutId;
    }

    class ViewHolder {
        public MessageItem mMessageItem;
    }

    public void setOnClickCallback(MessageItem.IOnClickCallback onClickCallback) {
        mOnClickCallback = onClickCallback;
    }

    /**
     * Returns false and stores nothing for a message whose type maps to no layout; otherwise
     * appends it, refreshes the list and returns true. Duplicates are not checked, so adding the
     * same body twice shows it twice.
     */
    public boolean addData(BarrBody body) {
        if (getItemLayoutId(body) <= 0) {
            return false;
        }
        mData.add(body);
        notifyDataSetChanged();
        return true;
    }

}
