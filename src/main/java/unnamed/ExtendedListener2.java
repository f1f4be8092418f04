/*
 * Marker interface that joins KeyPathResolver and ListenerBase and adds nothing.
 */
package unnamed;

public interface ExtendedListener2 extends KeyPathResolver, ListenerBase {
}
