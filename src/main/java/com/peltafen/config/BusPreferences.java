/*
 * Keeps the app's persistent settings in one private SharedPreferences file and gives each stored
 * key a typed static getter and setter. The shared static preferences handle must be set before
 * use by init, initPreferences, getFollowBusInfo(Context) or getLanguageCode. A few getters return
 * fixed defaults while the handle is still null, but most use it directly. Plain values go
 * straight into an editor, tracked vehicles, locations and auto-complete settings are stored as
 * Gson JSON strings, and the article is Java-serialized then Base64-encoded. Most writes use
 * apply, so they return before the disk write finishes.
 */
package com.peltafen.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.peltafen.bushanoi.R;
import com.peltafen.bushanoi.common.TrackedVehicle;
import com.peltafen.bushanoi.view.search.webapi.AutoCompleteSettings;
import com.peltafen.libs.gps.FusedLocation;
import com.peltafen.sql.bo.Article;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.Gson;

import java.io.IOException;

import unnamed.AppUtils;

/**
 * Extends SharedCache so setAutoComplete can call its putObject helper unqualified, and
 * getAutoComplete reads back through SharedCache.getObjectOrDefault.
 */
public class BusPreferences extends SharedCache {
    public static final int defaultMode = Context.MODE_PRIVATE;

    public static final String prefsName = "PREFS_BUS";
    public static final String installedAppKey = "prefs_installed_app";
    public static final String databaseVersionKey = "PREFS_DATABASE_VERSION";
    public static final String mapZoomKey = "PREFS_MAP_ZOOM";
    public static final String locationKey = "PREFS_LOCATION";
    public static final String clientIdKey = "PREFS_CLIENT_ID";
    public static final String updateTimeKey = "PREFS_UPDATE_TIME";
    public static final String alertTimeKey = "ALERT_TIME";
    public static final String alertContentKey = "ALERT_CONTENT";
    public static final String statisticsStateKey = "STATISTICS_STATE";
    public static final String statisticsEventIdKey = "STATISTICS_EVENT_ID";
    public static final String lockSoftwareKey = "LOCK_SOFTWARE";
    public static final String updateSoftwareMessageKey = "UPDATE_SOFTWARE_MESSAGE";
    /**
     * The stored key text is used exactly as written, and changing it would leave articles already
     * saved under the old key unreadable by getArticle.
     */
    public static final String articleMessageKey = "ACTICLE_MESSAGE";
    public static final String lastArticleRequestTimeKey = "LAST_ARTICLE_REQUEST_TIME";
    public static final String lastHelpRequestTimeKey = "LAST_HELP_REQUEST_TIME";
    public static final String timeWaitSmsKey = "TIME_WAIT_SMS";
    public static final String appLibsVersionKey = "APP_LIBS_VERSION";
    public static final String languageCodeKey = "LANGUAGE_CODE";
    public static final String followBusInfoKey = "FOLLOW_BUS_INFO";
    public static final String articleFeatureTimeKey = "ARTICLE_FEATURE_TIME";
    protected static final String alertDistanceConfigKey = "ALERT_DISTANCE_CONFIG";
    public static final String userLocationKey = "USER_LOCATION";
    public static final String advertisementTimeKey = "ADVERTISEMENT_TIME";
    public static final String advertisementIndexKey = "ADVERTISEMENT_INDEX";
    public static final String firebaseTokenIdKey = "FIREBASE_TOKEN_ID";
    public static final String updateTokenIdKey = "UPDATE_TOKEN_ID";
    public static final String searchOfflineEnabledKey = "ENABLE_SEARCH_OFFLINE";
    public static final String searchOfflineDbFilePathKey = "SEARCH_OFFLINE_DB_FILE_PATH";
    public static final String dbOfflineVersionKey = "DB_OFFLINE_VERSION";
    public static final String mapOfflineVersionKey = "MAP_OFFLINE_VERSION";
    public static final String mapOfflineFilePathKey = "MAP_OFFLINE_FILE_PATH";
    public static final String allwayShowMapOfflineKey = "ALLWAY_SHOW_MAP_OFFLINE";
    public static final String autoCompleteKey = "AUTO_COMPLETE";

    public static final String separator = ";";

    /**
     * One handle is shared by every accessor in this class. It stays null until an initialising
     * method runs, and the accessors without a null guard throw NullPointerException if they are
     * called earlier.
     */
    private static SharedPreferences preferences;

    public static String getMapOfflineFilePath() {
        // Returns an empty path instead of failing when called before initialisation, the same
        // value as when no path has been stored.
        if (preferences == null) return "";
        return preferences.getString(mapOfflineFilePathKey, "");
    }

    public static int getMapOfflineVersion() {
        // -1 means no offline map version is recorded, both before initialisation and when the key
        // is absent.
        if (preferences == null) return -1;
        return preferences.getInt(mapOfflineVersionKey, -1);
    }

    public static float getMapZoom() {
        // Zoom 16 is returned both before initialisation and when setMapZoom has never stored a
        // value.
        if (preferences == null) return 16;
        return preferences.getFloat(mapZoomKey, 16);
    }

    public static String getSearchOfflineDbFilePath() {
        return preferences.getString(searchOfflineDbFilePathKey, "");
    }

    public static SharedPreferences getPreferences() {
        return preferences;
    }

    public static long getTimeWaitSms() {
        return preferences.getLong(timeWaitSmsKey, 0);
    }

    public static int getStatisticsEventId() {
        return preferences.getInt(statisticsEventIdKey, 0);
    }

    public static String getSoftwareUpdateMessage() {
        return preferences.getString(updateSoftwareMessageKey, "");
    }

    public static long getPrefsUpdateTime() {
        return preferences.getLong(updateTimeKey, 0);
    }

    /**
     * Prefers the live fused-location fix. Only when AppUtils rejects it as invalid does it fall
     * back to the JSON saved by setUserLocation, and if that is missing too, to a fixed
     * coordinate, so the fallback path never returns null.
     */
    public static LatLng getUserLocation() {
        LatLng result = FusedLocation.getInstance().findLastKnownLatLng();
        if (AppUtils.isInvalidLatLng(result)) {
            // Cleared first so the invalid fix is not returned when the stored JSON is empty or
            // absent.
            result = null;
            String json = preferences.getString(userLocationKey, null);
            if (!TextUtils.isEmpty(json)) {
                result = new Gson().fromJson(json, LatLng.class);
            }
            if (result == null) {
                result = new LatLng(21.018386, 105.829824);
            }
        }
        return result;
    }

    /**
     * Opens the file through the given context directly, unlike initPreferences, which goes
     * through the application context. Calling it again replaces the shared handle.
     */
    public static void init(Context context) {
        preferences = context.getSharedPreferences(prefsName, defaultMode);
    }

    /**
     * Returns false both before initialisation and when no value has been stored.
     */
    public static boolean isAllwayShowMapOffline() {
        if (preferences == null) return false;
        return preferences.getBoolean(allwayShowMapOfflineKey, false);
    }

    public static boolean isUpdateTimeSet() {
        // 0 serves as the unset marker because getPrefsUpdateTime returns 0 for a missing key. Any
        // stored non-zero time makes this true.
        return getPrefsUpdateTime() != 0;
    }

    public static boolean isSearchOfflineEnabled() {
        return preferences.getBoolean(searchOfflineEnabledKey, false);
    }

    public static boolean isSoftwareLocked() {
        return preferences.getBoolean(lockSoftwareKey, false);
    }

    public static boolean isStatisticsEnabled() {
        return preferences.getBoolean(statisticsStateKey, false);
    }

    public static boolean isUpdateTokenEnabled() {
        return preferences.getBoolean(updateTokenIdKey, false);
    }

    public static void setAdvertisementIndex(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(advertisementIndexKey, value);

        editor.apply();
    }

    public static void setAdvertisementTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(advertisementTimeKey, value);

        editor.apply();
    }

    /**
     * The same edit also writes false under alertTimeKey, so storing new alert content always
     * resets that flag together with the text.
     */
    public static void setAlertContent(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(alertContentKey, value);

        editor.putBoolean(alertTimeKey, false);

        editor.apply();
        editor.commit();
    }

    public static void setAllwayShowMapOffline(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(allwayShowMapOfflineKey, value);

        editor.apply();
    }

    /**
     * Unlike most setters this one commits synchronously. The returned boolean tells whether the
     * version reached storage.
     */
    public static boolean setAppLibsVersion(int version) {
        SharedPreferences.Editor editor = getPreferences().edit();

        editor.putInt(appLibsVersionKey, version);

        return editor.commit();
    }

    /**
     * Stores the article as Base64 text of its Java-serialized bytes, which is the only form
     * getArticle can read back. If serialization throws, the trace is printed and apply runs with
     * an empty edit, so the previously stored article stays as it was.
     */
    public static void setArticle(Article value) {
        SharedPreferences.Editor editor = preferences.edit();

        try {
            editor.putString(articleMessageKey, AppUtils.encodeBase64(AppUtils.serialize(value)));
        } catch (IOException e) {
            e.printStackTrace();
        }

        editor.apply();
    }

    public static void setArticleFeatureTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(articleFeatureTimeKey, value);

        editor.apply();
    }

    /**
     * Written as Gson JSON through the inherited SharedCache.putObject, and read back by
     * getAutoComplete.
     */
    public static void setAutoComplete(AutoCompleteSettings autoCompleteSettings) {
        putObject(preferences, autoCompleteKey, autoCompleteSettings);
    }

    public static void setClientId(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(clientIdKey, value);

        editor.apply();
    }

    public static void setDbOfflineVersion(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(dbOfflineVersionKey, value);

        editor.apply();
    }

    public static void setDatabaseVersion(int version) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(databaseVersionKey, version);

        editor.apply();
    }

    public static void setAlertDistance(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(alertDistanceConfigKey, value);

        editor.apply();
    }

    public static void setSearchOfflineEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(searchOfflineEnabledKey, value);

        editor.apply();
    }

    public static void setFirebaseTokenId(final String tokenId) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(firebaseTokenIdKey, tokenId);

        editor.apply();
    }

    /**
     * A null vehicle is written as an empty string instead of removing the key. getFollowBusInfo
     * reads that back as a fresh default TrackedVehicle.
     */
    public static void setFollowBusInfo(TrackedVehicle trackedVehicle) {
        String jsonStr = "";
        if (trackedVehicle != null) {
            jsonStr = (new Gson()).toJson(trackedVehicle);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(followBusInfoKey, jsonStr);
        editor.apply();
    }

    public static void setLanguageCode(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(languageCodeKey, value);

        editor.apply();
    }

    public static void setLastArticleRequestTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(lastArticleRequestTimeKey, value);

        editor.apply();
    }

    /**
     * Wipes every key in this file, including versions, paths and the lock flag. The getters then
     * return their defaults, for example getDatabaseVersion gives 1 and getMapOfflineVersion gives
     * -1.
     */
    public static void clearAll() {
        SharedPreferences.Editor editor = preferences.edit();
        editor.clear();

        editor.apply();
    }

    public static void setLastHelpRequestTime(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(lastHelpRequestTimeKey, value);

        editor.apply();
    }

    /**
     * Opens the file through the application context only if no handle exists yet. It then blanks
     * the followed-bus entry, so each call drops any vehicle saved earlier by setFollowBusInfo.
     */
    public static void initPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getApplicationContext().getSharedPreferences(prefsName, defaultMode);
        }
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(followBusInfoKey, "");
        editor.apply();
    }

    /**
     * The lock flag and its message go into one edit, so isSoftwareLocked and
     * getSoftwareUpdateMessage change together.
     */
    public static void setSoftwareLock(boolean value, String message) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(lockSoftwareKey, value);
        editor.putString(updateSoftwareMessageKey, message);

        editor.apply();
    }

    public static int getAdvertisementIndex() {
        return preferences.getInt(advertisementIndexKey, 0);
    }

    public static void setMapOfflineFilePath(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(mapOfflineFilePathKey, value);

        editor.apply();
    }

    public static long getAdvertisementTime() {
        return preferences.getLong(advertisementTimeKey, 0);
    }

    public static void setMapOfflineVersion(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(mapOfflineVersionKey, value);

        editor.apply();
    }

    public static int getAppLibsVersion() {
        return getPreferences().getInt(appLibsVersionKey, -1);
    }

    public static void setMapZoom(float value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putFloat(mapZoomKey, value);

        editor.apply();
    }

    /**
     * Reverses setArticle by Base64-decoding the stored text and deserializing the bytes. It
     * returns null when nothing is stored, and also when deserialization throws IOException or
     * ClassNotFoundException, after printing the trace.
     */
    public static Article getArticle() {
        Article article;
        String articleString = preferences.getString(articleMessageKey, null);

        if (articleString == null) {
            return null;
        }
        byte[] byteArray = AppUtils.decodeBase64(articleString);

        try {
            article = (Article) AppUtils.deserialize(byteArray);

            return article;
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        return null;
    }

    public static void setSearchOfflineDbFilePath(String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(searchOfflineDbFilePathKey, value);

        editor.apply();
    }

    public static long getArticleFeatureTime() {
        return preferences.getLong(articleFeatureTimeKey, 0);
    }

    public static void setTimeWaitSms(long timeWaitSms) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(timeWaitSmsKey, timeWaitSms);

        editor.apply();
    }

    /**
     * Returns a new default AutoCompleteSettings when nothing is stored or the JSON cannot be
     * parsed. That default object is built on every call, even when the stored value is used.
     */
    public static AutoCompleteSettings getAutoComplete() {
        return SharedCache.getObjectOrDefault(preferences, autoCompleteKey, new AutoCompleteSettings());
    }

    public static void setStatisticsEventId(int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(statisticsEventIdKey, value);

        editor.apply();
    }

    public static int getClientId() {
        return preferences.getInt(clientIdKey, 0);
    }

    public static void setStatisticsEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(statisticsStateKey, value);

        editor.apply();
    }

    /**
     * Uses the same -1 default as getMapOfflineVersion for a missing offline database version.
     */
    public static int getDbOfflineVersion() {
        return preferences.getInt(dbOfflineVersionKey, -1);
    }

    public static void setPrefsUpdateTime(long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(updateTimeKey, value);

        editor.apply();
    }

    /**
     * Defaults to 1 when no version has been stored, unlike the offline versions, which default to
     * -1.
     */
    public static int getDatabaseVersion() {
        return preferences.getInt(databaseVersionKey, 1);
    }

    public static void setUpdateTokenEnabled(boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(updateTokenIdKey, value);

        editor.apply();
    }

    public static int getAlertDistance() {
        // 300 is the alert distance returned until setAlertDistance stores a value.
        return preferences.getInt(alertDistanceConfigKey, 300);
    }

    /**
     * Serialized with Gson so that getUserLocation can rebuild the LatLng from the stored JSON.
     */
    public static void setUserLocation(LatLng userLocation) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(userLocationKey, new Gson().toJson(userLocation));

        editor.apply();
    }

    public static String getFirebaseTokenId() {
        return preferences.getString(firebaseTokenIdKey, "");
    }

    /**
     * Goes through getPreferences, so the handle must already be set. An empty or missing entry
     * gives a new TrackedVehicle rather than null. Any other text is parsed as TrackedVehicle
     * JSON.
     */
    public static TrackedVehicle getFollowBusInfo() {
        String jsonStr = getPreferences().getString(followBusInfoKey, "");
        TrackedVehicle trackedVehicle;
        if (TextUtils.isEmpty(jsonStr)) {
            trackedVehicle = new TrackedVehicle();
        } else {
            trackedVehicle = (new Gson()).fromJson(jsonStr, TrackedVehicle.class);
        }
        return trackedVehicle;
    }

    /**
     * Behaves like the no-argument overload, but first opens the file through the application
     * context if no handle exists, so it works before init.
     */
    public static TrackedVehicle getFollowBusInfo(Context act) {
        if (preferences == null) {
            preferences = act.getApplicationContext().getSharedPreferences(prefsName, defaultMode);
        }
        String jsonStr = preferences.getString(followBusInfoKey, "");
        TrackedVehicle trackedVehicle;
        if (TextUtils.isEmpty(jsonStr)) {
            trackedVehicle = new TrackedVehicle();
        } else {
            trackedVehicle = (new Gson()).fromJson(jsonStr, TrackedVehicle.class);
        }
        return trackedVehicle;
    }

    /**
     * Opens the file lazily if needed. It returns the app's language_default string resource when
     * no language code has been stored.
     */
    public static String getLanguageCode(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(prefsName, defaultMode);
        }
        return preferences.getString(languageCodeKey, context.getResources().getString(R.string.language_default));
    }

    public static long getLastArticleRequestTime() {
        return preferences.getLong(lastArticleRequestTimeKey, 0);
    }

    public static int getLastHelpRequestTime() {
        return preferences.getInt(lastHelpRequestTimeKey, 0);
    }
}
