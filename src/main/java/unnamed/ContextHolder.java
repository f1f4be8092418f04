/*
 * Immutable wrapper around one CoroutineContextHolder, set at construction and read back through
 * getValue.
 */
package unnamed;

public final class ContextHolder {
    public final CoroutineContextHolder value;

    public ContextHolder(CoroutineContextHolder coroutineContext) {
        this.value = coroutineContext;
    }

    public final CoroutineContextHolder getValue() {
        return this.value;
    }
}
