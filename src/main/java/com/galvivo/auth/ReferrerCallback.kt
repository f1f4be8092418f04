/*
 * Handles the referrer API reply: on success it sets auth.is_sent_referrer to "true" and writes
 * the properties out, while a failed reply changes nothing.
 */
package com.galvivo.auth

import com.galvivo.protocol.activeuser.Referrer
import com.galvivo.Auth
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal object ReferrerCallback : (Referrer) -> Unit {
    override fun invoke(referrer: Referrer) {
        if (referrer.response.isSuccess) {
            LoggerImpl.i(Auth.TAG, "[initialize] Call referrer API success")
            Property.INSTANCE.setValue("auth.is_sent_referrer", "true")
            Property.INSTANCE.writeProperties()
        }
    }
}
