/*
 * Runs a step-by-step flow that links a Hive account's phone number to this device: a guide screen
 * (a1), a personal-information screen (a2), then an SMS identity check (a3). Moving forward on a
 * screen shows the next one and finishes the current one, while closing or cancelling reports
 * false through callback. On a3, sending stores the phone code and number and requests an SMS
 * whose returned signature is kept for verification. A verified code then registers the device
 * user and shows a registration summary. The outer listener is invoked at most once, because
 * callback clears it after the first report.
 */
package com.galvivo.devicemanagement.serviceflow

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.base.Android
import com.galvivo.devicemanagement.DeviceManagement
import com.galvivo.devicemanagement.DeviceManagementNetwork
import com.galvivo.devicemanagement.R
import com.galvivo.devicemanagement.ui.A1_SubscriptionGuideUi
import com.galvivo.devicemanagement.ui.A2_CollectionPersonalInformationUi
import com.galvivo.devicemanagement.ui.A3_VerifyIdentityUi
import com.galvivo.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.devicemanagement.ui.model.OnPersonalInfoListener
import com.galvivo.devicemanagement.ui.model.OnVerifyIdentityListener
import com.galvivo.standalone.HiveLifecycle
import java.util.Date

internal class A1_SubscriptionGuide(private val activity: Activity, private val account: HiveLifecycle.HiveAccount, private var listener: ((Boolean) -> Unit)?) {
    /**
     * The three screens are built up front and shown in order by start; the step that moves away
     * from each screen also finishes it.
     */
    val a1 = A1_SubscriptionGuideUi(activity)
    val a2 = A2_CollectionPersonalInformationUi(activity)
    val a3 = A3_VerifyIdentityUi(activity)

    /**
     * Set by onSend, with the leading '+' removed from the phone code, and read again by every
     * send and by deviceSetUser.
     */
    private var inputPhoneCode: String? = null
    private var inputPhoneNumber: String? = null
    /**
     * Signature returned by a successful SMS send; smsVerify will not proceed while it is null,
     * and a later successful send replaces it.
     */
    private var signature: String? = null

    /**
     * Reports the result and then clears the listener, so later reports are ignored; e.g.
     * callback(true) followed by callback(false) delivers only true.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    /**
     * Shows an error screen for errorCode. The listener parameter, not the class-level one, gets
     * true for the active or cancel buttons and false for close, and the screen finishes in each
     * of those cases. The support action opens the support URL and leaves the screen open.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport()).apply {
            show(object : OnErrorGuideListener {
                override fun onActive(bundle: Bundle?) {
                    listener.invoke(true)
                    finish()
                }

                override fun onContactCustomerSupport() {
                    Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivityCatching(this)
                    }
                }

                override fun onCancel() {
                    listener.invoke(true)
                    finish()
                }

                override fun onClose() {
                    listener.invoke(false)
                    finish()
                }
            })
        }
    }

    /**
     * Requests an SMS for the stored phone code and number with the purpose device/set-user. On
     * success the signature is stored and a3's send error is cleared.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(account, inputPhoneCode, inputPhoneNumber, "device/set-user") { response ->
            if (response.isSuccess) {
                signature = response.signature

                a3.setSendError(false, null)
            } else {
                // Map the server result code to an error message
                when (response.resultCode) {
                    -1 -> {
                        a3.setSendError(true, activity.getString(R.string.hive_device_management_163))
                    }
                    3015 -> {
                        a3.setSendError(true, activity.getString(R.string.hive_device_management_182))
                    }
                    3014 -> {
                        a3.setSendError(true, activity.getString(R.string.hive_device_management_183))
                    }
                    3005 -> {
                        a3.setSendError(true, activity.getString(R.string.hive_device_management_403))
                    }
                    else -> {
                        // Unlisted codes show the generic message with the code appended in
                        // brackets, e.g. code 4000 adds " [4000]".
                        a3.setSendError(true, activity.getString(R.string.hive_device_management_130) + " [${response.resultCode}]")
                    }
                }
            }
        }
    }

    private fun smsVerify(code: String?) {
        // Copied into a local so the null check smart-casts and the lambdas use the value checked
        // here, even if a resend later replaces the field.
        val signature = this.signature
        if (code == null || signature == null) {
            // A missing code or signature shows this error without any network call.
            a3.setVerifyError(true, activity.getString(R.string.hive_device_management_120))

            return
        }

        DeviceManagementNetwork.smsVerify(account, signature, code) { response ->
            if (response.isSuccess) {
                val deviceName = Android.let {
                    // When no model is available the name falls back to "Android " plus the OS
                    // version, e.g. version 13 gives "Android 13".
                    it.deviceModel ?: "Android ${it.OSVersion}"
                }

                // Registration runs only after the code has been verified, and it reuses the same
                // signature.
                DeviceManagementNetwork.deviceSetUser(
                    account,
                    inputPhoneCode,
                    inputPhoneNumber,
                    signature,
                    DeviceManagement.key,
                    deviceName,
                ) { response ->
                    if (response.isSuccess) {
                        // A blank seq is stored as null, so only a non-blank value is kept.
                        DeviceManagement.mySeq = response.seq.takeIf { it.isNotBlank() }

                        val dateString = DeviceManagement.getHiveLocaleDateFormat(activity).format(Date())
                        // Bold the label part, leaving the trailing value regular
                        val spannableDateString = SpannableStringBuilder().apply {
                            val text = activity.getString(R.string.hive_device_management_153_1, dateString)
                            append(text)
                            // The bold span covers the text minus the trailing date, so the
                            // resource must end with dateString; e.g. a 30-character text with a
                            // 10-character date bolds the first 20 characters.
                            setSpan(StyleSpan(Typeface.BOLD), 0, text.length - dateString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        val phoneModel = SpannableStringBuilder().apply {
                            val text = activity.getString(R.string.hive_device_management_154_1, deviceName)
                            append(text)
                            // Same rule as the date line: the text must end with deviceName for
                            // only the label to be bolded.
                            setSpan(StyleSpan(Typeface.BOLD), 0, text.length - deviceName.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
                        }
                        val registrationGuideUi = A5_2_RegistrationGuideUi(activity, spannableDateString, phoneModel)
                        // Every button on the summary reports true, because the device user was
                        // set before this screen is shown.
                        registrationGuideUi.show(object : OnBaseButtonListener {
                            override fun onActive(bundle: Bundle?) {
                                callback(true)
                                registrationGuideUi.finish()
                            }

                            override fun onCancel() {
                                callback(true)
                                registrationGuideUi.finish()
                            }

                            override fun onClose() {
                                callback(true)
                                registrationGuideUi.finish()
                            }
                        })

                        // a3 is finished once the summary is shown, and the summary screen then
                        // delivers the final callback.
                        a3.finish()
                    } else {
                        // The error screen's own outcome is not passed on: whichever button is
                        // pressed, the flow reports false.
                        error(response.resultCode.toString()) {
                            callback(false)
                        }
                    }
                }
            } else {
                // Map the server result code to an error message
                when (response.resultCode) {
                    -1 -> {
                        a3.setVerifyError(true, activity.getString(R.string.hive_device_management_163))
                    }
                    // 3001 and 3008 reuse the missing-input message, -1 has its own message, and
                    // other codes get the generic message with the code appended.
                    3001 -> {
                        a3.setVerifyError(true, activity.getString(R.string.hive_device_management_120))
                    }
                    3008 -> {
                        a3.setVerifyError(true, activity.getString(R.string.hive_device_management_120))
                    }
                    else -> {
                        a3.setVerifyError(true, activity.getString(R.string.hive_device_management_130) + " [${response.resultCode}]")
                    }
                }
            }
        }
    }

    /**
     * Entry point of the flow; it must be called once after construction to show a1.
     */
    fun start() {
        a1.show(object : OnBaseButtonListener {
            override fun onActive(bundle: Bundle?) {
                a2.show(object : OnPersonalInfoListener {
                    override fun onActive(bundle: Bundle?) {
                        a3.show(object : OnVerifyIdentityListener {
                            override fun onClose() {
                                callback(false)
                                a3.finish()
                            }

                            override fun onCancel() {
                                callback(false)
                                a3.finish()
                            }

                            override fun onActive(bundle: Bundle?) {
                                // A null bundle or a missing "code" key reaches smsVerify as null
                                // and shows its missing-input error.
                                val code = bundle?.getString("code")
                                smsVerify(code)
                            }

                            override fun onResend() {
                                // Resend reuses the phone code and number stored by the last
                                // onSend.
                                smsSend()
                            }

                            override fun onSend(bundle: Bundle) {
                                // The '+' is removed so that, for example, "+82" is stored as
                                // "82".
                                inputPhoneCode = bundle.getString("phoneCode")?.removePrefix("+")
                                inputPhoneNumber = bundle.getString("phoneNumber")

                                smsSend()
                            }
                        })
                        a2.finish()
                    }

                    override fun onClose() {
                        callback(false)
                        a2.finish()
                    }

                    override fun onCancel() {
                        callback(false)
                        a2.finish()
                    }

                    // Opens the terms page in a browser while a2 stays open.
                    override fun onMore() {
                        // Terms URL is <base>/<company>/<companyIndex>, with defaults when unset
                        val company = Configuration.company.takeIf { it.isNotBlank() } ?: "Example%20Studio"
                        val companyIndex = Configuration.companyIndex.takeIf { it != -1 } ?: 3
                        val url = "${UrlManager.Terms.deviceManagement}/${company}/$companyIndex"
                        Intent(Intent.ACTION_VIEW, Uri.parse(url)).apply {
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                            activity.startActivityCatching(this)
                        }
                    }
                })
                a1.finish()
            }

            override fun onClose() {
                callback(false)
                a1.finish()
            }

            override fun onCancel() {
                callback(false)
                a1.finish()
            }
        })
    }
}
