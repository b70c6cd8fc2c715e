/*
 * Message content recording that a red packet was opened. Its five strings are set together by
 * obtain, with getters for the sender id, the opener id and the done flag.
 */
package com.velnetor.rylib.extend;

import io.rong.imlib.model.MessageContent;

/**
 * 红包被领取的消息
 */
public class JrmfRedPacketOpenedMessage extends MessageContent {
    private String sendPacketId;
    private String openPacketId;
    private String packetId;
    /**
     * Kept as a string exactly as passed to obtain; nothing here parses it into a boolean.
     */
    private String isGetDone;
    private String openName;

    public static JrmfRedPacketOpenedMessage obtain(String sendPacketId, String openPacketId, String packetId, String isGetDone, String openName) {
        JrmfRedPacketOpenedMessage msg = new JrmfRedPacketOpenedMessage();
        msg.sendPacketId = sendPacketId;
        msg.openPacketId = openPacketId;
        msg.packetId = packetId;
        msg.isGetDone = isGetDone;
        msg.openName = openName;
        return msg;
    }

    public String getSendPacketId() {
        return sendPacketId;
    }

    public String getOpenPacketId() {
        return openPacketId;
    }

    public String getIsGetDone() {
        return isGetDone;
    }
}
