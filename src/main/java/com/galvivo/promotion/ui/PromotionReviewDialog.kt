/*
 * Builds a promotion review popup from a Review model and forwards its button and cancel events to
 * an optional listener. The main button opens the review URL before reporting onReview, the sub
 * button reports onNext and the close button reports onCancel. The dialog is created once at
 * construction, shown by posting to the main thread, and rebuilt with the new activity on a
 * configuration change.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.ui.model.Review
import com.galvivo.ui.dialog.HivePopupDialog

class PromotionReviewDialog(
    activity: Activity,
    private val review: Review,
    private val listener: PromotionReviewDialogListener?
) {
    interface PromotionReviewDialogListener {
        fun onReview()
        fun onNext()
        fun onCancel()
        fun onDialogShow()
    }

    private fun createDialog(activity: Activity): PromotionPopupDialog {
        PromotionPopupDialog.Builder(activity).run {
            setTitle(review.title)
            setMessage(review.msg)
            setCloseButton(review.no, View.OnClickListener { listener?.onCancel() })
            setSubButton(review.next, View.OnClickListener { listener?.onNext() })
            setMainButton(review.ok, View.OnClickListener {
                if (review.url.isNotBlank()) {
                    Intent(Intent.ACTION_VIEW, Uri.parse(review.url)).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }.also { intent ->
                        activity.startActivityCatching(intent) {
                            Logger.w("[PromotionReviewDialog] init\ne: ${it.message}")
                        }
                    }
                }
                listener?.onReview()
            })
            setDialogType(HivePopupDialog.HivePopupDialogParams.NativeDialogType.PROMOTION_REVIEW)
            create().apply {
                setCancelable(true)
                // Because the dialog is cancelable, a back press or outside touch lands here and
                // reports onNext, so onCancel comes only from the close button.
                setOnCancelListener { listener?.onNext() }
                setOnShowListener { listener?.onDialogShow() }
            }
        }.also {
            return it
        }
    }

    private var reviewDialog = createDialog(activity)

    fun cancel() {
        reviewDialog.cancel()
    }

    fun dismiss() {
        reviewDialog.dismiss()
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        reviewDialog.dismiss()
        // The replacement drops the show listener, so onDialogShow fires for the first show only
        // and not for the re-show after the rebuild.
        reviewDialog = createDialog(activity).apply {
            setOnShowListener(null)
        }
        show()
    }

    fun show() {
        if (reviewDialog.isShowing) {
            return
        }
        // Posting runs the show on the main thread, whichever thread calls this.
        Handler(Looper.getMainLooper()).post(showDialog)
    }

    private val showDialog = Runnable { reviewDialog.show() }
}
