/*
 * Opens the store app on this app's page, either to write a review or to update. Each public
 * method first reads its listener from AppStoreHelper and gets the store's version code through
 * getVersionCode. It then either reports a failure or starts an intent aimed at the store package
 * and reports success. Exceptions during the lookup and the launch are caught and passed to the
 * listener as failures.
 */
package com.lanrelor.reunion.apiadapter.vivo.util;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import com.lanrelor.reunion.core.helper.AppStoreHelper;
import com.lanrelor.reunion.core.listener.ReunionListener;
import com.lanrelor.reunion.utils.ReunionLog;

public class MarketUtil {

    /**
     * Used both for the version lookup and as the explicit intent target, so only this package is
     * asked to handle the link.
     */
    private static final String MARKET_PCK_NAME = "com.bbk.appstore";

    public static void openStoreEva(Activity activity, String packageName) {
        ReunionListener openReviewListener = AppStoreHelper.getOpenReviewListener();
        try {
            long versionCode = getVersionCode(activity, MARKET_PCK_NAME);
            // The check is at-or-below, so a store at 5020 is refused and one at 5021 opens the
            // review page. A result of -1 means the store was not found and gets its own "not
            // installed" message.
            if (versionCode <= SUPPORT_EVA_MIN_STORE_VER_CODE) {
                ReunionLog.error(
                        String.format("store version less than min version, curr ver:%d, min ver:%d",
                                versionCode, SUPPORT_EVA_MIN_STORE_VER_CODE));
                if (null != openReviewListener) {
                    if (versionCode == -1) {
                        openReviewListener.onFailed("未安装VIVO应用商店");
                    } else {
                        openReviewListener.onFailed("VIVO应用版本过低，请升级版本");
                    }
                }
                return;
            }
            // The review request is marked by th_name=need_comment in the URI. If no activity in
            // the store package matches, startActivity throws and the catch reports the failure.
            Uri uri = Uri.parse(
                    String.format("market://details?id=%s&th_name=need_comment", packageName));
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage(MARKET_PCK_NAME);
            activity.startActivity(intent);
            if (null != openReviewListener) {
                openReviewListener.onSuccess();
            }
        } catch (Exception e) {
            if (null != openReviewListener) {
                openReviewListener.onFailed(
                        String.format("OPEN_REVIEW_IN_APP_STORE fail, errorMsg:%s",
                                e.getMessage()));
            }
        }
    }

    /**
     * Follows the same flow as openStoreEva but with the lower threshold
     * SUPPORT_UPDATE_MIN_STORE_VER_CODE (3100). A store at version 4000 can therefore open the
     * update page while the review page is still refused.
     */
    public static void openAppStoreDetailUpdate(Activity activity, String packageName) {
        ReunionListener openUpdateListener = AppStoreHelper.getOpenUpdateListener();
        try {
            long versionCode = getVersionCode(activity, MARKET_PCK_NAME);
            if (versionCode <= SUPPORT_UPDATE_MIN_STORE_VER_CODE) {
                ReunionLog.error(
                        String.format("store version less than min version, curr ver:%d, min ver:%d",
                                versionCode, SUPPORT_UPDATE_MIN_STORE_VER_CODE));
                if (null != openUpdateListener) {
                    if (versionCode == -1) {
                        openUpdateListener.onFailed("未安装VIVO应用商店");
                    } else {
                        openUpdateListener.onFailed("VIVO应用版本过低，请升级版本");
                    }
                }
                return;
            }

            Intent intent = new Intent();
            intent.setData(Uri.parse(
                    "vivomarket://details?id=" + packageName + "&th_name=self_update"));
            intent.setPackage(MARKET_PCK_NAME);
            // Unlike the review intent, this one uses the vivomarket scheme and starts with
            // NEW_TASK and CLEAR_TOP.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
            if (null != openUpdateListener) {
                openUpdateListener.onSuccess();
            }
        } catch (Exception e) {
            if (null != openUpdateListener) {
                openUpdateListener.onFailed(
                        String.format("OPEN_UPDATE_IN_APP_STORE fail, errorMsg:%s",
                                e.getMessage()));
            }
        }

    }

    /**
     * Returns -1 when the package is not found. From Android P onward it reads the long version
     * code; on older releases it reads the int versionCode field. Exceptions other than
     * NameNotFoundException are not caught here and reach the caller's catch.
     */
    private static long getVersionCode(Activity context, String pkgName) {
        long versionCode = -1;
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(pkgName,
                    PackageManager.GET_META_DATA);
            if (null != packageInfo) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    versionCode = packageInfo.getLongVersionCode();
                } else {
                    versionCode = packageInfo.versionCode;
                }
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return versionCode;
    }

    // 应用商店的版本号大于该值才支持跳转商店内评价
    private static final int SUPPORT_EVA_MIN_STORE_VER_CODE = 5020;
    //最低支持跳转到应用商店详情页进行下载安装
    private static final int SUPPORT_UPDATE_MIN_STORE_VER_CODE = 3100;
}
