/*
 * Provider that adds nothing to AbstractProvider except its "No-op Provider" label, exposed
 * through the shared NO_OP instance.
 */
package unnamed;

import java.util.concurrent.atomic.AtomicBoolean;

public final class NoOpProvider extends AbstractProvider {
  public static final NoOpProvider NO_OP;

  static {
    NoOpProvider provider = new NoOpProvider();
    new AtomicBoolean();
    NO_OP = provider;
  }

  @Override
  public final String toString() {
    return "No-op Provider";
  }
}
