package unnamed;

import java.security.GeneralSecurityException;
import java.util.concurrent.CopyOnWriteArrayList;

/** An utility class which provides the registry of KMS clients. */
public final class KmsClientRegistry {
  public static final CopyOnWriteArrayList<j92> clients = new CopyOnWriteArrayList<>();

  /**
   * @return the first KMS client supporting {@code keyUri}
   * @throws GeneralSecurityException if no KMS client supports {@code keyUri}
   */
  public static j92 getClient(final String keyUri) throws GeneralSecurityException {
    for (j92 client : clients) {
      if (client.a(keyUri)) {
        return client;
      }
    }
    throw new GeneralSecurityException(
        ProxyCallback.concat("No KMS client does support: ", keyUri));
  }

}
