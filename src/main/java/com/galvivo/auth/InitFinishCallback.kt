/*
 * Adapts a no-argument callback into AuthInitListener.onFinish with 0.
 */
package com.galvivo.auth

internal class InitFinishCallback(
        private val initListener: AuthImpl.AuthInitListener?
) : () -> Unit {

    override fun invoke() {
        initListener?.onFinish(0)
    }
}
