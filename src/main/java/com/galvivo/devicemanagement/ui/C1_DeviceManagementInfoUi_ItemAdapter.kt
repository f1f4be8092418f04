/*
 * Renders each entry of the owning screen's deviceInfoList as a row, reading the list through
 * mgtInfo on every call so that no copy is kept. The row whose seq equals the screen's seq shows
 * the connection icon and a disabled delete button with an inactive icon resolved from the theme.
 * All other rows get back the normal state. Edit and delete taps forward the row's bound
 * DeviceInfo to the screen's onEdit and onDelete.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.galvivo.devicemanagement.R as AppR
import com.galvivo.devicemanagement.ui.model.DeviceInfo
import com.galvivo.ui.effect.setTouchEffect

internal class C1_DeviceManagementInfoUi_ItemAdapter(private val activity: Activity, internal val mgtInfo: C1_DeviceManagementInfoUi
) :
    RecyclerView.Adapter<C1_DeviceManagementInfoUi_ItemAdapter.DeviceManagementInfoItemViewHolder>() {

    inner class DeviceManagementInfoItemViewHolder constructor(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

        val connectionIcon =
            itemView.findViewById<AppCompatImageView>(AppR.id.hive_device_management_device_management_info_item_icon_connection)
        val title =
            itemView.findViewById<TextView>(AppR.id.hive_device_management_device_management_info_item_title)
        val addDate =
            itemView.findViewById<TextView>(AppR.id.hive_device_management_device_management_info_item_date)
        val editButton =
            itemView.findViewById<AppCompatImageView>(AppR.id.hive_device_management_device_management_info_item_edit)
        init {
            editButton.setTouchEffect {
                // Reads deviceInfo at tap time, so the most recently bound entry is used; a tap
                // before the first bind does nothing.
                deviceInfo?.let { info ->
                    mgtInfo.onEdit(info)
                }
            }
        }

        val deleteButton =
            itemView.findViewById<AppCompatImageView>(AppR.id.hive_device_management_device_management_info_item_delete)
        /**
         * Captures the layout's default delete icon once, before any bind swaps it, so recycled
         * rows can get it back.
         */
        val deleteDrawable = deleteButton.drawable
        init {
            deleteButton.setTouchEffect {
                deviceInfo?.let { info ->
                    mgtInfo.onDelete(info)
                }
            }
        }

        var deviceInfo: DeviceInfo? = null
    }

    /**
     * The count follows the shared list, so each change to that list needs a matching notify call
     * from the screen.
     */
    override fun getItemCount() = mgtInfo.deviceInfoList.size

    override fun onBindViewHolder(holder: DeviceManagementInfoItemViewHolder, position: Int) {
        // Both branches set visibility, enabled state and icon, because a recycled holder may
        // still carry the other state.
        if (mgtInfo.deviceInfoList[position].seq == mgtInfo.seq) {
            holder.connectionIcon.visibility = View.VISIBLE
            holder.deleteButton.isEnabled = false
            val drawable = activity.run {
                val typedValue = TypedValue()
                // Resolves the theme attribute to a drawable resource id; the final true follows
                // references to reach that id.
                theme.resolveAttribute(AppR.attr.hiveIconDeleteInActive, typedValue, true)
                ContextCompat.getDrawable(this@run, typedValue.resourceId)
            }
            holder.deleteButton.setImageDrawable(drawable)
        } else {
            holder.connectionIcon.visibility = View.GONE
            holder.deleteButton.isEnabled = true
            holder.deleteButton.setImageDrawable(holder.deleteDrawable)
        }

        holder.title.text = mgtInfo.deviceInfoList[position].deviceName
        holder.addDate.text = mgtInfo.deviceInfoList[position].addDate

        // Stored for the click handlers set up in the holder's init blocks.
        holder.deviceInfo = mgtInfo.deviceInfoList[position]
    }

    /**
     * Inflates with the parent for layout parameters but without attaching, since RecyclerView
     * adds the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeviceManagementInfoItemViewHolder =
        DeviceManagementInfoItemViewHolder(
            LayoutInflater.from(parent.context)
                .inflate(
                    AppR.layout.hive_device_management_c1_device_management_info_item,
                    parent,
                    false
                )
        )
}
