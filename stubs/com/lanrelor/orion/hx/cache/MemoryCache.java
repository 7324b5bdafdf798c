// Stand-in for MemoryCache of the fusion SDK's reporting library (outside code that cannot be had
// here): one cache for the whole process. It keeps null values too.
package com.lanrelor.orion.hx.cache;

import java.util.HashMap;
import java.util.Map;

public class MemoryCache {
    private static final Map<String, Object> CACHE = new HashMap<>();

    /**
     * The fallback when the key was never put.
     */
    public static synchronized Object get(String key, Object fallback) {
        return CACHE.containsKey(key) ? CACHE.get(key) : fallback;
    }

    public static synchronized void put(String key, Object value) {
        CACHE.put(key, value);
    }
}
