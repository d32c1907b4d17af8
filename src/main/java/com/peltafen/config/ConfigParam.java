/*
 * Keeps app configuration as Config entries in a static in-memory map keyed by config key, with
 * typed getters that read the map and setters that update it and persist through ConfigDao. The
 * scalar getters catch any exception, including the one a missing key causes, and return false, 0
 * or an empty string. The object getters return null or a supplied default. Setters compare the
 * new value with the cached one and write, to the map first and then to storage, only when the key
 * is absent or the value differs. init saves the whole map in one pass.
 */
package com.peltafen.config;

import android.content.Context;
import android.renderscript.Element;

import androidx.collection.ArrayMap;

import com.peltafen.sql.bo.Config;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.SerializedName;

import unnamed.AppLog;
import unnamed.ColumnLength;
import unnamed.ColumnMapping;
import unnamed.ConfigDao;
import unnamed.SqlBuilder;

public class ConfigParam {
    public static final String LOAD_APP_STATE_KEY = "LOAD_APP_STATE";

    /**
     * A process-wide cache. getConfigs hands out this same map, so entries put into it directly
     * are not persisted until init saves the map.
     */
    protected static final ArrayMap<String, Config> configs = new ArrayMap<>();

    public static boolean getBoolean(String key) {
        // A missing key gives a null config whose call throws, and the catch turns that, or any
        // conversion failure, into false.
        Config config = configs.get(key);
        try {
            return config.asBoolean();
        } catch (Exception ex) {
            return false;
        }
    }

    public static int getInt(String key) {
        // Same fallback as getBoolean, returning 0 for a missing key or a value that cannot be
        // read as an int.
        Config config = configs.get(key);
        try {
            return config.asInt();
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Returns null for a missing key. It also returns null for JSON that Gson rejects, logging the
     * parse message first.
     */
    public static <T> T getObject(final String key, final Class<T> type) {
        final Config config = configs.get(key);
        if (config == null) return null;

        final String value = config.asJson();
        final Gson gson = new GsonBuilder()
                .create();
        try {
            return gson.fromJson(value, type);
        } catch (JsonSyntaxException ex) {
            AppLog.logError(SqlBuilder.withPrefix("getJsonObj : ").append(ex.getMessage()).toString());
            return null;
        }
    }

    /**
     * Registers the given deserializer for type on a fresh Gson so the stored JSON is decoded by
     * it. It returns null when the key or the deserializer is missing, or when any exception is
     * thrown, and logs the exception message in that last case.
     */
    public static <T> T getObjectWithDeserializer(final String key, final Class<T> type, final JsonDeserializer<T> deserializer) {
        final Config config = configs.get(key);
        if (config != null && deserializer != null) {
            final String value = config.asJson();
            final GsonBuilder builder = new GsonBuilder();

            try {
                builder.registerTypeAdapter(type, deserializer);
                final Gson gson = builder.create();
                return gson.fromJson(value, type);
            } catch (Exception ex) {
                AppLog.logError(SqlBuilder.withPrefix("getJsonObj : ")
                        .append(ex.getMessage())
                        .toString());
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Nếu null hoặc gặp exception thì trả ra cho default.
     */
    public static <T> T getObjectOrDefault(final String key, final Class<T> type, final T defaultValue) {
        final Config config = configs.get(key);
        if (config == null) return defaultValue;

        final String value = config.asJson();
        final Gson gson = new GsonBuilder()
                .create();
        try {
            return gson.fromJson(value, type);
        } catch (JsonSyntaxException ex) {
            AppLog.logError(SqlBuilder.withPrefix("getJsonObj : ").append(ex.getMessage()).toString());
            return defaultValue;
        }
    }

    public static ArrayMap<String, Config> getConfigs() {
        return configs;
    }

    public static String getString(String key) {
        Config config = configs.get(key);
        try {
            return config.asString();
        } catch (Exception ex) {
            return "";
        }
    }

    /**
     * Writes the entire in-memory map to storage through ConfigDao.saveAll.
     */
    public static void init(Context context) {
        initResources(context);

        final ConfigDao dao = new ConfigDao(context);
        dao.saveAll(configs);
    }

    public static void initResources(Context context) {
        context.getResources();
    }

    /**
     * Puts each given config into the map under its own key, where a later duplicate key
     * overwrites an earlier one. It then passes the whole array to ConfigDao. A null or empty
     * array does nothing.
     */
    public static void putConfigs(Context context, Config... mConfigs) {
        if (mConfigs == null || mConfigs.length == 0) return;

        for (Config config : mConfigs) {
            configs.put(config.key, config);
        }

        ConfigDao.saveConfigs(context, mConfigs);
    }

    public static void setBoolean(Context context, String key, boolean value) {
        Config config = configs.get(key);
        // Writes only when the key is absent or the cached boolean differs. For example, a cached
        // true with value true is skipped, and a cached true with value false is saved.
        if (config == null || (!config.asBoolean() && value) || (config.asBoolean() && !value)) {
            saveConfig(context, key, new Config(key, value, Config.DataType.BOOLEAN));
        }
    }

    public static void setFloat(Context context, String key, float value) {
        Config config = configs.get(key);
        // Uses exact float comparison against the cached value to decide whether to write.
        if (config == null || config.asFloat() != value) {
            saveConfig(context, key, new Config(key, value, Config.DataType.FLOAT));
        }
    }

    public static void setInt(Context context, String key, int value) {
        Config config = configs.get(key);
        if (config == null || config.asInt() != value) {
            saveConfig(context, key, new Config(key, value, Config.DataType.INT));
        }
    }

    /**
     * A null value is ignored and leaves any stored entry untouched. Objects are saved as Gson
     * JSON with the STRING data type and compared as text, so an object whose JSON is unchanged is
     * not rewritten.
     */
    public static void setObject(final Context context, final String key, final Object value) {
        if (value == null) return;

        final Config config = configs.get(key);
        final String jsonStr = new Gson().toJson(value);
        if (config == null || !config.asString().equals(jsonStr)) {
            saveConfig(context, key, new Config(key, jsonStr, Config.DataType.STRING));
        }
    }

    /**
     * Stores the state as JSON under LOAD_APP_STATE_KEY through setObject, so it is rewritten only
     * when its JSON changes.
     */
    public static void setAppState(Context context, AppState state) {
        setObject(context, LOAD_APP_STATE_KEY, state);
    }

    public static void setString(Context context, String key, String value) {
        Config config = configs.get(key);
        if (config == null || !config.asString().equals(value)) {
            saveConfig(context, key, new Config(key, value, Config.DataType.STRING));
        }
    }

    /**
     * Updates the cache before persisting, so the in-memory value changes even if ConfigDao
     * reports failure. Every caller shown ignores the returned result.
     */
    private static boolean saveConfig(Context context, String key, Config config) {
        configs.put(key, config);
        return ConfigDao.saveConfigs(context, config);
    }

    public float getFloat(String key) {
        // Same missing-key and failure fallback as the static getters, returning 0.
        Config config = configs.get(key);
        try {
            return config.asFloat();
        } catch (Exception ex) {
            return 0;
        }
    }

    @ColumnLength(length = Element.DataType.SIGNED_8)
    public enum LoadAppType {
        NONE,
        REQUIRED_DB,
        REQUIRED_SOFT,
        LOCK,
        REQUIRED_MAP,
        REQUIRED_DB_OFFLINE
    }

    /**
     * The SerializedName values fix the JSON field names, so renaming a Java field does not change
     * stored JSON. Fields without one, such as dbOfflineFile, are named by their Java field names.
     */
    public static class AppState {
        @SerializedName("isUpdateDatabase")
        @ColumnMapping
        public boolean updateDatabase;
        @SerializedName("isUpdateSoft")
        @ColumnMapping(index = 1)
        public boolean updateSoft;
        @SerializedName("isUpdateMap")
        @ColumnMapping(index = 7)
        public boolean updateMap;
        @SerializedName("isUpdateDBOffline")
        @ColumnMapping(index = 8)
        public boolean updateDbOffline;

        @SerializedName("articleNumber")
        @ColumnMapping(index = 2)
        public byte articleNumber;
        @SerializedName("articleFeatureNumber")
        @ColumnMapping(index = 3)
        public byte articleFeatureNumber;
        @SerializedName("surveyNumber")
        @ColumnMapping(index = 4)
        public boolean surveyNumber;
        @SerializedName("advertNumber")
        @ColumnMapping(index = 5)
        public boolean advertNumber;
        @SerializedName("type")
        @ColumnMapping(index = 6)
        public byte type;

        @ColumnMapping(index = 9)
        public String dbOfflineFile;

        @ColumnMapping(index = 10)
        public String mapOfflineFile;

        @ColumnMapping(index = 11)
        public int dbVersion;
        @ColumnMapping(index = 12)
        public int mapVersion;
        @ColumnMapping(index = 13)
        public int softVersion;
    }
}
