/*
 * Checks once, at class load, whether java.lang.ClassValue exists, and any failure yields false.
 */
package unnamed

internal object ClassValueSupport {
    @JvmField val hasClassValue: Boolean = try {
        Class.forName("java.lang.ClassValue")
        true
    } catch (e: Throwable) {
        false
    }
}
