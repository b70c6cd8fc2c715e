// Stand-in for the RongIM IM kit's client: plain in-memory replacement, no network.
package io.rong.imlib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;

public class RongIMClient {

    private static final RongIMClient INSTANCE = new RongIMClient();

    private String currentUserId;
    private String vendorToken;
    private int lastMessageId;
    private final List<Message> messages = new ArrayList<>();

    public static RongIMClient getInstance() {
        return INSTANCE;
    }

    public synchronized void signIn(String userId) {
        if (userId == null || userId.equals(currentUserId)) {
            return;
        }
        currentUserId = userId;
        vendorToken = userId + ":" + UUID.randomUUID().toString().replace("-", "");
    }

    public synchronized void signOut() {
        currentUserId = null;
        vendorToken = null;
    }

    public synchronized String getCurrentUserId() {
        return currentUserId;
    }

    public void getVendorToken(ResultCallback<String> callback) {
        String token;
        synchronized (this) {
            token = vendorToken;
        }
        if (token != null) {
            callback.onSuccess(token);
        } else {
            callback.onError(ErrorCode.NOT_CONNECTED);
        }
    }

    public synchronized List<Message> getMessages() {
        return Collections.unmodifiableList(new ArrayList<>(messages));
    }

    /**
     * Exists only in this stub: the real client gets incoming messages from the server through a
     * listener, not from a method the app calls.
     */
    public synchronized Message receiveMessage(Conversation.ConversationType type, String targetId, String senderUserId,
                                               MessageContent content) {
        Message message = new Message(++lastMessageId, type, targetId, senderUserId, content, Message.MessageDirection.RECEIVE, null);
        messages.add(message);
        return message;
    }

    /**
     * Runs every callback at once on the calling thread and reaches no server, whereas the real
     * client reports onSuccess or onError asynchronously after the network send.
     */
    public void sendMessage(Conversation.ConversationType type, String targetId, MessageContent content, String[] userIds,
                            IRongCallback.ISendMessageCallback callback) {
        Message message;
        String senderUserId;
        synchronized (this) {
            senderUserId = currentUserId;
            message = new Message(++lastMessageId, type, targetId, senderUserId, content, Message.MessageDirection.SEND, userIds);
        }
        if (senderUserId == null) {
            if (callback != null) {
                callback.onError(message, ErrorCode.NOT_CONNECTED);
            }
            return;
        }
        if (callback != null) {
            callback.onAttached(message);
        }
        synchronized (this) {
            messages.add(message);
        }
        if (callback != null) {
            callback.onSuccess(message);
        }
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> callback) {
        boolean removed = false;
        synchronized (this) {
            if (messageIds != null) {
                for (Iterator<Message> it = messages.iterator(); it.hasNext(); ) {
                    int id = it.next().getMessageId();
                    for (int messageId : messageIds) {
                        if (id == messageId) {
                            it.remove();
                            removed = true;
                            break;
                        }
                    }
                }
            }
        }
        if (callback != null) {
            callback.onSuccess(removed);
        }
    }

    public synchronized void clear() {
        signOut();
        messages.clear();
        lastMessageId = 0;
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public enum ErrorCode {
        UNKNOWN, NOT_CONNECTED, PARAMETER_ERROR, MSG_SEND_FAILED
    }
}
