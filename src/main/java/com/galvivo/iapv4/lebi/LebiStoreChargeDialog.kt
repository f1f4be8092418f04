/*
 * Shows a popup with a message and the current balance, offering two buttons. A button press only
 * records the choice in isCharge; the listener is told onCharge or onCancel when the dialog is
 * dismissed. On a configuration change the dialog is rebuilt for the new activity and shown again.
 * show posts to the main looper, so it can be called from any thread.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

class LebiStoreChargeDialog(activity: Activity, private val balance : Int, private val listener : LebiChargeListener?) {
    private var lebiChargeDialog: HiveDefaultPopupDialog
    /**
     * Stays false unless the main button was pressed, so any dismissal without it reports
     * onCancel.
     */
    private var isCharge : Boolean = false

    private var textTitle: String
    private var textMessage: String
    private var textBtnLeft: String
    private var textBtnRight: String

    private var isShowing: Boolean = false

    init {
        textTitle = Resource.getString("hive_lebistore_charge_dialog_title") ?: ""
        textMessage = Resource.getString("hive_lebistore_charge_dialog_message") ?: ""
        textBtnLeft = Resource.getString("hive_lebistore_charge_dialog_btn_left") ?: ""
        textBtnRight = Resource.getString("hive_lebistore_charge_dialog_btn_right") ?: ""
        lebiChargeDialog = createDialog(activity)
    }

    private fun createDialog(activity: Activity) = HiveDefaultPopupDialog.Builder(activity).apply {
        // The message text and the balance each get a colour chosen by whether the theme is
        // HiveLight.
        val msg = "<font color=\"${if (Configuration.getHiveTheme() == HiveTheme.HiveLight) "#627793" else "#828FAB"}\">$textMessage</font><font color=\"${if (Configuration.getHiveTheme() == HiveTheme.HiveLight) "#E21212" else "#F25A5A"}\">$balance<font>"

        setTitle(textTitle)
        setHtmlMessage(msg)

        setSubButton(textBtnLeft) { v ->
            isCharge = false
        }
        setMainButton(textBtnRight) { v ->
            isCharge = true
        }

        setDismissListener { it ->
            if (isCharge) {
                listener?.onCharge()
            } else {
                listener?.onCancel()
            }
        }
    }.create()


    fun dismiss() {
        lebiChargeDialog.dismiss()
    }

    fun isShowing() : Boolean {
        return lebiChargeDialog.isShowing
    }

    fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        // Removes the dismiss listener first, so tearing down the old dialog fires neither
        // onCharge nor onCancel. The rebuilt dialog gets a fresh listener from createDialog.
        lebiChargeDialog.setOnDismissListener(null)
        lebiChargeDialog.dismiss()

        lebiChargeDialog = createDialog(activity)
        show()
    }

    fun show() {
        // Posting runs the show on the main thread after any pending messages, not straight away.
        Handler(Looper.getMainLooper()).post {
            lebiChargeDialog.show()
        }
    }

    interface LebiChargeListener {
        fun onCancel()
        fun onCharge()
    }
}
