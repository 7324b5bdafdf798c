/*
 * Reads the app's version code, version name, package name, PackageManager, signed PackageInfo and
 * signing certificate fingerprint, keeping each in MemoryCache under a fixed string key. Each
 * getter uses the cached object only when it has the expected type; otherwise it queries the
 * platform, falls back to a default on failure and stores the result. getPackageSignature builds
 * on getPackageInfo2, which builds on getPackageName and getPackageManager, so one signature
 * lookup can fill up to four cache entries.
 */
package com.lanrelor.sdk.core.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.lanrelor.orion.hx.cache.MemoryCache;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class AppInfoHelper2 {

    public static int getAppVersionCode(Context context) {
        Object tagObject = MemoryCache.get("app.version.code", null);

        int versionCode = 0;
        // A failed lookup stores 0, which is an Integer, so later calls return 0 without asking
        // the platform again.
        if (tagObject instanceof Integer) {
            versionCode = (int) tagObject;
        } else {
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                LogHelper.error("DeviceHelper getAppVersionCode error", e);
            }
            MemoryCache.put("app.version.code", versionCode);
        }
        return versionCode;
    }

    public static String getAppVersionName(Context context) {
        Object tagObject = MemoryCache.get("app.version.name", null);

        String versionName = "";
        if (tagObject instanceof String) {
            versionName = (String) tagObject;
        } else {
            try {
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                LogHelper.error("DeviceHelper getAppVersionName error: ", e);
            }

            // PackageInfo.versionName is null when no version name is set; mapping it to "" keeps
            // the result non-null and cacheable as a String.
            if (null == versionName) {
                versionName = "";
            }
            MemoryCache.put("app.version.name", versionName);
        }
        return versionName;
    }



    public static PackageInfo getPackageInfo2(Context mContext) {
        Object tagObject = MemoryCache.get("package.info", null);
        PackageInfo pInfo = null;
        if (tagObject instanceof PackageInfo) {
            pInfo = (PackageInfo) tagObject;
        } else {
            String packageName = getPackageName(mContext);
            PackageManager packageManager = getPackageManager(mContext);

            // Skips the query when the manager is missing or the name is empty; GET_SIGNATURES
            // fills the signatures array that getPackageSignature reads.
            if (null != packageManager && !StringHelper.isRealEmpty(packageName)) {
                try {
                    pInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
                } catch (PackageManager.NameNotFoundException e1) {
                    LogHelper.printStackTrace(e1);
                }
            }
            // A null result is stored too, but it fails the instanceof check, so the next call
            // queries again.
            MemoryCache.put("package.info", pInfo);
        }
        return pInfo;
    }

    public static PackageManager getPackageManager(Context mContext) {
        Object tagObject = MemoryCache.get("package.manager", null);
        PackageManager packageManager = null;
        if (tagObject instanceof PackageManager) {
            packageManager = (PackageManager) tagObject;
        } else {
            packageManager = mContext.getPackageManager();
            MemoryCache.put("package.manager", packageManager);
        }
        return packageManager;
    }

    public static String getPackageName(Context mContext) {
        Object tagObject = MemoryCache.get("package.name", null);
        String packageName = "";
        if (tagObject instanceof String) {
            packageName = (String) tagObject;
        } else {
            packageName = mContext.getPackageName();
            if (null == packageName) {
                packageName = "";
            }
            MemoryCache.put("package.name", packageName);
        }
        return packageName;
    }

    /**
     * 获取包名签名
     */
    public static String getPackageSignature(final Context context) {
        Object tagObject = MemoryCache.get("package.signature", null);
        String packageSign = "";
        if (tagObject instanceof String) {
            packageSign = (String) tagObject;
        } else {
            PackageInfo packageInfo = getPackageInfo2(context);
            if (packageInfo != null) {
                Signature[] signatures = packageInfo.signatures;
                byte[] signatureBytes = signatures[0].toByteArray();

                try {
                    // SHA-1 over the first certificate's encoded bytes, printed as 20 upper-case
                    // hex pairs joined by colons, 59 characters in all.
                    MessageDigest digestAlgorithm = MessageDigest.getInstance("SHA1");
                    byte[] mDigestValue = digestAlgorithm.digest(signatureBytes);
                    StringBuilder mDigestStringBuilder = new StringBuilder();
                    //循环，将bit字符放入buffer中
                    for (int i = 0; i < mDigestValue.length; i++) {
                        // Masking with 255 maps the signed byte to 0..255, e.g. -1 becomes 255 and
                        // then FF; a single digit such as A is padded to 0A below.
                        String temp = Integer.toHexString(mDigestValue[i] & 255).toUpperCase(Locale.US);
                        if (i != 0) {
                            mDigestStringBuilder.append(":");
                        }
                        if (1 == temp.length()) {
                            mDigestStringBuilder.append("0");
                        }
                        mDigestStringBuilder.append(temp);
                    }
                    packageSign = mDigestStringBuilder.toString();
                } catch (NoSuchAlgorithmException e1) {
                    LogHelper.printStackTrace(e1);
                }
            }
            // An empty string from a missing PackageInfo or a missing algorithm is cached as well
            // and returned from then on.
            MemoryCache.put("package.signature", packageSign);
        }
        return packageSign;
    }
}
