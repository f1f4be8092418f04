/*
 * Holds two counters, either new AtomicInteger values or two ReadableValue instances that the
 * caller supplies.
 */
package unnamed;

import java.io.Serializable;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Both fields are typed Serializable so either kind fits; readers must cast them to the type their
 * constructor stored.
 */
public final class CounterPair {
    public final Serializable successes;
    public final Serializable failures;

    public CounterPair() {
        this.successes = new AtomicInteger();
        this.failures = new AtomicInteger();
    }

    public CounterPair(ReadableValue readableValue, ReadableValue readableValue2) {
        this.successes = readableValue;
        this.failures = readableValue2;
    }
}
