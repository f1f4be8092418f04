/*
 * Turns zigzag-encoded values back into signed ones: 0→0, 1→-1, 2→1, 3→-2.
 */
package unnamed;

public class ZigZag {
    public static int zigzagDecode32(int n) {
        return (-(n & 1)) ^ (n >>> 1);
    }

    public static long zigzagDecode64(long n) {
        return (-(n & 1L)) ^ (n >>> 1);
    }
}
