/*
 * Maps an array of stack trace frames to a filtered array of frames.
 */
package unnamed;

public interface StackTraceFilter {

  StackTraceElement[] filter(StackTraceElement[] stackTraceElements);
}
