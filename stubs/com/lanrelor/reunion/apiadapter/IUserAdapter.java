// Stand-in for the fusion SDK core's user adapter interface (outside code that cannot be had
// here): the account calls that a channel's UserAdapter implements.
package com.lanrelor.reunion.apiadapter;

import android.app.Activity;

import com.lanrelor.reunion.core.constant.FuncType;
import com.lanrelor.reunion.core.constant.RoleEvent;
import com.lanrelor.reunion.core.constant.ShareType;
import com.lanrelor.reunion.core.listener.ChannelLoginListener;
import com.lanrelor.reunion.core.listener.ChannelUserExtraListener;
import com.lanrelor.reunion.core.listener.RandomLoginListener;
import com.lanrelor.reunion.core.listener.ReunionBindCpUserListener;
import com.lanrelor.reunion.core.listener.ReunionBindMobileListener;
import com.lanrelor.reunion.core.listener.ReunionExitGameListener;
import com.lanrelor.reunion.core.listener.ReunionGameRoleListener;
import com.lanrelor.reunion.core.listener.ReunionListener;
import com.lanrelor.reunion.core.listener.ReunionLogoutListener;
import com.lanrelor.reunion.core.listener.ReunionPrivacyListener;
import com.lanrelor.reunion.core.listener.ReunionResetPasswordListener;
import com.lanrelor.reunion.core.listener.ReunionVerifyIdentityListener;

import org.json.JSONObject;

public interface IUserAdapter {
    void callFunction(Activity activity, FuncType funcType);

    void privacy(Activity activity, ReunionPrivacyListener reunionPrivacyListener);

    void login(Activity activity, ChannelLoginListener channelLoginListener);

    void logout(Activity activity, ReunionLogoutListener logoutListener, int method);

    void exitGame(Activity activity, ReunionExitGameListener reunionExitGameListener);

    void resetPassword(Activity activity, ReunionResetPasswordListener reunionListener);

    void randomLogin(Activity activity, RandomLoginListener randomLoginListener);

    void reportGameRoleInfo(Activity activity, ReunionGameRoleListener reunionGameRoleListener,
            RoleEvent roleEventName, String roleId, String roleName, int roleLevel, String serverId,
            String serverName, String partyName, long roleCTime, long roleLevelMTime, int vipLevel);

    void verifyRealNameInfo(Activity activity, ReunionVerifyIdentityListener reunionVerifyIdentityListener);

    void bindCpUser(Activity activity, ReunionBindCpUserListener bindCpUserListener, int bindType,
            String platId, JSONObject extraInfo);

    void getUserExtraInfo(Activity activity, ChannelUserExtraListener channelUserExtraListener);

    void setLoginCpUserId(int cpUserId);

    void share(Activity activity, ReunionListener listener, ShareType shareType, JSONObject jsonObject);

    void bindMobile(Activity activity, ReunionBindMobileListener reunionListener);
}
