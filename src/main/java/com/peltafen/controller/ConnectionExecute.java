/*
 * Base for every controller here. It names the form key and server address used by the inherited
 * request code, and it converts request bytes to and from Base64 wire text. encode sends either a
 * plain frame (client id, body, checksum) or, when isEncrypt is set, a keyed frame. In that frame
 * the body is XORed with a random key that travels with it, followed by a second key block and a
 * checksum. decode reads that keyed layout back from each reply.
 */
package com.peltafen.controller;

import android.util.Base64;

import androidx.annotation.NonNull;

import com.peltafen.config.BusPreferences;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.BaseRequest;
import com.peltafen.libs.http.ResultListener;

import java.security.SecureRandom;

import lombok.SneakyThrows;
import unnamed.ByteUtils;
import unnamed.PacketReader;

public abstract class ConnectionExecute<T> extends BaseRequest<T> {

    protected static final String REQ_PARAM = "ReqParams";

    @Override
    public String getKeyRequest() {
        return REQ_PARAM;
    }

    @Override
    public String getUrl() {
        return "http://www.transit.example:9149/SearchBuyt";
    }

    @Override
    public String encode(byte[] data) {
        if (!isEncrypt) {
            return notCrypt(data);
        } else {
            return crypt(data);
        }
    }

    @SneakyThrows
    @Override
    public byte[] decode(String recv) {
        // A null or empty reply is reported as NO_RESULT_ERROR before Base64 decoding.
        if (recv == null || recv.length() == 0) {
            throw new FTExceptions(ErrorCode.NO_RESULT_ERROR);
        }
        byte[] data = Base64.decode(recv, Base64.DEFAULT);
        int TotalLength = data.length;
        // Replies shorter than 67 bytes are rejected before any offset arithmetic.
        if (TotalLength < 67) {
            throw new IllegalArgumentException("Lỗi khi độ dài trả về không dủ để decode < 67 byte + " + TotalLength);
        }

        //kiem tra checksum
        byte checksum = data[TotalLength - 1];
        if (checksum != ByteUtils.checksum(data)) {
            throw new FTExceptions(ErrorCode.CHECKSUM_ERROR);
        }

        // A frame ends with body, key1, len1, key2, len2, checksum. For 200 bytes where data[198]
        // (len2) is 40, offset becomes 198-40-1 = 157, the len1 byte. If that byte is 50, key1
        // starts at 107 and the body is bytes 0 to 106.
        int offset = TotalLength - 2;
        offset = offset - data[offset] - 1;
        byte keyLen = data[offset];
        // Rejects a frame whose key would start before index 0.
        if (offset < keyLen) {
            throw new FTExceptions(ErrorCode.NO_RESULT_ERROR);
        }
        offset = offset - keyLen;
        byte[] keys = new byte[keyLen];
        System.arraycopy(data, offset, keys, 0, keyLen);//ho tro gan 2 mang
        byte[] encrypt = new byte[offset];
        System.arraycopy(data, 0, encrypt, 0, offset);
        // Only the first key is applied, cycled over the body. The second key block is skipped.
        for (int i = 0; i < offset; i++) {
            encrypt[i] = (byte) (encrypt[i] ^ keys[i % keyLen]);
        }
        return encrypt;
    }

    public ConnectionExecute(@NonNull ResultListener<T> resultListener) {
        super(resultListener);
    }

    public ConnectionExecute(@NonNull ResultListener<T> resultListener, Class<T> respClass) {
        super(resultListener, respClass);
    }

    public ConnectionExecute() {
        super();
    }

    /**
     * @param minLength độ dài khóa ngẫu nhiên tối thiểu
     * @param maxLength độ dài khóa ngẫu nhiên tối đa
     * @return chuỗi khóa ngẫu nhiên
     */
    public static String createKeys(int minLength, int maxLength) {
        SecureRandom random = new SecureRandom();
        // Picks a length uniformly in [minLength, maxLength], so (32, 64) gives 32 to 64
        // characters. If maxLength is below minLength, nextInt throws IllegalArgumentException.
        // Each character has a code from 48 to 127.
        int length = random.nextInt(maxLength - minLength + 1) + minLength;
        StringBuilder md5Random = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            md5Random.append((char) (random.nextInt(80) + 48));
        }
        return md5Random.toString();
    }

    public String crypt(byte[] data) {
        if (data == null) {
            return null;
        }
        // Key lengths of 32 to 64 fit in the single length byte written after each key.
        byte[] key1 = createKeys(32, 64).getBytes();
        byte[] key2 = createKeys(32, 64).getBytes();
        int length = data.length + 4;
        PacketReader builder = PacketReader.allocate(length);
        builder.writeString(BusPreferences.getClientId());
        builder.writeBytes(data);
        // XORs the client id and body with key1, repeating the key across the buffer.
        for (int i = 0; i < length; ++i) {
            byte mbyte = builder.getBytes()[i];
            byte keys = key1[i % key1.length];
            byte value = (byte) (mbyte ^ keys);
            builder.getBytes()[i] = value;
        }

        // Sized for the masked body, each key with its length byte, and the final checksum byte.
        // The blocks go in the same order decode finds them, working back from the end.
        PacketReader stream = PacketReader.allocate(length + key1.length + 1 + key2.length + 1 + 1);
        stream.writeBytes(builder.getBytes());
        stream.writeBytes(key1);
        stream.writeByte((byte) key1.length);
        stream.writeBytes(key2);
        stream.writeByte((byte) key2.length);
        stream.writeByte(ByteUtils.checksum(stream.getBytes()));

        return Base64.encodeToString(stream.getBytes(), Base64.DEFAULT);
    }

    public String notCrypt(byte[] data) {
        if (data == null) {
            return null;
        }
        // Plain frame: client id, body and one checksum byte, with no keys.
        int length = data.length + 4;
        PacketReader body = PacketReader.allocate(length + 1);
        body.writeString(BusPreferences.getClientId());
        body.writeBytes(data);
        body.writeByte(ByteUtils.checksum(body.getBytes()));
        return Base64.encodeToString(body.getBytes(), Base64.DEFAULT);
    }
}
