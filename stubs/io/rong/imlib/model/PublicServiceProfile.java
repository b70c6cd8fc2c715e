// Stand-in for the RongIM IM kit's public service profile: plain in-memory replacement, no network.
package io.rong.imlib.model;

public class PublicServiceProfile {

    private final Conversation.PublicServiceType publicServiceType;
    private final String targetId;
    private final String name;

    public PublicServiceProfile(Conversation.PublicServiceType type, String targetId, String name) {
        this.publicServiceType = type;
        this.targetId = targetId;
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String getTargetId() {
        return targetId;
    }

    public Conversation.PublicServiceType getPublicServiceType() {
        return publicServiceType;
    }
}
