/*
 * Forwards promotion dialog events to an optional PromotionViewListener and finishes the hosting
 * activity when the dialog ends. Both close callbacks wait 100 ms on the main thread, then take
 * these steps: dismiss the shared dialog held in PromotionImpl, clear its listener and showing
 * flag, report the result and finish the activity. fApiName labels each callback log entry.
 */
package com.galvivo.promotion

import android.app.Activity
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

class DialogListener(
    private val activity: Activity,
    private val fApiName: String,
    private val promotionWebviewType: Promotion.PromotionWebviewType,
    private val listener: Promotion.PromotionViewListener?,
) : PromotionDialog.PromotionDialogListener {
    /**
     * 스킴과 함께 다이얼로그를 닫아야 할 때 불리는 콜백
     */
    override fun needDialogClosed(result: ResultAPI, scheme: String) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            PromotionImpl.mPromotionDialog?.let {
                it.dismissMercury()
                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowing = false
    
                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                when {
                    // When the dialog closes with a scheme, banner detail and banner types report
                    // CLOSED and every other type reports GOBACK.
                    promotionWebviewType == Promotion.PromotionWebviewType.BANNER_DETAIL || promotionWebviewType == Promotion.PromotionWebviewType.BANNER -> {
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    }
                    else -> listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
                }
            }
            // This is cleared outside the let block. If no dialog was stored, the activity still
            // finishes, but the listener gets no result.
            PromotionImpl.mPromotionDialog = null

            activity.finish()
        }, 100)
    }

    /**
     * 다이얼로그 열릴 때 불리는 콜백
     */
    override fun onDialogShow() {
        // Opening always reports a newly made default ResultAPI.
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
    }

    override fun onPlaybackFinish(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)

        // The activity finishes at once here, without the delay or the shared dialog cleanup used
        // by the close callbacks.
        activity.finish()
    }

    override fun onPlaybackStart(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
    }

    /*
        스킴 없이 다이얼로그를 닫아야 하는 경우
     */
    override fun needDialogClosed(result: ResultAPI) {
        val handler = Handler(Looper.getMainLooper())
        handler.postDelayed({
            PromotionImpl.mPromotionDialog?.let {
                it.dismissMercury()
                PromotionImpl.mPromotionDialogListener = null
                PromotionImpl.mShowing = false

                LoggerImpl.apiCallbackLog(Promotion.TAG, fApiName, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
            }
            PromotionImpl.mPromotionDialog = null

            activity.finish()
        }, 100)
    }
}
