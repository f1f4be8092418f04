package com.galvivo.ui.dialog

import android.content.Context
import android.content.DialogInterface
import android.view.View
import com.galvivo.ui.databinding.HiveDefaultPopupBinding
import com.galvivo.ui.effect.setTouchEffect

/**
 * The plain popup: title, message and up to three buttons (main, sub, close) in the
 * hive_default_popup layout. A button click runs its listener, then closes the popup.
 */
class HiveDefaultPopupDialog(params: HivePopupDialogParams) : HivePopupDialog(params) {
    private lateinit var binding: HiveDefaultPopupBinding

    class Builder(context: Context) : HivePopupDialog.Builder(context) {
        fun setCancelListener(listener: DialogInterface.OnCancelListener): Builder = apply { hivePopupDialogParams.cancelListener = listener }

        fun setDismissListener(listener: DialogInterface.OnDismissListener): Builder = apply { hivePopupDialogParams.dismissListener = listener }

        override fun create(): HiveDefaultPopupDialog = HiveDefaultPopupDialog(hivePopupDialogParams).also {
            it.hivePopupDialogLoadLayout(hivePopupDialogParams)
            it.hivePopupDialogButtonSetting(hivePopupDialogParams)
        }
    }

    override fun hivePopupDialogLoadLayout(params: HivePopupDialogParams) {
        binding = HiveDefaultPopupBinding.inflate(layoutInflater)
        setContentView(binding.root)
    }

    override fun hivePopupDialogButtonSetting(params: HivePopupDialogParams) {
        binding.hiveDefaultPopupDialogTitle.show(params.title)
        binding.hiveDefaultPopupDialogMessage.show(params.message)
        binding.hiveDefaultPopupDialogTimer.visibility = View.GONE
        for ((button, text, listener) in listOf(
            Triple(binding.hiveDefaultPopupDialogMainButton, params.mainButtonText, params.mainButtonListener),
            Triple(binding.hiveDefaultPopupDialogSubButton, params.subButtonText, params.subButtonListener))) {
            button.show(text)
            button.setTouchEffect { listener?.onClick(it); dismiss() }
        }
        binding.hiveDefaultPopupDialogClose.apply {
            visibility = if (params.closeButtonListener == null) View.GONE else View.VISIBLE
            setOnClickListener { params.closeButtonListener?.onClick(it); dismiss() }
        }
        params.cancelListener?.let { setOnCancelListener(it) }
        params.dismissListener?.let { setOnDismissListener(it) }
    }

    private fun android.widget.TextView.show(value: CharSequence?) {
        if (value.isNullOrBlank()) visibility = View.GONE else text = value
    }
}
