/*
 * Public static fields holding one conversation's sender, type and target process-wide; each new
 * write replaces the previous value.
 */
package com.velnetor.rylib.extend;

import io.rong.imlib.model.Conversation;

/**
 * 点击红包时记录的会话信息，供领取后发送消息使用
 */
public class JrmfUtil {
    public static String sendUserId;
    public static Conversation.ConversationType conversationType;
    public static String targetId;
}
