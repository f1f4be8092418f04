/*
 * Wraps a bound function reference so that calling it with a Throwable forwards the error to the
 * receiver's handleException; the receiver must be an ApiErrorHandler.
 */
package unnamed

import kotlin.jvm.internal.FunctionReferenceImpl

class ErrorHandlerReference(
    arity: Int,
    receiver: Any?,
    owner: Class<*>?,
    name: String?,
    signature: String?,
    flags: Int
) : FunctionReferenceImpl(arity, receiver, owner, name, signature, flags),
    Function1<Throwable, Any?> {

    override fun invoke(p1: Throwable) {
        (receiver as ApiErrorHandler).handleException(p1)
    }
}
