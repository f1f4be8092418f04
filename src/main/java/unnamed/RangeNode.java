/*
 * Holds an integer range from low to high, a next link and a map of children; high is final while
 * low and next can change after construction.
 */
package unnamed;

import java.util.HashMap;

public final class RangeNode {
    public final HashMap children = new HashMap(0);

    public RangeNode next;
    public int low;
    public final int high;

    public RangeNode(int low, int high) {
        // The constructor refuses low greater than high, so (5, 3) fails while (3, 3) is accepted.
        if (low > high) {
            StateErrors.fail();
            throw null;
        }
        this.low = low;
        this.high = high;
        this.next = null;
    }

    @Override
    public final String toString() {
        int hashCode = System.identityHashCode(this);
        int length = String.valueOf(hashCode).length();
        // Builds text from "Node" and the identity hash, sizing the builder as the hash's digit
        // count plus 4, the length of "Node".
        return TextUtil.appendAndBuild(new StringBuilder(length + 4), "Node", hashCode);
    }
}
