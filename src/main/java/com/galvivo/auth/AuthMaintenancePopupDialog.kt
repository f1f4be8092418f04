/*
 * Builds a popup dialog for an authentication maintenance notice with an optional countdown timer.
 * The Builder's create runs three setup steps in a fixed order: it loads the layout and hides
 * unlabeled buttons, then binds the text, buttons and listeners, then sets up the timer view.
 * timerTextView is assigned only in the last step, so setRemainingTime checks that it exists
 * before writing to it. Every button click goes through postDispatch, which runs the matching
 * listener on the main thread and then dismisses the dialog.
 */
package com.galvivo.auth

import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.TextUtils
import android.util.TypedValue
import android.view.View
import android.widget.TextView

import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class AuthMaintenancePopupDialog(params: HivePopupDialog.HivePopupDialogParams) : HivePopupDialog(params){

    lateinit var timerTextView: TextView

    class Builder(context: Context) : HivePopupDialog.Builder(context) {

        override fun create(): AuthMaintenancePopupDialog {
            // The layout must be loaded first because the button and timer setup steps look up
            // their views by id in it.
            val dialog = AuthMaintenancePopupDialog(hivePopupDialogParams)
            dialog.hivePopupDialogLoadLayout(hivePopupDialogParams)
            dialog.hivePopupDialogButtonSetting(hivePopupDialogParams)
            dialog.authMaintenanceTimerSetting(hivePopupDialogParams)
            return dialog
        }

        fun setCancelListener(listener: DialogInterface.OnCancelListener):Builder {
            hivePopupDialogParams.cancelListener = listener
            return this
        }

        fun setDissmissListener(listener: DialogInterface.OnDismissListener):Builder {
            hivePopupDialogParams.dismissListener = listener
            return this
        }

        /**
         * The value is in seconds because calTime formats it that way; a value of 0 or less makes
         * authMaintenanceTimerSetting hide the timer.
         */
        fun setTimer(remainingTime: Int):Builder {
            hivePopupDialogParams.remainingTime = remainingTime
            return this
        }
    }

    override fun hivePopupDialogLoadLayout(params: HivePopupDialogParams) {
        setContentView( Resource.getLayoutId(params.context, "hive_default_popup"))
        // This check uses isEmpty, but the text setup uses isNullOrBlank, so a label made only of
        // spaces keeps its button visible and the button keeps its layout text.
        if(TextUtils.isEmpty(params.subButtonText)) {
            findViewById<View>(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button")).visibility = View.GONE
        }
        if(TextUtils.isEmpty(params.mainButtonText)) {
            findViewById<View>(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button")).visibility = View.GONE
        }
    }

    // Formats a number of seconds as HH:mm:ss
    private fun calTime(dTime: Int): String {
        // For example, 3725 gives hours 1, minutes (3725 - 3600) / 60 = 2 and seconds 5, which
        // formats as "01:02:05"; hours of 100 or more print with three or more digits.
        val hours = dTime / 60 / 60
        val minutes = (dTime - hours * 3600) / 60
        val seconds = dTime - hours * 3600 - minutes * 60

        var strTime = ""

        strTime += if(hours < 10) "0$hours" else hours.toString()
        strTime += ':'
        strTime += if(minutes < 10) "0$minutes" else minutes.toString()
        strTime += ':'
        strTime += if(seconds < 10) "0$seconds" else seconds.toString()

        return strTime
    }

    override fun hivePopupDialogButtonSetting(params: HivePopupDialog.HivePopupDialogParams) {
        val title = findViewById<HiveTextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_title"))
        val message = findViewById<TextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_message"))
        val subButton = findViewById<TextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button"))
        val mainButton = findViewById<TextView>(Resource.getViewId(params.context, "hive_default_popup_dialog_main_button"))
        val close = findViewById<HiveAnimationButton>(Resource.getViewId(params.context, "hive_default_popup_dialog_close"))

        title.apply {
            if (params.title.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                text = params.title
            }
        }
        message.apply {
            if (params.message.isNullOrBlank()) {
                visibility = View.GONE
            } else {
                // HTML is parsed only for BLACKLIST messages that contain a font tag; the custom
                // face names are replaced with system sans-serif families before parsing, and 2sp
                // of extra line spacing is added.
                if(params.dialogType == HivePopupDialog.HivePopupDialogParams.NativeDialogType.BLACKLIST && params.message.toString().contains("</font>")) {
                    val messHtml = params.message.toString().replace("face='hive-font-regular'", "face='sans-serif'").replace("face='hive-font-medium'","face='sans-serif-medium'").replace("face='hive-font-light'","face='sans-serif-light'")
                    text = Html.fromHtml(messHtml,  Html.FROM_HTML_MODE_LEGACY)
                    setLineSpacing(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 2f, params.context.resources.displayMetrics),1f)
                }
                else {
                    text =  params.message
                }
            }
        }
        subButton.apply {
            if (!params.subButtonText.isNullOrBlank()) {
                text = params.subButtonText
            }
        }
        mainButton.apply {
            if (!params.mainButtonText.isNullOrBlank()) {
                text = params.mainButtonText
            }
        }
        // The close button shows only when a close listener was supplied.
        if (params.closeButtonListener == null) close.visibility = View.GONE

        // One listener is shared by all three buttons; postDispatch tells them apart by view id.
        val buttonListenr = View.OnClickListener { postDispatch(subButton, it, params, mainButton, close, this) }
        // Only the sub button gets an explicit touch color, a translucent white with alpha 117.
        subButton.setTouchEffect(Color.argb(117, 255, 255, 255), onClickListener = { subButtonClick(buttonListenr, it) })
        mainButton.setTouchEffect(onClickListener = { mainButtonClick(buttonListenr, it) })

        close.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
            override fun onClick() = buttonListenr.onClick(close)
        })

        // Cancel and dismiss listeners are registered only when the Builder supplied them.
        if (params.cancelListener != null) setOnCancelListener(params.cancelListener)
        if(params.dismissListener != null) setOnDismissListener(params.dismissListener)

    }

    fun authMaintenanceTimerSetting(params: HivePopupDialog.HivePopupDialogParams) {
        timerTextView = findViewById(Resource.getViewId(params.context, "hive_default_popup_dialog_timer"))
        // The timer shows only for a positive starting time.
        if(params.remainingTime > 0) {
            timerTextView.text = calTime(params.remainingTime)
            timerTextView.visibility = View.VISIBLE
        }
        else timerTextView.visibility = View.GONE
    }

    fun setRemainingTime(remainingTime: Int) {
        // This updates the text only, so a timer hidden at creation because its time was 0 or less
        // stays hidden.
        if (::timerTextView.isInitialized) timerTextView.text = calTime(remainingTime)
    }

    companion object {
        private fun subButtonClick(listener: View.OnClickListener, v: View)= listener.onClick(v)

        private fun mainButtonClick(listener: View.OnClickListener, v: View) = listener.onClick(v)

        // Runs the matching button listener on the main thread, then closes the dialog
        private fun postDispatch(subButton: TextView?, it: View, params: HivePopupDialog.HivePopupDialogParams, mainButton: TextView?, close: HiveAnimationButton?, dialog: AuthMaintenancePopupDialog) {
            // The posted block runs after the current click returns and dismisses the dialog even
            // when no id matches or the matched listener is null.
            Handler(Looper.getMainLooper()).post {
                when {
                    // The first matching branch wins, so if two views shared an id only the sub
                    // button listener would run.
                    subButton != null && it.id == subButton.id -> params.subButtonListener?.onClick(it)
                    mainButton != null && it.id == mainButton.id -> params.mainButtonListener?.onClick(it)
                    close != null && it.id == close.id -> params.closeButtonListener?.onClick(it)
                }
                dialog.dismiss()
            }
        }

    }
}
