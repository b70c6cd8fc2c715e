/*
 * Reads the signed-in user id from RongIMClient and looks up names and portraits in
 * RongUserInfoManager. Each lookup returns null when no UserInfo is found for the id.
 */
package com.velnetor.rylib.extend;

import io.rong.imkit.userInfoCache.RongUserInfoManager;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

/**
 * 从IM获取当前用户的信息
 */
public class UserGet {

    public static String getUserId() {
        return RongIMClient.getInstance().getCurrentUserId();
    }

    public static String getName(String userId) {
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(userId);
        return userInfo == null ? null : userInfo.getName();
    }

    public static String getUserIcon() {
        // Uses the current user's id, so the result depends on a user being signed in.
        UserInfo userInfo = RongUserInfoManager.getInstance().getUserInfo(getUserId());
        return userInfo == null ? null : userInfo.getPortraitUri();
    }
}
