/*
 * Bridges the reunion SDK's application and activity hooks to the vivo union SDK.
 * onApplicationInit checks the channel parameters and starts vivo initialisation, and it records
 * the outcome in static fields. onActivityInit later reads those fields to tell the reunion
 * channel-init listener and report an init event, registers the account callback, and starts an
 * asynchronous channel-info read. Login, logout and cancel events from vivo go through the account
 * callback to listeners set by the package-level setters. A login also starts a missed-order query
 * whose answer reaches the miss-order handler, which acknowledges the orders to vivo and reports
 * each one to Orion.
 */
package com.lanrelor.reunion.apiadapter.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.lanrelor.reunion.ReunionSDK;
import com.lanrelor.reunion.apiadapter.IActivityAdapter;
import com.lanrelor.reunion.apiadapter.vivo.util.ChannelConstant;
import com.lanrelor.reunion.core.config.SDKConfig;
import com.lanrelor.reunion.core.config.ServerMode;
import com.lanrelor.reunion.core.constant.PlayerState;
import com.lanrelor.reunion.core.helper.AppInfoHelper;
import com.lanrelor.reunion.core.helper.OrionHelper;
import com.lanrelor.reunion.core.listener.ChannelLoginListener;
import com.lanrelor.reunion.core.listener.ReunionCommonListener;
import com.lanrelor.reunion.core.listener.ReunionLogoutListener;
import com.lanrelor.reunion.core.listener.ReunionPrivacyListener;
import com.lanrelor.reunion.utils.CommonUtil;
import com.lanrelor.reunion.utils.ReunionLog;
import com.vivo.unionsdk.open.ChannelInfoCallback;
import com.vivo.unionsdk.open.DynamicShortcutsCallback;
import com.vivo.unionsdk.open.MissOrderEventHandler;
import com.vivo.unionsdk.open.OrderResultInfo;
import com.vivo.unionsdk.open.SdkInitCallback;
import com.vivo.unionsdk.open.VivoAccountCallback;
import com.vivo.unionsdk.open.VivoConfigInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * vivo框架相关业务-实现者
 */
public class ActivityAdapter implements IActivityAdapter {
    /**
     * Static, so the setter and the callback objects of any instance share one listener; it is
     * read when the event arrives, so it must be set before vivo reports a login or a cancel.
     */
    private static ChannelLoginListener channelLoginListener;
    /**
     * Read by onVivoAccountLogout; when it is null, the logout is only logged.
     */
    private static ReunionLogoutListener reunionLogoutListener;
    /**
     * 记录渠道SDK初始化结果，供后续监听sdk初始化使用
     */
    private static boolean sdkInitFinished = false;
    /**
     * Reason text for the last failed init; it is cleared to null when vivo reports init finished,
     * and it is passed both as the listener message and as the FailReason of the report.
     */
    private static String sdkInitFailMsg = null;

    /**
     * Replaces any earlier listener; passing null makes login events log an error and cancel
     * events do nothing.
     */
    static void setChannelLoginListener(ChannelLoginListener channelLoginListener) {
        ActivityAdapter.channelLoginListener = channelLoginListener;
    }

    /**
     * Replaces any earlier logout listener; with null, logout events are only logged.
     */
    static void setReunionLogoutListener(ReunionLogoutListener reunionLogoutListener) {
        ActivityAdapter.reunionLogoutListener = reunionLogoutListener;
    }

    // Application
    @Override
    public void onApplicationInit(Context applicationContext) {
        ReunionLog.i("[channelSdk->onApplicationInit]");
        // vivo sdk初始化当前设计由融合sdk驱动初始化
        channelSdkInit(applicationContext);
    }

    // ---------- Splash Event -------------------------------------------------------------------

    @Override
    public void onSplashInit(Activity activity, ReunionCommonListener listener) {
        ReunionLog.i("[channelSdk->onSplashInit]");
        // Calls onFinish at once, so the splash step never waits on the vivo SDK.
        listener.onFinish();
    }

    // ---------- Core Lifecycle -----------------------------------------------------------------

    @Override
    public void onCreate(Activity activity) {
        ReunionLog.debug("[channelSdk->onCreate]");
    }

    @Override
    public void onPrivacyInit(Activity activity, ReunionPrivacyListener listener) {
        ReunionLog.i("[channelSdk->onPrivacyInit]");
        // Reports agreement at once without showing anything; privacy consent is passed to vivo
        // separately in onActivityInit.
        listener.onAgree();
    }

    @Override
    public void onActivityInit(Context applicationContext) {
        ReunionLog.debug("[channelSdk->onActivityInit]");
        // 渠道sdk初始化时需要监听
        ReunionSDK.enableChannelSdkInitListen();
        // Passes privacy consent to vivo before shortcuts and the account callback are registered.
        VivoUnionSDK.onPrivacyAgreed(applicationContext);

        // 设置动态快捷方式回调
        VivoUnionSDK.setDynamicShortcuts(applicationContext, true, new DynamicShortcutsCallback() {
            @Override
            public void onDynamicShortcutsStatus(int status) {
                ReunionLog.i("setDynamicShortcuts status: " + status);
            }
        });
        // 渠道sdk登录回调
        VivoUnionSDK.registerAccountCallback((Activity)applicationContext, mChannelSdkAccountCallback);
        // The flag is set only by vivo's init callback, so this relies on that callback having run
        // before now; otherwise, or when init was never started because of bad params, the failure
        // branch runs, and sdkInitFailMsg may still be null.
        if (sdkInitFinished) {
            // 处理ChannelInitListener
            if (ReunionSDK.getChannelInitListener() != null) {
                ReunionSDK.getChannelInitListener().onSuccess();
            }
            handlerReportEventInit("ChannelSdkInitSuccess", null);
        } else {
            // 处理ChannelInitListener
            if (ReunionSDK.getChannelInitListener() != null) {
                // Code -1 is used for every init failure; the reason text is whatever the checks
                // or the exception in channelSdkInit stored.
                ReunionSDK.getChannelInitListener().onFailed(-1, sdkInitFailMsg);
            }
            handlerReportEventInit("ChannelSdkInitFail", sdkInitFailMsg);
        }
        // Runs last and on its own thread, so reading channel info does not block activity init.
        asyncGetChannelInfo();
    }

    /**
     * 渠道SDK初始化
     * @param applicationContext
     */
    private void channelSdkInit(final Context applicationContext) {
        ServerMode serverMode = ServerMode.PROD;
        SDKConfig.getServerMode();

        // Each early return below leaves vivo uninitialised and stores a reason that
        // onActivityInit reports later.
        JSONObject channelParams = AppInfoHelper.getChannelParams();
        if (channelParams == null) {
            ReunionLog.error("[channelSdk->init fail, channelParams isNull]");
            sdkInitFinished = false;
            sdkInitFailMsg = "channelParams isNull";
            return;
        }

        // optString yields an empty string when App-ID is absent, so a missing key and a blank
        // value both fail the check below.
        String appId = channelParams.optString("App-ID");
        if (CommonUtil.isBlank(appId)) {
            ReunionLog.error("[channelSdk->init fail, channelParams appId isEmpty]");
            sdkInitFinished = false;
            sdkInitFailMsg = "channelParams appId isEmpty";
            return;
        }
        // 初始化参数
        VivoConfigInfo channelConfigInfo = new VivoConfigInfo();
        // Privacy is not marked as passed in the config; onActivityInit calls onPrivacyAgreed
        // separately.
        channelConfigInfo.setPassPrivacy(false);
        try {
            // Registered before initSdk so the completion callback is in place when init finishes;
            // only this callback sets sdkInitFinished to true.
            VivoUnionSDK.registerInitCallback(new SdkInitCallback() {
                @Override
                public void onInitFinished() {
                    sdkInitFinished = true;
                    sdkInitFailMsg = null;
                }
            });

            // 支付结果未及时通知监听器
            VivoUnionSDK.registerMissOrderEventHandler(applicationContext, channelSdkMissOrderEventHandler);
            // Success is recorded only once onInitFinished runs, not when this call returns.
            VivoUnionSDK.initSdk(applicationContext, appId, false, channelConfigInfo);
        } catch (Exception e) {
            // An exception from a registration call or from initSdk lands here. e.getMessage() may
            // be null, which gives a failure with no reason text.
            ReunionLog.error(String.format("[channelSdk->init exception, message-%s]", e.getMessage()));
            sdkInitFinished = false;
            sdkInitFailMsg = e.getMessage();
            ReunionLog.printStackTrace(e);
        }
    }

    /**
     * 上报渠道SDK初始化事件
     * @param eventName
     * @param sdkInitFailMsg
     */
    private static void handlerReportEventInit(String eventName, String sdkInitFailMsg) {
        // The parameter shadows the static field; the data stays null when the message is blank,
        // e.g. on success, while "channelParams isNull" sends
        // {"FailReasonType":0,"FailReason":"channelParams isNull"}.
        JSONObject eventData = null;
        try {
            if (CommonUtil.isNoneBlank(sdkInitFailMsg)) {
                eventData = new JSONObject();
                eventData.put("FailReasonType", 0);
                eventData.put("FailReason", sdkInitFailMsg);
            }
        } catch (JSONException ex) {
            ReunionLog.printStackTrace(ex);
        }
        // The event is reported even if building the data threw, in which case the data may be
        // null or partial.
        OrionHelper.reportEvent(eventName, eventData);
    }

    /**
     * Registered with vivo in onActivityInit; it routes vivo account events to the static
     * listeners.
     */
    private final VivoAccountCallback mChannelSdkAccountCallback = new VivoAccountCallback() {
        @Override
        public void onVivoAccountLogin(String userName, String openId, String authToken) {
            ReunionLog.debug(String.format("[channelSdk->login success, openId-%s, userName-%s]",
                    openId, userName));
            //查询补单信息，补单结果会回调到channelSdkMissOrderEventHandler
            VivoUnionSDK.queryMissOrderResult(openId);
            // openId drives the missed-order query but is not put in the data; the listener
            // receives only opentoken and userName, as a JSON string.
            JSONObject data = new JSONObject();
            try {
                data.put("opentoken", authToken);
                data.put("userName", userName);
            } catch (JSONException e) {
                ReunionLog.printStackTrace(e);
            }

            // The Orion success report is sent whether or not a login listener is set.
            OrionHelper.reportChannelLoginSuccess(data);

            if (channelLoginListener != null) {
                // The data object is passed as its JSON string, together with the channel id from
                // ReunionSDK.
                channelLoginListener.onSuccess(ReunionSDK.getChannelId(), data.toString());
            } else {
                ReunionLog.error("[channelSdk->on vivo AccountLogin callback, channelLoginListener is null]");
            }
        }

        /**
         * 退出登录
         */
        @Override
        public void onVivoAccountLogout(int status) {
            // The status from vivo is not examined; every logout callback is treated as a success.
            if (reunionLogoutListener != null){
                ReunionLog.debug("[channelSdk->logout, callback reunion logoutListener]");
                reunionLogoutListener.onSuccess();
            } else {
                ReunionLog.error("[channelSdk->logout, reunion logoutListener is null]");
            }
        }

        @Override
        public void onVivoAccountLoginCancel() {
            ReunionLog.debug("[channelSdk->login cancel, callback channel loginListener]");

            // Both the cancel report and the callback are skipped when no listener is set. Orion
            // gets code 8, while the listener gets LOGIN_CANCEL (0).
            if (channelLoginListener != null) {
                OrionHelper.reportChannelLoginFail(8, "user login cancel", null);
                channelLoginListener.onFailed(ChannelConstant.LOGIN_CANCEL, "登录失败，玩家取消授权！");
            }
        }
    };

    /**
     * 自动补单监听，在此方法中游戏自行处理未通知CP的订单
     */
    private final MissOrderEventHandler channelSdkMissOrderEventHandler = new MissOrderEventHandler() {
        @Override
        public void process(List orderInfoList) {
            // A null or empty list means no missed orders were found for the queried account.
            if (null == orderInfoList || 0 == orderInfoList.size()) {
                ReunionLog.debug("[channelSdk->not find miss orderInfo]");
                return;
            }

            List<String> transNoList = new ArrayList<>();
            List<JSONObject> missOrderList = new ArrayList<>();
            for (int i = 0; i < orderInfoList.size(); i++) {
                // The raw list is cast one element at a time, so each entry must be an
                // OrderResultInfo.
                OrderResultInfo orderResultInfo = (OrderResultInfo)orderInfoList.get(i);
                // The trans number is added before the JSON is built, so an order whose JSON fails
                // is still acknowledged to vivo but is not reported to Orion.
                transNoList.add(orderResultInfo.getTransNo());

                try {
                    JSONObject missOrder = new JSONObject();
                    // Maps vivo fields to reunion keys: the cp order number becomes
                    // PayCenterOrderNo, the trans number ChannelOrderNo, and the product price
                    // Amount.
                    missOrder.put("PayCenterOrderNo", orderResultInfo.getCpOrderNumber());
                    missOrder.put("ChannelOrderNo", orderResultInfo.getTransNo());
                    missOrder.put("Amount", orderResultInfo.getProductPrice());

                    missOrderList.add(missOrder);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            ReunionLog.debug(String.format("[channelSdk-> miss orderInfo, missOrderList-%s]", missOrderList.toString()));
            // All trans numbers are acknowledged to vivo in one call, here with true, while a
            // normal payment in PayAdapter passes false; this happens before the per-order Orion
            // events.
            VivoUnionSDK.reportOrderComplete(transNoList, true);
            for (int i = 0; i < missOrderList.size(); i++) {
                // One ChannelSdkReSupplyOrder event per order, so two missed orders give two
                // events.
                OrionHelper.reportEvent("ChannelSdkReSupplyOrder", missOrderList.get(i));
            }
        }
    };

    @Override
    public void onStart(Activity activity) {
        ReunionLog.debug("[channelSdk->onStart]");
    }

    @Override
    public void onRestart(Activity activity, PlayerState source, JSONObject customData) {
        // source must not be null, since toString is called on it.
        ReunionLog.debug(String.format("[channelSdk->onRestart, playerState-%s]", source.toString()));
    }

    @Override
    public void onPause(Activity activity) {
        ReunionLog.debug("[channelSdk->onPause]");
    }

    @Override
    public void onResume(Activity activity) {
        ReunionLog.debug("[channelSdk->onResume]");
    }

    @Override
    public void onStop(Activity activity, PlayerState source, JSONObject customData) {
        // source must not be null here either, because of the toString call.
        ReunionLog.debug(String.format("[channelSdk->onStop, playerState-%s]", source.toString()));
    }

    @Override
    public void onDestroy(Activity activity) {
        ReunionLog.debug("[channelSdk->onDestroy]");
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        ReunionLog.debug("[channelSdk->onActivityResult]");
    }

    @Override
    public void onNewIntent(Intent intent) {
        ReunionLog.debug("[channelSdk->onNewIntent]");
    }

    /**
     * The callback is ignored; nothing is dispatched through it.
     */
    @Override
    public void onEventCallback(Handler.Callback callback) {}

    // ---------- Device Info --------------------------------------------------------------------

    @Override
    public void onDeviceInfoCallback(String deviceInfo) {
        ReunionLog.debug(String.format("[channelSdk->onDeviceInfoCallback, deviceInfo-%s]", deviceInfo));
    }

    /**
     * 获取渠道ChannelInfo，通过新线程异步执行
     */
    private void asyncGetChannelInfo() {
        // Each call of onActivityInit starts a new thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VivoUnionSDK.getChannelInfo(new ChannelInfoCallback() {
                    @Override
                    public void onReadResult(String channelInfo) {
                        ReunionLog.debug(String.format("[channelSdk->getChannelInfo, result:%s]", channelInfo));
                        // A blank result, or the literal text NULL in any letter case, is dropped
                        // and no event is sent.
                        if (CommonUtil.isBlank(channelInfo) || "NULL".equalsIgnoreCase(channelInfo)) {
                            return;
                        }
                        JSONObject data1 = new JSONObject();
                        try {
                            data1.put("pubChannelInfo", channelInfo);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // Sent as the custom event pubVivoChannelInfo, stamped with the current
                        // wall-clock milliseconds, with data such as {"pubChannelInfo":<the
                        // channel info>}.
                        ReunionSDK.reportEventCustom("pubVivoChannelInfo", System.currentTimeMillis(), data1);
                    }
                });
            }
        }).start();
    }

    // ---------- Game Analytics -----------------------------------------------------------------

    @Override
    public void reportGameStart(Activity activity, long customTimestamp, JSONObject param) {
        // Game start and end are not forwarded to vivo; both methods only log.
        ReunionLog.debug("[channelSdk->reportGameStart]");
    }

    @Override
    public void reportGameEnd(Activity activity, long customTimestamp, JSONObject param) {
        ReunionLog.debug("[channelSdk->reportGameEnd]");
    }
}
