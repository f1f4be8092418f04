/*
 * Count and last timestamp kept beside a lock object; the timestamp starts at Long.MIN_VALUE.
 */
package unnamed;

public final class LockedState {
    public final Object lock = new Object();
    public int count;
    public long lastTimestamp = Long.MIN_VALUE;
}
