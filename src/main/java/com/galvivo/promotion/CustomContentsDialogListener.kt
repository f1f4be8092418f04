/*
 * Relays promotion dialog events to an optional PromotionViewListener, mapping each callback to a
 * PromotionViewResultType. The two close callbacks also tear down the dialog state shared through
 * PromotionImpl. Only the close and open callbacks write a log entry.
 */
package com.galvivo.promotion

import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl

internal class CustomContentsDialogListener(
    private val apiName: String,
    private val listener: Promotion.PromotionViewListener?
):PromotionDialog.PromotionDialogListener {

    override fun onPlaybackStart(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
    }

    override fun onPlaybackFinish(result: ResultAPI) {
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)
    }

    override fun needDialogClosed(result: ResultAPI) {
        // Teardown and the CLOSED callback run only while a dialog is registered, so a repeated
        // close reports once. The shared reference is cleared either way.
        PromotionImpl.mPromotionDialog?.let {
            it.dismissMercury()
            PromotionImpl.mPromotionDialogListener = null
            PromotionImpl.mShowing = false
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
        }
        PromotionImpl.mPromotionDialog = null
    }

    /**
     * Performs the same teardown as the single-argument close, but reports it to the listener as
     * GOBACK.
     */
    override fun needDialogClosed(result: ResultAPI, deeplink: String) {
        PromotionImpl.mPromotionDialog?.let {
            it.dismissMercury()
            PromotionImpl.mPromotionDialogListener = null
            PromotionImpl.mShowing = false
            LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
            listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
        }
        PromotionImpl.mPromotionDialog = null
    }

    override fun onDialogShow() {
        // The open event carries a ResultAPI built with no arguments, because the dialog passes no
        // result here.
        val result = ResultAPI()
        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
        listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
    }
}
