/*
 * Ciphers over ByteBuffers: decrypt also takes an index and a last flag, encrypt takes associated
 * data, and both may throw GeneralSecurityException.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public interface BufferCipher {
  void decrypt(final ByteBuffer ciphertextDst, final int index, final boolean last, final ByteBuffer plaintextDst) throws GeneralSecurityException;

  void encrypt(final ByteBuffer plaintextDst, final byte[] associatedData) throws GeneralSecurityException;
}
