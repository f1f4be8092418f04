package unnamed

import kotlin.coroutines.CoroutineContext

class ContinuationImpl2<E>(
    context: CoroutineContext,
    channel: ElementChannel<E>
) : AbstractCoroutine2<Unit>(context, channel), Continuation2<E> {

    override fun self(): ContinuationImpl2<E> = this

    // Reports the failure only when the channel did not take it and nobody handled it
    override fun handleFailure(throwable: Throwable, handled: Boolean) {
        // close is always attempted first; a failure the channel accepts is not passed on to the
        // context's handler.
        if (!channel.close(throwable, false) && !handled) {
            ExceptionHandling.handleException(context, throwable)
        }
    }

    override fun handleSuccess(result: Unit) {
        channel.finish(null)
    }
}
