/*
 * Runs the device-management info screen for one account. It sorts and reformats the device list,
 * shows it, and routes each user action to a network call and its follow-up screens. Renames and
 * deletes update the list UI in place. Changing the phone number or cancelling the service first
 * requests an SMS code, then hands off to a verification flow, and opens a limit or error guide on
 * failure. needCheckDevice records a successful phone change or device delete, and closing the
 * info UI reports it through callback, which then drops the listener.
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
import com.galvivo.devicemanagement.ui.A6_ErrorGuideUi
import com.galvivo.devicemanagement.ui.C10_ChangeMobilePhoneNo1Ui
import com.galvivo.devicemanagement.ui.C1_DeviceManagementInfoUi
import com.galvivo.devicemanagement.ui.C3_VerificationCodeLimitErrorGuideUi
import com.galvivo.devicemanagement.ui.C7_ServiceCancellationGuideUi
import com.galvivo.devicemanagement.ui.C8_ServiceCancellationCompleteUi
import com.galvivo.devicemanagement.ui.model.DeviceInfo
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnCancellationListener
import com.galvivo.devicemanagement.ui.model.OnErrorGuideListener
import com.galvivo.devicemanagement.ui.model.OnManagementInfoListener
import com.galvivo.devicemanagement.ui.model.OnVerificationLimitErrorListener
import com.galvivo.standalone.HiveLifecycle
import java.text.SimpleDateFormat
import java.util.Locale

internal class C1_DeviceManagementInfo(

        val activity: Activity,
        val account: HiveLifecycle.HiveAccount,
        val phoneCode: String,
        val phoneNumber: String,
        deviceInfoList: MutableList<DeviceInfo>,
        maxDeviceCount: Int,
        private var listener: ((Boolean) -> Unit)?

) {

    /**
     * Set true by a successful phone-number change or device delete, and passed to the listener
     * when the info UI closes.
     */
    var needCheckDevice = false

    val infoUi: C1_DeviceManagementInfoUi

    init {

        val mySeq = DeviceManagement.mySeq
        // The current device (seq equal to mySeq) sorts first, because true ranks above false when
        // sorting descending. The rest follow by addDate descending, compared as raw strings since
        // this runs before the dates are reformatted below.
        deviceInfoList.sortWith(compareByDescending<DeviceInfo> { it.seq == mySeq }
                .thenByDescending { it.addDate })

        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        val hiveDateFormat = DeviceManagement.getHiveLocaleDateFormat(activity)
        deviceInfoList.forEach {

            // Each addDate is overwritten in place with the locale format. A string that fails to
            // parse keeps its original text, because runCatching swallows the exception.
            runCatching { dateFormat.parse(it.addDate)?.let { addDate -> it.addDate = hiveDateFormat.format(addDate) } }

        }

        // The number is shown as "+", the code, a space, then the number; for example, code 82 and
        // number 1012345678 give "+82 1012345678".
        infoUi = C1_DeviceManagementInfoUi(activity, "+$phoneCode $phoneNumber", deviceInfoList, mySeq, maxDeviceCount)

    }

    fun start() {

        // info ui.

        infoUi.show(object : OnManagementInfoListener {

            // active.

            override fun onActive(summit: Bundle?) {

                // change phone no ui.

                val ui = C10_ChangeMobilePhoneNo1Ui(activity, "+$phoneCode $phoneNumber")
                ui.show(object : OnBaseButtonListener {

                    // active.

                    override fun onActive(summit: Bundle?) {

                        // Requests an SMS code for the modify-user action; on success its
                        // signature is handed to the verification flow.
                        DeviceManagementNetwork.smsSend(account, null, null, "device/modify-user") {

                            if (it.isSuccess) {

                                // verify phone no ui.

                                C11_ChangeMobilePhoneNo2(activity, account, phoneCode, phoneNumber, it.signature) { success ->
                                    when {

                                        // A null result closes the info UI without setting the
                                        // flag, and a false result matches no branch, so the info
                                        // UI stays open.
                                        null == success -> infoUi.onClose()

                                        true == success -> {
                                            needCheckDevice = true
                                            infoUi.onClose()
                                        }
                                    }

                                }.start()

                            } else if (3005 == it.resultCode) {

                                // change phone no verification limit error ui.

                                val verificationLimitErrorUi = C3_VerificationCodeLimitErrorGuideUi(activity)
                                // Result code 3005 opens the verification-limit guide instead of
                                // the generic error screen.
                                verificationLimitErrorUi.show(ChangeNoVerificationLimitListener(verificationLimitErrorUi, this@C1_DeviceManagementInfo))

                            } else error(it.resultCode.toString()) { retry ->

                                if (false == retry) infoUi.onClose()

                            }

                            // The change-number screen is finished after every response, whichever
                            // branch ran, so only the follow-up screen remains.
                            ui.finish()

                        }

                    }

                    // cancel.

                    override fun onCancel() {
                        // Cancel only drops this screen and returns to the info UI.
                        ui.finish()
                    }

                    // close.

                    override fun onClose() {
                        // Close also closes the info UI before dropping this screen.
                        infoUi.onClose()
                        ui.finish()
                    }

                })


            }

            // cancel.

            override fun onCancel() {

                val cancelUi = C7_ServiceCancellationGuideUi(activity)
                cancelUi.show(object : OnBaseButtonListener {

                    // active.

                    override fun onActive(summit: Bundle?) {

                        DeviceManagementNetwork.smsSend(account, null, null, "device/delete-user") {

                            if (it.isSuccess) {

                                // Deletion is requested only when verification succeeds and
                                // returns a non-null signature; any other outcome stops the flow
                                // here.
                                A4_VerifyIdentity(activity, account, phoneCode, phoneNumber, "device/delete-user", it.signature, false) { success, signature ->

                                    if (success && null != signature) {

                                        DeviceManagementNetwork.deviceDeleteUser(account, signature) { cancelResponse ->

                                            if (cancelResponse.isSuccess) {

                                                // cancellation complete ui.

                                                val cancellationUi = C8_ServiceCancellationCompleteUi(activity)
                                                // The complete screen reports false through callback
                                                // from both of its buttons.
                                                cancellationUi.show(CancellationCompleteListener(this@C1_DeviceManagementInfo, cancellationUi))

                                            } else error(cancelResponse.resultCode.toString()) { retry ->

                                                if (false == retry) infoUi.onClose()

                                            }

                                        }

                                    }

                                }.start()

                                // The guide is finished as soon as the verify flow starts, not
                                // when that flow ends.
                                cancelUi.finish()

                            }

                            else {

                                if (3005 == it.resultCode) {

                                    // cancel verification limit error ui.

                                    val verificationLimitErrorUi = C3_VerificationCodeLimitErrorGuideUi(activity)
                                    verificationLimitErrorUi.show(CancelVerificationLimitListener(verificationLimitErrorUi, this@C1_DeviceManagementInfo))

                                } else error(it.resultCode.toString()) { retry -> if (false == retry) infoUi.onClose() }

                                // On either failure branch the guide is finished after the limit
                                // or error screen has been opened.
                                cancelUi.finish()

                            }

                        }

                    }

                    // cancel.

                    override fun onCancel() {
                        cancelUi.finish()
                    }

                    // close.

                    override fun onClose() {
                        infoUi.onClose()
                        cancelUi.finish()
                    }

                })

            }

            // close.

            override fun onClose() {
                // The flag is reported before the UI finishes; because callback clears the
                // listener, a second close reports nothing.
                callback(needCheckDevice)
                infoUi.finish()
            }

            // edit.

            override fun onEdit(deviceInfo: DeviceInfo) {

                DeviceManagementNetwork.deviceModify(account, deviceInfo.seq, deviceInfo.deviceName) {

                    // A null error tells the UI the rename succeeded; otherwise the result code is
                    // passed as text.
                    if (it.isSuccess) infoUi.setChanged(deviceInfo, null)
                    else infoUi.setChanged(deviceInfo, it.resultCode.toString())

                }

            }

            // delete.

            override fun onDelete(deviceInfo: DeviceInfo) {

                DeviceManagementNetwork.deviceDelete(account, deviceInfo.seq) {

                    if (it.isSuccess) {

                        infoUi.setDelete(deviceInfo, null)
                        // Only a successful delete sets the flag, so a failed delete leaves the
                        // later report unchanged.
                        needCheckDevice = true

                    } else infoUi.setDelete(deviceInfo, it.resultCode.toString())

                }

            }

        })

    }

    // error.

    fun error(errorCode: String, listener: (Boolean) -> Unit) {

        // onActive and onCancel report true and onClose reports false; callers close the info UI
        // only on false.
        val ui = A6_ErrorGuideUi(activity, errorCode, DeviceManagement.hideCustomerSupport())
        ui.show(object : OnErrorGuideListener {

            override fun onActive(summit: Bundle?) {
                listener(true)
                ui.finish()
            }

            override fun onCancel() {
                listener(true)
                ui.finish()
            }

            override fun onClose() {
                listener(false)
                ui.finish()
            }

            override fun onContactCustomerSupport() {

                val url = Uri.parse(UrlManager.WithHive.customerAsk)
                val intent = Intent(Intent.ACTION_VIEW, url)
                // The new-task flag lets the browser view start outside this activity's task.
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                activity.startActivityCatching(intent)

            }

        })

    }

    // callback.

    fun callback(needCheckDevice: Boolean) {

        // The listener runs at most once, because it is cleared right after the first call.
        listener?.let { it(needCheckDevice) }

        listener = null

    }

}

// cancellation complete listener.

private class CancellationCompleteListener(private val manager: C1_DeviceManagementInfo, private val ui: C8_ServiceCancellationCompleteUi) : OnCancellationListener {

    // close.

    override fun onClose() {
        // Close and re-request behave the same: both report false and finish the screen.
        manager.callback(false)
        ui.finish()
    }

    // re request.

    override fun onReRequest() {
        manager.callback(false)
        ui.finish()
    }

}

// change number verification limit listener.

private class ChangeNoVerificationLimitListener(private val ui: C3_VerificationCodeLimitErrorGuideUi, private val manager: C1_DeviceManagementInfo) : OnVerificationLimitErrorListener {

    override fun onActive(summit: Bundle?) {
        // Confirming the limit guide closes the info UI as well, ending the change-number flow.
        manager.infoUi.onClose()
        ui.finish()
    }

}

// cancel verification limit listener.

private class CancelVerificationLimitListener(private val ui: C3_VerificationCodeLimitErrorGuideUi, private val manager: C1_DeviceManagementInfo) : OnVerificationLimitErrorListener {

    override fun onActive(summit: Bundle?) {
        // Same handling as the change-number limit guide, used when the cancellation code request
        // hits 3005.
        manager.infoUi.onClose()
        ui.finish()
    }

}
