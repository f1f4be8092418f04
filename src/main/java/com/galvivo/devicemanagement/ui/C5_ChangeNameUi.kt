/*
 * Screen for renaming a device. The edit box starts with the current name. A text watcher keeps
 * the inherited isActive flag true only while the text is not blank. onActive either cancels when
 * the name is unchanged or passes the new name to the listener in a Bundle under the key
 * deviceName.
 */
package com.galvivo.devicemanagement.ui

import android.app.Activity
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

import com.galvivo.core.Logger
import com.galvivo.devicemanagement.R

internal class C5_ChangeNameUi(parentActivity: Activity, private val presentName: String) : A0_BaseDeviceManagementUi(
    parentActivity, R.layout.hive_device_management_c5_change_name
) {
    private var inputButton: EditText? = null

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        inputButton = (activity.findViewById<View>(R.id.hive_device_management_button_input) as EditText).apply {
            setText(presentName)
            addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable?) {
                    var newState = false
                    // Blank means empty or whitespace only, so typing only spaces leaves the flag
                    // false.
                    if (s.isNullOrBlank() == false) {
                        newState = true
                    }

                    // refresh runs only when the flag flips, not on every keystroke.
                    if (isActive != newState) {
                        isActive = newState
                        refresh()
                    }
                }

                override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
                override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            })
        }
        // Runs once after setup so the screen reflects the initial flag before any typing.
        refresh()
    }

    override fun onActive() {
        val deviceName = inputButton?.text.toString()
        // The comparison is exact, including case and spaces, so "Phone " differs from "Phone" and
        // counts as a rename.
        if (deviceName == presentName) {
            Logger.w("[${tag}] onActive, input name == present name")
            listener?.onCancel()
        }
        else {
            val bundle = Bundle().apply {
                putString("deviceName", deviceName)
            }

            // The listener call is queued on the main looper, so it runs on the main thread later
            // instead of directly inside onActive.
            Handler(Looper.getMainLooper()).post {
                listener?.onActive(bundle)
            }
        }
    }
}
