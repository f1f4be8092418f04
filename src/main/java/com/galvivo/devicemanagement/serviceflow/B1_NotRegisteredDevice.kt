/*
 * Drives registration of a device that is not registered yet. start shows the B1 guide, and
 * confirming it calls smsSend, which requests an SMS for "device/add". The returned signature goes
 * to A4_VerifyIdentity, and the resulting hash goes to deviceAdd, which stores the seq and shows
 * A5_2_RegistrationGuideUi. The caller gets one Boolean through callback: true once that guide is
 * dismissed, and false on cancel, failed verification or any error.
 */
package com.galvivo.devicemanagement.serviceflow

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.StyleSpan
import com.galvivo.core.startActivityCatching
import com.galvivo.protocol.UrlManager
import com.galvivo.base.Android
import com.galvivo.devicemanagement.DeviceManagement
import com.galvivo.devicemanagement.DeviceManagementNetwork
import com.galvivo.devicemanagement.R
import com.galvivo.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.devicemanagement.ui.B1_NotRegisteredGuideUi
import com.galvivo.devicemanagement.ui.B3_VerificationCodeLimitErrorGuideUi
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.standalone.HiveLifecycle
import java.util.Date

@SuppressLint("StringFormatInvalid")
internal class B1_NotRegisteredDevice(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private var listener: ((Boolean) -> Unit)?
) {
    /**
     * Created with the instance so that start can show it and smsSend can close it once the SMS
     * response arrives.
     */
    val b1 = B1_NotRegisteredGuideUi(activity)

    /**
     * One-shot delivery: the listener is cleared after the first call, so guides dismissed later
     * in the flow cannot report a second result.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    /**
     * Runs when the B1 guide is confirmed, and each branch of the response ends by finishing b1.
     */
    private fun smsSend() {
        DeviceManagementNetwork.smsSend(account, null, null, "device/add") { smsSendResponse ->
            when {
                smsSendResponse.isSuccess -> {
                    // The same "device/add" name used for the SMS request is passed as useApi,
                    // together with that response's signature.
                    A4_VerifyIdentity(
                        activity = activity,
                        account = account,
                        phoneCode = phoneCode,
                        phoneNumber = phoneNumber,
                        useApi = "device/add",
                        signature = smsSendResponse.signature,
                        isSubscriptionGuide = false,
                        listener = { isSuccess, hash ->
                            when {
                                // A successful verification without a hash is treated as a failure
                                // and reports false.
                                isSuccess && hash != null -> {
                                    // If deviceModel is null and OSVersion is "13", the title is
                                    // "Android 13". It is both sent to the server and shown in the
                                    // guide.
                                    val title = Android.deviceModel ?: "Android ${Android.OSVersion}"
                                    // Any non-success response goes to error, whose listener here
                                    // ignores its Boolean and always reports false.
                                    DeviceManagementNetwork.deviceAdd(account, hash, DeviceManagement.key, title) { deviceAddResponse ->
                                        when {
                                            deviceAddResponse.isSuccess -> {
                                                val seq = deviceAddResponse.seq
                                                // A blank seq from the server is stored as null.
                                                DeviceManagement.mySeq = if (seq.isBlank()) null else seq
                                                // The registration time is the device's current
                                                // time, formatted with the locale-dependent pattern
                                                // from DeviceManagement.
                                                val time = DeviceManagement.getHiveLocaleDateFormat(activity).format(Date())
                                                val builderRegistrationTime = SpannableStringBuilder()
                                                activity.getString(R.string.hive_device_management_153_1,
                                                    time).let { boldRegistrationTime ->
                                                    builderRegistrationTime.append(boldRegistrationTime)
                                                    // The span ends at text length minus time length, so
                                                    // the label is bold and the time stays plain only
                                                    // when the formatted text ends with time. For
                                                    // example, a 20-character text ending in a
                                                    // 5-character time is bold over indices 0 to 15.
                                                    builderRegistrationTime.setSpan(StyleSpan(Typeface.BOLD), 0, (boldRegistrationTime.length - time.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                }
                                                val builderDeviceTitle = SpannableStringBuilder()
                                                activity.getString(R.string.hive_device_management_154_1,
                                                    title).let { boldDeviceName ->
                                                    builderDeviceTitle.append(boldDeviceName)
                                                    // This is the same split as the registration time:
                                                    // the text before a trailing title is bold and the
                                                    // title stays plain.
                                                    builderDeviceTitle.setSpan(StyleSpan(Typeface.BOLD), 0, (boldDeviceName.length - title.length), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
                                                }
                                                // Every button reports true, because the device has
                                                // already been added when this guide appears.
                                                A5_2_RegistrationGuideUi(activity, builderRegistrationTime, builderDeviceTitle).let { registrationGuideUi ->
                                                    registrationGuideUi.show(object : OnBaseButtonListener {
                                                        override fun onCancel() {
                                                            callback(result = true)
                                                            registrationGuideUi.finish()
                                                        }

                                                        override fun onClose() {
                                                            callback(result = true)
                                                            registrationGuideUi.finish()
                                                        }

                                                        override fun onActive(summit: Bundle?) {
                                                            callback(result = true)
                                                            registrationGuideUi.finish()
                                                        }
                                                    })
                                                }
                                            }
                                            else -> error(errorCode = deviceAddResponse.resultCode.toString(), listener = { callback(false) })
                                        }
                                    }
                                }
                                else -> callback(false)
                            }
                        }
                    ).start()
                    // B1 closes right after A4 starts, before verification finishes, and the
                    // result now comes from A4's listener.
                    b1.finish()
                }
                else -> {
                    // Only result code 3005 gets the B3 guide, and every other failure code goes
                    // to the generic error guide.
                    when (smsSendResponse.resultCode) {
                        3005 -> {
                            B3_VerificationCodeLimitErrorGuideUi(activity).let { limitErrorUi ->
                                limitErrorUi.show(object : OnBaseButtonListener {
                                    override fun onCancel() {
                                        callback(result = false)
                                        limitErrorUi.finish()
                                    }

                                    override fun onClose() {
                                        callback(result = false)
                                        limitErrorUi.finish()
                                    }

                                    override fun onActive(summit: Bundle?) {
                                        callback(result = false)
                                        limitErrorUi.finish()
                                    }
                                })
                            }
                        }
                        else -> {
                            error(errorCode = smsSendResponse.resultCode.toString(), listener = { callback(false) })
                        }
                    }
                    // Closes B1 after either replacement guide has been shown.
                    b1.finish()
                }
            }
        }
    }

    /**
     * Cancel and the active button pass true and close passes false, and each then finishes the
     * guide. Both callers here wrap callback(false) and ignore this value.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport()).let { errorGuideUi ->
            errorGuideUi.show(object : OnErrorGuideListener {
                override fun onCancel() {
                    listener.invoke(true)
                    errorGuideUi.finish()
                }

                override fun onClose() {
                    listener.invoke(false)
                    errorGuideUi.finish()
                }

                override fun onActive(summit: Bundle?) {
                    listener.invoke(true)
                    errorGuideUi.finish()
                }

                // Opens customerAsk with ACTION_VIEW in a new task, without finishing the guide or
                // calling listener, so the guide stays open to be dismissed later.
                override fun onContactCustomerSupport() {
                    Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk)).let { intent ->
                        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        activity.startActivityCatching(intent)
                    }
                }
            })
        }
    }

    /**
     * Entry point. Cancel and close report false, while the active button leaves b1 open until
     * smsSend gets its response.
     */
    fun start() {
        b1.show(object : OnBaseButtonListener {
            override fun onCancel() {
                callback(result = false)
                b1.finish()
            }

            override fun onClose() {
                callback(result = false)
                b1.finish()
            }

            override fun onActive(summit: Bundle?) {
                smsSend()
            }
        })
    }
}
