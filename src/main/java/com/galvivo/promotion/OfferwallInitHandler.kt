/*
 * Handles the offerwall init result and, on success, opens the offerwall in a HiveUiActivity.
 * Request and response failures each report CLOSED with a network or server error and open
 * nothing. On success, the shared flag PromotionImpl.mShowingOfferwall rejects a second concurrent
 * offerwall, and the first web view's state is saved as a property. An anonymous lifecycle then
 * builds a PromotionDialog whose callbacks map to listener result types. Closing clears the shared
 * dialog reference, dialog listener and flag after a short delay, then finishes the hosting
 * activity.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Scheme
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

internal class OfferwallInitHandler(
    private val apiName: String,
    private val listener: Promotion.PromotionViewListener?
) : (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit {
    override fun invoke(initInfo: Init, code: Int, webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>) {
        when {
            // The request result is tested before the response's own failure flag, so a request
            // failure is always reported as a network error and never reaches the server-error
            // branch.
            initInfo.response.result.isFailure -> {
                LoggerImpl.w("[Promotion::showOfferwall] request failed")
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, initInfo.response.result.toString())
                listener?.onPromotionView(
                    ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.PromotionNetworkError),
                    Promotion.PromotionViewResultType.CLOSED
                )
            }
            initInfo.response.isFailure -> {
                LoggerImpl.w("[Promotion::showOfferwall] response failed")
                // The server's resultMessage is passed through as the error text.
                val result = ResultAPI(
                    ResultAPI.RESPONSE_FAIL,
                    ResultAPI.Code.PromotionServerResponseError,
                    initInfo.response.resultMessage
                )
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            }
            else -> {
                LoggerImpl.i("[Promotion::showOfferwall] success")
                // If one offerwall is already showing, a later successful init reports IN_PROGRESS
                // with PromotionAlreadyShowing and returns without touching the flag or launching
                // anything.
                if (PromotionImpl.mShowingOfferwall) {
                    val errorString = "Duplicated Call of : $apiName"
                    listener?.onPromotionView(
                        ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.PromotionAlreadyShowing, errorString),
                        Promotion.PromotionViewResultType.CLOSED
                    )
                    return
                }
                // Set before the launch so a duplicate arriving while the activity is still
                // starting is also rejected; it is cleared in the close callbacks and in
                // onDestroy.
                PromotionImpl.mShowingOfferwall = true
                // Only the first entry's state is stored; with an empty list the property keeps
                // its old value, but writeProperties still runs.
                webViewInfoList.firstOrNull()?.let { Property.INSTANCE
                    .setValue(PromotionKeys.OFFERWALL_STATE, it.state.toString()) }
                Property.INSTANCE.writeProperties()
                // The activity starts from HiveActivity.recentActivity, and the lifecycle object
                // passed here receives the new activity's callbacks.
                HiveUiActivity.launch(HiveActivity.recentActivity, Intent().apply {
                    putExtra("hive_ui_clear_background", true)
                    putExtra("hive_ui_activity_child_style", "Promotion")
                }, object : OnActivityLifecycle() {
                    // Set in onCreate and read in onDestroy.
                    lateinit var dialog: PromotionDialog
                    override fun onActivityResult(
                        activity: Activity,
                        requestCode: Int,
                        resultCode: Int,
                        data: Intent?
                    ) {
                        // Activity results are handed to PromotionImpl rather than handled here.
                        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
                    }

                    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                        super.onCreate(activity, savedInstanceState)
                        dialog = PromotionDialog.Builder(
                            activity,
                            PromotionImpl.convertWebViewInfoList(webViewInfoList),
                            object : PromotionDialog.PromotionDialogListener {
                                override fun onPlaybackStart(result: ResultAPI) {
                                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
                                }

                                override fun onPlaybackFinish(result: ResultAPI) {
                                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
                                    // Finishing the host activity after playback leads to
                                    // onDestroy below, which clears the showing flag.
                                    activity.finish()
                                }

                                override fun onDialogShow() {
                                    // The OPENED event carries a default-constructed ResultAPI,
                                    // which is logged before the listener receives it.
                                    val result = ResultAPI()
                                    LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                                    listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
                                }

                                override fun needDialogClosed(result: ResultAPI) {
                                    // The close runs 100 ms later on the main looper. Cleanup and
                                    // the CLOSED callback happen only while
                                    // PromotionImpl.mPromotionDialog is still set, so a repeated
                                    // close after it is nulled just finishes the activity.
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        PromotionImpl.mPromotionDialog?.let {
                                            it.dismissOfferwall()
                                            PromotionImpl.mPromotionDialogOfferwallListener = null
                                            PromotionImpl.mShowingOfferwall = false
                                            LoggerImpl.apiCallbackLog(
                                                Promotion.TAG,
                                                apiName,
                                                result.toString()
                                            )
                                            listener?.onPromotionView(
                                                result,
                                                Promotion.PromotionViewResultType.CLOSED
                                            )
                                        }
                                        PromotionImpl.mPromotionDialog = null
                                        // Runs even when no dialog was registered, so the host
                                        // activity is always finished and its onDestroy runs.
                                        activity.finish()
                                    }, 100)
                                }

                                // Same close sequence as the one-argument overload, but it reports
                                // GOBACK; the scheme argument is not used.
                                override fun needDialogClosed(result: ResultAPI, scheme: String) {
                                    Handler(Looper.getMainLooper()).postDelayed({
                                        PromotionImpl.mPromotionDialog?.let {
                                            it.dismissOfferwall()
                                            PromotionImpl.mPromotionDialogOfferwallListener = null
                                            PromotionImpl.mShowingOfferwall = false
                                            LoggerImpl.apiCallbackLog(
                                                Promotion.TAG,
                                                apiName,
                                                result.toString()
                                            )
                                            listener?.onPromotionView(
                                                result,
                                                Promotion.PromotionViewResultType.GOBACK
                                            )
                                        }
                                        PromotionImpl.mPromotionDialog = null
                                        activity.finish()
                                    }, 100)
                                }
                            })
                            .setForced(true)
                            .setSchemeEventFunc { scheme: Scheme -> PromotionImpl.processPromotionScheme(scheme) }
                            .setGeneratePostDataFunc { webViewInfo: PromotionView.WebViewInfo, value: String ->
                                PromotionImpl.generatePromotionViewPostData(
                                    webViewInfo,
                                    value
                                )
                            }
                            .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
                            .build()
                        // Published because the close callbacks dismiss through
                        // PromotionImpl.mPromotionDialog rather than the local dialog field.
                        PromotionImpl.mPromotionDialog = dialog
                        dialog.show()
                    }

                    override fun onDestroy(activity: Activity) {
                        // Notifies whatever PromotionImpl.mPromotionDialogListener holds, using a
                        // default result; the ?. call skips this when it is null.
                        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
                        if (!isCalledFinish()) {
                            dialog.dismiss()
                        }
                        // Also cleared here, so the offerwall can open again even if the activity
                        // is destroyed without going through needDialogClosed.
                        PromotionImpl.mShowingOfferwall = false
                        super.onDestroy(activity)
                    }
                })
            }
        }
    }
}
