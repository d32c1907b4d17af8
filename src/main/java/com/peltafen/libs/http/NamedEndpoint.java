package com.peltafen.libs.http;

/**
 * Giao diện lựa chọn API bằng tên.
 */
public interface NamedEndpoint {
    /**
     * BaseRequest.buildParams stores this name as the Parameter method name.
     */
    String getName();
}
