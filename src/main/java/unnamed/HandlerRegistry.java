/*
 * Registry state made of two shared handler factories, a bindings map, a handlers map and a
 * current holder that starts as null.
 */
package unnamed;

import java.util.HashMap;

public final class HandlerRegistry {
    public static final ServiceHandlerFactory FACTORY_ONE = new ServiceHandlerFactory();
    public static final DefaultHandlerFactory FACTORY_TWO = new DefaultHandlerFactory();

    public final HashMap bindings = new HashMap();
    public final HashMap handlers = new HashMap();
    public NullHolder current = null;
}
