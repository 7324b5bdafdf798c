// Stand-in for the fusion SDK core's entry point (outside code that cannot be had here): what the
// game's scripts call. It hands each call to the vivo channel's adapters; the fusion server that
// would swap the login token for a user id is not rebuilt, so the token is kept as that id.
package com.lanrelor.reunion;

import android.app.Activity;

import com.lanrelor.reunion.apiadapter.IActivityAdapter;
import com.lanrelor.reunion.apiadapter.IPayAdapter;
import com.lanrelor.reunion.apiadapter.IUserAdapter;
import com.lanrelor.reunion.apiadapter.vivo.ActivityAdapter;
import com.lanrelor.reunion.apiadapter.vivo.PayAdapter;
import com.lanrelor.reunion.apiadapter.vivo.UserAdapter;
import com.lanrelor.reunion.core.bean.OrderInfo;
import com.lanrelor.reunion.core.constant.FuncType;
import com.lanrelor.reunion.core.helper.AppInfoHelper;
import com.lanrelor.reunion.core.helper.AppStoreHelper;
import com.lanrelor.reunion.core.helper.OrionHelper;
import com.lanrelor.reunion.core.helper.UserAuthHelper;
import com.lanrelor.reunion.core.listener.ChannelInitListener;
import com.lanrelor.reunion.core.listener.ChannelLoginListener;
import com.lanrelor.reunion.core.listener.ChannelSelectPayListener;
import com.lanrelor.reunion.core.listener.ReunionListener;
import com.lanrelor.reunion.core.listener.ReunionPayListener;
import com.lanrelor.reunion.utils.ReunionLog;

import org.json.JSONException;
import org.json.JSONObject;

public class ReunionSDK {
    private static final IActivityAdapter activityAdapter = new ActivityAdapter();
    private static final IUserAdapter userAdapter = new UserAdapter();
    private static final IPayAdapter payAdapter = new PayAdapter();

    private static ChannelInitListener channelInitListener;
    private static boolean channelSdkInitListen;

    /**
     * The channel answers the listener itself once it has called enableChannelSdkInitListen;
     * otherwise init succeeds here.
     */
    public static void init(Activity activity, ChannelInitListener listener) {
        channelInitListener = listener;
        channelSdkInitListen = false;
        activityAdapter.onActivityInit(activity);
        if (!channelSdkInitListen) {
            listener.onSuccess();
        }
    }

    public static void enableChannelSdkInitListen() {
        channelSdkInitListen = true;
    }

    public static ChannelInitListener getChannelInitListener() {
        return channelInitListener;
    }

    public static String getChannelId() {
        return AppInfoHelper.getChannelId();
    }

    public static void login(Activity activity, final ChannelLoginListener listener) {
        userAdapter.login(activity, new ChannelLoginListener() {
            @Override
            public void onSuccess(String channelId, String data) {
                JSONObject userInfo = new JSONObject();
                try {
                    JSONObject loginData = new JSONObject(data);
                    userInfo.put("channelUserId", loginData.optString("opentoken"));
                    userInfo.put("channelUserName", loginData.optString("userName"));
                } catch (JSONException e) {
                    ReunionLog.printStackTrace(e);
                }
                UserAuthHelper.setChannelUserInfo(userInfo);
                listener.onSuccess(channelId, data);
            }

            @Override
            public void onFailed(int code, String message) {
                listener.onFailed(code, message);
            }
        });
    }

    public static void pay(final Activity activity, final OrderInfo orderInfo, final ReunionPayListener listener) {
        payAdapter.openPayPage(activity, orderInfo, new ChannelSelectPayListener() {
            @Override
            public void onConfirm(JSONObject data) {
                payAdapter.pay(activity, orderInfo, listener);
            }

            @Override
            public void onFailed(String message) {
                listener.onError(message);
            }
        });
    }

    public static void callFunction(Activity activity, FuncType funcType, ReunionListener listener) {
        AppStoreHelper.setListener(funcType, listener);
        userAdapter.callFunction(activity, funcType);
    }

    public static void reportEventCustom(String eventName, long customTimestamp, JSONObject eventData) {
        OrionHelper.reportEvent(eventName, eventData);
    }

    public static IActivityAdapter getActivityAdapter() {
        return activityAdapter;
    }

    public static IUserAdapter getUserAdapter() {
        return userAdapter;
    }

    public static IPayAdapter getPayAdapter() {
        return payAdapter;
    }
}
