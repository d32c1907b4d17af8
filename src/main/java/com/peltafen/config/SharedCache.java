/*
 * Static helpers that read and write a caller-supplied SharedPreferences. Each scalar put applies
 * a one-key edit, objects are stored as Gson JSON strings, and remove commits synchronously and
 * reports the result. The object reads return null or a supplied default when the key is absent or
 * the JSON cannot be parsed.
 */
package com.peltafen.config;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import com.peltafen.libs.utils.LogUtils;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;

public class SharedCache {

    /**
     * Returns null both for a missing key and for text Gson cannot parse, so a caller cannot tell
     * those two cases apart.
     */
    public static <T> T getObject(@NonNull final SharedPreferences preferences, @NonNull final String key, @NonNull final Class<T> type) {
        final String jsonStr = preferences.getString(key, null);
        if (jsonStr == null) return null;

        try {
            return new GsonBuilder()
                    .create()
                    .fromJson(jsonStr, type);
        } catch (JsonSyntaxException ex) {
            return null;
        }
    }

    /**
     * Nếu null hoặc gặp exception thì trả ra cho default.
     */
    @SuppressWarnings("unchecked")
    public static <T> T getObjectOrDefault(@NonNull final SharedPreferences preferences, @NonNull final String key, @NonNull final T defaultValue) {
        final String jsonStr = preferences.getString(key, null);
        if (jsonStr == null) return defaultValue;

        try {
            // The target class comes from the runtime class of defaultValue, so a subclass
            // instance given as the default makes the JSON decode as that subclass.
            return (T) new GsonBuilder()
                    .create()
                    .fromJson(jsonStr, defaultValue.getClass());
        } catch (JsonSyntaxException ex) {
            return defaultValue;
        }
    }

    public static void putBoolean(@NonNull final SharedPreferences preferences, @NonNull final String key, final boolean value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    public static void putInt(@NonNull final SharedPreferences preferences, @NonNull final String key, final int value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    /**
     * Overwrites any previous value under the key with the object's JSON. The value is read back
     * with getObject or getObjectOrDefault.
     */
    public static void putObject(@NonNull final SharedPreferences preferences, @NonNull final String key, @NonNull final Object obj) {
        try {
            final SharedPreferences.Editor editor = preferences.edit();
            editor.putString(key, new GsonBuilder().create().toJson(obj));
            editor.apply();
        } catch (JsonSyntaxException ex) {
            LogUtils.logObject(ex);
        }
    }

    public static void putLong(@NonNull final SharedPreferences preferences, @NonNull final String key, final long value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public static void putString(@NonNull final SharedPreferences preferences, @NonNull final String key, @NonNull final String value) {
        final SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    /**
     * Uses commit instead of apply so the return value tells whether the removal reached storage.
     * A false result is also logged.
     */
    public static boolean remove(@NonNull final SharedPreferences preferences, @NonNull final String key) {
        boolean commit;
        final SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        commit = editor.commit();
        if (!commit) {
            LogUtils.logMessage("SharedCache remove editor.commit(): " + commit);
        }
        return commit;
    }
}
