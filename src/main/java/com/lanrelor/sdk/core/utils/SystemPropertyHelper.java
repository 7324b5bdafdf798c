/*
 * Reads an Android system property by reflection on android.os.SystemProperties.get(String),
 * caching each result in the shared MemoryCache under the property name itself.
 */
package com.lanrelor.sdk.core.utils;

import com.lanrelor.orion.hx.cache.MemoryCache;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * <p>
 * 读取系统属性
 * </p>
 */

public class SystemPropertyHelper {

    public static String getSystemProperty(String key) {
        String value = null;
        // When StringHelper.isRealEmpty accepts the key, null is returned without touching the
        // cache.
        if (StringHelper.isRealEmpty(key)) {
            return value;
        }

        Object tagObject = MemoryCache.get(key, null);

        if (tagObject instanceof String) {
            value = (String) tagObject;
        } else {
            try {
                Class clazz = Class.forName("android.os.SystemProperties");
                Method getMethod = clazz.getMethod("get", String.class);
                Object ret = getMethod.invoke(null, key);
                if (ret != null) {
                    value = (String) ret;
                }
            } catch (ClassNotFoundException | NoSuchMethodException
                    | IllegalAccessException | InvocationTargetException e) {
                LogHelper.printStackTrace(e);
            }
            // A failed or null read stores null, which fails the String check, so that key is read
            // again on every call.
            MemoryCache.put(key, value);
        }
        return value;
    }
}
