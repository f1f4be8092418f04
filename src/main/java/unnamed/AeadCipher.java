/*
 * Buffer cipher contract: allocate a buffer, encrypt across three buffers and decrypt across two,
 * with both able to throw GeneralSecurityException.
 */
package unnamed;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public interface AeadCipher {
    ByteBuffer allocateBuffer();

    void encrypt(ByteBuffer byteBuffer, ByteBuffer byteBuffer2, ByteBuffer byteBuffer3) throws GeneralSecurityException;

    void decrypt(ByteBuffer byteBuffer, ByteBuffer byteBuffer2) throws GeneralSecurityException;
}
