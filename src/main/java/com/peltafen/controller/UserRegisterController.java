/*
 * Registers a new user. register copies the User fields into a RegisterParam, picks the account id
 * and locale, adds device details and the Firebase token, then serializes the param and sends it
 * to the REGISTER_USER endpoint. The listener is typed for a RegisterResponse reply.
 */
package com.peltafen.controller;

import android.os.Build;

import com.peltafen.config.BusPreferences;
import com.peltafen.config.Language;
import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.serializer.Serializers;
import com.peltafen.sql.bo.User;

import unnamed.ColumnMapping;

/**
 * Class xử lý nghiệp vụ chức năng đăng kí người dùng mới
 * <p/>
 */
public class UserRegisterController extends ConnectionExecute<UserRegisterController.RegisterResponse> {

    public UserRegisterController(ResultListener<RegisterResponse> listener) {
        super(listener);
    }

    public void register(User user, String languageId) {
        RegisterParam registerParam = new RegisterParam();

        registerParam.accountType = user.accountType.code;
        // The screens keep the provider's account id (Facebook id) in user.username.
        registerParam.accountId = user.username;
        // Self-registered accounts use the nickname as their id instead of the provider id.
        if (user.accountType == User.AccountType.USER_REGISTRY) {
            registerParam.accountId = user.nickname;
        }

        registerParam.fullName = user.fullName;
        // The nickname is also sent as the phone number, for every account type.
        registerParam.phoneNumber = user.nickname;
        registerParam.identityNumber = user.identityNumber;
        registerParam.password = user.password;
        registerParam.email = user.email;
        registerParam.occupation = user.occupation;
        registerParam.workplace = user.workplace;
        registerParam.birthday = user.birthday;
        registerParam.address = user.address;
        registerParam.description = user.note;
        // Vietnamese is the default. Only a languageId matching the English language code,
        // ignoring case, switches it, so null or any other value stays Vietnamese.
        registerParam.localeId = Language.LOCALE_VIETNAMESE.localeId;

        if (Language.LOCALE_ENGLISH.languageCode.equalsIgnoreCase(languageId)) {
            registerParam.localeId = Language.LOCALE_ENGLISH.localeId;
        }

        // A constant device type sent with every registration.
        registerParam.deviceType = 2;
        registerParam.osVersion = Build.VERSION.RELEASE;
        registerParam.tokenId = BusPreferences.getFirebaseTokenId();

        // The param is serialized here and the bytes are sent, rather than passing the object to
        // request.
        request(Serializers.serialize(registerParam));
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.REGISTER_USER;
    }

    public static class RegisterParam {
        /**
         * The ColumnMapping indexes run from 0 to 15 in declaration order.
         */
        @ColumnMapping(index = 0) public int accountType;
        @ColumnMapping(index = 1) public String accountId;
        @ColumnMapping(index = 2) public String fullName;
        @ColumnMapping(index = 3) public String phoneNumber;
        @ColumnMapping(index = 4) public String identityNumber;
        @ColumnMapping(index = 5) public String password;
        @ColumnMapping(index = 6) public String email;
        @ColumnMapping(index = 7) public String occupation;
        @ColumnMapping(index = 8) public String workplace;
        @ColumnMapping(index = 9) public long birthday;
        @ColumnMapping(index = 10) public String address;
        @ColumnMapping(index = 11) public String description;
        @ColumnMapping(index = 12) public short localeId;
        @ColumnMapping(index = 13) public byte deviceType;
        @ColumnMapping(index = 14) public String osVersion;
        @ColumnMapping(index = 15) public String tokenId;
    }

    public static class RegisterResponse {
        /**
         * Only code has no explicit index; the others are 1 to 3.
         */
        @ColumnMapping
        public int code;
        @ColumnMapping(index = 1)
        public int userId;
        @ColumnMapping(index = 2)
        public String message;
        @ColumnMapping(index = 3)
        public long time;
    }
}
