/*
 * Lets RequestTask turn serialized bytes into request text, build its Parameter, and decode
 * replies.
 */
package com.peltafen.libs.http;

public interface RequestCodec {
    Parameter buildParameter(String data);
    String toText(byte[] payload);
    byte[] fromText(String result);
}
