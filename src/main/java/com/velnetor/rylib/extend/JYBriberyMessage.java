/*
 * Deprecated red-packet message with the same fields as JrmfRedPacketMessage; obtain fills it
 * through the shared package-private fill.
 */
package com.velnetor.rylib.extend;

/**
 * 旧版红包消息，与JrmfRedPacketMessage相同
 */
@Deprecated
public class JYBriberyMessage extends JrmfRedPacketMessage {

    public static JYBriberyMessage obtain(String id, String message, String name) {
        JYBriberyMessage msg = new JYBriberyMessage();
        msg.fill(id, message, name);
        return msg;
    }
}
