/*
 * Finishes the agreement step after its UI closes. If the stored log state is completed or on
 * hold, it reports 0 without a request. Otherwise it sends the active-user agreement request. On
 * success it stores both completed states and reports 1; on failure it reports 0.
 */
package com.galvivo.auth

import com.galvivo.base.Property

internal class AgreementUIFinishCallback(private val listener: AuthImpl.AgreementUIFinishListener?) : () -> Unit {

	override fun invoke() {
		val value = Property.INSTANCE.getValue(AuthKeys.AGREEMENT_LOG_PROPERTY)
		if (value == AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED || value == AuthKeys.AGREEMENT_LOG_VALUE_HOLD) {
			listener?.onFinish(0)
			return
		}

		AuthNetwork.ActiveUser.agreement().request {
			if (it.response.isSuccess) {
				Property.INSTANCE.setValue(AuthKeys.AGREEMENT_PRIVACY_STATE, AuthKeys.AGREEMENT_PRIVACY_VALUE_COMPLETED)
				Property.INSTANCE.setValue(AuthKeys.AGREEMENT_LOG_PROPERTY, AuthKeys.AGREEMENT_LOG_VALUE_COMPLETED)
				Property.INSTANCE.writeProperties()
				listener?.onFinish(1)
			} else {
				listener?.onFinish(0)
			}
		}
	}
}
