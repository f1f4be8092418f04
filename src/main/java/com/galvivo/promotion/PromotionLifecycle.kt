/*
 * Drives the promotion dialog inside a hosting UI activity. On creation it builds the dialog from
 * the web view list and stores both dialog and listener in PromotionImpl's shared fields. It then
 * forwards activity results and configuration changes. On destroy it tells the stored listener the
 * dialog must close, and dismisses the dialog unless finish was already called.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.ui.OnActivityLifecycle

import java.util.ArrayList

class PromotionLifecycle(
    val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    val showAlways: Boolean,
    val apiName: String,
    val promotionWebviewType: Promotion.PromotionWebviewType,
    val listener: Promotion.PromotionViewListener?
) : OnActivityLifecycle() {
    /**
     * Set only in onCreate; a configuration change or destroy before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var dialog: PromotionDialog

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        dialog.onConfigurationChanged()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        val dialogListener = DialogListener(activity, apiName, promotionWebviewType, listener)

        // onDestroy reads the listener back through this shared field, so whichever listener is
        // stored there at destroy time is the one notified.
        PromotionImpl.mPromotionDialogListener = dialogListener
        dialog = PromotionDialog.Builder(activity, PromotionImpl.convertWebViewInfoList(webViewInfoList), dialogListener)
            .setForced(showAlways)
            .setSchemeEventFunc(PromotionSchemeEventFunc)
            .setGeneratePostDataFunc(PromotionPostDataFunc)
            .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
            .setImageBannerListener(BannerListener())
            .build()
            .apply {
                PromotionImpl.mPromotionDialog = this
            }
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
        if (!isCalledFinish()) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }
}
