/*
 * Builds and configures a promotion popup dialog from HivePopupDialogParams. Builder.create
 * constructs the dialog, then calls hivePopupDialogLoadLayout before hivePopupDialogButtonSetting.
 * That order matters because the second method finds its views in the content set by the first.
 * Empty texts hide the matching title, message or button. Every button click goes through one
 * listener that runs the caller's callback on the main thread and then dismisses the dialog.
 */
package com.galvivo.promotion.ui

import android.annotation.TargetApi
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import com.galvivo.ui.Resource
import com.galvivo.ui.dialog.HivePopupDialog
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.view.HiveTextView

class PromotionPopupDialog : HivePopupDialog {
	constructor(params: HivePopupDialog.HivePopupDialogParams) : super(params)

	@TargetApi(24)
	class Builder(context: Context) :
		HivePopupDialog.Builder(context) {

		override fun create(): PromotionPopupDialog {

			return PromotionPopupDialog(hivePopupDialogParams)
				.also {
					it.hivePopupDialogLoadLayout(hivePopupDialogParams)
					it.hivePopupDialogButtonSetting(hivePopupDialogParams)
				}
		}
	}

	override fun hivePopupDialogLoadLayout(params: HivePopupDialog.HivePopupDialogParams) {
		// Both layouts are later searched with the same view ids, so each must contain the title,
		// message, sub, main and close views.
		when (params.dialogType) {
			HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW -> {
				val layoutId =
					Resource.getLayoutId(params.context, "hive_promotion_review_popup")
				setContentView(layoutId)
			}
			else -> {
				val layoutId = Resource.getLayoutId(params.context, "hive_default_popup")
				setContentView(layoutId)
			}

		}

		// A button whose text is null or empty is hidden rather than shown blank; the text itself
		// is set in hivePopupDialogButtonSetting.
		if( TextUtils.isEmpty(params.subButtonText)){
			val subBtnId = Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button")
			val subBtnView : View = this.findViewById(subBtnId)
			subBtnView.visibility = View.GONE
		}
		if( TextUtils.isEmpty(params.mainButtonText)){
			val mainBtnId = Resource.getViewId(params.context, "hive_default_popup_dialog_main_button")
			val mainBtnView : View = this.findViewById(mainBtnId)
			mainBtnView.visibility = View.GONE
		}

	}

	override fun hivePopupDialogButtonSetting(params: HivePopupDialog.HivePopupDialogParams) {

		val titleId = Resource.getViewId(params.context, "hive_default_popup_dialog_title")
		val titleView = findViewById<View>(titleId) as HiveTextView

		val messageId = Resource.getViewId(params.context, "hive_default_popup_dialog_message")
		val messageView = findViewById<View>(messageId) as TextView

		val subBtnId = Resource.getViewId(params.context, "hive_default_popup_dialog_sub_button")
		val subButtonView = findViewById<View>(subBtnId) as TextView

		val mainBtnId = Resource.getViewId(params.context, "hive_default_popup_dialog_main_button")
		val mainButtonView = findViewById<View>(mainBtnId) as TextView

		val closeButtonId =
			Resource.getViewId(params.context, "hive_default_popup_dialog_close")
		val closeBtn = findViewById<HiveAnimationButton>(closeButtonId)


		// TextUtils.isEmpty treats null and "" alike, so either one hides the view.
		if (TextUtils.isEmpty(params.title)) {
			titleView.visibility = View.GONE
		} else {
			titleView.text = params.title
		}

		if (TextUtils.isEmpty(params.message)) {
			messageView.visibility = View.GONE
		} else {
			messageView.text = params.message
		}

		if (!TextUtils.isEmpty(params.subButtonText)) {
			subButtonView.text = params.subButtonText
		}

		if (!TextUtils.isEmpty(params.mainButtonText)) {
			mainButtonView.text = params.mainButtonText
		}


		// Dispatches the click on the main thread to the matching button listener, then dismisses
		val listener = View.OnClickListener { view: View ->
			Handler(Looper.getMainLooper()).post {
				// Views are matched by id; a click from any other view runs no callback but still
				// dismisses.
				if (view.id == subButtonView.id) {
					params.subButtonListener?.onClick(view)
				} else if (view.id == mainButtonView.id) {
					params.mainButtonListener?.onClick(view)
				} else if (closeBtn != null && view.id == closeBtn.id) {
					params.closeButtonListener?.onClick(view)
				}

				// Runs after whichever callback ran, so every button closes the popup.
				dismiss()
			}
		}


		// White at alpha 117 of 255, a semi-transparent highlight used only for the sub button;
		// the main button keeps the default touch effect.
		val touchColor = Color.argb(117, 255, 255, 255)
		subButtonView.setTouchEffect(touchColor) { view -> listener.onClick(view) }
		mainButtonView.setTouchEffect { view -> listener.onClick(view) }
		// Adapts the argument-less animation-button callback to the shared listener, passing the
		// close button as the clicked view.
		closeBtn.setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
			override fun onClick() {
				listener.onClick(closeBtn)
			}
		})

		// Attached only when supplied; dismiss() from the button listener reaches the dismiss
		// listener, while the cancel listener fires only when the dialog is cancelled.
		if (params.cancelListener != null) {
			setOnCancelListener(params.cancelListener)
		}

		if (params.dismissListener != null) {
			setOnDismissListener(params.dismissListener)
		}
	}
}
