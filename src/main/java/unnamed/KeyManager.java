/*
 * Checks whether a type URL has a key and fetches its primitive.
 */
package unnamed;

import java.security.GeneralSecurityException;

public interface KeyManager {

  boolean hasKey(String typeUrl);

  KeyPrimitive getPrimitive(String typeUrl) throws GeneralSecurityException;
}
