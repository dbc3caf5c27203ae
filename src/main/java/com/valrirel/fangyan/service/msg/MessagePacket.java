/*
 * Holds one protocol message: the header fields Helper writes and reads, the text body, and a
 * retry counter. Packets are built from a type and body or from a MsgBody for sending, from
 * decoded header fields or a request for acknowledgements, and from a Parcel when passed between
 * Android components. Two packets are equal when their type and sequence id match.
 */
package com.valrirel.fangyan.service.msg;

import android.os.Parcel;
import android.os.Parcelable;

import com.valrirel.fangyan.service.msg.body.MsgBody;

public class MessagePacket implements Parcelable {
    public int version;
    public boolean response;
    public int result;
    public int length;
    public int type;
    public int seqId;
    public String body;
    /**
     * Package-private and not written to the Parcel, so a parcelled copy starts again at 0.
     */
    int retryCnt = 0;

    public MessagePacket(int type, String body) {
        this.version = Constants.SERVER_VERSION;
        this.response = false;
        this.result = 0;
        // Counts UTF-16 chars, not bytes; writeHeader does not read this field and writes the
        // body's UTF-8 byte count instead, so "é" counts 1 here and 2 on the wire.
        this.length = (body == null) ? 0 : body.length();
        this.type = type;
        this.seqId = SequenceIdGenerator.get();
        this.body = body;
    }

    /**
     * Used by bytes2Message and getResponsePacket; body stays null and must be set separately.
     */
    MessagePacket(int version, boolean resp, int result, int length, int type, int seqId) {
        this.version = version;
        this.response = resp;
        this.result = result;
        this.length = length;
        this.type = type;
        this.seqId = seqId;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them.
     */
    public MessagePacket(Parcel source) {
        this.version = source.readInt();
        this.response = source.readInt() == 0 ? false : true;
        this.result = source.readInt();
        this.length = source.readInt();
        this.type = source.readInt();
        this.seqId = source.readInt();
        this.body = source.readString();
    }

    public MessagePacket(MsgBody msgBody) {
        this(msgBody.getMessageType(), msgBody.toString());
    }

    /**
     * Returns null when this packet is itself a response, so message2Bytes returns null and
     * MsgReceiver sends nothing. Otherwise the ack reuses version, type and seqId, with result 0
     * and no body.
     */
    public MessagePacket getResponsePacket() {
        return response ? null : new MessagePacket(version, true, 0, 0, type, seqId);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.version);
        dest.writeInt(this.response ? 1 : 0);
        dest.writeInt(this.result);
        dest.writeInt(this.length);
        dest.writeInt(this.type);
        dest.writeInt(this.seqId);
        dest.writeString(this.body);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MessagePacket> CREATOR = new Creator<MessagePacket>() {
        @Override
        public MessagePacket createFromParcel(Parcel source) {
            return new MessagePacket(source);
        }

        @Override
        public MessagePacket[] newArray(int size) {
            return new MessagePacket[size];
        }
    };

    /**
     * Only type and seqId are compared, so a request and the response built from it are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        MessagePacket that = (MessagePacket) o;

        if (type != that.type) return false;
        if (seqId != that.seqId) return false;

        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(512);
        sb.append("[ ")
                .append("retry=").append(retryCnt)
                .append(" ver=").append(version)
                .append(" resp=").append(response)
                .append(" res=").append(result)
                .append(" len=").append(length)
                .append(" type=0x").append(Integer.toString(type, 16))
                .append(" seq=").append(seqId)
                .append(" body=").append(body)
                .append(" ]");

        return sb.toString();
    }
}
