/*
 * Keeps a config and an ordered list of listeners, appending each registration, duplicates
 * included. createSession wraps the target in a SessionSource and returns a new ListenerSession on
 * it.
 */
package unnamed;

import java.util.ArrayList;

public class ListenerRegistry2 implements ListenerRegistrar {

    public final RegistryConfig config;
    public final ArrayList listeners = new ArrayList();

    public ListenerRegistry2(RegistryConfig paramConfig) {
      config = paramConfig;
    }

    @Override
    public final void register(ResultPoint listener) {
      listeners.add(listener);
    }

    public ListenerSession createSession(SessionTarget resultPoint) {
      return new ListenerSession(new SessionSource(resultPoint));
    }
}
