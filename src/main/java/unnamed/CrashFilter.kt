package unnamed

import android.content.Context

/**
 * Each implementation decides which crashes it handles, given the app context.
 */
interface CrashFilter {

    /**
     * Decides whether this filter handles the given crash.
     */
    fun canHandle(context: Context, throwable: Throwable): Boolean
}
