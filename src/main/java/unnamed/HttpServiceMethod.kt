/*
 * Turns a service method invocation into a call. invoke builds a ServiceCall from the arguments,
 * call factory and converter, then hands it to a subclass's adapt. CallAdapted returns whatever
 * its adapter produces. The two suspend variants adapt the call, take the coroutine continuation
 * from the last argument, enqueue the call with a callback that resumes a cancellable
 * continuation, and suspend on it. Cancelling the coroutine reaches a handler tied to the adapted
 * call.
 */
package unnamed

import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.intercepted

internal abstract class HttpServiceMethod<ResponseT, ReturnT>(
    private val retrofit: Retrofit,
    private val callFactory: HttpCall.Factory,
    private val converter: Converter<ResponseBody, ResponseT>
) : ServiceMethod<ReturnT>() {
    override fun invoke(args: Array<Any?>): ReturnT? {

        return adapt(
            ServiceCall(
                retrofit,
                args,
                callFactory,
                converter
            ),
            args
        ) as ReturnT?
    }

    /**
     * The raw argument array is also passed, so that suspend variants can reach the continuation.
     */
    protected abstract fun adapt(call: ServiceCall<ResponseT>?, args: Array<Any?>): Any?

    internal class SuspendForResponse<ResponseT>
    (
        retrofit: Retrofit,
        callFactory: HttpCall.Factory,
        converter: Converter<ResponseBody, ResponseT>,
        private val callAdapter: CallAdapter<ResponseT, RetrofitCall<ResponseT>>?
    ) :
        HttpServiceMethod<ResponseT, Any?>(retrofit, callFactory, converter) {
        override fun adapt(call: ServiceCall<ResponseT>?, args: Array<Any?>): Any? {
            // callAdapter must be set; a null adapter throws here.
            val adaptedCall = callAdapter!!.adapt(call)
            // Suspend methods receive their continuation as the final argument, so args cannot be
            // empty here; an empty array would throw.
            val continuation = args[args.size - 1] as Continuation<Any?>

            try {
                val cancellable = CancellableContinuation2(1,
                    continuation.intercepted()
                )
                // The handler is registered before enqueue, so a cancellation that arrives during
                // the request is routed to the handler for adaptedCall.
                cancellable.invokeOnCancellation(ResponseCancelHandler(adaptedCall, 0))
                adaptedCall.enqueue(ResponseResultCallback(cancellable))
                return cancellable.awaitResult()
            } catch (e: Exception) {
                // Errors raised while setting up or enqueueing go, together with the continuation,
                // to SuspendErrors.rethrow instead of escaping directly.
                return SuspendErrors.rethrow(e, continuation)
            }
        }
    }

    internal class SuspendForBody<ResponseT>(
        retrofit: Retrofit,
        callFactory: HttpCall.Factory,
        converter: Converter<ResponseBody, ResponseT>,
        private val callAdapter: CallAdapter<ResponseT, RetrofitCall<ResponseT>>?
    ) :
        HttpServiceMethod<ResponseT, Any?>(retrofit, callFactory, converter) {
        /**
         * Follows the same steps as SuspendForResponse and differs only in the callback and cancel
         * handler types it uses.
         */
        override fun adapt(call: ServiceCall<ResponseT>?, args: Array<Any?>): Any? {
            val adaptedCall = callAdapter!!.adapt(call)
            val continuation = args[args.size - 1] as Continuation<ResponseT>

            try {
                val cancellable = CancellableContinuation2(1,
                    continuation.intercepted()
                )
                cancellable.invokeOnCancellation(BodyCancelHandler(adaptedCall, 0))
                adaptedCall.enqueue(BodyResultCallback(cancellable))
                return cancellable.awaitResult()
            } catch (e: Exception) {
                return SuspendErrors.rethrow(e, continuation)
            }
        }
    }

    internal class CallAdapted<ResponseT, ReturnT : Any?>(
        retrofit: Retrofit,
        callFactory: HttpCall.Factory,
        converter: Converter<ResponseBody, ResponseT>,
        private val callAdapter: CallAdapter<ResponseT, ReturnT>?
    ) :
        HttpServiceMethod<ResponseT, ReturnT?>(retrofit, callFactory, converter) {
        override fun adapt(call: ServiceCall<ResponseT>?, args: Array<Any?>): ReturnT? {
            return callAdapter!!.adapt(call)
        }
    }
}
