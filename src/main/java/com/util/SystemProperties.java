/*
 * A per-thread key/value store. Each thread gets its own HashMap on first use, so a put on one
 * request thread cannot be seen by other threads and needs no locking.
 */
package com.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Values kept for the request served by the current thread, such as the original Jetty request
 * under SystemConstant.ORIG_REQ_KEY.
 */
public final class SystemProperties
{
    private static final ThreadLocal<Map<String, Object>> values =
            ThreadLocal.withInitial(HashMap::new);

    public static Object get(String key)
    {
        return values.get().get(key);
    }

    public static void put(String key, Object value)
    {
        values.get().put(key, value);
    }

    private SystemProperties()
    {
    }

}
