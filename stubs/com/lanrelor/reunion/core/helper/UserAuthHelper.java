// Stand-in for the fusion SDK core's UserAuthHelper (outside code that cannot be had here): the
// channel user kept after login, as {"channelUserId", "channelUserName"}; empty before login.
package com.lanrelor.reunion.core.helper;

import org.json.JSONObject;

public class UserAuthHelper {
    private static JSONObject channelUserInfo = new JSONObject();

    public static JSONObject getChannelUserInfo() {
        return channelUserInfo;
    }

    public static void setChannelUserInfo(JSONObject userInfo) {
        channelUserInfo = userInfo;
    }
}
