/*
 * Holds DEFAULT_FLAG, set to 0 in a static initializer that also refers to the Memory class.
 */
package unnamed;

import libcore.io.Memory;

public final class MemoryConstants {
    public static final int DEFAULT_FLAG;

    static {
        DEFAULT_FLAG = 0;
        Class<Memory> memoryClass = Memory.class;
    }
}
