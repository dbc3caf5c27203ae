/*
 * Converts messages to and from the UDP frame format. A frame is a 12-byte big-endian header of
 * version (int), body length (short), command id (short) and sequence id (int), followed by the
 * message as JSON bytes. Encoding serializes with Jackson and writes the header from the message's
 * own fields. Decoding checks the version, reads the body, picks the target class from the command
 * id, then overwrites the parsed object's sequence and command ids with the header's values.
 * Failures come back as null, except a version mismatch, which throws IllegalArgumentException.
 */
package com.valrirel.fangyan.core.message.service;

import com.weldevel.base.utils.JacksonUtils;
import com.weldevel.base.utils.Log;
import com.valrirel.fangyan.core.message.AbstractMessage;
import com.valrirel.fangyan.core.message.MessageInfor;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class MessageHelper {
    private static String TAG = MessageHelper.class.getSimpleName();

    public static byte[] message2ByteArray(AbstractMessage message) {
        // Defaults to a frame that includes the JSON body.
        return message2ByteArray(message, true);
    }

    /**
     * Returns null for a null message or when an IOException occurs while writing.
     */
    public static byte[] message2ByteArray(AbstractMessage message, boolean contentByte) {
        byte[] messageByte = null;
        if (message != null) {
            ByteArrayOutputStream byteOutputStream = new ByteArrayOutputStream();
            DataOutputStream dataOutputStream = new DataOutputStream(byteOutputStream);

            try {
                String jsonString = JacksonUtils.shareJacksonUtils().parseObj2Json(message);
                Log.d(TAG,
                        " message2ByteArray json : " + jsonString + "  "
                                + message.getClass().getSimpleName());
                if (contentByte && jsonString != null) {
                    // getBytes uses the platform default charset, and the length field counts
                    // bytes, not characters. Example: a 40-byte JSON string gives a 52-byte frame
                    // with 40 in its length field.
                    byte[] jsonByte = jsonString.getBytes();
                    writeHead(message.version, (short) jsonByte.length, message.commandId,
                            message.messageSequenceId, dataOutputStream);
                    dataOutputStream.write(jsonByte);
                } else {
                    // Header-only frame with length 0 and no body, used when contentByte is false
                    // or Jackson returned null.
                    writeHead(message.version, (short) 0, message.commandId, message.messageSequenceId,
                            dataOutputStream);
                }
                dataOutputStream.flush();
                messageByte = byteOutputStream.toByteArray();
                dataOutputStream.close();
                byteOutputStream.close();
            } catch (IOException e) {
                try {
                    dataOutputStream.close();
                    byteOutputStream.close();
                } catch (Exception e2) {

                }
                e.printStackTrace();
            }
        }

        return messageByte;
    }

    /**
     * An IOException here is printed and not rethrown to the caller.
     */
    private static void writeHead(int version, short messageLen, short commandId, int messageSequenceId,
            DataOutputStream dos) {
        try {
            dos.writeInt(version);
            dos.writeShort(messageLen);
            dos.writeShort(commandId);
            dos.writeInt(messageSequenceId);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads one frame from the length bytes of byteArray that start at offset.
     */
    public static AbstractMessage byteArrayData2Message(byte[] byteArray, int offset, int length) {

        ByteArrayInputStream byteInputStream = new ByteArrayInputStream(byteArray, offset, length);
        DataInputStream dataInputStream = new DataInputStream(byteInputStream);
        try {
            int build = dataInputStream.readInt();
            // MessageManager.receiveMessages catches this exception and drops the packet.
            if (build != MessageConstant.VERSION) {
                dataInputStream.close();
                throw new IllegalArgumentException("版本号不一致");
            }
            short messageLen = dataInputStream.readShort();
            short commandId = dataInputStream.readShort();
            int messageSequenceId = dataInputStream.readInt();
            // messageLen comes from the header, not from the packet size, and must not exceed the
            // bytes left after the 12-byte header.
            String jsonStr = readBody(dataInputStream, messageLen);
            Log.d(TAG, "byteArrayData2Message Message len : " + messageLen + "  message : " + jsonStr);
            AbstractMessage message = (AbstractMessage) JacksonUtils.shareJacksonUtils().parseJson2Obj(
                    jsonStr, getClass(commandId));
            // The header's sequence and command ids override any values the JSON held, so
            // MessageManager's duplicate check sees the frame's own id.
            if (message != null) {
                Log.d(TAG, message.getClass().getSimpleName());
                message.messageSequenceId = messageSequenceId;
                message.commandId = commandId;
            } else {
                dataInputStream.close();
                return null;
            }
            dataInputStream.close();
            return message;
        } catch (IOException e) {

            e.printStackTrace();
        }
        // Reached only after an IOException, such as a frame shorter than its 12-byte header.
        return null;
    }

    /**
     * Reads exactly messageLen bytes. If the stream runs out first, or messageLen is negative, the
     * exception is printed and null is returned.
     */
    private static String readBody(DataInputStream in, int messageLen) {
        String messageStr = null;
        try {
            byte[] body = new byte[messageLen];
            for (int i = 0; i < messageLen; ++i) {
                body[i] = in.readByte();
            }
            // Decodes with the platform default charset, the same one getBytes used when encoding.
            messageStr = new String(body, 0, messageLen);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return messageStr;
    }

    /**
     * Maps a header command id to the Jackson target class. Both message directions share
     * MessageInfor, and any unlisted id also falls back to MessageInfor.
     */
    private static Class<?> getClass(short commandId) {
        Class<?> messageClass;
        switch (commandId) {
            case MessageConstant.COMMAND_TYPE_MESSAGE_TO_CLIENT:
            case MessageConstant.COMMAND_TYPE_MESSAGE_TO_SERVIER:
                messageClass = MessageInfor.class;
                break;
            case MessageConstant.COMMAND_TYPE_HEARTBEAT:
                messageClass = HeartBeatMessage.class;
                break;
            case MessageConstant.COMMAND_TYPE_LOGIN:
                messageClass = LoginMessage.class;
                break;
            case MessageConstant.COMMAND_TYPE_LOGOUT:
                messageClass = LogoutMessage.class;
                break;
            case MessageConstant.COMMAND_TYPE_MESSAGE_OPERATE:
                messageClass = OperateMessage.class;
                break;
            default:
                messageClass = MessageInfor.class;
                break;
        }
        return messageClass;

    }
}
