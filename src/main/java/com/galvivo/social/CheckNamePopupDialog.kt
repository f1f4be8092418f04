/*
 * Wraps a two-button popup that asks whether to retry a name check; the main button and
 * cancellation both report onRetry, and the sub button reports onExit.
 */
package com.galvivo.social

import android.content.Context
import android.os.Handler
import android.os.Looper

import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HiveDefaultPopupDialog

internal class CheckNamePopupDialog(context: Context, listener: CheckNameListener) {
    interface CheckNameListener {
        fun onRetry()
        fun onExit()
    }

    /**
     * A missing resource string becomes an empty label rather than null.
     */
    private val message = Resource.getString("hive_social_check_name_dialog_message") ?: ""
    private val yesButtonMessage = Resource.getString("hive_social_check_name_dialog_yes_btn_message") ?: ""
    private val noButtonMessage = Resource.getString("hive_social_check_name_dialog_no_btn_message") ?: ""

    private val checkNamePopupDialog = HiveDefaultPopupDialog.Builder(context).apply {
        setMessage(message)
        setMainButton(yesButtonMessage) {
            listener.onRetry()
        }
        setSubButton(noButtonMessage) {
            listener.onExit()
        }
        // Cancelling, for example by pressing back, counts as a retry, not an exit.
        setCancelListener {
            listener.onRetry()
        }
    }.create()

    /**
     * Posts to the main looper so it can be called from any thread; it returns whether the post
     * was queued.
     */
    fun show() = Handler(Looper.getMainLooper()).post {
        checkNamePopupDialog.show()
    }

    fun dismiss() = Handler(Looper.getMainLooper()).post {
        checkNamePopupDialog.dismiss()
    }

    fun cancel() = Handler(Looper.getMainLooper()).post {
        checkNamePopupDialog.cancel()
    }
}
