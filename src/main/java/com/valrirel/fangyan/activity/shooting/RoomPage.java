/*
 * Base for the three live-room pager pages, holding the room data and whether the current user
 * acts as the streamer. setRoomData stores the data and derives liver mode from it, and RoomPager
 * can also set the mode directly through changeMode.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;
import android.util.AttributeSet;

import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.act.model.liveRoom.LiveRoomData;
import com.valrirel.fangyan.act.view.BasePage;

public class RoomPage extends BasePage {

    private static final String tag = RoomPage.class.getSimpleName();

    /** 是否是开播者 */
    protected boolean liverMode;

    /** 房间数据 */
    protected LiveRoomData roomData;

    public RoomPage(Context context) {
        super(context);
    }

    public RoomPage(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RoomPage(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public RoomPage(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    /**
     * 设置开播者模式
     * 
     * @param liver
     *            是否是作为开播者
     */
    boolean changeMode(boolean liver) {
        Log.v(tag, "change mode: new=" + liver + "  old=" + liverMode);
        liverMode = liver;
        return true;
    }

    /**
     * data must be non-null. Liver mode turns on when the user is either preparing to stream or
     * already streaming.
     */
    void setRoomData(LiveRoomData data) {
        Log.v(tag, "set room data: " + data);
        roomData = data;
        changeMode(data.isLiverPreparing() || data.isLiver());
    }
}
