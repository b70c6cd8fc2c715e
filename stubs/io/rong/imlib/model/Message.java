// Stand-in for the RongIM IM kit's chat message: plain in-memory replacement, no network.
package io.rong.imlib.model;

public class Message {

    public enum MessageDirection {
        SEND, RECEIVE
    }

    private final int messageId;
    private final Conversation.ConversationType conversationType;
    private final String targetId;
    private final String senderUserId;
    private final MessageContent content;
    private final MessageDirection messageDirection;
    private final String[] directedUserIds;

    /**
     * Every field is fixed at construction and has no setter, unlike the kit's Message, which has
     * setters for its fields.
     */
    public Message(int messageId, Conversation.ConversationType conversationType, String targetId, String senderUserId,
                   MessageContent content, MessageDirection messageDirection, String[] directedUserIds) {
        this.messageId = messageId;
        this.conversationType = conversationType;
        this.targetId = targetId;
        this.senderUserId = senderUserId;
        this.content = content;
        this.messageDirection = messageDirection;
        this.directedUserIds = directedUserIds == null ? null : directedUserIds.clone();
    }

    public int getMessageId() {
        return messageId;
    }

    public Conversation.ConversationType getConversationType() {
        return conversationType;
    }

    public String getTargetId() {
        return targetId;
    }

    public String getSenderUserId() {
        return senderUserId;
    }

    public MessageContent getContent() {
        return content;
    }

    public MessageDirection getMessageDirection() {
        return messageDirection;
    }

    public String[] getDirectedUserIds() {
        return directedUserIds == null ? null : directedUserIds.clone();
    }
}
