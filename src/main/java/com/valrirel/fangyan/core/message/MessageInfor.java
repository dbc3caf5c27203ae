/*
 * Chat message that travels both as JSON to the server, under the keys named by its Jackson
 * annotations, and as an Android Parcel between components through IMessageService. A new instance
 * is marked as bound for the server. The constants give values for msgtype, in one range from 1 to
 * 9 and another from 101 upward.
 */
package com.valrirel.fangyan.core.message;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrirel.fangyan.core.message.service.MessageConstant;

import org.codehaus.jackson.annotate.JsonIgnore;
import org.codehaus.jackson.annotate.JsonProperty;

/**
 * 聊天消息
 */
public class MessageInfor extends AbstractMessage implements Parcelable {
    @JsonProperty("receiver")
    public String receiver;
    @JsonProperty("sender")
    public String sender;
    @JsonProperty("msgtype")
    public int msgtype;
    @JsonProperty("recvtype")
    public int recvtype;
    @JsonProperty("timeaxis")
    public int timeaxis;
    @JsonProperty("msgtext")
    public String msgtext ;
    
    @JsonIgnore
    public static final int MESSAGE_TYPE_NORMAL = 1;//普通消息
    @JsonIgnore
    public static final int MESSAGE_TYPE_PRAISE = 2;//点赞
    @JsonIgnore
    public static final int MESSAGE_TYPE_PAY = 3;//给主播送礼物
    @JsonIgnore
    public static final int MESSAGE_TYPE_TASK_NEW = 4;//有外拍任务
    @JsonIgnore
    public static final int MESSAGE_TYPE_TASK_ACCEPTED = 5;//有外拍任务被接收
    @JsonIgnore
    public static final int MESSAGE_TYPE_VOD_TASK_FINISHED  = 6;//有点播任务被完成
    @JsonIgnore
    public static final int MESSAGE_TYPE_LIVE_TASK_FINISHED = 7;//直播任务被完成
    @JsonIgnore
    public static final int MESSAGE_TYPE_INCOME_CHANGED = 8;//收入变化
    @JsonIgnore
    public static final int MESSAGE_TYPE_ACCOUNT_LOGOUT = 9;//账户多点登录


    @JsonIgnore
    public static final int MESSAGE_TYPE_CMD = 101;//主播帮表
    @JsonIgnore
    public static final int MESSAGE_TYPE_DANMU = 102;//弹幕
    @JsonIgnore
    public static final int MESSAGE_TYPE_EXIT = 103;//用户退出
    @JsonIgnore
    public static final int MESSAGE_TYPE_ENTER = 104;//用户进入
    @JsonIgnore
    public static final int MESSAGE_TYPE_PRAISE2 = 105;//新版点赞,
    @JsonIgnore
    public static final int MESSAGE_TYPE_OPERATE = 106;//开启运营活动
    @JsonIgnore
    public static final int MESSAGE_TYPE_REWARD = 108;//有朋友添加了赏金

    /**
     * Only this constructor sets the command id; the Parcel constructor takes it from the parcel
     * instead.
     */
    public MessageInfor() {
        commandId = MessageConstant.COMMAND_TYPE_MESSAGE_TO_SERVIER;
    }

    public MessageInfor(Parcel in) {
        readFromParcel(in);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nine values are written in exactly the order readFromParcel reads them, so adding a
        // field means changing both methods in step.
        dest.writeInt(commandId);
        dest.writeInt(messageSequenceId);
        dest.writeInt(version);
        dest.writeString(receiver);
        dest.writeString(sender);
        dest.writeInt(msgtype);
        dest.writeInt(recvtype);
        dest.writeInt(timeaxis);
        dest.writeString(msgtext);
    }

    public void readFromParcel(Parcel in) {
        // commandId goes into the parcel as an int and is narrowed back to short here, so a value
        // such as 261 comes back unchanged.
        this.commandId = (short) in.readInt();
        this.messageSequenceId = in.readInt();
        this.version = in.readInt();
        this.receiver = in.readString();
        this.sender = in.readString();
        this.msgtype = in.readInt();
        this.recvtype = in.readInt();
        this.timeaxis = in.readInt();
        this.msgtext = in.readString();
    }

    /**
     * Android looks up this static field by the name CREATOR to rebuild instances, and
     * IMessageService.Stub calls it directly for incoming sendMessage transactions.
     */
    public static final Creator<MessageInfor> CREATOR = new Creator<MessageInfor>() {

        @Override
        public MessageInfor createFromParcel(Parcel source) {
            return new MessageInfor(source);
        }

        @Override
        public MessageInfor[] newArray(int size) {
            return new MessageInfor[size];
        }
    };
    
    public String toString() {
        StringBuffer sb = new StringBuffer();
        // A null msgtext prints as msgtext='' with no trailing space; a set one prints as, for
        // example, msgtext='hello' followed by a space.
        sb.append(msgtext==null ? "msgtext=''" : "msgtext='" + msgtext + "' ");
        sb.append("msgtype = '" + msgtype + "' ");
        sb.append(" messageSequenceId ='" + messageSequenceId + "' ");
        sb.append(" commandId ='" + commandId + "' ");
        return sb.toString();
    }
}
