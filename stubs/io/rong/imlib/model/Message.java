// Stand-in for the Rong IM SDK (not on Maven Central): one message of a conversation.
package io.rong.imlib.model;

public class Message {
    private final int messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final String objectName;
    private final long sentTime;
    private final long receivedTime;
    private MessageContent content;

    public Message(int messageId, Conversation.ConversationType type, String targetId, String senderUserId,
            MessageContent content, long sentTime, long receivedTime) {
        this.messageId = messageId;
        this.conversationType = type;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        // The tag is "RC:" plus the class's simple name, e.g. "RC:TextMessage", while the Rong SDK
        // gives "RC:TxtMsg" for text.
        this.objectName = content == null ? null : "RC:" + content.getClass().getSimpleName();
        this.sentTime = sentTime;
        this.receivedTime = receivedTime;
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    /** The other party of the conversation. */
    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public String getObjectName() {
        return objectName;
    }

    /** The extra of a text message body, else null. */
    public String getExtra() {
        // The extra is read from the text body here, while the Rong SDK keeps extra as a field of
        // the message.
        if (content instanceof io.rong.message.TextMessage) {
            try {
                return new org.json.JSONObject(new String(content.encode(), "UTF-8")).optString("extra", null);
            } catch (Exception e) {
                return null;
            }
        }
        return null;
    }

    public long getSentTime() {
        return sentTime;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public MessageContent getContent() {
        return content;
    }

    public void setContent(MessageContent content) {
        this.content = content;
    }
}
