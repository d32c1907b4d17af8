/*
 * Sends a DeleteUser request built from a User and a reason string, through the inherited request
 * call.
 */
package com.peltafen.controller;

import com.peltafen.libs.http.NamedEndpoint;
import com.peltafen.libs.http.ResultListener;
import com.peltafen.sql.bo.User;

import unnamed.ColumnMapping;

public class DeleteUserController extends ConnectionExecute<byte[]> {

    public DeleteUserController(ResultListener<byte[]> resultListener) {
        super(resultListener);
    }

    /**
     * userId takes accountType.code, name takes username, phone takes nickname and token takes
     * note. The reason is passed as given.
     */
    public void requestDelete(User user, String reason) {
        DeleteUserRequest req = new DeleteUserRequest();
        req.userId = user.accountType.code;
        req.name = user.username;
        req.phone = user.nickname;
        req.reason = reason;
        req.token = user.note;

        request(req);
    }

    @Override
    public NamedEndpoint getIRequestMethodName() {
        return MethodType.DELETE_USER;
    }

    private class DeleteUserRequest {
        @ColumnMapping
        public int userId;

        @ColumnMapping(index = 1)
        public String name;

        @ColumnMapping(index = 2)
        public String phone;

        @ColumnMapping(index = 3)
        public String reason;

        @ColumnMapping(index = 4)
        public String token;
    }
}
