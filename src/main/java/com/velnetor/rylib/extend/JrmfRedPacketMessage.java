/*
 * Red-packet message content with an id, a message, a name and a derived display string, all set
 * in one step by fill.
 */
package com.velnetor.rylib.extend;

import io.rong.imlib.model.MessageContent;

/**
 * 红包消息
 */
public class JrmfRedPacketMessage extends MessageContent {
    private String Bribery_ID;
    private String Bribery_Message;
    private String Bribery_Name;
    private String content;

    public static JrmfRedPacketMessage obtain(String id, String message, String name) {
        JrmfRedPacketMessage msg = new JrmfRedPacketMessage();
        msg.fill(id, message, name);
        return msg;
    }

    /**
     * Package-private so that same-package subclasses reuse it. content is [name]message: name A
     * and message hi give [A]hi, and a null name gives [null]hi.
     */
    void fill(String id, String message, String name) {
        Bribery_ID = id;
        Bribery_Message = message;
        Bribery_Name = name;
        content = "[" + name + "]" + message;
    }

    public String getBribery_ID() {
        return Bribery_ID;
    }

    public String getBribery_Message() {
        return Bribery_Message;
    }

    public String getBribery_Name() {
        return Bribery_Name;
    }

    public String getContent() {
        return content;
    }
}
