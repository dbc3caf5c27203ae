/*
 * Converts MessagePacket objects to and from a datagram payload made of a 12-byte big-endian
 * header (version, response flag, result, body length, type, sequence id) followed by the body
 * text. It also turns a decoded body into typed objects. MsgReceiver calls bytes2Message on each
 * datagram, then calls message2Bytes with isResp set to build the header-only acknowledgement. The
 * type lookups map a code from Constants to a MsgBody or MsgResult class, and getMessageBody and
 * getMessageResult pass that class and the packet's JSON body to Jackson.
 */
package com.valrirel.fangyan.service.msg;

import com.weldevel.base.utils.IOUtil;
import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.service.msg.body.BarrBody;
import com.valrirel.fangyan.service.msg.body.ForceStop;
import com.valrirel.fangyan.service.msg.body.IOVideoComment;
import com.valrirel.fangyan.service.msg.body.IOVideoFloatComment;
import com.valrirel.fangyan.service.msg.body.InCloseLive;
import com.valrirel.fangyan.service.msg.body.InFreeRPCount;
import com.valrirel.fangyan.service.msg.body.InGetReward;
import com.valrirel.fangyan.service.msg.body.InGiftReward;
import com.valrirel.fangyan.service.msg.body.InGlobalSys;
import com.valrirel.fangyan.service.msg.body.InGroupJoin;
import com.valrirel.fangyan.service.msg.body.InGroupLeave;
import com.valrirel.fangyan.service.msg.body.InLiveFinish;
import com.valrirel.fangyan.service.msg.body.InLivePause;
import com.valrirel.fangyan.service.msg.body.InLiveStart;
import com.valrirel.fangyan.service.msg.body.InMoneyChange;
import com.valrirel.fangyan.service.msg.body.InNewRedPacket;
import com.valrirel.fangyan.service.msg.body.InOpenRpMsg;
import com.valrirel.fangyan.service.msg.body.InRecommVideo;
import com.valrirel.fangyan.service.msg.body.InRedPacketOpened;
import com.valrirel.fangyan.service.msg.body.InRoomClose;
import com.valrirel.fangyan.service.msg.body.InRoomJoin;
import com.valrirel.fangyan.service.msg.body.InRoomLeave;
import com.valrirel.fangyan.service.msg.body.InRoomLiverChange;
import com.valrirel.fangyan.service.msg.body.InRoomLiverChangeErr;
import com.valrirel.fangyan.service.msg.body.InRoomLiverChangeFinish;
import com.valrirel.fangyan.service.msg.body.InRoomLiverExit;
import com.valrirel.fangyan.service.msg.body.InRoomLiverPrepare;
import com.valrirel.fangyan.service.msg.body.InRoomMasterChange;
import com.valrirel.fangyan.service.msg.body.InRoomSys;
import com.valrirel.fangyan.service.msg.body.InSendRpAnchor;
import com.valrirel.fangyan.service.msg.body.InSysNotify;
import com.valrirel.fangyan.service.msg.body.InTaskIncome;
import com.valrirel.fangyan.service.msg.body.InTaskSchedule;
import com.valrirel.fangyan.service.msg.body.InTaskStart;
import com.valrirel.fangyan.service.msg.body.InTaskTimeout;
import com.valrirel.fangyan.service.msg.body.InUserKick;
import com.valrirel.fangyan.service.msg.body.InVideoPraise;
import com.valrirel.fangyan.service.msg.body.InVideoReward;
import com.valrirel.fangyan.service.msg.body.InVideoSys;
import com.valrirel.fangyan.service.msg.body.InVirtualMoneyChange;
import com.valrirel.fangyan.service.msg.body.MsgBody;
import com.valrirel.fangyan.service.msg.body.OutGroupJoin;
import com.valrirel.fangyan.service.msg.body.OutGroupLeave;
import com.valrirel.fangyan.service.msg.body.OutHeartBeat;
import com.valrirel.fangyan.service.msg.result.HeartBeatResult;
import com.valrirel.fangyan.service.msg.result.MsgResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class Helper {
    private final static String TAG = Helper.class.getSimpleName();

    /**
     * Requires a non-null body, because writeBody dereferences it and only IOException is caught
     * on the way out.
     */
    public static byte[] message2Bytes(MessagePacket packet) {
        return message2Bytes(packet, false);
    }

    /**
     * Returns null for a null packet or when writing fails. With isResp true, only the 12 header
     * bytes are produced, and for a packet from getResponsePacket the length field is 0 since its
     * body is null. Example: a request with body "ab" yields 12 + 2 = 14 bytes.
     */
    public static byte[] message2Bytes(MessagePacket packet, boolean isResp) {
        byte[] result = null;

        if (packet != null) {
            ByteArrayOutputStream bos = null;
            DataOutputStream dos = null;
            try {
                bos = new ByteArrayOutputStream();
                dos = new DataOutputStream(bos);

                if (isResp) {
                    writeHeader(packet, dos);
                } else {
                    writeHeader(packet, dos);
                    writeBody(packet, dos);
                }

                // Flushing before toByteArray makes sure every byte passed through the
                // DataOutputStream has reached bos.
                dos.flush();

                result = bos.toByteArray();
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                IOUtil.closeAll(bos, dos);
            }
        }

        return result;
    }

    /**
     * Decodes one payload from bytes[offset, offset+length). Returns null if the header is shorter
     * than 12 bytes, because the EOFException leaves result unassigned, or if the version differs
     * from SERVER_VERSION.
     */
    public static MessagePacket bytes2Message(byte[] bytes, int offset, int length) {
        MessagePacket result = null;
        DataInputStream dis = null;

        try {
            dis = new DataInputStream(new ByteArrayInputStream(bytes, offset, length));
            // The argument order matches the write order in writeHeader: version, response flag,
            // result, length, type, seqId. The result byte is signed, so 0xFF reads back as -1.
            result = new MessagePacket(dis.readShort(),
                    dis.readByte() == 0 ? false : true,
                    dis.readByte(),
                    dis.readShort(),
                    dis.readShort(),
                    dis.readInt()
            );
            if (result.version != Constants.SERVER_VERSION) {
                Log.w(TAG, "message version is not the same: " + result.version + Constants.SERVER_VERSION);
                result = null;
            } else {
                // The header's length field, not the datagram size, decides how many body bytes
                // are read, so any trailing bytes are ignored.
                result.body = readBody(dis, result.length);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IOUtil.closeAll(dis);
        }

        return result;
    }

    /**
     * Emits exactly 12 bytes; bytes2Message reads them back in the same order, so the two must
     * change together.
     */
    private static void writeHeader(MessagePacket packet, DataOutputStream dos) throws IOException {
        dos.writeShort(packet.version);                     // 2
        dos.writeByte(packet.response ? 0x1 : 0x0);         // 1
        dos.writeByte(packet.result);                       // 1
        // Length is counted in UTF-8 bytes, the same bytes writeBody emits. Above 32767 it reads
        // back negative.
        dos.writeShort(packet.body == null ? 0 : packet.body.getBytes("UTF-8").length);     // 2
        dos.writeShort(packet.type);                        // 2
        dos.writeInt(packet.seqId);                         // 4
    }

    /**
     * Writes only the body bytes, with no terminator; the receiver relies on the header length to
     * find the end.
     */
    private static void writeBody(MessagePacket packet, DataOutputStream dos) {
        try {
            // The body is written as UTF-8 bytes.
            dos.write(packet.body.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads exactly len bytes. A negative len or a payload shorter than len throws inside and is
     * caught here, so the packet keeps a null body instead of being dropped.
     */
    private static String readBody(DataInputStream dis, int len) {
        String body = null;

        try {
            byte[] bytes = new byte[len];
            for (int i = 0; i < len; i++) {
                bytes[i] = dis.readByte();
            }
            // Decodes with the platform default charset, which is UTF-8 on Android and so matches
            // the UTF-8 bytes that writeBody sends.
            body = new String(bytes, 0, len);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return body;
    }

    /**
     * Maps an outbound type code to its body class; any other code, including every inbound one,
     * logs an error and returns null.
     */
    public static Class<? extends MsgBody> getOutMessageBodyClass(int type) {
        Class<? extends MsgBody> klass = null;

        switch (type) {
            case Constants.TYPE_O_HEARTBEAT: klass = OutHeartBeat.class; break;
            case Constants.TYPE_O_GROUP_JOIN: klass = OutGroupJoin.class; break;
            case Constants.TYPE_O_GROUP_LEAVE: klass = OutGroupLeave.class; break;
            default: Log.e(TAG, "unknown out message body type: " + type); break;
        }

        return klass;
    }

    /**
     * Maps an inbound code to the class Jackson fills from the JSON body. Unknown codes are logged
     * in hex and yield null, which getMessageBody passes on as a null body.
     */
    public static Class<? extends MsgBody> getInMessageBodyClass(int type) {
        Class<? extends MsgBody> klass = null;

        switch (type) {
            case Constants.TYPE_IO_VIDEO_COMMENT: klass = IOVideoComment.class; break;
            case Constants.TYPE_IO_VIDEO_FLOAT_COMMENT: klass = IOVideoFloatComment.class; break;

            case Constants.TYPE_I_USER_KICK: klass = InUserKick.class; break;
            case Constants.TYPE_I_MONEY_CHANGE: klass = InMoneyChange.class; break;
            case Constants.TYPE_I_VIRTUAL_MONEY_CHANGE: klass = InVirtualMoneyChange.class; break;
            case Constants.TYPE_I_GROUP_JOIN: klass = InGroupJoin.class; break;
            case Constants.TYPE_I_GROUP_LEAVE: klass = InGroupLeave.class; break;
            case Constants.TYPE_I_VIDEO_PRAISE: klass = InVideoPraise.class; break;
            case Constants.TYPE_I_VIDEO_SYS: klass = InVideoSys.class; break;
            case Constants.TYPE_I_LIVE_FINISH: klass = InLiveFinish.class; break;
            case Constants.TYPE_I_RECOMM_VIDEO: klass = InRecommVideo.class; break;
            case Constants.TYPE_I_GET_REWARD: klass = InGetReward.class; break;
            case Constants.TYPE_I_NEW_RED_PACKET: klass = InNewRedPacket.class; break;
            case Constants.TYPE_I_SEND_RP_ANCHOR: klass = InSendRpAnchor.class; break;
            case Constants.TYPE_I_FREE_RP_COUNT: klass = InFreeRPCount.class;break;
            case Constants.TYPE_I_GIFT_REWARD: klass = InGiftReward.class;break;
            case Constants.TYPE_I_RED_PACKET_OPENED: klass = InRedPacketOpened.class; break;
            case Constants.TYPE_I_OPEN_RP_MSG: klass = InOpenRpMsg.class; break;
            case Constants.TYPE_I_CLOSE_LIVE_MSG: klass = InCloseLive.class; break;
            case Constants.TYPE_I_LIVE_PAUSE: klass = InLivePause.class; break;
            case Constants.TYPE_I_LIVE_START: klass = InLiveStart.class; break;
            case Constants.TYPE_I_FORCE_STOP_LIVING: klass = ForceStop.class; break;
            case Constants.TYPE_I_VIDEO_REWARD: klass = InVideoReward.class; break;

            // room
            case Constants.TYPE_I_ROOM_SYS: klass = InRoomSys.class; break;
            case Constants.TYPE_I_ROOM_JOIN: klass = InRoomJoin.class; break;
            case Constants.TYPE_I_ROOM_LEAVE: klass = InRoomLeave.class; break;
            case Constants.TYPE_I_ROOM_LIVER_CHANGE: klass = InRoomLiverChange.class; break;
            case Constants.TYPE_I_ROOM_MASTER_CHANGE: klass = InRoomMasterChange.class; break;
            case Constants.TYPE_I_ROOM_CLOSE: klass = InRoomClose.class; break;
            case Constants.TYPE_I_ROOM_LIVER_CHANGE_ERR: klass = InRoomLiverChangeErr.class; break;
            case Constants.TYPE_I_ROOM_LIVER_PREPARE: klass = InRoomLiverPrepare.class; break;
            case Constants.TYPE_I_ROOM_LIVER_CHANGE_FINISH: klass = InRoomLiverChangeFinish.class; break;
            case Constants.TYPE_I_ROOM_LIVER_EXIT: klass = InRoomLiverExit.class; break;

            // 公频消息
            case Constants.TYPE_I_GLOBAL_SYS: klass = InGlobalSys.class; break;
            case Constants.TYPE_I_SYS_NOTIFY: klass = InSysNotify.class; break;
            // task
            case Constants.TYPE_I_TASK_SCHEDULE: klass = InTaskSchedule.class; break;
            case Constants.TYPE_I_TASK_TIMEOUT: klass = InTaskTimeout.class; break;
            case Constants.TYPE_I_TASK_START: klass = InTaskStart.class; break;
            case Constants.TYPE_I_TASK_INCOME: klass = InTaskIncome.class; break;

            default: Log.e(TAG, "unknown in message body type: " + Integer.toHexString(type)); break;
        }

        return klass;
    }

    /**
     * Maps the type of an acknowledged outbound request to its result class; a response packet
     * carries its request's type because getResponsePacket copies it.
     */
    public static Class<? extends MsgResult> getOutMessageResultClass(int type) {
        Class<? extends MsgResult> klass = null;

        switch (type) {
            case Constants.TYPE_O_HEARTBEAT: klass = HeartBeatResult.class; break;
            // Group join and group leave fall through to the same generic MsgResult class.
            case Constants.TYPE_O_GROUP_JOIN: // common
            case Constants.TYPE_O_GROUP_LEAVE: klass = MsgResult.class;break;
            default: Log.e(TAG, "unknown out message type: " + type); break;
        }

        return klass;
    }

    /**
     * Resolves the class from the packet's type, then parses the JSON body into it; a null packet
     * or an unmapped type gives null.
     */
    public static MsgBody getMessageBody(MessagePacket packet) {
        MsgBody body = null;
        // Runs before the null check, so a null packet is logged too.
        Log.d(TAG, "收到的消息" + packet);
        if (packet != null) {
            Class<? extends MsgBody> klass = getInMessageBodyClass(packet.type);
            if (klass != null) {
                body = JacksonUtils.getInstance().parseJson2Obj(packet.body, klass);
                // genGroupId is called only on BarrBody instances, and only after parsing has
                // filled their fields.
                if (body instanceof BarrBody) {
                    ((BarrBody) body).genGroupId();
                }
            }
        }

        return body;
    }

    /**
     * Parses a response packet's JSON body into the result class chosen by its type; a null packet
     * or an unmapped type gives null.
     */
    public static MsgResult getMessageResult(MessagePacket packet) {
        MsgResult result = null;

        if (packet != null) {
            Class<? extends MsgResult> klass = getOutMessageResultClass(packet.type);
            if (klass != null) {
                result = JacksonUtils.getInstance().parseJson2Obj(packet.body, klass);
            }
        }

        return result;
    }
}
