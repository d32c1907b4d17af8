/*
 * A key-value setting whose value is always kept as a string, with dataType holding the ordinal of
 * a DataType constant. The resource factories use the resource entry name as the key and stringify
 * the resource's value. The typed readers check dataType before touching value and throw
 * IllegalArgumentException on a mismatch, so value and dataType must be kept consistent by whoever
 * sets them. Because dataType is an ordinal, reordering or inserting DataType constants changes
 * the meaning of every stored number.
 */
package com.peltafen.sql.bo;

import android.content.res.Resources;

import androidx.annotation.BoolRes;
import androidx.annotation.IntegerRes;
import androidx.annotation.StringRes;

public class Config {

    public enum DataType {
        NONE,
        BOOLEAN,
        INT,
        FLOAT,
        STRING
    }

    public String key;
    public String value;
    /**
     * Ordinal of DataType: NONE 0, BOOLEAN 1, INT 2, FLOAT 3, STRING 4.
     */
    public int dataType;

    public Config() {

    }

    /**
     * A bool resource that is true yields value "true" with dataType 1.
     */
    public static Config fromBoolRes(Resources resources, @BoolRes int resourceId) {
        Config config = new Config();
        config.key = resources.getResourceEntryName(resourceId);
        config.value = String.valueOf(resources.getBoolean(resourceId));
        config.dataType = DataType.BOOLEAN.ordinal();
        return config;
    }

	/**
	 * An integer resource of 30 yields value "30" with dataType 2.
	 */
	public static Config fromIntRes(Resources resources, @IntegerRes int resourceId) {
        Config config = new Config();
        config.key = resources.getResourceEntryName(resourceId);
        config.value = String.valueOf(resources.getInteger(resourceId));
        config.dataType = DataType.INT.ordinal();
        return config;
    }

    public static Config fromStringRes(Resources resources, @StringRes int resourceId) {
        Config config = new Config();
        config.key = resources.getResourceEntryName(resourceId);
        config.value = String.valueOf(resources.getString(resourceId));
        config.dataType = DataType.STRING.ordinal();
        return config;
    }

    /**
     * Builds the same Config as fromStringRes for the same arguments.
     */
    public static Config fromStringResource(Resources resources, @StringRes int resourceId) {
        Config config = new Config();
        config.key = resources.getResourceEntryName(resourceId);
        config.value = String.valueOf(resources.getString(resourceId));
        config.dataType = DataType.STRING.ordinal();
        return config;
    }

    /**
     * Builds the same Config as fromStringRes for the same arguments.
     */
    public static Config fromStringResourceEntry(Resources resources, @StringRes int resourceId) {
        Config config = new Config();
        config.key = resources.getResourceEntryName(resourceId);
        config.value = String.valueOf(resources.getString(resourceId));
        config.dataType = DataType.STRING.ordinal();
        return config;
    }

    public boolean asBoolean() {
        if(this.dataType != DataType.BOOLEAN.ordinal()) {
            throw new IllegalArgumentException("Loại dữ liệu không phải là Boolean: " + this.dataType);
        }

        // Only a case-insensitive "true" gives true, so "TRUE" reads true while "yes", "1" or a
        // null value read false.
        if("true".equalsIgnoreCase(this.value)) {
            return true;
        } else {
            return false;
        }
    }

    public float asFloat() {
        if(this.dataType != DataType.FLOAT.ordinal()) {
            throw new IllegalArgumentException("Sai định dạng dữ liệu");
        }

        // Parse failures, such as "abc" or a null value, are rethrown as IllegalArgumentException.
        try {
            return Float.valueOf(this.value);
        } catch (Exception e) {
            throw new IllegalArgumentException("Loại dữ liệu không phải là Float:" + this.dataType);
        }
    }

    public int asInt() {
        if(this.dataType != DataType.INT.ordinal()) {
            throw new IllegalArgumentException("Loại dữ liệu không phải là Int: " + this.dataType);
        }

        try {
            // "12" gives 12, while "1.5" fails to parse and is rethrown as
            // IllegalArgumentException.
            return Integer.valueOf(this.value);
        } catch(Exception ex) {
            throw new IllegalArgumentException("Loại dữ liệu không phải là Int: " + this.value);
        }
    }

    /**
     * Applies the same check as asString and returns the raw text; the JSON itself is not
     * validated.
     */
    public String asJson() {
        if(this.dataType != DataType.STRING.ordinal()) {
            throw new IllegalArgumentException("Loại dữ liệu không phải là JSON: " + this.dataType);
        }
        return this.value;
    }

    public String asString() {
        if(this.dataType != DataType.STRING.ordinal()) {
            throw new IllegalArgumentException("Loại dữ liệu không phải là String: " + this.dataType);
        }
        return this.value;
    }

    /**
     * Only the text changes, so the caller must keep dataType matching; null is stored as "null".
     */
    public void setValue(Object value) {
        this.value = String.valueOf(value);
    }

    /**
     * Leaves key null. With the type parameter, String.valueOf(Object) is used, so a null value
     * becomes "null".
     */
    public <T> Config(T value, DataType dataType) {
        this.value = String.valueOf(value);
        this.dataType = dataType.ordinal();
    }

    public <T> Config(String key, T value, DataType dataType) {
        this.key = key;
        this.value = String.valueOf(value);
        this.dataType = dataType.ordinal();
    }
}
