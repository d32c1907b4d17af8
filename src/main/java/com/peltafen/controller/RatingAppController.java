/*
 * Sends an AppRate request and maps the reply into RatingResponse, whose single field is a State
 * value.
 */
package com.peltafen.controller;

import android.renderscript.Element;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;

import unnamed.ColumnMapping;
import unnamed.FieldLength;

public class RatingAppController extends ConnectionExecute<RatingAppController.RatingResponse> {

    public RatingAppController(ResultListener<RatingResponse> resultListener) {
        super(resultListener, RatingResponse.class);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.APP_RATE;
    }

    /**
     * State carries a SIGNED_8 FieldLength, as StatusTicketRegister does. Its constants have
     * ordinals 0 (SUCCESS) and 1 (FAIL).
     */
    @FieldLength(length = Element.DataType.SIGNED_8)
    public enum State {
        SUCCESS, FAIL
    }

    public static class RatingResponse {
        @ColumnMapping
        public State state;
    }

    /**
     * userId has no explicit index, and the other fields run from 1 to 7. Score, app version and
     * platform are single bytes.
     */
    public static class RatingRequest {
        @ColumnMapping
        public String userId;

        @ColumnMapping(index = 1)
        public String name;

        @ColumnMapping(index = 2)
        public String phone;

        @ColumnMapping(index = 3)
        public String email;

        @ColumnMapping(index = 4)
        public byte ratingScore;

        @ColumnMapping(index = 5)
        public byte appVersion;

        @ColumnMapping(index = 6)
        public byte platform;

        @ColumnMapping(index = 7)
        public String comment;
    }
}
