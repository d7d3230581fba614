/*
 * Holds strings in a static concurrent map for the life of the process; a missing key reads as
 * null, and a null key or value makes put throw NullPointerException.
 */
package kd.ai.aicc.core;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 进程内缓存
 */
public class CacheHelper {
    private static final Map<String, String> CACHE = new ConcurrentHashMap<>();

    public static void putString(String key, String value) {
        CACHE.put(key, value);
    }

    public static String getString(String key) {
        return CACHE.get(key);
    }
}
