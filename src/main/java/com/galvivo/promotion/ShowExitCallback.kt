/*
 * Shows the exit promotion once its MoreGames request returns. A failed request reports a network
 * error carrying the MoreGames text. Otherwise, unless PromotionImpl.mShowingExit is already set,
 * the callback sets that flag and launches a HiveUiActivity. The activity's lifecycle object
 * builds and shows a PromotionExitDialog, and each button of that dialog logs its response key,
 * reports a result, clears the flag and finishes the host activity.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import com.galvivo.protocol.promotionv2.MoreGames
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle

/**
 * fApiName tags each callback log line and the duplicate-call message; listener may be null.
 */
internal class ShowExitCallback(
    private val fApiName: String,
    private val listener: Promotion.PromotionViewListener?
) : (MoreGames) -> Unit {
    override fun invoke(moreGames: MoreGames) {
        // Only the request result is checked here. The response is handed to the dialog without a
        // separate response-failure check.
        if (moreGames.response.result.isFailure) {
            LoggerImpl.w("[Promotion::showExit] request failed")
            val result = ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.PromotionNetworkError,
                moreGames.toString()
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
        LoggerImpl.i("[Promotion::showExit] success")
        // Unlike the failure path, this refusal of a duplicate call is not written to the callback
        // log.
        if (PromotionImpl.mShowingExit) {
            listener?.onPromotionView(
                ResultAPI(
                    ResultAPI.IN_PROGRESS,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    "Duplicated Call of : $fApiName"
                ),
                Promotion.PromotionViewResultType.CLOSED
            )
            return
        }
        PromotionImpl.mShowingExit = true
        // The launch intent asks only for the Promotion child style; no clear-background extra is
        // set.
        HiveUiActivity.launch(
            HiveActivity.recentActivity,
            Intent().putExtra(
                "hive_ui_activity_child_style",
                "Promotion"
            ),
            object : OnActivityLifecycle() {
                // Created in onCreate. onDestroy and onConfigurationChanged rely on that having
                // happened.
                lateinit var promotionExitDialog: PromotionExitDialog
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    promotionExitDialog = PromotionExitDialog(
                        activity,
                        moreGames.response,
                        object : PromotionExitDialog.PromotionExitDialogListener {
                            override fun onCancel() {
                                // Each button handler returns early once the flag is false, so
                                // after one choice has been handled, any later button event is
                                // ignored.
                                if (!PromotionImpl.mShowingExit) {
                                    return
                                }
                                // keyCancel, keyClose and keyMore from the same response select
                                // the log entry for each button.
                                PromotionImpl.logExit(moreGames.response.keyCancel)
                                val result = ResultAPI(ResultAPI.Code.Success, "CANCEL")
                                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                                listener?.onPromotionView(
                                    result,
                                    Promotion.PromotionViewResultType.CLOSED
                                )
                                // The flag is cleared only after the listener has been told, and
                                // then the host activity is finished.
                                PromotionImpl.mShowingExit = false
                                activity.finish()
                            }

                            override fun onExit() {
                                if (!PromotionImpl.mShowingExit) {
                                    return
                                }
                                PromotionImpl.logExit(moreGames.response.keyClose)
                                // result is a var because onExit reports twice: first CLOSE with
                                // CLOSED, then EXIT with NEED_TO_EXIT after the app-level exit
                                // step.
                                var result = ResultAPI(ResultAPI.Code.Success, "CLOSE")
                                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                                listener?.onPromotionView(
                                    result,
                                    Promotion.PromotionViewResultType.CLOSED
                                )
                                // When the exit event setting is off, Android.finish() runs;
                                // otherwise HiveLifecycle.onReset() runs instead. Either way, the
                                // EXIT result is still sent afterwards.
                                if (!com.galvivo.core.Configuration.isExitEventEnabled()) {
                                    Android.finish()
                                } else {
                                    HiveLifecycle.onReset()
                                }
                                result = ResultAPI(ResultAPI.Code.Success, "EXIT")
                                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                                listener?.onPromotionView(
                                    result,
                                    Promotion.PromotionViewResultType.NEED_TO_EXIT
                                )
                                PromotionImpl.mShowingExit = false
                                activity.finish()
                            }

                            override fun onMoreGames() {
                                if (!PromotionImpl.mShowingExit) {
                                    return
                                }
                                // The MORE result only closes the exit dialog; this handler opens
                                // nothing itself.
                                PromotionImpl.logExit(moreGames.response.keyMore)
                                val result = ResultAPI(ResultAPI.Code.Success, "MORE")
                                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                                listener?.onPromotionView(
                                    result,
                                    Promotion.PromotionViewResultType.CLOSED
                                )
                                PromotionImpl.mShowingExit = false
                                activity.finish()
                            }

                            override fun onDialogShow() {
                                // Showing the dialog reports OPENED and leaves mShowingExit
                                // unchanged.
                                val result = ResultAPI()
                                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                                listener?.onPromotionView(
                                    result,
                                    Promotion.PromotionViewResultType.OPENED
                                )
                            }
                        }
                    )
                    promotionExitDialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    // If isCalledFinish() is false, the dialog is cancelled rather than left
                    // attached to the destroyed activity.
                    if (!isCalledFinish()) {
                        promotionExitDialog.cancel()
                    }
                    super.onDestroy(activity)
                }

                override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
                    promotionExitDialog.onConfigurationChanged(activity, newConfig)
                }
            }
        )
    }
}
