/*
 * Shows the registered-device list screen and passes edit and delete requests between its rows and
 * an OnManagementInfoListener. The row adapter reads deviceInfoList through this object, so that
 * list is the shared state, and each change to it is followed by a matching adapter notification.
 * A tap on a row opens a confirmation or rename dialog. A confirmed action is posted to the
 * listener on the main thread, and the screen changes nothing at that point. The caller then
 * reports the outcome through setChanged, setDelete or setDeviceInfoList, which update the list or
 * show an error guide.
 */
package com.galvivo.devicemanagement.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R as AppR
import com.galvivo.devicemanagement.ui.model.DeviceInfo
import com.galvivo.devicemanagement.ui.model.OnBaseButtonListener
import com.galvivo.devicemanagement.ui.model.OnManagementInfoListener

/**
 * seq identifies the device the adapter marks as current; maxDeviceCount is only formatted into
 * the two header texts.
 */
internal class C1_DeviceManagementInfoUi(
    parentActivity: Activity,
    private val hiddenPhoneNumberText: String,
    internal val deviceInfoList: MutableList<DeviceInfo>,
    internal val seq: String?,
    private val maxDeviceCount: Int
) :
    A0_BaseDeviceManagementUi(parentActivity, AppR.layout.hive_device_management_c1_device_management_info) {

    // Keeps the list from scrolling on its own
    class LayoutManager(activity: Activity) : LinearLayoutManager(activity) {
        override fun canScrollVertically() = false
    }

    override fun onActive() {
        // Posting to the main looper runs the listener callback on the UI thread after the current
        // call returns.
        Handler(Looper.getMainLooper()).post {
            listener?.onActive()
        }
    }

    override fun onBackPressed(): Boolean {
        Logger.d("[DeviceManagement] $tag - onBackPressed()")
        // Back is turned into a close, and returning true marks the press as consumed.
        onClose()
        return true
    }

    @Suppress("DuplicatedCode")
    override fun onCancel() {
        // Same main-thread posting as onActive, here for the cancel callback.
        Handler(Looper.getMainLooper()).post {
            listener?.onCancel()
        }
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        (activity.findViewById<View>(AppR.id.hive_device_management_device_management_info_recycler_view) as? RecyclerView)
            ?.let {
                // If the view is missing or is not a RecyclerView, the adapter is never created;
                // refresh checks for that case.
                it.layoutManager = LayoutManager(activity)
                itemAdapter = C1_DeviceManagementInfoUi_ItemAdapter(activity, this)
                it.adapter = itemAdapter
            }

        // Both header strings are formatted with maxDeviceCount as their argument.
        activity.findViewById<TextView>(AppR.id.hive_device_management_text_1).text =
            activity.getString(
                AppR.string.hive_device_management_95,
                maxDeviceCount
            )
        activity.findViewById<TextView>(AppR.id.hive_device_management_text_2).text =
            activity.getString(
                AppR.string.hive_device_management_96,
                maxDeviceCount
            )

        // Draws the list once the adapter exists; refresh does nothing unless the screen is
        // showing.
        refresh()
    }

    /**
     * Asks for confirmation only, and the list is not touched here. With one device or none left
     * (size <= 1), the last-delete guide appears and no delete reaches the listener, so a list of
     * [A] cannot be emptied through this method.
     */
    fun onDelete(deviceInfo: DeviceInfo) {
        launchActivity?.let { activity ->
            if (deviceInfoList.size <= 1) {
                C15_LastDeleteGuideUi(activity).show()
            } else {
                C2_DeleteGuideUi(activity).let { ui ->
                    ui.show(object : OnBaseButtonListener {
                        override fun onActive(summit: Bundle?) {
                            Handler(Looper.getMainLooper()).post {
                                (listener as? OnManagementInfoListener)?.onDelete(deviceInfo)
                            }
                            ui.finish()
                        }

                        override fun onCancel() {
                            ui.finish()
                        }

                        override fun onClose() {
                            ui.finish()
                        }
                    })
                }
            }
        }
    }

    fun onEdit(deviceInfo: DeviceInfo) {
        launchActivity?.let { activity ->
            C5_ChangeNameUi(activity, deviceInfo.deviceName).let { ui ->
                ui.show(object : OnBaseButtonListener {
                    override fun onActive(summit: Bundle?) {
                        // Builds a copy carrying the name returned under the "deviceName" key, or
                        // an empty name if the bundle or key is missing; the entry in
                        // deviceInfoList stays unchanged until setChanged.
                        val info = deviceInfo.copy(deviceName = summit?.getString("deviceName", "") ?: "")
                        Handler(Looper.getMainLooper()).post {
                            (listener as? OnManagementInfoListener)?.onEdit(info)
                        }
                        ui.finish()
                    }

                    override fun onCancel() {
                        ui.finish()
                    }

                    override fun onClose() {
                        ui.finish()
                    }
                })
            }
        }
    }

    /**
     * Set in onCreate only when the RecyclerView is found; read by refresh, setChanged and
     * setDelete.
     */
    private lateinit var itemAdapter: C1_DeviceManagementInfoUi_ItemAdapter

    @SuppressLint("NotifyDataSetChanged")
    override fun refresh() {
        super.refresh()
        // Skipped while the screen is not showing; the isInitialized check covers a layout without
        // the RecyclerView.
        if (isShowing) {
            launchActivity?.runOnUiThread {
                if (::itemAdapter.isInitialized) {
                    itemAdapter.notifyDataSetChanged()
                }
            }
        }
    }

    /**
     * Blocks opening with a generic listener, so the screen is shown only through the overload
     * below, whose listener can receive onEdit and onDelete.
     */
    @Suppress("RedundantOverride")
    override fun show(listener: OnBaseButtonListener?) {
        // nop
    }

    fun show(listener: OnManagementInfoListener) {
        super.show(listener)
    }

    fun setChanged(deviceInfo: DeviceInfo, errorCode: String? = null) {
        // A non-blank error code shows the rename error guide and leaves the list untouched; null
        // or blank means success.
        if (!errorCode.isNullOrBlank()) {
            launchActivity?.let {
                C6_ChangeNameErrorGuideUi(it, errorCode).show()
            }
        } else {
            // indexOf matches by equals, so the passed object must equal an element already in the
            // list; otherwise only a warning is logged.
            val index = deviceInfoList.indexOf(deviceInfo)
            if (index != -1) {
                deviceInfoList[index] = deviceInfo
                if (isShowing) {
                    launchActivity?.runOnUiThread {
                        // Only the changed row is rebound, using the index found above.
                        itemAdapter.notifyItemChanged(index)
                    }
                }
            } else {
                Logger.w("[$tag] setChanged, is not work")
            }
        }
    }

    fun setDelete(deviceInfo: DeviceInfo, errorCode: String? = null) {

        // A non-blank error code shows the delete error guide and keeps the entry in the list.
        if (!errorCode.isNullOrBlank()) {
            launchActivity?.let {
                C4_DeleteErrorGuideUi(it, errorCode).show()
            }
        } else {
            val index = deviceInfoList.indexOf(deviceInfo)
            if (index != -1) {
                // Example: with list [A, B, C], removing B gives index 1, list [A, C] and
                // notifyItemRemoved(1), so the adapter count and the list stay in step.
                deviceInfoList.removeAt(index)
                if (isShowing) {
                    launchActivity?.runOnUiThread {
                        itemAdapter.notifyItemRemoved(index)
                    }
                }
            } else {
                Logger.w("[$tag] setDelete, is not work")
            }
        }
    }

    fun setDeviceInfoList(newList: List<DeviceInfo>) {
        // Refills the same list instance instead of replacing it, because the adapter reads this
        // list through the screen; refresh then redraws all rows.
        deviceInfoList.clear()
        deviceInfoList.addAll(newList)
        refresh()
    }
}
