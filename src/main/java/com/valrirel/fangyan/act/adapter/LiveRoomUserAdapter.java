/*
 * Shows the users of one live room as tiles, adding an empty "waiting" tile when the room has a
 * single user. Each real tile shows a circle-cropped avatar, a director badge for the master and a
 * highlighted background for the user who is live. Tapping an avatar posts message 272 to the
 * supplied handler; the room's master then asks the server to switch the live player, while others
 * get message 273 with a notice that is cleared three seconds later. The server reply comes back
 * on the handler as 273 with the failure reason or as 272 with the chosen user, and a success also
 * updates the tapped tile directly.
 */
package com.valrirel.fangyan.act.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.weldevel.base.utils.http.OnRequestListener;
import com.weldevel.base.utils.http.Request;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.liveRoom.EnterLiveRoomResult;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomData;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomUser;
import com.valrirel.fangyan.act.view.transformations.CropCircleTransformation;
import com.valrirel.fangyan.act.model.account.BaseResult;
import com.valrirel.fangyan.http.LiveRoomApi;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LiveRoomUserAdapter extends BaseAdapter {

    private Context context;
    private List<LiveRoomUser> users = new ArrayList<>();
    /**
     * A user with a null uid, which getView recognises and draws as the waiting tile.
     */
    LiveRoomUser placeholderUser;
    private static final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();

    static {
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
    }

    private LiveRoomApi roomApi;
    /**
     * True from sending a change-player request until its reply, and any avatar tap in that time
     * is ignored.
     */
    public boolean joiningRoom = false;
    private boolean loadPending = false;
    private Handler handler;
    private LiveRoomData roomData;

    /**
     * The users are copied into the adapter's own list, so appending the placeholder does not
     * change data.users.
     */
    public LiveRoomUserAdapter(Context context, LiveRoomData data, Handler handler) {
        this.context = context;
        users.addAll(data.users);
        this.handler = handler;
        this.roomData = data;
        roomApi = new LiveRoomApi(context);
        updatePlaceholder(data.users);
    }

    /**
     * A fresh list is built each time, so the old placeholder never carries over. For example, 1
     * user gives 2 tiles, 3 users give 3, and an empty list gives none.
     */
    public void updateUsers(List<LiveRoomUser> users) {
        this.users = new ArrayList<>();
        this.users.addAll(users);
        updatePlaceholder(users);
        notifyDataSetChanged();
    }

    // A lone user gets an empty waiting slot appended after it
    private void updatePlaceholder(List<LiveRoomUser> users) {
        if (users.size() == 1) {
            placeholderUser = new LiveRoomUser();
            this.users.add(placeholderUser);
        } else {
            this.users.remove(placeholderUser);
        }
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        UserViewHolder holder;
        final LiveRoomUser user = (LiveRoomUser) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.live_room_user_item, null);
            holder = new UserViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_user_head);
            holder.bgImage = (ImageView) convertView.findViewById(R.id.iv_user_bg);
            holder.directorBadge = (ImageView) convertView.findViewById(R.id.iv_director);
            holder.messageText = (TextView) convertView.findViewById(R.id.tv_message);
            holder.nameButton = (Button) convertView.findViewById(R.id.btn_name);
            convertView.setTag(holder);
        } else {
            holder = (UserViewHolder) convertView.getTag();
        }
        // Captured as final so the click listener can hand this row's views to requestEnterRoom.
        final UserViewHolder finalHolder = holder;
        // Every view property is set in both branches because rows are recycled between waiting
        // and real tiles.
        if (user.uid == null) {
            holder.headImage.setVisibility(View.GONE);
            holder.messageText.setText(context.getString(R.string.lr_waiting_user));
            holder.directorBadge.setVisibility(View.GONE);
            holder.bgImage.setImageResource(R.drawable.lr_user_bg);
            holder.messageText.setTextColor(Color.parseColor("#ffffff"));
            holder.nameButton.setVisibility(View.GONE);
            holder.messageText.setVisibility(View.VISIBLE);
        } else {
            holder.headImage.setVisibility(View.VISIBLE);
            holder.messageText.setText(user.nick);
            // Glide crops the avatar to a circle and shows the default head image while loading
            // and on error.
            Glide.with(context).load(user.avatar).crossFade()
                    .bitmapTransform(new Transformation[]{new CropCircleTransformation(context)})
                    .error(R.drawable.video_item_head_img)
                    .placeholder(R.drawable.video_item_head_img)
                    .into(holder.headImage);
            if (user.master == 1) {
                holder.directorBadge.setVisibility(View.VISIBLE);
            } else {
                holder.directorBadge.setVisibility(View.GONE);
            }
            // The live user's nick goes in the yellow message text over the second background;
            // everyone else's nick goes on the name button over the plain one.
            if (user.live == 1) {
                holder.bgImage.setImageResource(R.drawable.lr_user_bg2);
                holder.messageText.setTextColor(Color.parseColor("#ffe44d"));
                holder.messageText.setVisibility(View.VISIBLE);
                holder.nameButton.setVisibility(View.GONE);
            } else {
                holder.bgImage.setImageResource(R.drawable.lr_user_bg);
                holder.nameButton.setText(user.nick);
                holder.messageText.setVisibility(View.GONE);
                holder.nameButton.setVisibility(View.VISIBLE);
            }
            holder.headImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!joiningRoom) {
                        // Message 272 with no user is posted on every accepted tap, before the
                        // master check.
                        handler.sendMessage(handler.obtainMessage(272, null));
                        if (roomData.isMaster()) {
                            joiningRoom = true;
                            requestEnterRoom(roomData.roomId, user, finalHolder);
                        } else {
                            // Dropping pending 273 messages cancels an earlier delayed clear, so
                            // repeated taps restart the three-second timer.
                            handler.removeMessages(273);
                            handler.sendMessage(handler.obtainMessage(273, context.getString(R.string.lr_not_master)));
                            handler.sendMessageDelayed(handler.obtainMessage(273, ""), 3000);
                        }
                    }
                }
            });
        }
        return convertView;
    }

    /**
     * Asks the server to make the given user the player in the room. joiningRoom is cleared on any
     * reply, even one without data, so later taps work again.
     */
    public void requestEnterRoom(String roomId, final LiveRoomUser user, final UserViewHolder holder) {
        roomApi.changePlayer(new OnRequestListener() {
            @Override
            public void onResponse(String url, int resultCode, Object data, int tag, Request request, Map<String, String> map) {
                joiningRoom = false;
                if (data != null && data instanceof BaseResult) {
                    EnterLiveRoomResult result = (EnterLiveRoomResult) data;
                    if (!result.ok) {
                        handler.sendMessage(handler.obtainMessage(273, result.reason_msg));
                    } else {
                        handler.sendMessage(handler.obtainMessage(272, user));
                        holder.messageText.setText(context.getString(R.string.lr_change_liver));
                        holder.bgImage.setImageResource(R.drawable.lr_user_bg2);
                        holder.messageText.setVisibility(View.VISIBLE);
                        holder.nameButton.setVisibility(View.GONE);
                    }
                }
            }
        }, roomId, user.uid);
    }

    class UserViewHolder {
        ImageView headImage;
        ImageView bgImage;
        ImageView directorBadge;
        TextView messageText;
        Button nameButton;
    }
}
