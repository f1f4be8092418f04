/*
 * A callback contract with one success path and two outcomes that carry text, failure and error.
 * Either may pass a null message.
 */
package unnamed

interface ResultCallback {
    fun onSuccess()

    fun onFailure(errorMessage: String?)

    fun onError(errorMessage: String?)
}
