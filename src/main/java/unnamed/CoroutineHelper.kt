/*
 * Groups unrelated helpers for iterables, segment markers, list ranges, coroutine failures and a
 * heap-based scale factor. handleCoroutineException offers an exception to each registered handler
 * in turn. It then hands the exception to the current thread's uncaught-exception handler, unless
 * a handler signals full processing.
 */
package unnamed

import com.google.android.gms.internal.cloudmessaging.zzs
import com.google.android.gms.internal.common.zzd
import com.google.android.gms.internal.consent_sdk.zzqp
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.internal.DiagnosticCoroutineContextException
import kotlinx.coroutines.internal.ExceptionSuccessfullyProcessed

object CoroutineHelper : zzqp, zzd, zzs {

    /**
     * Empty lists are reported through CollectionErrors; any other empty Iterable makes next throw
     * NoSuchElementException.
     */
    fun Iterable<Any?>.last(): Any? = when (this) {
        is List<Any?> -> if (isEmpty()) {
            CollectionErrors.throwListEmpty()
            null
        } else {
            ListAccess.fromEnd(1, this)
        }
        else -> {
            val iterator = iterator()
            var last = iterator.next()
            while (iterator.hasNext()) {
                last = iterator.next()
            }
            last
        }
    }

    fun Any?.asSegment(): Segment? = when {
        this !== SegmentMarkers.NONE -> this as Segment?
        else -> {
            StateErrors.throwIllegalState("Does not contain segment")
            null
        }
    }

    /**
     * ExceptionSuccessfullyProcessed ends handling at once. Any other handler failure goes to the
     * uncaught handler, wrapped with the original suppressed unless the two are the same object,
     * and the loop continues.
     */
    fun handleCoroutineException(context: CoroutineContext, exception: Throwable) {
        ExceptionHandlers.handlers.forEach { handler ->
            try {
                handler.handleException(context, exception)
            } catch (_: ExceptionSuccessfullyProcessed) {
                return
            } catch (processingException: Throwable) {
                val primaryException = if (exception === processingException) {
                    exception
                } else {
                    RuntimeException("Exception while trying to handle coroutine exception", processingException).apply {
                        addSuppressed(exception)
                    }
                }
                val thread = Thread.currentThread()
                thread.uncaughtExceptionHandler.uncaughtException(thread, primaryException)
                return@forEach
            }
        }
        try {
            exception.addSuppressed(DiagnosticCoroutineContextException(context))
        } catch (_: Throwable) {
        }
        val thread = Thread.currentThread()
        thread.uncaughtExceptionHandler.uncaughtException(thread, exception)
    }

    fun Any?.isPlaceholder(): Boolean = this === SegmentMarkers.NONE

    /**
     * Walks down to end+1 removing items the predicate accepts, then removes indices end-1 down to
     * start; index end is kept. E.g. size 8, start 1, end 4: indices 7..5 are tested, 4 stays, and
     * 3..1 are removed.
     */
    fun MutableList<Any?>.removeIfInRange(predicate: ElementFilter, start: Int, end: Int) {
        var index = lastIndex
        while (index > end) {
            if (predicate.apply(get(index))) {
                removeAt(index)
            }
            index--
        }
        for (i in end - 1 downTo start) {
            removeAt(i)
        }
    }

    /**
     * The helper's value is 100 minus the used share of max heap. 160 of 200 MB used gives 20, so
     * the result is 0.1 or 2.0; a value of 60 or more, or -1 when max is 0, gives 1.0.
     */
    fun memoryScale(aggressive: Boolean): Float {
        val usedPercent = memoryUsedPercent()
        return when {
            usedPercent >= 0 -> when {
                usedPercent < 30 -> if (aggressive) 0.1f else 2.0f
                usedPercent < 60 -> if (aggressive) 0.5f else 1.5f
                else -> 1.0f
            }
            else -> 1.0f
        }
    }

    private fun memoryUsedPercent(): Int {
        val maxMemory = Runtime.getRuntime().maxMemory()
        val usedMemory = Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()
        if (maxMemory == 0L) {
            return -1
        }
        return 100 - (usedMemory * 100.0f / maxMemory).toInt()
    }
}
