/*
 * Shows a live room's users in a grid, with a tip image shown once and a single message line that
 * clears itself three seconds after each message. setUser binds the room data: the first call
 * creates the grid adapter and later calls push the new user list to it. messageHandler is handed
 * to the adapter and drives every text change. Code 273 shows a message and schedules code 274 to
 * clear it. Code 272 either records the selected user or, when it carries no user, dismisses the
 * tip and saves that in the "setting" preferences.
 */
package com.valrirel.fangyan.act.view.liveRoom;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.adapter.LiveRoomUserAdapter;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomData;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomUser;
import com.valrirel.fangyan.core.util.SPUtils;
import com.valrirel.fangyan.http.LiveRoomApi;

public class LiveRoomUserView extends LinearLayout {

    private Context context;
    private View rootView;
    private GridView userGrid;
    private ImageView tipImage;
    private RelativeLayout userLayout;
    private TextView messageView;

    private LiveRoomUserAdapter userAdapter;
    private LiveRoomData roomData;
    public LiveRoomApi liveRoomApi;
    private RelativeLayout readLayout;
    private TextView readNameView, readCountView;
    /**
     * Last user received through a 272 message or through the setter; null until one arrives.
     */
    private LiveRoomUser changeLiveRoomUser;
    private SPUtils prefs;

    public LiveRoomUserView(Context context) {
        super(context);
        initView(context);
    }

    public LiveRoomUserView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LiveRoomUserView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        rootView = ((LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.view_live_room_user, this);
        userGrid = (GridView) rootView.findViewById(R.id.gv_lr_user);
        tipImage = (ImageView) rootView.findViewById(R.id.iv_lr_tip);
        userLayout = (RelativeLayout) rootView.findViewById(R.id.ry_user);
        readLayout = (RelativeLayout) rootView.findViewById(R.id.ry_read);
        readCountView = (TextView) rootView.findViewById(R.id.tv_read_count);
        readNameView = (TextView) rootView.findViewById(R.id.tv_read_name);
        messageView = (TextView) rootView.findViewById(R.id.tv_message);
        liveRoomApi = new LiveRoomApi(context);
        prefs = new SPUtils("setting", context);
    }

    /**
     * roomData and its users list must be non-null. The tip is only made visible here, and only
     * for the master of a room with two or more users while the saved flag is still false. It is
     * hidden only by a 272 message that carries no user.
     */
    public void setUser(LiveRoomData roomData) {
        this.roomData = roomData;
        boolean show = (boolean) prefs.get("KEY_LIVEROOM_MES", false);
        if (!show && roomData.users.size() > 1 && this.roomData.isMaster()) {
            tipImage.setVisibility(View.VISIBLE);
        }
        // The adapter keeps the handler it was built with, so it is created once and later calls
        // only swap its user list.
        if (userAdapter == null) {
            userAdapter = new LiveRoomUserAdapter(context, this.roomData, messageHandler);
            userGrid.setAdapter(userAdapter);
        } else {
            userAdapter.updateUsers(this.roomData.users);
        }

        this.setVisibility(VISIBLE);
    }

    /**
     * Going through the handler resets the pending clear, so text set here follows the same
     * three-second rule as every other message.
     */
    public void setMessage(String message) {
        messageHandler.sendMessage(messageHandler.obtainMessage(273, message));
    }

    public Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 273:
                    // 显示消息，3秒后清除
                    messageHandler.removeMessages(274);
                    messageView.setText(msg.obj.toString());
                    messageHandler.sendEmptyMessageDelayed(274, 3000);
                    break;
                case 274:
                    messageView.setText("");
                    break;
                case 272:
                    // 选中的用户发生变化
                    messageView.setText("");
                    if (msg.obj != null) {
                        changeLiveRoomUser = (LiveRoomUser) msg.obj;
                    } else {
                        if (tipImage.isShown()) {
                            tipImage.setVisibility(View.GONE);
                            // Saving the flag keeps later setUser calls from making the tip
                            // visible again.
                            prefs.put("KEY_LIVEROOM_MES", true);
                        }
                    }
                    break;
            }
        }
    };

    public LiveRoomUser getChangeLiveRoomUser() {
        return changeLiveRoomUser;
    }

    public void setChangeLiveRoomUser(LiveRoomUser changeLiveRoomUser) {
        this.changeLiveRoomUser = changeLiveRoomUser;
    }

}
