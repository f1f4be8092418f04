/*
 * Runs one of four static calls chosen by an integer kind, casting the three stored arguments to
 * the types that call needs.
 */
package unnamed

import android.content.Context

import androidx.media3.common.Format
import androidx.media3.exoplayer.DecoderReuseEvaluation
import androidx.media3.exoplayer.audio.AudioRendererEventListener

import com.facebook.appevents.iap.InAppPurchaseAutoLogger
import com.facebook.appevents.iap.InAppPurchaseUtils
import com.facebook.internal.FetchedAppSettingsManager

import kotlin.jvm.internal.Ref

class DelegatingRunnable(val target: Any, val first: Any, val second: Any?, val kind: Int) : Runnable {
    override fun run() {
        // Kinds 0 to 2 each pick a fixed call, and any other value, including negatives, goes to
        // the last branch; a wrong argument type throws only when run, not at construction.
        when (kind) {
            // Only this branch accepts a null second argument; the others cast it to a non-null
            // type.
            0 -> AudioRendererEventListener.EventDispatcher.h(target as AudioRendererEventListener.EventDispatcher, first as Format, second as DecoderReuseEvaluation?)
            1 -> InAppPurchaseAutoLogger.a(target as Ref.ObjectRef<*>, first as InAppPurchaseUtils.BillingClientVersion, second as Context)
            2 -> FetchedAppSettingsManager.a(target as Context, first as String, second as String)
            else -> com.inmobi.media.ub.b(target as com.inmobi.media.ub, first as String, second as String)
        }
    }
}
