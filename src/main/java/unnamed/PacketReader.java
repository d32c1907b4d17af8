package unnamed;

import java.nio.charset.Charset;
import java.util.Arrays;

/**
 * Little-endian packet buffer, read from the front and written at the end.
 * A string is a 2-byte length (unsigned) followed by that many UTF-8 bytes;
 * readLength, readString() and writeString(String) all use that rule.
 */
public class PacketReader {

  public static final Charset CHARSET = Charset.forName("UTF-8");

  private byte[] buffer;
  /** Next byte to read. */
  private int position;
  /** Bytes holding data: the wrapped length, or how far writing has got. */
  private int size;
  /** Made by allocate(n) and not grown since. */
  private boolean sized;

  private PacketReader(byte[] buffer, int size) {
    this.buffer = buffer;
    this.size = size;
  }

  // ---- factories: reading (the code uses four names for one thing)

  /** Reads the given bytes in place (not copied). */
  public static PacketReader wrap(byte[] data) {
    return new PacketReader(data, data.length);
  }

  public static PacketReader forBytes(byte[] data) {
    return wrap(data);
  }

  public static PacketReader fromBytes(byte[] data) {
    return wrap(data);
  }

  public static PacketReader of(byte[] data) {
    return wrap(data);
  }

  // ---- factories: writing

  /** A writer whose backing array starts at exactly capacity bytes (see getBytes). */
  public static PacketReader allocate(int capacity) {
    PacketReader writer = new PacketReader(new byte[capacity], 0);
    writer.sized = true;
    return writer;
  }

  public static PacketReader create() {
    return new PacketReader(new byte[64], 0);
  }

  public static PacketReader newWriter() {
    return new PacketReader(new byte[64], 0);
  }

  // ---- output

  /**
   * The backing array itself for an allocate(n) not grown past n, so changes to it change the
   * packet and its unwritten tail counts as zeros (ConnectionExecute encrypts in place and sums
   * the frame before writing its last byte); else the bytes written.
   */
  public byte[] getBytes() {
    return size == buffer.length || sized ? buffer : toByteArray();
  }

  /** A copy of the bytes written so far. */
  public byte[] toByteArray() {
    return Arrays.copyOf(buffer, size);
  }

  public byte[] build() {
    return toByteArray();
  }

  public byte[] buildPacket() {
    return toByteArray();
  }

  public byte[] finish() {
    return toByteArray();
  }

  // ---- reading

  /** Total length of the packet, read or not. */
  public int length() {
    return size;
  }

  /** True when every byte has been read. */
  public boolean isEmpty() {
    return position >= size;
  }

  public void skip(int count) {
    take(count);
  }

  public byte readByte() {
    return buffer[take(1)];
  }

  public short readShort() {
    return ByteUtils.readShort(buffer, take(2));
  }

  /** A length prefix: 2 bytes, unsigned. */
  public int readLength() {
    return readShort() & 0xFFFF;
  }

  public int readInt() {
    return ByteUtils.readInt(buffer, take(4));
  }

  public long readLong() {
    return ByteUtils.readLong(buffer, take(8));
  }

  public float readFloat() {
    return ByteUtils.readFloat(buffer, take(4));
  }

  public double readDouble() {
    return ByteUtils.readDouble(buffer, take(8));
  }

  public byte[] readBytes(int count) {
    int start = take(count);
    return Arrays.copyOfRange(buffer, start, start + count);
  }

  public byte[] readRemaining() {
    return readBytes(size - position);
  }

  /** The next count bytes as UTF-8. */
  public String readString(int count) {
    int start = take(count);
    return new String(buffer, start, count, CHARSET);
  }

  /** A string with its 2-byte length prefix. */
  public String readString() {
    return readString(readLength());
  }

  /** A string whose byte count the caller already read (DataParser: a 1-byte count). */
  public String readFixedString(int count) {
    return readString(count);
  }

  private int take(int count) {
    if (count < 0 || count > size - position) {
      throw new IndexOutOfBoundsException("packet: need " + count + " bytes at " + position
          + " of " + size);
    }
    int start = position;
    position += count;
    return start;
  }

  // ---- writing

  public void writeByte(byte value) {
    int at = put(1);
    buffer[at] = value;
  }

  public void writeBoolean(boolean value) {
    writeByte((byte) (value ? 1 : 0));
  }

  public void writeShort(short value) {
    int at = put(2);
    buffer[at] = (byte) value;
    buffer[at + 1] = (byte) (value >> 8);
  }

  public void writeInt(int value) {
    int at = put(4);
    ByteUtils.writeInt(buffer, value, at);
  }

  public void writeLong(long value) {
    int at = put(8);
    ByteUtils.writeLong(buffer, value, at);
  }

  public void writeFloat(float value) {
    int at = put(4);
    ByteUtils.writeFloat(buffer, at, value);
  }

  public void writeDouble(double value) {
    int at = put(8);
    ByteUtils.writeDouble(buffer, at, value);
  }

  public void writeBytes(byte[] data) {
    int at = put(data.length);
    System.arraycopy(data, 0, buffer, at, data.length);
  }

  /** count zero bytes. */
  public void pad(int count) {
    put(count);
  }

  /** 2-byte length + UTF-8 bytes; null is written as length 0. */
  public void writeString(String value) {
    byte[] data = value == null ? new byte[0] : value.getBytes(CHARSET);
    writeShort((short) data.length);
    writeBytes(data);
  }

  /** A number in a string slot: written as its 4 bytes (ConnectionExecute's client id). */
  public void writeString(int value) {
    writeInt(value);
  }

  /** Reserves count bytes at the end, growing the array when it is full. */
  private int put(int count) {
    if (size + count > buffer.length) {
      buffer = Arrays.copyOf(buffer, Math.max(buffer.length * 2, size + count));
      sized = false;
    }
    int start = size;
    size += count;
    return start;
  }
}
