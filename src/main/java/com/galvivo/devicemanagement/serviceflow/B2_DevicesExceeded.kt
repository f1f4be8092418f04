/*
 * Shows the devices-exceeded guide and, when the user confirms, opens C1_DeviceManagementInfo with
 * the same account, phone data, device list and maximum count. Cancel or close report false once
 * through callback. Confirming forwards the listener itself, so the final result then comes from
 * C1.
 */
package com.galvivo.devicemanagement.serviceflow

import android.app.Activity
import android.os.Bundle
import com.galvivo.devicemanagement.ui.B2_DevicesExceededGuideUi
import com.galvivo.devicemanagement.ui.model.DeviceInfo
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.standalone.HiveLifecycle

/**
 * Shows the devices exceeded guide and, on confirmation, continues with [C1_DeviceManagementInfo].
 * */
internal class B2_DevicesExceeded(
    private val activity: Activity,
    private val account: HiveLifecycle.HiveAccount,
    private val phoneCode: String,
    private val phoneNumber: String,
    private val deviceInfoList: MutableList<DeviceInfo>,
    private val maxDeviceCount: Int,
    private var listener: ((Boolean) -> Unit)?
) {
    /**
     * Clears the listener after the first call, so a second dismissal reports nothing.
     */
    fun callback(result: Boolean) {
        listener?.invoke(result)
        listener = null
    }

    /**
     * B2 Device Exceeded Guide
     * */
    fun start() {
        B2_DevicesExceededGuideUi(activity).let { b2 ->
            b2.show(
                object : OnBaseButtonListener {
                    override fun onCancel() {
                        callback(result = false)
                        b2.finish()
                    }

                    override fun onClose() {
                        callback(result = false)
                        b2.finish()
                    }

                    override fun onActive(summit: Bundle?) {
                        // The listener is handed to C1 without calling callback, so B2 reports
                        // nothing on this path, and C1 starts before b2 is finished.
                        C1_DeviceManagementInfo(activity = activity, account = account, phoneCode = phoneCode, phoneNumber = phoneNumber, deviceInfoList = deviceInfoList, maxDeviceCount = maxDeviceCount, listener = listener).start()
                        b2.finish()
                    }
                }
            )
        }
    }
}
