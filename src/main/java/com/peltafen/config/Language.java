/*
 * Maps language codes to supported locales, each with a code and a short locale id. fromCode
 * matches the code case-insensitively and falls back to Vietnamese for an empty or unknown code.
 */
package com.peltafen.config;

import android.text.TextUtils;

import androidx.annotation.NonNull;

public enum Language {
    LOCALE_VIETNAMESE("vi", 1),
    LOCALE_ENGLISH("en", 2);

    public String languageCode;
    public short localeId;

    private Language(String languageCode, int localeId) {
        this.languageCode = languageCode;
        this.localeId = (short) localeId;
    }

    public static Language fromCode(@NonNull final String code) {
        if (TextUtils.isEmpty(code)) return LOCALE_VIETNAMESE;
        for (Language value : values()) {
            if (code.equalsIgnoreCase(value.languageCode)) {
                return value;
            }
        }
        return LOCALE_VIETNAMESE;
    }
}
