/*
 * Shows a share dialog for an invite message and link inside a hosting activity. Dismissing the
 * dialog reports a default ResultAPI to the share listener and finishes the activity. On a
 * configuration change, the current dialog is dismissed with its listener removed, so no result is
 * sent and the activity stays open. A fresh dialog is then built with the same arguments and
 * shown.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.ui.OnActivityLifecycle

internal class UAShareLifecycle(
    private val inviteMessage: String,
    private val inviteLink: String,
    private val isIdentifier: Boolean,
    private val listener: Promotion.PromotionShareListener?
) : OnActivityLifecycle() {
    lateinit var promotionUAShareDialog: PromotionUAShareDialog
    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        promotionUAShareDialog = PromotionUAShareDialog(activity, inviteMessage, inviteLink, isIdentifier)
            .apply {
                setOnDismissListener {
                    listener?.onPromotionShare(ResultAPI())
                    activity.finish()
                }
            }
        promotionUAShareDialog.show()
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        // The listener is removed first because otherwise the dismiss on the next line would
        // report a share result and finish the activity during the configuration change.
        promotionUAShareDialog.setOnDismissListener(null)
        promotionUAShareDialog.dismiss()
        promotionUAShareDialog = PromotionUAShareDialog(activity, inviteMessage, inviteLink, isIdentifier)
            .apply {
                setOnDismissListener {
                    listener?.onPromotionShare(ResultAPI())
                    activity.finish()
                }
            }
        promotionUAShareDialog.show()
    }

    override fun onDestroy(activity: Activity) {
        if (!isCalledFinish()) {
            promotionUAShareDialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
