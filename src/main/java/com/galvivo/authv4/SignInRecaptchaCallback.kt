/*
 * Runs when reCAPTCHA completes: guest sign-in proceeds with the returned token, which may be
 * null, while the status code is only logged and never checked.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.logger.LoggerImpl

internal class SignInRecaptchaCallback(
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?
) : (Int, String?) -> Unit {
    override operator fun invoke(code: Int, tokenValue: String?) {
        AuthV4Impl.internalSignInGuest(fApiName, tokenValue, listener)
        LoggerImpl.d(AuthV4.TAG, "[reCAPTCHA] status code: $code")
    }
}
