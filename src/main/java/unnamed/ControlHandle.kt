/*
 * Contract for a component that can be started, stopped and asked whether it is ready.
 */
package unnamed

public interface ControlHandle {
    public fun isReady(): Boolean

    public fun start()

    public fun stop()
}
