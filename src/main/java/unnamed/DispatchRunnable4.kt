/*
 * A Runnable that passes its two stored values to one static call chosen by kind. Kind 0 takes an
 * app-event pair, 1 a function and object reference, 2 a fullscreen ad helper and its ad, 3 an ad
 * request status pair, and any other kind a view pair. Each branch casts first and second to fixed
 * types, so mismatched arguments throw ClassCastException when run.
 */
package unnamed

import android.widget.RelativeLayout
import com.applovin.impl.mediation.ads.MaxFullscreenAdImpl
import com.applovin.mediation.MaxAd
import com.facebook.appevents.AppEvent
import com.facebook.appevents.gps.ara.GpsAraTriggersManager
import com.galvivo.iapv4.IapV4Network
import com.inmobi.ads.InMobiAdRequestStatus
import com.inmobi.media.Pm
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.Ref

class DispatchRunnable4(@JvmField val kind: Int, @JvmField val first: Any, @JvmField val second: Any) : Runnable
{
    override fun run() {
        when (kind) {
            0 -> {
                val objPos = first as String
                val objWx = second as AppEvent
                GpsAraTriggersManager.a(objPos, objWx)
            }
            1 -> {
                val objPos = first as Function1<*, *>
                val objWx = second as Ref.ObjectRef<*>
                IapV4Network.h(objPos, objWx)
            }
            2 -> {
                val objPos = first as MaxFullscreenAdImpl.b
                val objWx = second as MaxAd
                MaxFullscreenAdImpl.b.d(objPos, objWx)
            }
            3 -> {
                val objPos = first as Pm
                val objWx = second as InMobiAdRequestStatus
                Pm.a(objPos, objWx)
            }
            else -> {
                // The default branch: any kind outside 0 to 3, including negative values, lands
                // here.
                val objPos = first as com.inmobi.media.p2
                val objWx = second as RelativeLayout
                com.inmobi.media.p2.a(objPos, objWx)
            }
        }
    }
}
