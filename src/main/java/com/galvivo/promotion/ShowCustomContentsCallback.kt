/*
 * Receives the result of a custom-contents request and decides whether and how to display it.
 * Checks run in a fixed order: a failed request reports a network error, a failed server response
 * reports the server's message, an empty page list closes with success, and an already-showing
 * promotion is refused. Each of these sends CLOSED and stops. Otherwise the callback sets the
 * shared PromotionImpl.mShowing flag and shows the pages, either inside a launched HiveUiActivity
 * or as a dialog on the most recent activity.
 */
package com.galvivo.promotion

import android.content.Intent
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource

/**
 * isHiveUiActivity and promotionCustomType together choose the display path. listener may be null,
 * in which case the results are dropped.
 */
internal class ShowCustomContentsCallback(
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?,
    private val isHiveUiActivity: Boolean,
    private val promotionCustomType: Promotion.PromotionCustomType
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(
        init: Init,
        order: Int,
        webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>
    ) {
        // The transport failure is checked before the response body, so a network error is
        // reported without reading resultMessage.
        if (init.response.result.isFailure) {
            LoggerImpl.w("[Promotion::showCustomContents] request failed")
            LoggerImpl.apiCallbackLog(
                Promotion.TAG,
                fApiName,
                init.response.result.toString()
            )
            listener?.onPromotionView(
                ResultAPI(
                    ResultAPI.NETWORK,
                    ResultAPI.Code.PromotionNetworkError
                ),
                Promotion.PromotionViewResultType.CLOSED
            )
            return
        }
        if (init.response.isFailure) {
            LoggerImpl.w("[Promotion::showCustomContents] response failed")
            val result = ResultAPI(
                ResultAPI.RESPONSE_FAIL,
                ResultAPI.Code.PromotionServerResponseError,
                init.response.resultMessage
            )
            LoggerImpl.apiCallbackLog(
                Promotion.TAG,
                fApiName,
                result.toString()
            )
            listener?.onPromotionView(
                result,
                Promotion.PromotionViewResultType.CLOSED
            )
            return
        }
        // An empty list is a successful response with nothing to show. It therefore reports
        // success rather than an error, and mShowing stays unchanged.
        if (webViewInfoList.isEmpty()) {
            LoggerImpl.i("[Promotion::showCustomContents] response success. WebViewInfo is null or empty.")
            listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
            return
        }
        // This check runs only after the response arrives, so a duplicate call is refused when its
        // result is delivered, not when its request is made.
        if (PromotionImpl.mShowing) {
            LoggerImpl.w("[Promotion::showCustomContents] Already showing")
            listener?.onPromotionView(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    "API Call Duplicated : $fApiName"
                ),
                Promotion.PromotionViewResultType.CLOSED
            )
            return
        }
        LoggerImpl.i("[Promotion::showCustomContents] success")
        PromotionImpl.mShowing = true
        // Only DIRECT outside a HiveUiActivity is shown as a dialog on the current activity
        val hiveUiActivityUse =
            isHiveUiActivity || promotionCustomType != Promotion.PromotionCustomType.DIRECT
        when {
            hiveUiActivityUse -> {
                HiveUiActivity.launch(
                    HiveActivity.recentActivity,
                    Intent().apply {
                        // Only the first page's appearance decides the background. A type of
                        // fullscreen or classic requests a cleared background; any other type, or
                        // null, leaves the extra unset.
                        if (webViewInfoList[0].appearance?.type == "fullscreen" ||
                            webViewInfoList[0].appearance?.type == "classic"
                        ) {
                            putExtra("hive_ui_clear_background", true)
                        }
                        putExtra(
                            "hive_ui_activity_child_style",
                            "Promotion"
                        )
                    },
                    CustomContentsLaunchListener(webViewInfoList, fApiName, listener)
                )
            }

            else -> {
                val promotionDialogListener = PromotionDialogListener(fApiName, listener)
                // The listener is stored in PromotionImpl before the dialog exists. The dialog
                // itself is created and shown on the main thread through runOnMainThread.
                PromotionImpl.mPromotionDialogListener = promotionDialogListener
                Android.runOnMainThread { showDialog(webViewInfoList, promotionDialogListener) }
            }
        }
    }

    private fun showDialog(
        webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
        promotionDialogListener: PromotionDialogListener
    ) {
        // With force set to true, the Promotion style overrides matching attributes in the recent
        // activity's theme before the dialog is built from that activity.
        HiveActivity.recentActivity.theme.applyStyle(
            Resource.getHiveStyleId(HiveActivity.recentActivity, "Promotion"),
            true
        )
        val dialog = PromotionDialog.Builder(
            HiveActivity.recentActivity,
            PromotionImpl.convertWebViewInfoList(webViewInfoList),
            promotionDialogListener
        ).setForced(true)
            .setSchemeEventFunc(DialogSchemeEventFunc)
            .setGeneratePostDataFunc(DialogGeneratePostDataFunc)
            .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
            .build()
        PromotionImpl.mPromotionDialog = dialog
        dialog.show()
    }
}
