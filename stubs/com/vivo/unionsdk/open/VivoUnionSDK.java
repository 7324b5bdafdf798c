// Stand-in for the vivo union SDK's entry point (outside code that cannot be had here). vivo
// sign-in and billing are not rebuilt: login makes a local account (an openId kept for this
// device, a user name and a fresh token) after a plain dialog, and payV2 answers unpaid (-2).
// Only test code may switch payments to paid; a paid order stays pending until
// reportOrderComplete names it.
package com.vivo.unionsdk.open;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VivoUnionSDK {
    private static final String TAG = "VivoUnionSDK";
    private static final int PAY_UNPAID = -2;

    private static SdkInitCallback initCallback;
    private static MissOrderEventHandler missOrderEventHandler;
    private static VivoAccountCallback accountCallback;
    private static Context appContext;
    private static boolean paid;
    private static final List<OrderResultInfo> pendingOrders = new ArrayList<>();

    public static void registerInitCallback(SdkInitCallback callback) {
        initCallback = callback;
    }

    /**
     * In this stub, initSdk only logs the appId and calls the registered init callback at once on
     * the caller's thread; context, debug and configInfo are ignored, unlike vivo's SDK, which
     * sets itself up with them.
     */
    public static void initSdk(Context context, String appId, boolean debug, VivoConfigInfo configInfo) {
        Log.i(TAG, "initSdk appId=" + appId);
        if (initCallback != null) {
            initCallback.onInitFinished();
        }
    }

    public static void registerMissOrderEventHandler(Context context, MissOrderEventHandler handler) {
        missOrderEventHandler = handler;
    }

    public static void onPrivacyAgreed(Context context) {
        Log.i(TAG, "onPrivacyAgreed");
        appContext = context.getApplicationContext();
    }

    public static void setDynamicShortcuts(Context context, boolean enable, DynamicShortcutsCallback callback) {
        Log.i(TAG, "setDynamicShortcuts " + enable);
        callback.onDynamicShortcutsStatus(0);
    }

    public static void registerAccountCallback(Activity activity, VivoAccountCallback callback) {
        accountCallback = callback;
    }

    public static void login(final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle("vivo账号登录")
                .setCancelable(false)
                .setPositiveButton("登录", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        SharedPreferences account = activity.getSharedPreferences("vivo_account", Context.MODE_PRIVATE);
                        String openId = account.getString("openId", null);
                        if (openId == null) {
                            openId = UUID.randomUUID().toString().replace("-", "");
                            account.edit().putString("openId", openId).apply();
                        }
                        accountCallback.onVivoAccountLogin("vivo用户" + openId.substring(0, 6), openId,
                                UUID.randomUUID().toString());
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        accountCallback.onVivoAccountLoginCancel();
                    }
                })
                .show();
    }

    public static void exit(Activity activity, final VivoExitCallback callback) {
        new AlertDialog.Builder(activity)
                .setTitle("确定要退出游戏吗？")
                .setCancelable(false)
                .setPositiveButton("退出", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onExitCancel();
                    }
                })
                .show();
    }

    public static void payV2(Activity activity, VivoPayInfo payInfo, VivoPayCallback callback) {
        if (!paid) {
            Log.i(TAG, "payV2 unpaid, cpOrderNo=" + payInfo.cpOrderNo);
            callback.onVivoPayResult(PAY_UNPAID, null);
            return;
        }
        OrderResultInfo result = new OrderResultInfo(payInfo.cpOrderNo, UUID.randomUUID().toString(),
                payInfo.orderAmount);
        pendingOrders.add(result);
        callback.onVivoPayResult(0, result);
    }

    public static void reportOrderComplete(List<String> transNoList, boolean isReSupply) {
        Log.i(TAG, "reportOrderComplete " + transNoList + " reSupply=" + isReSupply);
        for (int i = pendingOrders.size() - 1; i >= 0; i--) {
            if (transNoList.contains(pendingOrders.get(i).getTransNo())) {
                pendingOrders.remove(i);
            }
        }
    }

    /**
     * In this stub, openId is ignored and every pending order from this process is handed back
     * synchronously, unlike vivo's SDK, which looks up that account's missed orders.
     */
    public static void queryMissOrderResult(String openId) {
        if (missOrderEventHandler != null) {
            missOrderEventHandler.process(new ArrayList<>(pendingOrders));
        }
    }

    /**
     * The channel info is the app's installer package name, null when there is none.
     */
    public static void getChannelInfo(ChannelInfoCallback callback) {
        // In this stub, the channel info is the installer package, unlike vivo's SDK, which reads
        // channel data packaged with the app.
        callback.onReadResult(appContext.getPackageManager().getInstallerPackageName(appContext.getPackageName()));
    }

    public static void reportRoleInfo(VivoRoleInfo roleInfo) {
        Log.i(TAG, String.format("reportRoleInfo roleId=%s, roleName=%s, roleLevel=%s, serverId=%s, serverName=%s",
                roleInfo.roleId, roleInfo.roleName, roleInfo.roleLevel, roleInfo.serverId, roleInfo.serverName));
    }
}
