/*
 * Each call returns r applied to the current thread name and a fixed thread-name prefix.
 */
package unnamed

class BlockingThreadNameFunction : Function0<Any> {
    override fun invoke(): Any = ThreadChecks.currentThreadName().r("Firebase Blocking Thread #")
}
