/*
 * Wraps a popup that shows an engagement error message with one main button. It notifies the
 * optional listener whenever that popup is dismissed. The dialog is built in init, so dismiss and
 * show work right after construction. A configuration change replaces it with a freshly built one.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.res.Configuration
import android.os.Handler
import android.os.Looper
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

class EngagementErrorDialog(activity: Activity, private val listener: EngagementErrorDialogListener?) {
    interface EngagementErrorDialogListener {
        fun onClose()
    }

    /**
     * A missing string resource falls back to an empty message.
     */
    private var textMessage: String = Resource.getString("hive_promotion_ue_errordialog_message") ?: ""
    private var closeMessage: String = Resource.getString("hive_permission_ok") ?: ""

    private lateinit var engagementErrorDialog: HiveDefaultPopupDialog


    private fun createDialog(activity: Activity): HiveDefaultPopupDialog {
        val dialogBuilder = HiveDefaultPopupDialog.Builder(activity)
        dialogBuilder.setMessage(textMessage)
        dialogBuilder.setCloseButton("") {}
        dialogBuilder.setMainButton(closeMessage) {  }
        dialogBuilder.setDismissListener {
            listener?.onClose()
        }

        return dialogBuilder.create()
    }

    init {
        engagementErrorDialog = createDialog(activity)
    }

    fun dismiss() {
        engagementErrorDialog.dismiss()
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // The old dialog's listener is cleared before dismissing it, so the rebuild does not
        // report onClose. The replacement is shown even if the old one was not visible.
        engagementErrorDialog.setOnDismissListener(null)
        engagementErrorDialog.dismiss()

        engagementErrorDialog = createDialog(activity)
        engagementErrorDialog.show()
    }

    /**
     * Returns whether the show call was queued on the main looper, not whether the dialog actually
     * appeared.
     */
    fun show(): Boolean {
        return Handler(Looper.getMainLooper()).post {
            engagementErrorDialog.show()
        }
    }
}
