/*
 * Wraps a popup that reports a failed lebi store purchase. The localized message is tinted with a
 * color that depends on the theme, and the caller's callback runs when the dialog is dismissed.
 * The dialog is built at construction, and show posts to the main looper, so it can be called from
 * any thread. onConfigurationChanged rebuilds the dialog for the given activity and shows it
 * again.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveTheme
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog
import callback.VoidCallback

class LebiStorePurchaseErrorDialog(
    activity: Activity,
    private val listener: VoidCallback
) {
    private val textTitle   = ""
    private var textMessage = Resource.getString("hive_lebistore_purchase_error_dialog_message")    ?: ""
    private var textBtn     = Resource.getString("hive_lebistore_purchase_error_dialog_btn")        ?: ""

    private var lebiPurchaseErrorDialog: HiveDefaultPopupDialog = createDialog(activity)

    private fun createDialog(activity: Activity): HiveDefaultPopupDialog {
        // The light theme uses one gray tone and every other theme uses the second.
        val textColor = if (Configuration.getHiveTheme() == HiveTheme.HiveLight) "#627793" else "#828FAB" // textThemeColor
        val textMsg = textMessage

        return HiveDefaultPopupDialog.Builder(activity).apply {
                setTitle(textTitle)
                setHtmlMessage("""<font color="${textColor}">$textMsg</font>""")
                setMainButton(textBtn) {
                }
                setDismissListener {
                    listener.invoke()
                }
            }
            .create()
    }

    fun dismiss() {
        lebiPurchaseErrorDialog.dismiss()
    }

    fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
        // The old listener is cleared first, so dismissing the outgoing dialog during a rebuild
        // does not invoke the caller's callback.
        lebiPurchaseErrorDialog.setOnDismissListener(null)
        lebiPurchaseErrorDialog.dismiss()
        lebiPurchaseErrorDialog = createDialog(activity)
        show()
    }

    fun show() {
        Handler(Looper.getMainLooper()).post {
            lebiPurchaseErrorDialog.show()
        }
    }
}
