/*
 * Handles the agreement lookup response: it logs the SDK_BEGIN funnel step, persists a non-blank
 * agreement review URL to the properties, and then passes the response to the listener along with
 * the value 1.
 */
package com.galvivo.auth

import com.galvivo.protocol.activeuser.GetAgreement
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Property

internal class GetAgreementCallback(
    private val listener: AuthImpl.GetAgreementListener
) : (GetAgreement) -> Unit {
    override fun invoke(it: GetAgreement) {
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.SDK_BEGIN)
        if (!it.response.agreement_review_url.isBlank()) {
            Property.INSTANCE.setValue(
                AuthKeys.AGREEMENT_REVIEW_URL,
                it.response.agreement_review_url
            )
            Property.INSTANCE.writeProperties()
        }
        listener.onFinish(1, it.response)
    }
}
