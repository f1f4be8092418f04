/*
 * Runs one of several deferred calls chosen by mode, casting the four constructor arguments to the
 * types that call needs. Mode 0 schedules a transport event. It looks up the named backend,
 * persists the decorated event under the scheduler's guard lock, and reports to the callback: null
 * on success, otherwise the exception. Mode 1, mode 2 and every other value pass the arguments
 * straight on to static helpers.
 */
package unnamed

import androidx.collection.ArrayMap

import com.galvivo.SocialHive
import com.galvivo.iapv4.IapV4Network
import com.galvivo.protocol.iapv4.InitPurchase
import com.galvivo.social.SocialHiveImpl
import com.vungle.ads.internal.downloader.l

import java.util.ArrayList

import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Ref

class DispatchRunnable9(private val mode: Int, private val firstArg: Any?, private val secondArg: Any?, private val thirdArg: Any?, private val fourthArg: Any?) : Runnable {
    override fun run() {
        when(mode) {
            0 -> {
                val scheduler = firstArg as EventScheduler
                val request = secondArg as TransportTarget
                val backendName = request.backendName
                val callback = thirdArg as ScheduleCallback
                val event = fourthArg as TransportEvent
                val logger = EventScheduler.logger
                try {
                    val backend = scheduler.backends[backendName]
                    // An unregistered backend name is not thrown. It is logged as a warning and
                    // then passed to the callback as an IllegalArgumentException.
                    if (backend == null) {
                        val errorMsg = "Transport backend '$backendName' is not registered"
                        logger.warning(errorMsg)
                        callback.onScheduled(IllegalArgumentException(errorMsg))
                    } else {
                        // The backend decorates the event before it is persisted, and the callback
                        // gets null only after the locked section returns.
                        scheduler.guard.runLocked(PersistEventSection(scheduler, request, backend.decorate(event)))
                        callback.onScheduled(null)
                    }
                } catch (ex: Exception) {
                    logger.warning("Error scheduling event ${ex.message}")
                    callback.onScheduled(ex)
                }
            }
            1 -> IapV4Network.i(firstArg as Function3<*, *, *, *>, secondArg as InitPurchase.InitPurchaseResponse, thirdArg as Ref.ObjectRef<*>, fourthArg as Ref.ObjectRef<*>)
            2 -> SocialHiveImpl.A(firstArg as ArrayMap<*, *>, secondArg as ArrayList<*>, thirdArg as SocialHive.ProfileListener, fourthArg as ArrayList<*>)
            else -> com.vungle.ads.internal.load.c.a(firstArg as l, secondArg as com.vungle.ads.internal.load.i, thirdArg as com.vungle.ads.internal.load.c, fourthArg as com.vungle.ads.internal.downloader.c)
        }
    }
}
