/*
 * A message tied to a video and a playback offset, built locally from the signed-in account or
 * parsed back from JSON text. The factories fill sender fields from AppGlobalInfor.sUserAccount
 * and stamp a creation time in seconds. send serializes the whole object to JSON inside a
 * MessageInfor and hands it to MessageImp. Messages order by offset, so a sorted list follows the
 * playback timeline.
 */
package com.valrirel.fangyan.activity.shooting;

import android.content.Context;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.AppGlobalInfor;
import com.valrirel.fangyan.core.message.MessageInfor;
import com.valrirel.fangyan.core.message.MessageImp;
import com.valrirel.fangyan.core.util.NetworkUtil;
import com.valrirel.fangyan.http.data.MessageData;

public class Message extends MessageData implements Comparable<Message> {

    /**
     * Values for state; every new instance starts at STATE_SENDING.
     */
    public static final int STATE_SENDING = 1;
    public static final int STATE_SUCC = 2;
    public static final int STATE_FAILED = 3;

    /**
     * Type codes kept in type; send also copies them into MessageInfor.msgtype, so the receiving
     * side can read the kind without parsing msgtext.
     */
    public static final int TYPE_CHAT = 102;
    public static final int TYPE_EXIT = 103;
    public static final int TYPE_ENTER = 104;
    public static final int TYPE_PRAISE = 105;
    public static final int TYPE_REWARD = 108;

    private static final String TAG = Message.class.getSimpleName();

    public int type = TYPE_CHAT;
    public int state = STATE_SENDING;

    /**
     * Only chat messages need a network check, so other types are queued even offline. The result
     * is false only when a chat message fails that check; true means the message was handed to
     * MessageImp, not that it was delivered.
     */
    public boolean send(Context ctx) {
        if (type == TYPE_CHAT && !NetworkUtil.checkNetwork(ctx, true))
            return false;

        MessageInfor infor = new MessageInfor();
        infor.resendTimes = 0;
        infor.sender = senderUid;
        // The receiver is the video id, so a message is addressed to a video rather than to a
        // user.
        infor.receiver = videoId;
        infor.recvtype = 1;
        infor.timeaxis = offset;
        // The JSON carries every serialized field of this message, including type and state.
        infor.msgtext = JacksonUtils.shareJacksonUtils().parseObj2Json(this);
        infor.msgtype = type;

        Log.v(TAG, "@@@@ send message: " + infor.msgtext);

        MessageImp.getInstance().sendMessage(infor);

        return true;
    }

    /**
     * The difference of the offsets is negative when this message comes earlier: offsets 3000 and
     * 5000 give -2000.
     */
    @Override
    public int compareTo(Message another) {
        return this.offset - another.offset;
    }

    /**
     * Sets offset and timeaxis to the same value, so the JSON carries a matching pair for the
     * fallback in create(int, String).
     */
    public static Message create(String videoId, String content, int offset) {
        Message message = new Message();

        message.videoId = videoId;
        message.senderUid = AppGlobalInfor.sUserAccount.user_id;
        message.senderNick = AppGlobalInfor.sUserAccount.nick;
        message.senderAvatar = AppGlobalInfor.sUserAccount.avatar;
        message.ctime = (int) (System.currentTimeMillis() / 1000L);
        message.type = TYPE_CHAT;
        message.content = content;
        message.offset = offset;
        message.timeaxis = offset;

        Log.v(TAG, "uid=" + AppGlobalInfor.sUserAccount.user_id);
        Log.v(TAG, "nick=" + AppGlobalInfor.sUserAccount.nick);
        Log.v(TAG, "avatar=" + AppGlobalInfor.sUserAccount.avatar);
        Log.v(TAG, "did=" + AppGlobalInfor.sUserAccount.hw_id);

        return message;
    }

    /**
     * Builds a message for an event type with fixed placeholder content and no offset set.
     * TYPE_REWARD and unknown codes fall to the default branch, which logs a warning and leaves
     * content unset.
     */
    public static Message create(String videoId, int type) {
        Message message = new Message();

        message.videoId = videoId;
        message.senderUid = AppGlobalInfor.sUserAccount.user_id;
        message.senderNick = AppGlobalInfor.sUserAccount.nick;
        message.senderAvatar = AppGlobalInfor.sUserAccount.avatar;
        message.ctime = (int) (System.currentTimeMillis() / 1000L);
        message.type = type;

        switch (type) {
        case Message.TYPE_CHAT:
            message.content = "@@@@@@@@ 聊天消息";
            break;
        case Message.TYPE_ENTER:
            message.content = "@@@@@@@@ 加入播放";
            break;
        case Message.TYPE_EXIT:
            message.content = "@@@@@@@@ 退出播放";
            break;
        case Message.TYPE_PRAISE:
            message.content = "@@@@@@@@ 点赞";
            break;
        default:
            Log.w(TAG, "invalid message type: " + type);
            break;
        }

        Log.v(TAG, "uid=" + AppGlobalInfor.sUserAccount.user_id);
        Log.v(TAG, "nick=" + AppGlobalInfor.sUserAccount.nick);
        Log.v(TAG, "avatar=" + AppGlobalInfor.sUserAccount.avatar);
        Log.v(TAG, "did=" + AppGlobalInfor.sUserAccount.hw_id);

        return message;
    }

    /**
     * Returns null when the JSON does not parse. The caller's type always replaces whatever type
     * the JSON held. A negative offset is taken from timeaxis: offset -1 with timeaxis 4200
     * becomes 4200.
     */
    public static Message create(int type, String content) {
        Message message = JacksonUtils.shareJacksonUtils().parseJson2Obj(content, Message.class);
        if (message != null) {
            message.type = type;
            if (message.offset < 0) {
                message.offset = message.timeaxis;
            }
        }
        return message;
    }
}
