/*
 * Packs one of two deferred calls into a single Runnable: either a purchase network step taking a
 * callback, two refs and a product, or a media load event dispatch. The constructor that is used
 * sets kind and fills the four untyped slots, and run switches on kind and casts each slot back to
 * the type that constructor stored.
 */
package unnamed

import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.source.MediaSourceEventListener
import com.galvivo.iapv4.IapV4Network
import com.galvivo.protocol.iapv4.Product
import kotlin.jvm.functions.Function3
import kotlin.jvm.internal.Ref

internal class DispatchTask : Runnable {

    /**
     * A kind of 0 selects the purchase call; any other value selects the media dispatch.
     */
    private var kind = 0
    private var obj0: Any?
    private var obj1: Any?
    private var obj2: Any?
    private var obj3: Any?

    constructor(
        callback: Function3<Any?, Any?, Any?, Unit>,
        obj1: Ref.ObjectRef<Any?>,
        product: Product,
        obj2: Ref.ObjectRef<Any?>
    ) {
        kind = 0
        obj0 = callback
        this.obj1 = obj1
        // The product goes into obj3 and the second ref into obj2, matching the order in which run
        // passes them.
        obj3 = product
        this.obj2 = obj2
    }
    constructor(
        eventDispatcher: MediaSourceEventListener.EventDispatcher,
        mediaSourceEventListener: MediaSourceEventListener,
        loadEventInfo: LoadEventInfo,
        mediaLoadData: MediaLoadData
    ) {
        kind = 1
        obj0 = eventDispatcher
        obj1 = mediaSourceEventListener
        obj2 = loadEventInfo
        obj3 = mediaLoadData
    }

    override fun run() {
        when (kind) {
            0 -> {
                IapV4Network.e(obj0 as Function3<Ref.ObjectRef<String>, Ref.ObjectRef<Product>, Ref.ObjectRef<Int>, Unit>?,
                    obj1 as Ref.ObjectRef<String>?,
                    obj3 as Product?,
                    obj2 as Ref.ObjectRef<Int>?)
            }
            else -> {
                // These casts are non-null, but the media constructor only takes non-null
                // arguments, so none of the slots is empty here.
                MediaSourceEventListener.EventDispatcher.d(obj0 as MediaSourceEventListener.EventDispatcher,
                    obj1 as MediaSourceEventListener,
                    obj2 as LoadEventInfo,
                    obj3 as MediaLoadData)
            }
        }
    }
}
