// Stand-in for the RongIM IM kit's user info: plain in-memory replacement, no network.
package io.rong.imlib.model;

public class UserInfo {

    private final String userId;
    private final String name;
    private final String portraitUri;

    /**
     * This takes a String, while the real class takes and returns a Uri.
     */
    public UserInfo(String userId, String name, String portraitUri) {
        this.userId = userId;
        this.name = name;
        this.portraitUri = portraitUri;
    }

    public String getUserId() {
        return userId;
    }

    public String getName() {
        return name;
    }

    public String getPortraitUri() {
        return portraitUri;
    }
}
