/*
 * Interface for objects that can be told to stop through a single no-argument call.
 */
package unnamed;

public interface Stoppable {
  void stop();
}
