package com.peltafen.stubserver;

import android.util.Base64;

import com.peltafen.controller.ConnectionExecute;
import com.peltafen.libs.exception.ErrorCode;
import com.peltafen.libs.exception.FTExceptions;
import com.peltafen.libs.http.NamedEndpoint;

import java.nio.charset.StandardCharsets;

import unnamed.ByteUtils;
import unnamed.PacketReader;

/**
 * Stand-in for the backend's half of the SearchBuyt frame. A request frame is the reply frame
 * with the client id at the head of its plain bytes, so it is read with the app's own
 * ConnectionExecute.decode; a reply is written as ConnectionExecute.crypt writes a request, less
 * the client id: payload XOR key1, key1, its length, key2, its length, checksum, in Base64.
 */
final class FrameCodec {

  /** What a request frame carries: the sender's client id (0 before registering) and the body. */
  static final class Request {
    final int clientId;
    /** Null when the request carried no frame (ReqParams empty). */
    final byte[] body;

    Request(int clientId, byte[] body) {
      this.clientId = clientId;
      this.body = body;
    }
  }

  /** The app's codec, used only for decode (it needs no listener or endpoint for that). */
  private static final ConnectionExecute<byte[]> APP_CODEC = new ConnectionExecute<byte[]>() {
    @Override
    public NamedEndpoint getIRequestMethodName() {
      return null;
    }
  };

  private FrameCodec() {
  }

  /**
   * The request in a ReqParams value. A bad frame throws what the app's decode throws
   * (FTExceptions CHECKSUM_ERROR / NO_RESULT_ERROR, IllegalArgumentException when too short).
   */
  static Request decode(String param) throws FTExceptions {
    if (param == null || param.isEmpty()) {
      return new Request(0, null);
    }
    byte[] plain = APP_CODEC.decode(param);
    if (plain.length < 4) {
      throw new FTExceptions(ErrorCode.NO_RESULT_ERROR);
    }
    PacketReader reader = PacketReader.wrap(plain);
    int clientId = reader.readInt();
    return new Request(clientId, reader.readRemaining());
  }

  /** The reply text for a payload, with fresh random keys of 32 to 64 characters. */
  static String encode(byte[] payload) {
    byte[] key1 = ConnectionExecute.createKeys(32, 64).getBytes(StandardCharsets.ISO_8859_1);
    byte[] key2 = ConnectionExecute.createKeys(32, 64).getBytes(StandardCharsets.ISO_8859_1);
    PacketReader out = PacketReader.allocate(payload.length + key1.length + key2.length + 3);
    for (int i = 0; i < payload.length; i++) {
      out.writeByte((byte) (payload[i] ^ key1[i % key1.length]));
    }
    out.writeBytes(key1);
    out.writeByte((byte) key1.length);
    out.writeBytes(key2);
    out.writeByte((byte) key2.length);
    out.writeByte((byte) 0);
    byte[] frame = out.getBytes();
    frame[frame.length - 1] = ByteUtils.checksum(frame);
    return Base64.encodeToString(frame, Base64.DEFAULT);
  }
}
