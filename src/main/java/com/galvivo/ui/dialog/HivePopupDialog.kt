package com.galvivo.ui.dialog

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.Window

/**
 * The SDK's popup: a dialog whose subclasses load a layout and wire its buttons from the
 * parameters that their Builder collects.
 */
abstract class HivePopupDialog(params: HivePopupDialogParams) : Dialog(params.context) {
    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    abstract fun hivePopupDialogLoadLayout(params: HivePopupDialogParams)

    abstract fun hivePopupDialogButtonSetting(params: HivePopupDialogParams)

    class HivePopupDialogParams(val context: Context) {
        var title: CharSequence? = null
        var message: CharSequence? = null
        var mainButtonText: CharSequence? = null
        var mainButtonListener: View.OnClickListener? = null
        var subButtonText: CharSequence? = null
        var subButtonListener: View.OnClickListener? = null
        var closeButtonText: CharSequence? = null
        var closeButtonListener: View.OnClickListener? = null
        var cancelListener: DialogInterface.OnCancelListener? = null
        var dismissListener: DialogInterface.OnDismissListener? = null
        /** Seconds left, shown as a timer when above 0. */
        var remainingTime: Int = 0
        var dialogType: NativeDialogType = NativeDialogType.DEFAULT

        enum class NativeDialogType { DEFAULT, BLACKLIST, PROMOTION_REVIEW }
    }

    abstract class Builder(context: Context) {
        val hivePopupDialogParams = HivePopupDialogParams(context)

        fun setTitle(title: CharSequence?): Builder = apply { hivePopupDialogParams.title = title }

        fun setMessage(message: CharSequence?): Builder = apply { hivePopupDialogParams.message = message }

        fun setHtmlMessage(html: String): Builder = setMessage(android.text.Html.fromHtml(html, android.text.Html.FROM_HTML_MODE_LEGACY))

        fun setMainButton(text: CharSequence?, listener: View.OnClickListener?): Builder = apply {
            hivePopupDialogParams.mainButtonText = text
            hivePopupDialogParams.mainButtonListener = listener
        }

        fun setSubButton(text: CharSequence?, listener: View.OnClickListener?): Builder = apply {
            hivePopupDialogParams.subButtonText = text
            hivePopupDialogParams.subButtonListener = listener
        }

        /** A close button is shown only when it has a listener. */
        fun setCloseButton(text: CharSequence?, listener: View.OnClickListener?): Builder = apply {
            hivePopupDialogParams.closeButtonText = text
            hivePopupDialogParams.closeButtonListener = listener
        }

        fun setDialogType(type: HivePopupDialogParams.NativeDialogType): Builder = apply { hivePopupDialogParams.dialogType = type }

        abstract fun create(): HivePopupDialog
    }
}
