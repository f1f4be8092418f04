/*
 * Runs the SMS identity check for an account: it shows a code-entry dialog, sends or resends the
 * SMS code, and checks the entered code against the server. The signature returned by a successful
 * send is stored in this object and reused by the verify call. That verify call can also use a
 * signature passed in at construction. Every dialog outcome goes through callback, which reports
 * success or failure plus the current signature to the listener once. Call start to show the
 * dialog; it sends nothing on its own.
 */
package com.galvivo.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.devicemanagement.DeviceManagement
import com.galvivo.devicemanagement.DeviceManagementNetwork
import com.galvivo.devicemanagement.R
import com.galvivo.devicemanagement.ui.A4_VerifyIdentityAuthCodeUi
import com.galvivo.devicemanagement.ui.model.OnVerifyIdentityAuthCodeListener
import com.galvivo.standalone.HiveLifecycle

internal class A4_VerifyIdentity(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String?,
    private val phoneNumber: String?,
    private val useApi: String,
    private var signature: String? = null,
    private val isSubscriptionGuide: Boolean = false,
    private var listener: ((Boolean, String?) -> Unit)?
) {
    /**
     * The dialog shows the number as "+" followed by phoneCode, a space and phoneNumber.
     */
    val a4 = A4_VerifyIdentityAuthCodeUi(
        activity,
        "+$phoneCode $phoneNumber",
        DeviceManagement.hideCustomerSupport()
    )

    private fun smsSend() {
        // Phone code and number are sent only when isSubscriptionGuide is true; otherwise both go
        // as null.
        DeviceManagementNetwork.smsSend(
            account,
            phoneCode.takeIf { isSubscriptionGuide },
            phoneNumber.takeIf { isSubscriptionGuide },
            useApi
        ) {
            // On failure the stored signature is kept; a code not listed below shows the generic
            // message with the code appended, e.g. 3020 gives "... [3020]".
            if (it.isSuccess) {
                // Replacing the signature means smsVerify always sends the one from the latest
                // successful send.
                signature = it.signature
                a4.setTimerReset()
            } else {
                // Server result codes for a failed SMS send
                when (it.resultCode) {
                    -1 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_163)
                    )
                    3015 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_182)
                    )
                    3014 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_183)
                    )
                    3005 -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_403)
                    )
                    else -> a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_130) +
                                " [" + it.resultCode + "]"
                    )
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        // A missing code, or no signature yet (none passed in and no successful send), shows the
        // same message as a rejected code without any network call.
        if (code == null || signature == null) {
            a4.setError(
                true,
                activity.getString(R.string.hive_device_management_120)
            )
        } else {
            DeviceManagementNetwork.smsVerify(account, signature!!, code) {
                if (it.isSuccess) {
                    // The listener is told before the dialog closes, and callback clears it, so
                    // any later callback(false) from cancel or close does nothing.
                    callback(true)
                    a4.finish()
                } else if (it.resultCode == -1) {
                    a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_163)
                    )
                } else {
                    a4.setError(
                        true,
                        activity.getString(R.string.hive_device_management_120)
                    )
                }
            }
        }
    }

    fun callback(isSuccess: Boolean) {
        // The signature handed over is null if none was passed in and no send has succeeded.
        listener?.invoke(isSuccess, signature)
        listener = null
    }

    fun start() {
        a4.show(object : OnVerifyIdentityAuthCodeListener {
            override fun onActive(bundle: Bundle?) {
                smsVerify(bundle?.getString("code"))
            }

            override fun onCancel() {
                callback(false)
                a4.finish()
            }

            override fun onClose() {
                callback(false)
                a4.finish()
            }

            override fun onResend() {
                // Each successful resend replaces the stored signature and restarts the timer.
                smsSend()
            }

            override fun onContactCustomerSupport() {
                activity.startActivityCatching(
                    Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                        .apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        })
            }
        })
    }
}
