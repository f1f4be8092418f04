/*
 * Abstract hash value. Two values are equal when they have the same bit length and the same byte
 * content. The Java hashCode is built from the leading bytes, and toString gives lowercase hex.
 * BytesHashCode backs it with a byte array.
 */
package unnamed;

import java.io.Serializable;

public abstract class HashCode {
  public static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

  public abstract byte[] asBytes();

  public abstract int asInt2();

  public abstract int bits();

  public abstract boolean equalsBytes(HashCode other);

  @Override
  public final boolean equals(Object obj) {
    if (obj instanceof HashCode) {
      HashCode hashCode = (HashCode) obj;
      return bits() == hashCode.bits() && equalsBytes(hashCode);
    }
    return false;
  }

  @Override
  public final int hashCode() {
    // At 32 bits or more, asInt2 supplies the first four bytes little-endian. Shorter values are
    // assembled the same way, so bytes 01 02 give 0x0201, which is 513.
    if (bits() >= 32) {
      return asInt2();
    }
    byte[] bytes = asBytes();
    int firstByte = bytes[0] & 255;
    for (int i = 1; i < bytes.length; i++) {
      firstByte |= (bytes[i] & 255) << (i * 8);
    }
    return firstByte;
  }

  @Override
  public final String toString() {
    byte[] bytes = asBytes();
    StringBuilder sb = new StringBuilder(bytes.length * 2);
    for (byte b : bytes) {
      char[] digits = HEX_DIGITS;
      // Masking after the shift removes the sign extension, so byte -1 prints as "ff"; the high
      // nibble comes first.
      sb.append(digits[(b >> 4) & 15]);
      sb.append(digits[b & 15]);
    }
    return sb.toString();
  }

  public static final class BytesHashCode extends HashCode implements Serializable {
    public final byte[] bytes;

    public BytesHashCode(byte[] bytes) {
      // getClass() throws NullPointerException on a null array. The array is kept as given, and
      // asBytes returns that same array.
      bytes.getClass();
      this.bytes = bytes;
    }

    @Override
    public final int asInt2() {
      byte[] bytes = this.bytes;
      // hashCode calls this only when bits() is at least 32, which means four bytes, so the short
      // branch is reached only by direct callers.
      boolean longEnough = bytes.length >= 4;
      if (!longEnough) {
        ThrowUtils.throwIllegalState(MessageFormatter.format("HashCode#asInt() requires >= 4 bytes (it only has %s bytes).", bytes.length));
        return 0;
      }
      // Little-endian: bytes 01 02 03 04 give 0x04030201.
      return (bytes[0] & 255) | ((bytes[1] & 255) << 8) | ((bytes[2] & 255) << 16) | ((bytes[3] & 255) << 24);
    }

    @Override
    public final int bits() {
      return this.bytes.length * 8;
    }

    @Override
    public final boolean equalsBytes(HashCode hashCode) {
      int length = this.bytes.length;
      if (length != hashCode.asBytes().length) {
        return false;
      }
      boolean same = true;
      for (int i = 0; i < length; i++) {
        // Every byte is compared, even after a mismatch is found.
        same &= this.bytes[i] == hashCode.asBytes()[i];
      }
      return same;
    }

    @Override
    public final byte[] asBytes() {
      return this.bytes;
    }
  }
}
