package com.galvivo.realnameverification.ui.model

import android.os.Bundle

/**
 * What the real-name verification screens report: their buttons. A screen's listener overrides
 * only the buttons that screen has.
 */
interface OnBaseButtonListener {
    fun onActive(summit: Bundle? = null) {}
    fun onCancel() {}
    fun onClose() {}
}

interface OnNameVerificationListener : OnBaseButtonListener {
    fun onContactCustomerSupport() {}
}

interface OnPhoneNoVerificationListener : OnNameVerificationListener {
    fun onSendSms(phoneNumber: String)
    fun onSendVerify(code: String)
}
