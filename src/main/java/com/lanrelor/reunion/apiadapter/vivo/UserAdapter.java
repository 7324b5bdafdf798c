/*
 * Adapts the generic user interface to the vivo union SDK. Login, exit and role reporting go to
 * VivoUnionSDK, store review and update requests go through MarketUtil, and the privacy step shows
 * a local PrivacyDialog. Results come back through the listener passed to each call, and the login
 * and logout listeners are also handed to ActivityAdapter through static setters. Several
 * operations answer at once without an SDK call: logout reports success, real-name verification
 * reports unsupported, and reset password, random login, CP-user binding, sharing and mobile
 * binding do nothing. Exceptions from SDK calls are caught, logged and turned into listener
 * failures or cancels.
 */
package com.lanrelor.reunion.apiadapter.vivo;

import android.app.Activity;

import com.lanrelor.reunion.apiadapter.IUserAdapter;
import com.lanrelor.reunion.apiadapter.vivo.util.ChannelConstant;
import com.lanrelor.reunion.apiadapter.vivo.util.MarketUtil;
import com.lanrelor.reunion.core.constant.FuncType;
import com.lanrelor.reunion.core.constant.RoleEvent;
import com.lanrelor.reunion.core.constant.ShareType;
import com.lanrelor.reunion.core.helper.AppInfoHelper;
import com.lanrelor.reunion.core.helper.AppStoreHelper;
import com.lanrelor.reunion.core.helper.OrionHelper;
import com.lanrelor.reunion.core.helper.UserExtraHelper;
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
import com.lanrelor.reunion.utils.CommonUtil;
import com.lanrelor.reunion.utils.ReunionLog;
import com.lanrelor.reunion.view.dialog.PrivacyDialog;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import org.json.JSONObject;

/**
 * @Description:VIVO sdk
 */
public class UserAdapter implements IUserAdapter {

    /**
     * Sends the two store functions to MarketUtil, which checks the installed store version and
     * reports to the listener registered in AppStoreHelper. The catch here passes any exception
     * that still escapes to that same listener, if one is set. Any other FuncType is only logged
     * as unsupported, and no listener is told.
     */
    @Override
    public void callFunction(final Activity activity, FuncType funcType) {
        switch (funcType) {
            case OPEN_REVIEW_IN_APP_STORE:
                try {
                    MarketUtil.openStoreEva(activity, AppInfoHelper.getPackageName());
                } catch (Exception e) {
                    ReunionLog.error(String.format("callFunction OPEN_REVIEW_IN_APP_STORE fail, errorMsg:%s",
                            e.getMessage()));
                    ReunionListener reunionListener = AppStoreHelper.getOpenReviewListener();
                    if (null != reunionListener) {
                        reunionListener.onFailed(
                                String.format("OPEN_REVIEW_IN_APP_STORE fail, errorMsg:%s",
                                        e.getMessage()));
                    }
                }
                break;
            case OPEN_UPDATE_IN_APP_STORE:
                try {
                    MarketUtil.openAppStoreDetailUpdate(activity, AppInfoHelper.getPackageName());
                } catch (Exception e) {
                    ReunionLog.error(String.format("callFunction OPEN_UPDATE_IN_APP_STORE fail, errorMsg:%s",
                            e.getMessage()));
                    ReunionListener reunionListener = AppStoreHelper.getOpenUpdateListener();
                    if (null != reunionListener) {
                        reunionListener.onFailed(
                                String.format("OPEN_UPDATE_IN_APP_STORE fail, errorMsg:%s",
                                        e.getMessage()));
                    }
                }
                break;
            default:
                ReunionLog.error(
                        String.format("gaia sdk not support this function, funcType : %s",
                                funcType.name()));
                break;
        }
    }

    /**
     * Shows the dialog straight away with no SDK call. The dialog receives the listener, so the
     * outcome is reported from there and not from this method.
     */
    @Override
    public void privacy(Activity activity, ReunionPrivacyListener reunionPrivacyListener) {
        ReunionLog.debug("[channelSdk->privacy]");
        //直接显示隐私条款弹窗
        PrivacyDialog privacyDialog = new PrivacyDialog(activity, reunionPrivacyListener);
        privacyDialog.show();
    }

    @Override
    public void login(Activity activity, ChannelLoginListener channelLoginListener) {
        ReunionLog.debug("[channelSdk->login]");
        // The listener is stored before the SDK login starts, so it is already set when the SDK
        // flow begins. This method itself only ever reports failures.
        ActivityAdapter.setChannelLoginListener(channelLoginListener);
        try {
            OrionHelper.reportChannelLoginCallSdk(null);
            VivoUnionSDK.login(activity);
        } catch (Exception e) {
            //一般错误
            ReunionLog.error(String.format("[channelSdk->login fail, msg-%s]", e.getMessage()));
            ReunionLog.printStackTrace(e);
            // Reached when either the report or VivoUnionSDK.login throws. The failure is reported
            // with code 0 and the exception message, and the listener then gets LOGIN_FAIL (-1)
            // with a retry message.
            OrionHelper.reportChannelLoginFail(0, e.getMessage(), null);
            channelLoginListener.onFailed(ChannelConstant.LOGIN_FAIL, "登录异常，请稍后重试！");
        }

    }

    /**
     * The SDK has no matching logout call, so the listener is stored and told of success at once.
     * The method argument is ignored, and logoutListener must be non-null because onSuccess is
     * called on it directly.
     */
    @Override
    public void logout(final Activity activity, final ReunionLogoutListener logoutListener,
            int method) {
        ReunionLog.debug("[channelSdk->logout not support]");
        ActivityAdapter.setReunionLogoutListener(logoutListener);
        //无logout方法，直接返回成功
        logoutListener.onSuccess();

    }

    /**
     * The SDK shows the exit prompt, and its callback maps cancel to onCancel and confirm to
     * onConfirm. If building the callback or calling exit throws, the listener gets onCancel, so
     * an error is never reported as a confirm.
     */
    @Override
    public void exitGame(final Activity activity,
            final ReunionExitGameListener reunionExitGameListener) {
        ReunionLog.debug("[channelSdk->exitGame]");
        VivoExitCallback callback = null;
        try {
            callback = new VivoExitCallback() {
                @Override
                public void onExitCancel() {
                    //正常取消
                    reunionExitGameListener.onCancel();
                }

                @Override
                public void onExitConfirm() {
                    //正常确认
                    reunionExitGameListener.onConfirm();
                }
            };
            VivoUnionSDK.exit(activity, callback);
        } catch (Exception e) {
            ReunionLog.error(String.format("[channelSdk->exitGame exception, msg-%s]", e.getMessage()));
            ReunionLog.printStackTrace(e);
            reunionExitGameListener.onCancel();
        }

    }

    /**
     * Takes no action, so this listener is never called.
     */
    @Override
    public void resetPassword(Activity activity, ReunionResetPasswordListener reunionListener) {
        //不支持修改密码
    }

    /**
     * Takes no action, so randomLoginListener is never called.
     */
    @Override
    public void randomLogin(Activity activity,
            RandomLoginListener randomLoginListener) {
        //不支持随机登录
    }

    /**
     * Builds a VivoRoleInfo from role id, level, name and server, reports it, and then calls
     * onSuccess. The event name is only logged, and party name, both times and VIP level are not
     * used.
     */
    @Override
    public void reportGameRoleInfo(Activity activity,
            ReunionGameRoleListener reunionGameRoleListener, RoleEvent roleEventName,
            String roleId, String roleName, int roleLevel, String serverId, String serverName,
            String partyName, long roleCTime, long roleLevelMTime, int vipLevel) {
        ReunionLog.debug(String.format(
                "[channelSdk->reportGameRoleInfo, roleEventName-%s, roleId-%s, roleName-%s, roleLevel-%s, "
                        + "serverId-%s, serverName-%s]",
                roleEventName.getEventName(), roleId, roleName, roleLevel, serverId, serverName));
        //上报游戏角色信息
        //serverId或serverName为空时使用默认的服务器ID和名称
        String inputServerId = serverId;
        String inputServerName = serverName;
        // Both values are replaced together if either is blank. For example, serverId "7" with an
        // empty name is sent as DEFAULT_SERVER_ID with DEFAULT_SERVER_NAME, never as a mixed pair.
        if (CommonUtil.isBlank(inputServerId) || CommonUtil.isBlank(inputServerName)) {
            inputServerId = ChannelConstant.DEFAULT_SERVER_ID;
            inputServerName = ChannelConstant.DEFAULT_SERVER_NAME;
        }
        VivoRoleInfo vivoRoleInfo = null;
        try {
            // The level is sent as text, so 35 becomes "35". onSuccess runs only if reportRoleInfo
            // returns without throwing.
            vivoRoleInfo = new VivoRoleInfo(roleId, String.valueOf(roleLevel), roleName,
                    inputServerId, inputServerName);
            VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
            reunionGameRoleListener.onSuccess();
        } catch (Exception e) {
            ReunionLog.error(String.format("[channelSdk->reportGameRoleInfo exception, msg-%s]", e.getMessage()));
            ReunionLog.printStackTrace(e);
            reunionGameRoleListener.onFailed("上报角色信息失败！");
        }
    }

    @Override
    public void verifyRealNameInfo(Activity activity,
            ReunionVerifyIdentityListener reunionVerifyIdentityListener) {
        // Always answers onUnsupported synchronously, with no SDK call.
        reunionVerifyIdentityListener.onUnsupported();
    }

    /**
     * Does nothing; bindCpUserListener is never called.
     */
    @Override
    public void bindCpUser(Activity activity,
            ReunionBindCpUserListener bindCpUserListener, int bindType, String platId,
            JSONObject extraInfo) {

    }

    @Override
    public void getUserExtraInfo(Activity activity,
            ChannelUserExtraListener channelUserExtraListener) {
        // Passes the call straight to UserExtraHelper; nothing channel-specific is added here.
        UserExtraHelper.getUserExtraInfo(channelUserExtraListener);
    }

    @Override
    public void setLoginCpUserId(int cpUserId) {
        // Only logs the id; nothing is stored or sent to the SDK.
        ReunionLog.debug(String.format("[channelSdk->setLoginCpUserId, cpUserId-%s]", cpUserId));
    }

    /**
     * No action, and no listener callback.
     */
    @Override
    public void share(Activity activity, ReunionListener listener, ShareType shareType,
            JSONObject jsonObject) {
    }

    /**
     * No action, and no listener callback.
     */
    @Override
    public void bindMobile(Activity activity, ReunionBindMobileListener reunionListener) {

    }
}
