/*
 * Runs the second step of changing the account's mobile phone number: it shows the current number,
 * checks an SMS code, and then hands off to the third step. The caller supplies the signature of
 * an SMS that was already sent, or null. A successful resend through smsSend replaces that
 * signature. When verification succeeds, a C12_ChangeMobilePhoneNo3 is started with the verified
 * signature, and its result is passed on through callback. The listener therefore gets true, false
 * or null from whichever step ends the flow. Every user action arrives through the UI listener
 * that start registers.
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
import com.galvivo.devicemanagement.ui.C11_ChangeMobilePhoneNo2Ui
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.devicemanagement.ui.model.OnChangeMobilePhoneNo2Listener

internal class C11_ChangeMobilePhoneNo2(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private var signature: String? = null,
    private var listener: ((Boolean?) -> Unit)?,
) {
    /**
     * Shows the number as plus, code, space, number: phoneCode "82" and phoneNumber "1012345678"
     * appear as "+82 1012345678".
     */
    val c11 = C11_ChangeMobilePhoneNo2Ui(
        activity,
        "+$phoneCode $phoneNumber",
        DeviceManagement.hideCustomerSupport()
    )

    private fun smsSend() {
        // Sends with a null phone code and number, unlike the third step, which passes the newly
        // entered number. The stored signature is replaced only when the send succeeds.
        DeviceManagementNetwork.smsSend(account, null, null, "device/modify-user") {
            if (it.isSuccess) {
                signature = it.signature

                c11.setTimerReset()
            } else {
                // Known result codes map to their own messages. Any other code shows the generic
                // message with the code appended, so 9999 gives the message followed by " [9999]".
                when (it.resultCode) {
                    3015 -> {
                        c11.setError(isError = true, message = activity.getString(R.string.hive_device_management_182))
                    }
                    3014 -> {
                        c11.setError(isError = true, message = activity.getString(R.string.hive_device_management_183))
                    }
                    3005 -> {
                        c11.setError(isError = true, message = activity.getString(R.string.hive_device_management_403))
                    }

                    -1 -> {
                        c11.setError(isError = true, message = activity.getString(R.string.hive_device_management_163))
                    }
                    else -> {
                        c11.setError(isError = true, message = activity.getString(R.string.hive_device_management_130) + " [${it.resultCode}]")
                    }
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        // Copies the mutable property into a local so it can be smart-cast to non-null and stays
        // fixed for the request.
        val signature = signature
        if (code != null && signature != null) {
            DeviceManagementNetwork.smsVerify(account, signature, code) {
                // On success, the same signature is handed to the next step, which submits it
                // along with the new number. This screen closes only after the next step has been
                // started.
                if (it.isSuccess) {
                    // change mobile phone no step3
                    C12_ChangeMobilePhoneNo3(activity, account, phoneCode, phoneNumber, signature) { isChange -> callback(isChange) }.start()

                    c11.finish()
                } else {
                    when (it.resultCode) {
                        -1 -> {
                            c11.setVerifyError(isError = true, message = activity.getString(R.string.hive_device_management_163))
                        }
                        else -> {
                            c11.setVerifyError(isError = true, message = activity.getString(R.string.hive_device_management_120))
                        }
                    }
                }
            }
        } else {
            // With no code or no signature, no request is made and the same message as a rejected
            // code is shown.
            c11.setVerifyError(isError = true, message = activity.getString(R.string.hive_device_management_120))
        }
    }

    /**
     * Invokes the listener at most once. Clearing it makes any later call, such as a close after a
     * result, do nothing.
     */
    fun callback(b: Boolean?) {
        listener?.invoke(b)
        listener = null
    }

    fun start() {
        c11.show(object : OnChangeMobilePhoneNo2Listener {
            override fun onActive(summit: Bundle?) {
                smsVerify(code = summit?.getString("code"))
            }

            override fun onCancel() {
                // Cancel reports false and close reports null, so the caller can tell the two
                // apart.
                callback(b = false)
                c11.finish()
            }

            override fun onClose() {
                callback(b = null)
                c11.finish()
            }

            override fun onResend() {
                smsSend()
            }

            override fun onContactCustomerSupport() {
                // Opens the support URL with an ACTION_VIEW intent in a new task. This screen
                // stays open.
                val uri = Uri.parse(UrlManager.WithHive.customerAsk)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }
        })
    }
}
