package unnamed

import android.app.Activity
import android.app.Dialog
import android.view.View
import dramerex.u83
import com.navercorp.nng.android.sdk.ui.WebViewFragment

/**
 * Shared callback: [kind] 0 builds a [WebViewFragment] for the dialog,
 * any other value stores the given view in the holder.
 */
class DialogCallback(
    private val target: Any?,
    private val kind: Int
) : (Any?) -> Any? {
    override fun invoke(arg: Any?): Any? {
        // Each cast throws ClassCastException if arg or target does not match what this kind
        // expects.
        when (kind) {
            0 -> {
                arg as Dialog
                return WebViewFragment(target as Activity)
            }
            else -> {
                val view = arg as View
                (target as u83).c = view
                // The view branch yields Unit rather than a value.
                return Unit
            }
        }
    }
}
