/*
 * Deprecated message content carrying a single text string, set only by obtain and read back
 * through getContent.
 */
package com.velnetor.rylib.extend;

import io.rong.imlib.model.MessageContent;

/**
 * 红包被领取的提示消息（旧版）
 */
@Deprecated
public class JrmfOpenPacketInsertMessage extends MessageContent {
    private String content;

    public static JrmfOpenPacketInsertMessage obtain(String content) {
        JrmfOpenPacketInsertMessage msg = new JrmfOpenPacketInsertMessage();
        msg.content = content;
        return msg;
    }

    public String getContent() {
        return content;
    }
}
