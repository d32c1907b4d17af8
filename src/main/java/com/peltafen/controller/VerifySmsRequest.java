/*
 * Sends an SMS verification code, the user's nickname and a token to the VERIFY_SMS endpoint, and
 * the listener receives the raw reply bytes. The body is encoded by Serializers in the order given
 * by the @ColumnMapping indexes: phone, code, extra, token.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.libs.serializer.Serializers;
import com.peltafen.sql.bo.User;

import unnamed.ColumnMapping;

public class VerifySmsRequest extends ConnectionExecute<byte[]> {
    public VerifySmsRequest(ResultListener<byte[]> listener) {
        super(listener);
    }

    public void sendVerifyCode(User user, String token, String code) {
        SmsBody body = new SmsBody();
        body.phone = user.nickname;
        body.code = code;
        body.token = token;
        // extra is never taken from a caller; it is always sent as an empty string at index 2.
        body.extra = "";
        request(Serializers.serialize(body));
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.VERIFY_SMS;
    }

    private class SmsBody {
        @ColumnMapping(index = 0)
        protected String phone;

        @ColumnMapping(index = 1)
        protected String code;

        @ColumnMapping(index = 2)
        protected String extra;

        @ColumnMapping(index = 3)
        protected String token;
    }
}
