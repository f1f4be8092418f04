/*
 * Lets each device management screen's listener declare only the buttons it handles. Nearly every
 * callback has an empty default body, so an implementation overrides just the ones its screen
 * shows, and the sub-interfaces add the buttons that particular screens have.
 */
package com.galvivo.devicemanagement.ui.model

import android.os.Bundle

/**
 * What the device management screens report: their buttons. A screen's listener overrides only
 * the buttons that screen has.
 */
interface OnBaseButtonListener {
    fun onActive(summit: Bundle? = null) {}
    fun onCancel() {}
    fun onClose() {}
    fun onMore() {}
    fun onResend() {}
    fun onSend(summit: Bundle) {}
}

interface OnErrorGuideListener : OnBaseButtonListener {
    fun onContactCustomerSupport() {}
}

interface OnPersonalInfoListener : OnBaseButtonListener

interface OnVerifyIdentityListener : OnBaseButtonListener

interface OnVerifyIdentityAuthCodeListener : OnErrorGuideListener

interface OnChangeMobilePhoneNo2Listener : OnErrorGuideListener

interface OnChangeMobilePhoneNo3Listener : OnBaseButtonListener

interface OnVerificationLimitErrorListener : OnBaseButtonListener

interface OnManagementInfoListener : OnBaseButtonListener {
    /**
     * These two callbacks have no default body, so every implementation must supply both.
     */
    fun onDelete(deviceInfo: DeviceInfo)
    fun onEdit(deviceInfo: DeviceInfo)
}

interface OnCancellationListener : OnBaseButtonListener {
    fun onReRequest() {}
}
