/*
 * Runs a review popup inside a HiveUiActivity, with this object receiving that activity's
 * lifecycle callbacks. show stores the listener and launches the activity unless one is already
 * showing. onCreate fills the layout from CustomReview, wires the three controls to a listener
 * callback followed by finish, and picks the image and alignment by device type and orientation.
 * Configuration changes recreate the activity, and the isRecreated checks keep onDialogShow and
 * the isShowing reset from repeating. A destroy without finish, or a back press, reports onNext.
 */
package com.galvivo.promotion.ui.customreview

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.TypedValue
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatImageView
import androidx.core.widget.TextViewCompat
import com.bumptech.glide.Glide
import com.galvivo.core.Logger
import com.galvivo.core.startActivityCatching
import com.galvivo.promotion.R
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.ui.view.HiveTextView
import kotlin.math.roundToInt

class PromotionCustomReview(
    private val parentActivity: Activity,
    private val customReview: CustomReview
) : OnActivityLifecycle() {

    private val TAG = "PromotionCustomReview"

    private var listener: PromotionCustomReviewListener? = null

    /**
     * Set in onCreate and cleared only on a non-recreated destroy; show checks it to avoid
     * launching a second activity.
     */
    var isShowing = false
        private set

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        Logger.d(TAG, "onCreate()")

        isShowing = true

        activity.setContentView(R.layout.hive_promotion_custom_review)

        // Title
        activity.findViewById<HiveTextView>(R.id.titleTextView)?.also {
            it.text = customReview.title
        }

        // Body
        activity.findViewById<HiveTextView>(R.id.bodyTextView)?.also {
            it.text = customReview.msg
        }

        // Custom Button
        activity.findViewById<HiveTextView>(R.id.leftButton)?.also { textView ->
            textView.autoSizeTextViewCompat(activity)
            textView.text = customReview.customButtonMsg
            // Reports onCustom and closes without opening any link.
            textView.setTouchEffect {
                listener?.onCustom()
                activity.finish()
            }
        }

        // Review Button
        activity.findViewById<HiveTextView>(R.id.rightButton)?.also { textView ->
            textView.autoSizeTextViewCompat(activity)
            textView.text = customReview.reviewButtonMsg
            textView.setTouchEffect {
                // A blank review URL skips the intent but still reports onReview and closes the
                // popup.
                if (customReview.reviewButtonUrl.isNotBlank()) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(customReview.reviewButtonUrl))
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    // A failed start is only logged, so onReview and finish below still run.
                    activity.startActivityCatching(intent) { e ->
                        Logger.w("[PromotionCustomReview] onCreate()\ne: ${e.message}")
                    }
                }
                listener?.onReview()
                activity.finish()
            }
        }

        // Close
        activity.findViewById<AppCompatImageView>(R.id.close_imageView)?.also {
            it.setOnClickListener {
                listener?.onCancel()
                activity.finish()
            }
        }

        // Image
        val imageAlignmentRight = customReview.imageAlignmentRight
        // Tablets always take the wide layout, and isLandscape can be true only on phones: a
        // portrait phone gets portImage, while a landscape phone or any tablet gets landImage.
        val isTablet = Util.isTable(activity)
        val isLandscape = !isTablet && Util.isLandscape(activity)
        activity.findViewById<AppCompatImageView>(R.id.imageView)?.also {
            val imageUrl = if (!isLandscape && !isTablet)
                customReview.portImage
            else
                customReview.landImage
            if (imageUrl.isNotBlank()) {
                // Using the application context keeps the Glide request from being tied to this
                // activity's lifecycle.
                Glide.with(activity.applicationContext)
                    .load(imageUrl)
                    .into(it)
            } else {
                // With a blank URL nothing is loaded into the view.
                Logger.w(TAG, "ImageUrl is Blank.")
            }
        }

        // ImageAlignment
        if ((isLandscape || isTablet) && imageAlignmentRight) {
            // RTL reverses the horizontal order of the LinearLayout's children; if the view is
            // missing, the resulting exception is only logged.
            try {
                activity.findViewById<LinearLayout>(R.id.linearLayout).layoutDirection = View.LAYOUT_DIRECTION_RTL
            } catch (e: Exception) {
                Logger.w(TAG, "onCreate() Exception : ${e.message}")
            }
        }

        // onDialogShow fires only when isRecreated is false, matching the isShowing and onNext
        // checks in onDestroy.
        if (!isRecreated) {
            listener?.onDialogShow()
        }
    }

    override fun onDestroy(activity: Activity) {
        Logger.d(TAG, "onDestroy()")

        // When isRecreated is true, isShowing stays set, so show keeps ignoring calls.
        if (!isRecreated) {
            isShowing = false
        }

        // A destroy with neither finish nor recreation before it still gives the listener onNext.
        if (!isCalledFinish && !isRecreated) {
            Logger.d(TAG, "unexpected onDestroy()")
            listener?.onNext()
        }
    }

    override fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        Logger.d(TAG, "onConfigurationChanged()")
        // Recreating reruns onCreate, so the image and alignment are chosen again for the new
        // orientation.
        activity.recreate()
    }

    override fun onBackPressed(): Boolean {
        Logger.d(TAG, "onBackPressed()")
        // Back reports onNext, whereas the close icon reports onCancel.
        listener?.onNext()
        return false
    }

    private fun Context.convertPxToDp(px: Float): Float {
        // Divides by the density scale: at 480 dpi the scale is 480/160 = 3, so 42 px gives 14.
        return px / (this.resources.displayMetrics.densityDpi.toFloat() / DisplayMetrics.DENSITY_DEFAULT)
    }

    private fun TextView.autoSizeTextViewCompat(context: Context) {
        try {
            // textSize is in px. The converted value becomes the maximum, and 70% of it the
            // minimum, with step 1. For example, 14 gives a range of 10 to 14 (9.8 rounds to 10).
            val dp = context.convertPxToDp(textSize)
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                this,
                (dp * 0.7).roundToInt(),
                dp.roundToInt(),
                1, TypedValue.COMPLEX_UNIT_SP
            )
        } catch (ignore: Throwable) {
            Logger.w("TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration() onFailure")
        }
    }

    fun show(listener: PromotionCustomReviewListener) {
        Logger.d(TAG, "[PromotionCustomReview] show")

        // The listener is replaced even when a popup is already showing, so later callbacks from
        // the open popup go to the new listener.
        this.listener = listener

        if (isShowing) {
            Logger.d(TAG, "[PromotionCustomReview] isShowing")
            return
        }

        val intent = Intent()
            .putExtra("hive_ui_activity_child_style", "Promotion")

        // Passing this registers the callbacks above with the launched activity.
        HiveUiActivity.launch(parentActivity, intent, this)
    }
}
