/*
 * Holds values in a static in-memory map for the life of the process, with no persistence. The
 * typed getters all route through getObject, which returns the default when the key is absent or
 * maps to null.
 */
package com.peltafen.config;

import androidx.collection.ArrayMap;

public class RuntimeCache {
    private static final ArrayMap<String, Object> objects = new ArrayMap<>();

    public static boolean getBoolean(final String key, final boolean defaultValue) {
        return getObject(key, defaultValue);
    }

    public static float getFloat(final String key, final float defaultValue) {
        return getObject(key, defaultValue);
    }

    public static int getInt(final String key, final int defaultValue) {
        return getObject(key, defaultValue);
    }

    public static long getLong(final String key, final long defaultValue) {
        return getObject(key, defaultValue);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getObject(final String key, final T defaultValue) {
        final Object obj = objects.get(key);
        if (obj == null) return defaultValue;

        // The cast is unchecked here. The typed wrappers unbox the result, so storing a Long and
        // reading it with getInt throws ClassCastException in the caller.
        return (T) obj;
    }

    public static void putObject(final String key, final Object value) {
        objects.put(key, value);
    }
}
