/*
 * Hands the object itself to Serializers, either to turn it into bytes or to read bytes back into
 * it.
 */
package com.peltafen.libs.http;

import com.peltafen.libs.serializer.Serializers;

public class BinaryMessage {
    public byte[] serialize() {
        return Serializers.serialize(this);
    }

    public Object deserialize(byte[] data) {
        return Serializers.deserializeInto(this, data);
    }
}
