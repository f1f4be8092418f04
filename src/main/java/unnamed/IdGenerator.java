/*
 * Builds a 22-character Base64 id from a random UUID after rewriting its first byte with a header
 * mask and bits.
 */
package unnamed;

import android.util.Base64;

import androidx.annotation.NonNull;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.UUID;

public final class IdGenerator {
  public static final byte HEADER_BITS = Byte.parseByte("", 2);
  public static final byte HEADER_MASK = Byte.parseByte("", 2);

  @NonNull
  public static String generate() {
    UUID uuid = UUID.randomUUID();
    ByteBuffer buffer = ByteBuffer.wrap(new byte[17]);
    buffer.putLong(uuid.getMostSignificantBits());
    buffer.putLong(uuid.getLeastSignificantBits());
    byte[] bytes = buffer.array();

    // The original first byte is kept in spare byte 16, but 22 characters carry only 132 bits, so
    // just its top four bits reach the id.
    bytes[16] = bytes[0];
    bytes[0] = (byte) (bytes[16] & HEADER_MASK | HEADER_BITS);

    return new String(Base64.encode(bytes, 11), Charset.defaultCharset()).substring(0,22);
  }
}
