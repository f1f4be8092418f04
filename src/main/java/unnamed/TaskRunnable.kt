/*
 * Runs one of five library calls chosen by kind, casting payload to the type that call takes.
 * Kinds 0 to 3 each select their own call, and any other value selects the last one.
 */
package unnamed

import com.galvivo.protocol.Protocol
import com.mbridge.msdk.config.component.asy.AsyCpt
import kotlin.jvm.internal.Ref

class TaskRunnable(private val payload: Any?, private val kind: Int) : Runnable {

    override fun run() {
        when (kind) {
            0 -> AsyCpt.f(payload as AsyCpt)
            1 -> Protocol.a(payload as String)
            2 -> com.applovin.impl.sdk.e.b(payload as com.applovin.impl.sdk.e)
            3 -> com.applovin.impl.sdk.g.a(payload as com.applovin.impl.sdk.g)
            else -> com.inmobi.media.ka.a(payload as Ref.ObjectRef<*>)
        }
    }
}
