/*
 * Holds the protocol constants shared by Helper, MessagePacket and MsgReceiver: the header version
 * a decoded packet must match, the 16-bit type codes that Helper maps to body and result classes,
 * and timing and error values. Type codes travel as a signed short in the header. Every code here
 * is below 0x8000, so it reads back positive and matches these int-widened values in Helper's
 * switches.
 */
package com.valrirel.fangyan.service.msg;

public class Constants {
    /**
     * Written into every packet built by MessagePacket(int, String); bytes2Message drops any
     * packet whose header carries a different value.
     */
    public final static int SERVER_VERSION = 100;

    public final static int HEART_BEAT_INTERVAL = 10;

    public final static short TYPE_I_USER_KICK = 0x201;

    public final static short TYPE_I_MONEY_CHANGE = 0x202;
    public final static short TYPE_I_VIRTUAL_MONEY_CHANGE = 0x203;

    /**
     * getInMessageBodyClass resolves TYPE_IO_ codes alongside the TYPE_I_ codes, while the TYPE_O_
     * codes are resolved only by Helper's out-side lookups.
     */
    public final static short TYPE_IO_VIDEO_COMMENT = 0x401;

    //group message
    public final static short TYPE_I_GROUP_JOIN = 0x301;
    public final static short TYPE_I_GROUP_LEAVE = 0x302;
    public final static short TYPE_O_GROUP_JOIN = 0x106;
    public final static short TYPE_O_GROUP_LEAVE = 0x107;

    public final static short TYPE_I_VIDEO_PRAISE = 0x303;
    public final static short TYPE_I_VIDEO_SYS = 0x300;
    public final static short TYPE_I_LIVE_FINISH = 0x305;
    public final static short TYPE_I_RECOMM_VIDEO = 0x306;
    /**
     * Still mapped to InGetReward by getInMessageBodyClass, so packets of this type keep parsing.
     */
    @Deprecated
    public final static short TYPE_I_GET_REWARD = 0x307;
    public final static short TYPE_I_NEW_RED_PACKET = 0x308;  // new red pkt
    public final static short TYPE_I_FREE_RP_COUNT = 0x309;
    public final static short TYPE_I_RED_PACKET_OPENED = 0x30A;  // red pkt opened by xxx
    public final static short TYPE_I_SEND_RP_ANCHOR = 0x30B;  //给主播发红包
    public final static short TYPE_I_OPEN_RP_MSG = 0x30C;
    public final static short TYPE_I_CLOSE_LIVE_MSG = 0x30D;
    public final static short TYPE_I_LIVE_PAUSE = 0x30E;
    public final static short TYPE_I_LIVE_START = 0x310;
    public final static short TYPE_I_FORCE_STOP_LIVING = 0x311;
    public final static short TYPE_I_GIFT_REWARD = 0x314;
    public final static short TYPE_I_VIDEO_REWARD = 0x304;

    //room message
    public final static short TYPE_I_ROOM_SYS = 0x600;
    public final static short TYPE_I_ROOM_JOIN = 0x601;
    public final static short TYPE_I_ROOM_LEAVE = 0x602;
    public final static short TYPE_I_ROOM_LIVER_CHANGE = 0x603;
    public final static short TYPE_I_ROOM_MASTER_CHANGE = 0x604;
    public final static short TYPE_I_ROOM_CLOSE = 0x605;
    public final static short TYPE_I_ROOM_LIVER_CHANGE_ERR = 0x606;
    public final static short TYPE_I_ROOM_LIVER_PREPARE = 0x607;
    public final static short TYPE_I_ROOM_LIVER_CHANGE_FINISH = 0x608;
    public final static short TYPE_I_ROOM_LIVER_EXIT = 0x609;

    public final static short TYPE_O_HEARTBEAT = 0x103;
    public final static short TYPE_IO_VIDEO_FLOAT_COMMENT = 0x404;

    //公频消息
    public final static short TYPE_I_GLOBAL_SYS = 0x700;
    public final static short TYPE_I_SYS_NOTIFY = 0x701;

    //task,
    public final static short TYPE_I_TASK_SCHEDULE = 0x501;
    public final static short TYPE_I_TASK_TIMEOUT = 0x502;
    public final static short TYPE_I_TASK_START = 0x503;
    public final static short TYPE_I_TASK_INCOME = 0x504;

    /**
     * No case in getInMessageBodyClass handles this code, so getMessageBody logs it as unknown and
     * returns null.
     */
    public final static short TYPE_I_IM_MESSAGE_R = 0XF01;

    public final static int SYS_TYPE_NORMAL = 0x1;
    public final static int SYS_TYPE_WARN = 0x2;
    public final static int SYS_TYPE_MONITOR = 0x3;

    public static final int MAX_RETRY_COUNT = 3;
    /**
     * In milliseconds: MsgReceiver sleeps this long before rechecking a socket that is unset or
     * closed.
     */
    public static final int RETRY_INTERVAL = 1500;
    public static final int ERR_RETRY = -1;

    //2xxx :是和直播相关的errcode
    public static final int ERR_NO = 0;
    public static final int ERR_PARAMS = 1;       // 参数错误
    public static final int ERR_SYS = 2;          // 系统错误
    public static final int ERR_BLOCK = 3;        // 被禁止直播
    public static final int CODE_T = 2005;        // 直播被主播踢
    public static final int CODE_DONT_SPEAK = 3500; // 用户禁言
    

}
