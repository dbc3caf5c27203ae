// Stand-in for the Rong IM SDK (not on Maven Central): a conversation with one target, as last
// seen (latest message, unread count).
package io.rong.imlib.model;

public class Conversation {

    public enum ConversationType {
        /**
         * Only three types exist here, while the Rong SDK also has discussion, chatroom and other
         * types, and valueOf on their names throws in this stub.
         */
        PRIVATE("private"), GROUP("group"), SYSTEM("system");

        private final String name;

        ConversationType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }
    }

    private final ConversationType type;
    private final String targetId;
    private final Message latest;
    private final int unreadCount;

    public Conversation(ConversationType type, String targetId, Message latest, int unreadCount) {
        this.type = type;
        this.targetId = targetId;
        this.latest = latest;
        this.unreadCount = unreadCount;
    }

    public String getTargetId() {
        return targetId;
    }

    public MessageContent getLatestMessage() {
        return latest == null ? null : latest.getContent();
    }

    public String getSenderUserId() {
        return latest == null ? null : latest.getSenderUserId();
    }

    public long getSentTime() {
        return latest == null ? 0 : latest.getSentTime();
    }

    public int getUnreadMessageCount() {
        return unreadCount;
    }
}
