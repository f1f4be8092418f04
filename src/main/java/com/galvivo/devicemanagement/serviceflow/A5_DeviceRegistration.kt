/*
 * Handles device registration: a name-entry dialog feeds deviceAdd, then either a guide or an
 * error dialog follows. On success, deviceAdd stores the returned seq in DeviceManagement.mySeq.
 * The guide dialog shows two texts: one with today's date and one with the chosen name, each with
 * its leading part in bold. The error dialog shows the server result code. Every path ends in
 * callback, which reports to the listener once and then drops it, so repeated button events cannot
 * report twice.
 */
package com.galvivo.devicemanagement.serviceflow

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
import com.galvivo.devicemanagement.ui.A5_1_DeviceRegistrationUi
import com.galvivo.devicemanagement.ui.A5_2_RegistrationGuideUi
import com.galvivo.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.standalone.HiveLifecycle
import java.util.Date

internal class A5_DeviceRegistration(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val signature: String,
    private var listener: ((Boolean) -> Unit)?
) {
    /**
     * The suggested name is the device model, or empty when the model is null.
     */
    val a5_1 = A5_1_DeviceRegistrationUi(activity, Android.getDeviceModel() ?: "")
    fun callback(isSuccess: Boolean) {
        listener?.invoke(isSuccess)
        listener = null
    }

    /**
     * onActive and onCancel pass true and onClose passes false, but start's handler ignores this
     * value and always reports failure.
     */
    fun error(errorCode: String, listener: (Boolean) -> Unit) {
        A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport()).let {
            it.show(object : OnErrorGuideListener {
                override fun onActive(bundle: Bundle?) {
                    listener(true)
                    it.finish()
                }

                override fun onCancel() {
                    listener(true)
                    it.finish()
                }

                override fun onClose() {
                    listener(false)
                    it.finish()
                }

                override fun onContactCustomerSupport() {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(UrlManager.WithHive.customerAsk))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    activity.startActivityCatching(intent)
                }
            })
        }
    }

    fun start() {
        a5_1.show(object : OnBaseButtonListener {
            override fun onActive(bundle: Bundle?) {
                // A name missing from the bundle falls back to the device model, then to an empty
                // string.
                val name = bundle?.getString("deviceName") ?: Android.getDeviceModel() ?: ""
                // The request carries the signature given at construction and DeviceManagement.key
                // together with the chosen name.
                DeviceManagementNetwork.deviceAdd(
                    account,
                    signature,
                    DeviceManagement.key,
                    name
                ) {
                    if (it.isSuccess) {
                        // A blank seq is stored as null, so "" or " " both clear mySeq rather than
                        // storing whitespace.
                        DeviceManagement.mySeq = it.seq.let { s -> if (s.isNullOrBlank()) null else s }

                        // The date is today's date in the locale format from DeviceManagement, and
                        // it is later measured to size the bold span.
                        val deliveryDate =
                            DeviceManagement.getHiveLocaleDateFormat(activity).format(Date())

                        // Bold the text preceding the inserted date
                        val str1 = SpannableStringBuilder()
                        val string1 = activity.getString(
                            R.string.hive_device_management_153_1,
                            deliveryDate
                        )
                        str1.append(string1)
                        // Bold covers everything but the last deliveryDate.length characters,
                        // which is the date when the resource places it last; e.g. a 30-character
                        // string with a 10-character date bolds characters 0 to 20.
                        str1.setSpan(
                            StyleSpan(Typeface.BOLD), 0, string1.length - deliveryDate.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )

                        // Bold the text preceding the inserted device name
                        val str2 = SpannableStringBuilder()
                        val string2 = activity.getString(
                            R.string.hive_device_management_154_1,
                            name
                        )
                        str2.append(string2)
                        // The same rule applies to the name; an empty name makes the whole string
                        // bold.
                        str2.setSpan(
                            StyleSpan(Typeface.BOLD), 0, string2.length - name.length,
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                        )
                        // By this point the device is already added, so every button reports
                        // success.
                        A5_2_RegistrationGuideUi(activity, str1, str2).let { ui ->
                            ui.show(object : OnBaseButtonListener {
                                override fun onActive(bundle: Bundle?) {
                                    callback(true)
                                    ui.finish()
                                }

                                override fun onCancel() {
                                    callback(true)
                                    ui.finish()
                                }

                                override fun onClose() {
                                    callback(true)
                                    ui.finish()
                                }
                            })
                        }
                    } else {
                        // The numeric result code is shown as text, and failure is reported
                        // whichever button closes the error dialog.
                        error(it.resultCode.toString()) {
                            callback(false)
                        }
                    }
                    // The name dialog closes in both branches, only after the follow-up dialog has
                    // been shown.
                    a5_1.finish()
                }
            }

            override fun onCancel() {
                // Leaving the name dialog without confirming reports failure, and no request is
                // sent.
                callback(false)
                a5_1.finish()
            }

            override fun onClose() {
                callback(false)
                a5_1.finish()
            }
        })
    }
}
