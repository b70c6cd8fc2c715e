// Stand-in for the RongIM IM kit's user info cache: plain in-memory replacement, no network.
package io.rong.imkit.userInfoCache;

import java.util.HashMap;
import java.util.Map;

import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.PublicServiceProfile;
import io.rong.imlib.model.UserInfo;

public class RongUserInfoManager {

    private static final RongUserInfoManager INSTANCE = new RongUserInfoManager();

    private final Map<String, UserInfo> users = new HashMap<>();
    private final Map<String, PublicServiceProfile> profiles = new HashMap<>();

    public static RongUserInfoManager getInstance() {
        return INSTANCE;
    }

    /**
     * Returns only what setUserInfo stored; on a miss the real kit also asks the app's user info
     * provider.
     */
    public synchronized UserInfo getUserInfo(String userId) {
        return users.get(userId);
    }

    public synchronized void setUserInfo(UserInfo userInfo) {
        users.put(userInfo.getUserId(), userInfo);
    }

    public synchronized PublicServiceProfile getPublicServiceProfile(Conversation.PublicServiceType type, String targetId) {
        return profiles.get(type + "/" + targetId);
    }

    public synchronized void setPublicServiceProfile(PublicServiceProfile profile) {
        profiles.put(profile.getPublicServiceType() + "/" + profile.getTargetId(), profile);
    }

    public synchronized void clear() {
        users.clear();
        profiles.clear();
    }
}
