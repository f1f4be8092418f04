/*
 * Runs the third step of changing the account's mobile phone number: the user enters a new number,
 * receives an SMS code on it, and submits the code. onSend stores the entered number and requests
 * an SMS, keeping the signature it returns. onActive verifies the code against that signature. On
 * success it calls deviceModifyUser with the new number and the signature carried over from the
 * second step. A completion screen then reports true through callback; cancel reports false and
 * close reports null. Send errors and verify or change errors go to separate UI setters.
 */
package com.galvivo.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.devicemanagement.DeviceManagementNetwork
import com.galvivo.devicemanagement.R
import com.galvivo.devicemanagement.ui.C12_ChangeMobilePhoneNo3Ui
import com.galvivo.devicemanagement.ui.C14_ChangeMobilePhoneNoCompleteUi
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnChangeMobilePhoneNo3Listener
import com.galvivo.standalone.HiveLifecycle

internal class C12_ChangeMobilePhoneNo3(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    phoneCode: String,
    phoneNumber: String,
    private val c11Signature: String,
    private var listener: ((Boolean?) -> Unit)?,
) {
    /**
     * Shows the previous number. phoneCode and phoneNumber are not kept as properties, since the
     * new number comes from the UI.
     */
    val c12 = C12_ChangeMobilePhoneNo3Ui(activity, "+$phoneCode $phoneNumber")

    /**
     * Set by onSend from what the user entered. They stay null until the first send, and each
     * later send overwrites them.
     */
    private var inputPhoneCode: String? = null
    private var inputPhoneNumber: String? = null
    /**
     * Signature of the latest successful SMS to the new number. It is separate from c11Signature,
     * which is used only in deviceModifyUser.
     */
    private var signature: String? = null

    private fun smsSend() {
        DeviceManagementNetwork.smsSend(
            account = account,
            phoneCode = inputPhoneCode,
            phoneNumber = inputPhoneNumber,
            useApi = "device/modify-user"
        ) {
            if (it.isSuccess) {
                signature = it.signature
                // Clears any earlier send error once an SMS goes out.
                c12.setSendError(isError = false, message = null)
            } else {
                // Uses the same code-to-message mapping as the second step. Unknown codes get the
                // generic message with the code appended.
                when (it.resultCode) {
                    3015 -> {
                        c12.setSendError(isError = true, message = activity.getString(R.string.hive_device_management_182))
                    }
                    3014 -> {
                        c12.setSendError(isError = true, message = activity.getString(R.string.hive_device_management_183))
                    }
                    3005 -> {
                        c12.setSendError(isError = true, message = activity.getString(R.string.hive_device_management_403))
                    }
                    -1 -> {
                        c12.setSendError(isError = true, message = activity.getString(R.string.hive_device_management_163))
                    }
                    else -> {
                        c12.setSendError(isError = true, message = activity.getString(R.string.hive_device_management_130) + " [${it.resultCode}]")
                    }
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        // A local copy allows the smart cast and fixes the signature for the request. If onActive
        // comes before any successful send, it is null and the else branch shows the error.
        val signature = signature
        if (code != null && signature != null) {
            DeviceManagementNetwork.smsVerify(
                account = account,
                signature = signature,
                code = code
            ) {
                if (it.isSuccess) {
                    // Submits the entered number together with c11Signature. The two trailing
                    // arguments are passed as null.
                    DeviceManagementNetwork.deviceModifyUser(
                        account,
                        inputPhoneCode,
                        inputPhoneNumber,
                        c11Signature,
                        null,
                        null
                    ) { response ->
                        if (response.isSuccess) {
                            // Every button on the completion screen reports true, because
                            // deviceModifyUser has already succeeded by the time it is shown.
                            C14_ChangeMobilePhoneNoCompleteUi(activity).let { baseUi ->
                                baseUi.show(object : OnBaseButtonListener {
                                    override fun onActive(summit: Bundle?) {
                                        callback(isChangeComplete = true)
                                        baseUi.finish()
                                    }

                                    override fun onCancel() {
                                        callback(isChangeComplete = true)
                                        baseUi.finish()
                                    }

                                    override fun onClose() {
                                        callback(isChangeComplete = true)
                                        baseUi.finish()
                                    }
                                })
                            }

                            // The entry screen closes right after the completion screen is shown,
                            // so only the completion screen remains.
                            c12.finish()
                        } else {
                            // A failed change appends the result code to the message, so code 500
                            // shows the message followed by " [500]".
                            c12.setChangeError(isError = true, message = activity.getString(R.string.hive_device_management_163) + " [${response.resultCode}]")
                        }
                    }
                } else {
                    when (it.resultCode) {
                        // Codes 3001 and 3008 both show the same message as a missing code or
                        // signature.
                        3001 -> {
                            c12.setChangeError(isError = true, message = activity.getString(R.string.hive_device_management_120))
                        }
                        3008 -> {
                            c12.setChangeError(isError = true, message = activity.getString(R.string.hive_device_management_120))
                        }
                        -1 -> {
                            c12.setChangeError(isError = true, message = activity.getString(R.string.hive_device_management_163))
                        }
                        else -> {
                            c12.setChangeError(isError = true, message = activity.getString(R.string.hive_device_management_130) + " [${it.resultCode}]")
                        }
                    }
                }
            }
        } else {
            c12.setChangeError(isError = true, message = activity.getString(R.string.hive_device_management_120))
        }
    }

    fun callback(isChangeComplete: Boolean?) {
        listener?.invoke(isChangeComplete)
        listener = null
    }

    fun start() {
        c12.show(object : OnChangeMobilePhoneNo3Listener {
            override fun onActive(summit: Bundle?) {
                smsVerify(code = summit?.getString("code"))
            }

            override fun onSend(summit: Bundle) {
                // Strips a leading plus so the stored code has the same form as the constructor's
                // phoneCode. "+82" becomes "82", and "82" stays unchanged.
                inputPhoneCode = summit.getString("phoneCode")?.removePrefix("+")
                inputPhoneNumber = summit.getString("phoneNumber")
                smsSend()
            }

            override fun onMore() {
                // terms path: "<company>/<company index>", with fallbacks for a blank company or an index of -1
                val term = "${Configuration.company?.takeIf { it.isNotBlank() } ?: "Example%20Company"}/${Configuration.companyIndex.takeIf { it != -1 } ?: 3}"
                // The path goes after a slash: company "Acme" with index 2 gives the terms base
                // URL followed by "/Acme/2".
                val uri = Uri.parse(UrlManager.Terms.deviceManagement + '/' + term)
                val intent = Intent(Intent.ACTION_VIEW, uri)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)
            }

            override fun onCancel() {
                // Cancel reports false and close reports null. Both close the screen without
                // submitting a change.
                callback(isChangeComplete = false)
                c12.finish()
            }

            override fun onClose() {
                callback(isChangeComplete = null)
                c12.finish()
            }
        })
    }
}
