/*
 * On a thread's first get, builds a gs3 from that thread's CPU time in milliseconds, stores it in
 * the shared WeakHashMap hs3.a keyed by the thread, and returns it.
 */
package unnamed;

import dramerex.gs3;
import dramerex.hs3;

import android.os.SystemClock;

import java.util.WeakHashMap;

public final class ClockThreadLocal extends ThreadLocal {
    @Override
    public final Object initialValue() {
        WeakHashMap registry = hs3.a;
        gs3 value = new gs3(SystemClock.currentThreadTimeMillis());
        Thread thread = Thread.currentThread();
        // Every thread writes to this one map, so the put runs while holding its lock; weak keys
        // let entries go once a thread is no longer referenced.
        WeakHashMap map = hs3.a;
        // Registers this thread's start time in the shared per-thread map
        synchronized (map) {
            map.put(thread, value);
        }
        return value;
    }
}
