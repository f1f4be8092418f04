/*
 * Callback type whose second type argument is fixed to RequestResult, leaving only the first one
 * to callers.
 */
package unnamed;

public interface TypedRequestCallback<T> extends TypedCallback<T, RequestResult> {
}
