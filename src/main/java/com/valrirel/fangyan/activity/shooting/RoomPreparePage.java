/*
 * Shows room details before the detail page: title, optional password and creation time, user
 * counts and the user list. It sends touches only to the title bar and then to the user list.
 * RoomPager sends every touch here while the intro is pending.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.weldevel.base.utils.StringUtils;
import com.valrirel.fangyan.R;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomData;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomUser;
import com.valrirel.fangyan.act.view.liveRoom.LiveRoomUserView;

/**
 * 准备界面{@link RoomPage}实现
 */
public class RoomPreparePage extends RoomPage {

    private static final String tag = RoomPreparePage.class.getSimpleName();

    /** 直播间用户列表 */
    public LiveRoomUserView userView;

    /** title */
    private TextView titleView;

    /** finish this prepare page */
    private View finishButton;

    /** password */
    private TextView passwordView;

    /** create time */
    private TextView timeView;

    /** current user number / total user number */
    private TextView peopleView;

    /** title bar */
    private View titleBar;

    public RoomPreparePage(Context context) {
        super(context);
    }

    public RoomPreparePage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomPreparePage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoomPreparePage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleBar = findViewById(R.id.title_bar);
        titleView = (TextView)findViewById(R.id.title);
        finishButton = findViewById(R.id.finish);
        passwordView = (TextView)findViewById(R.id.password);
        timeView = (TextView)findViewById(R.id.time);
        peopleView = (TextView)findViewById(R.id.people);
        userView = (LiveRoomUserView)findViewById(R.id.live_room_user_view);
    }

    /**
     * Tries the title bar first and the user list only if the title bar did not consume the event.
     * Any exception gives false.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            boolean consumed = false;

            if (dispatchToView(event, titleBar)) {
                consumed = true;
            } else if (dispatchToView(event, userView)) {
                consumed = true;
            }

            return consumed;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Same copy, offset and recycle steps as in the detail page, so the original event keeps page
     * coordinates for the second child.
     */
    private boolean dispatchToView(MotionEvent event, View v) {
        event = MotionEvent.obtain(event);
        event.offsetLocation(getScrollX() - v.getLeft(), getScrollY() - v.getTop());
        try {
            return v.dispatchTouchEvent(event);
        } finally {
            event.recycle();
        }
    }

    /**
     * The title reads "No." followed by the room id, a space and the room name; roomId 12 and
     * roomName "Tea" give "No.12 Tea". Password and time use GONE when hidden, so they take no
     * space. The first two values from getUserCount fill the count string, and the user list is
     * only replaced when users is non-empty.
     */
    @Override
    void setRoomData(LiveRoomData data) {
        super.setRoomData(data);

        String title = new StringBuilder(32).append("No.").append(data.roomId).append(" ").append(data.roomName).toString();
        titleView.setText(title);

        if (data.canShowPassword()) {
            passwordView.setVisibility(View.VISIBLE);
            passwordView.setText(data.origPwd);
        } else {
            passwordView.setVisibility(View.GONE);
        }

        if (data.canShowCreateTime()) {
            timeView.setVisibility(View.VISIBLE);
            timeView.setText(StringUtils.parseDateFromInt(data.create_time));
        } else {
            timeView.setVisibility(View.GONE);
        }

        int[] cnt = data.getUserCount();
        peopleView.setText(getContext().getString(R.string.live_room_user_cnt, cnt[0], cnt[1]));

        if (!data.users.isEmpty()) {
            userView.setUser(data);
        }
    }

    LiveRoomUser getPreparingUser() {
        return userView.getChangeLiveRoomUser();
    }

    /**
     * Attaches the listener to the finish button only.
     */
    void setItemClickListener(View.OnClickListener listener) {
        finishButton.setOnClickListener(listener);
    }

}
