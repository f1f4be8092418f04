/*
 * Builds an exit popup from a server-supplied more-games response and reports each user choice to
 * an optional listener. createDialog sets the buttons: with the under-13 age gate only cancel and
 * exit are offered, otherwise a more-games button also opens the response URL. The dialog sits in
 * a mutable field that onConfigurationChanged replaces, and show posts the display to the main
 * looper.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.ViewGroup
import com.galvivo.core.Configuration
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.ui.PromotionPopupDialog
import com.galvivo.protocol.promotionv2.MoreGames
import com.galvivo.ui.Resource
import com.galvivo.ui.view.HiveTextView

class PromotionExitDialog(
	activity: Activity,
	private val responseApiMoreGames: MoreGames.MoreGamesResponse,
	private val listener: PromotionExitDialogListener?
) {
	private var exitDialog: PromotionPopupDialog = createDialog(activity)

	interface PromotionExitDialogListener {
		fun onMoreGames()
		fun onCancel()
		fun onExit()
		fun onDialogShow()
	}

	private fun createDialog(activity: Activity): PromotionPopupDialog {
		val builder = PromotionPopupDialog.Builder(activity)
		builder.setTitle(responseApiMoreGames.labelMsg)
		builder.setCloseButton(responseApiMoreGames.labelCancel) { listener?.onCancel() }
		// With the age gate set, no more-games button exists, so the URL is never opened.
		if (Configuration.ageGateU13) {
			builder.setMainButton(responseApiMoreGames.labelClose) { listener?.onExit() }
		} else {
			builder.setSubButton(responseApiMoreGames.labelClose) { listener?.onExit() }
			builder.setMainButton(responseApiMoreGames.labelMore) {
				// A blank URL skips the launch, but onMoreGames is still reported.
				if (responseApiMoreGames.url.isNotBlank()) {
					val intent = Intent(Intent.ACTION_VIEW, Uri.parse(responseApiMoreGames.url)).apply {
						flags = Intent.FLAG_ACTIVITY_NEW_TASK
					}
					// Launch failures go to onError, which only prints the stack trace.
					activity.startActivityCatching(intent) { onError(it) }
				}
				listener?.onMoreGames()
			}
		}
		return builder.create().also {
			it.setCancelable(true)
			// Cancelling, for example with back, reports onCancel just like the close button.
			it.setOnCancelListener { listener?.onCancel() }
			it.setOnShowListener { listener?.onDialogShow() }
			// The title is found by resource name, then limited to three centred lines with no end
			// margin.
			val titleTextView = it.findViewById<HiveTextView>(Resource.getViewId(activity, "hive_default_popup_dialog_title"))
			titleTextView.maxLines = 3
			titleTextView.gravity = Gravity.CENTER
			titleTextView.setForceLineBreak(true)
			(titleTextView.layoutParams as ViewGroup.MarginLayoutParams).marginEnd = 0
		}
	}

	fun onConfigurationChanged(activity: Activity, newConfig: android.content.res.Configuration) {
		exitDialog.dismiss()
		exitDialog = createDialog(activity)
		// Clearing the show listener keeps onDialogShow from being reported again after a
		// configuration change.
		exitDialog.setOnShowListener(null)
		show()
	}

	fun show() {
		if (exitDialog.isShowing) return
		// Posting lets show be called from any thread, since the dialog itself is shown on the
		// main thread.
		Handler(Looper.getMainLooper()).post { showOnMainThread(this) }
	}

	fun cancel() {
		exitDialog.cancel()
	}

	fun dismiss() {
		exitDialog.dismiss()
	}

	companion object {
		private fun showOnMainThread(dialog: PromotionExitDialog) {
			dialog.exitDialog.show()
		}
		private fun onError(e: Throwable) { e.printStackTrace() }
	}
}
