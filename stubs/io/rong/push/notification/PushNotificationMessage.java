// Stand-in for the Rong push SDK (not on Maven Central): a push notification about an IM message.
package io.rong.push.notification;

import android.os.Parcel;
import android.os.Parcelable;

public class PushNotificationMessage implements Parcelable {
    private final String senderId;
    private final String senderName;
    private final String pushContent;

    public PushNotificationMessage(String senderId, String senderName, String pushContent) {
        this.senderId = senderId;
        this.senderName = senderName;
        this.pushContent = pushContent;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public String getPushContent() {
        return pushContent;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This stub parcels only these three strings, read back in this order, while the SDK's
        // class also carries the conversation type and target id.
        dest.writeString(senderId);
        dest.writeString(senderName);
        dest.writeString(pushContent);
    }

    public static final Creator<PushNotificationMessage> CREATOR = new Creator<PushNotificationMessage>() {
        @Override
        public PushNotificationMessage createFromParcel(Parcel in) {
            return new PushNotificationMessage(in.readString(), in.readString(), in.readString());
        }

        @Override
        public PushNotificationMessage[] newArray(int size) {
            return new PushNotificationMessage[size];
        }
    };
}
