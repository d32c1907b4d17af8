/*
 * Builds a user-profile update and sends it to the UPDATE_USER_INFO endpoint, and the listener
 * receives the raw reply bytes. updateUserInfo copies values from the User and from its arguments
 * into a UserInfoBody, then passes that body to the base request method. The @ColumnMapping
 * indexes on the body's fields, up to 11, fix where each value sits in the encoded body.
 */
package com.peltafen.controller;

import com.peltafen.config.Language;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.sql.bo.User;

import unnamed.ColumnMapping;

public class UpdateUserInfoRequest extends ConnectionExecute<byte[]> {
    public UpdateUserInfoRequest(ResultListener<byte[]> listener) {
        super(listener);
    }

    /**
     * Body slots are filled by assignment, not by matching names, so the value sent at each index
     * is whatever is assigned here; for example, index 2 carries fullName and index 10 carries the
     * long argument.
     */
    public void updateUserInfo(User user, String note, String fullName, String company, String address, String languageCode, String reason, String avatarUrl, long accoutType) {
        UserInfoBody body = new UserInfoBody();
        body.userKey = user.accountType.code;
        body.userName = user.username;
        body.email = fullName;
        body.phone = user.nickname;
        body.address = address;
        body.city = user.note;
        body.title = note;
        body.reason = company;
        // The language defaults to the Vietnamese locale id. Only a case-insensitive match of
        // languageCode with the English language code switches it, so null or any other code stays
        // Vietnamese.
        body.language = Language.LOCALE_VIETNAMESE.localeId;
        if (Language.LOCALE_ENGLISH.languageCode.equalsIgnoreCase(languageCode)) {
            body.language = Language.LOCALE_ENGLISH.localeId;
        }
        body.note = reason;
        body.avatarUrl = avatarUrl;
        body.timestamp = accoutType;
        request(body);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.UPDATE_USER_INFO;
    }

    private class UserInfoBody {
        @ColumnMapping
        private int userKey;

        @ColumnMapping(index = 1)
        private String userName;

        @ColumnMapping(index = 2)
        private String email;

        @ColumnMapping(index = 3)
        private String phone;

        @ColumnMapping(index = 4)
        private String address;

        @ColumnMapping(index = 5)
        private String city;

        @ColumnMapping(index = 6)
        private String title;

        @ColumnMapping(index = 7)
        private String reason;

        @ColumnMapping(index = 8)
        private short language;

        @ColumnMapping(index = 9)
        private String note;

        @ColumnMapping(index = 10)
        private long timestamp;

        @ColumnMapping(index = 11)
        private String avatarUrl;

    }
}
