/*
 * Prints the stack trace of any Throwable passed to it, serving as an error callback.
 */
package com.galvivo.social

internal object CallAppSettingErrorHandler : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        throwable.printStackTrace()
    }
}
