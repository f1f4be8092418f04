package unnamed

import android.app.Activity
import android.app.Dialog
import dramerex.sk
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import kotlin.jvm.internal.Lambda

// kind 0 opens a web view for the target activity; any other kind records an event on the target's state
class WebViewLambda(val target: Any, val kind: Int) : Lambda<Any?>(1), Function1<Any?, Any?> {
    override fun invoke(p1: Any?): Any? {
        when (kind) {
            0 -> {
                val dialog = p1 as Dialog
                dialog.javaClass
                val activity = target as Activity
                return WebViewFragment(activity)
            }
            else -> {
                // The event may be null and is stored as is.
                val event = p1 as AdEvent?
                val session = target as sk
                val state = session.b.j()
                // Holding the state's lock while setting p and calling a keeps the two steps
                // together for any other code locking on the same state.
                return synchronized(state) {
                    state.p = event
                    state.a(event)
                    Unit
                }
            }
        }
    }
}
