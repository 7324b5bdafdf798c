// Stand-in for the fusion SDK core's UserExtraHelper (outside code that cannot be had here): the
// user's extra info is the channel user kept after login.
package com.lanrelor.reunion.core.helper;

import com.lanrelor.reunion.core.listener.ChannelUserExtraListener;

public class UserExtraHelper {

    public static void getUserExtraInfo(ChannelUserExtraListener listener) {
        listener.onSuccess(UserAuthHelper.getChannelUserInfo());
    }
}
