/*
 * Builds a dialog from a custom layout, using the public fields the caller sets before calling
 * buildDialog. buildDialog inflates the layout and stores its title, message, button panel and
 * button views on an AlertDialog2. It hides each text view or button whose string is null or
 * empty. It gives each shown button a listener wrapper that holds both the caller's listener and
 * the dialog. The neutral button is always hidden.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

class AlertDialogBuilder(
    @JvmField val activity: Activity
) {

    @JvmField var dismissListener: CancelHandler2? = null

    @JvmField var title: String? = null
    @JvmField var message: String? = null
    @JvmField var negativeText: String? = null
    @JvmField var positiveText: String? = null
    @JvmField var negativeListener: DialogInterface.OnClickListener? = null
    @JvmField var positiveListener: DialogInterface.OnClickListener? = null

    init {
        ArrayList<Any>()
        ArrayList<Any>()
    }

    fun buildDialog(): AlertDialog2 {
        // The decor view's root is passed as the parent with attachToRoot false, so the layout
        // parameters resolve but the view is not attached there.
        val dialogView = LayoutInflater.from(activity).inflate(
            R.layout.alert_dialog,
            activity.window.decorView.rootView as ViewGroup, false
        )
        val dialog = AlertDialog2(activity).apply {
            setContentView(dialogView)
            titleView = findViewById<TextView>(R.id.alertTitle)
            messageView = findViewById<TextView>(R.id.message)
            buttonPanel = findViewById<LinearLayout>(R.id.buttonPanel)
            negativeButton = findViewById<TextView>(R.id.negative)
            neutralButton = findViewById<TextView>(R.id.neutral)
            positiveButton = findViewById<TextView>(R.id.positive)

            // The window is unwrapped with !!, so building throws if the dialog has no window.
            window!!.setDimAmount(0.8f)
            dismissListener?.let { setOnDismissListener(it) }
            // Only the title view is checked for null; a missing message or button view fails on
            // first use below.
            if (titleView != null) {
                if (title != null && title!!.isNotEmpty()) {
                    titleView!!.text = title
                } else {
                    titleView!!.visibility = View.GONE
                }
            }

            if (message != null && message!!.isNotEmpty()) {
                messageView.text = message
                // The button panel becomes horizontal only when a message is shown.
                buttonPanel.orientation = LinearLayout.HORIZONTAL
            } else {
                messageView.visibility = View.GONE
            }

            if (negativeText != null && negativeText!!.isNotEmpty()) {
                negativeButton.text = negativeText
                // The wrapper receives the dialog itself along with the caller's listener, which
                // may be null.
                negativeButton.setOnClickListener(NegativeButtonClickListener(negativeListener, this))
            } else {
                negativeButton.visibility = View.GONE
            }
            // The neutral button is hidden whatever the fields hold.
            this.neutralButton.visibility = View.GONE
            if (positiveText != null && positiveText!!.isNotEmpty()) {
                positiveButton.text = positiveText
                positiveButton.setOnClickListener(DialogButtonClickListener(positiveListener, this))
            } else {
                positiveButton.visibility = View.GONE
            }
        }


        return dialog
    }
}
