/*
 * Acts as the continuation frame for a suspending collect on owner.
 */
package unnamed

import kotlin.coroutines.jvm.internal.ContinuationImpl

class ResumableCollect(private val owner: CollectOwner, completion: ContinuationImpl?) : ContinuationImpl(completion) {

    var state: CollectRequest.Entry? = null
    var cursor: CollectOwner? = null
    var label = 0
    var result: Any? = null


    override fun invokeSuspend(v: Result<Any?>): Any? {
        result = v
        // Setting the sign bit marks this frame as resuming, so runCollect continues from the
        // stored state.
        label = label or Integer.MIN_VALUE
        return owner.runCollect(null, this)
    }
}
