// Stand-in for the RongIM IM kit's message content base: plain in-memory replacement, no network.
package io.rong.imlib.model;

public abstract class MessageContent {
}
