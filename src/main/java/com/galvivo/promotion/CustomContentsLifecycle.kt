/*
 * Hosts a promotion dialog inside an activity's lifecycle. onCreate builds a forced
 * PromotionDialog over the given web view list, registers the dialog and its listener in
 * PromotionImpl, and shows it. The other hooks forward configuration changes and activity results,
 * and onDestroy triggers the close path. Close events tear down the shared state and finish the
 * host activity after a 100 ms delay on the main thread.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.res.Configuration
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

internal class CustomContentsLifecycle(
    private val webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
    private val apiName: String,
    private val listener: Promotion.PromotionViewListener?
):OnActivityLifecycle() {

    /**
     * Assigned in onCreate and read by onConfigurationChanged and onDestroy, so those hooks depend
     * on onCreate having run first; lateinit throws otherwise.
     */
    lateinit var dialog: PromotionDialog

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        // Activity results go to PromotionImpl, not to the dialog.
        PromotionImpl.onActivityResult(activity, requestCode, resultCode, data)
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        super.onConfigurationChanged(activity, newConfig)
        // Lets the dialog adapt to the new configuration after the base class has handled it.
        dialog.onConfigurationChanged()
    }

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)

        // 재생 종료 후 되돌릴 현재 화면 방향
        val currentOrientation: Int = when (activity.getResources().getConfiguration().orientation) {
            // Maps the configuration orientation to a requested-orientation constant; any value
            // other than landscape or portrait falls back to unspecified.
            Configuration.ORIENTATION_LANDSCAPE -> ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
            Configuration.ORIENTATION_PORTRAIT -> ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
            else -> ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED
        }

        // Captures the activity and its starting orientation, which the playback-finish and close
        // callbacks use to restore the orientation and finish the activity.
        val promotionDialogListener = object: PromotionDialog.PromotionDialogListener {
            override fun onPlaybackStart(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.START_PLAYBACK)
            }

            override fun onPlaybackFinish(result: ResultAPI) {
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.FINISH_PLAYBACK)

                // 화면 방향을 생성 시점의 값으로 되돌림
                activity.requestedOrientation = currentOrientation
            }

            override fun needDialogClosed(result: ResultAPI) {
                val mainEvent = Handler(Looper.getMainLooper())
                val mayTimeToRunning: Long = 100
                // Posted to the main looper with a 100 ms delay, so the teardown and finish run on
                // the main thread; each close call posts its own runnable.
                mainEvent.postDelayed({
                    PromotionImpl.mPromotionDialog?.let {
                        it.dismissMercury()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowing = false
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.CLOSED)
                    }
                    // Cleared even when no dialog was registered, and the activity is finished in
                    // both cases.
                    PromotionImpl.mPromotionDialog = null
                    // When a dialog was registered, the shared listener is already null here, so
                    // the close call in onDestroy does nothing.
                    activity.finish()
                }, mayTimeToRunning)
            }

            // Deeplink close: the same delayed teardown and finish, reported as GOBACK.
            override fun needDialogClosed(result: ResultAPI, deeplink: String) {
                val mainEvent = Handler(Looper.getMainLooper())
                val mayTimeToRunning: Long = 100
                mainEvent.postDelayed({
                    PromotionImpl.mPromotionDialog?.let {
                        it.dismissMercury()
                        PromotionImpl.mPromotionDialogListener = null
                        PromotionImpl.mShowing = false
                        LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                        listener?.onPromotionView(result, Promotion.PromotionViewResultType.GOBACK)
                    }
                    PromotionImpl.mPromotionDialog = null
                    activity.finish()
                }, mayTimeToRunning)
            }

            override fun onDialogShow() {
                val result = ResultAPI()
                LoggerImpl.apiCallbackLog(Promotion.TAG, apiName, result.toString())
                listener?.onPromotionView(result, Promotion.PromotionViewResultType.OPENED)
            }
        }
        // Published to PromotionImpl so that onDestroy, and anything else holding the shared
        // reference, can trigger this listener's close path.
        PromotionImpl.mPromotionDialogListener = promotionDialogListener

        // The web view list is converted first. The dialog is then configured with forced mode,
        // the shared scheme and post-data handlers, and PromotionImpl's chrome client.
        dialog = PromotionDialog.Builder(activity, PromotionImpl.convertWebViewInfoList(webViewInfoList), promotionDialogListener)
                        .setForced(true)
                        .setSchemeEventFunc(PromotionSchemeEventFunc)
                        .setGeneratePostDataFunc(PromotionPostDataFunc)
                        .setPromotionWebChromeClient(PromotionImpl.PromotionWebChromeClient())
                        .build()
        // Stored globally before show, so the close callbacks can find the dialog when they tear
        // it down.
        PromotionImpl.mPromotionDialog = dialog
        dialog.show()

    }

    override fun onDestroy(activity: Activity) {
        // Requests a close through whichever listener is registered, which schedules a delayed
        // teardown. The direct dismiss runs only when the inherited isCalledFinish is false.
        PromotionImpl.mPromotionDialogListener?.needDialogClosed(ResultAPI())
        if (!isCalledFinish) {
            dialog.dismiss()
        }
        super.onDestroy(activity)
    }

}
