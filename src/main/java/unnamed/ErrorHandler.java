/*
 * Callback pair that reports either a thrown Exception or an ErrorInfo result, each returning a
 * boolean.
 */
package unnamed;

public interface ErrorHandler {
    boolean onException(Exception e);

    boolean onResult(ErrorInfo adError);
}
