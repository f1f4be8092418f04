/*
 * Adapts a Badge response handler into a function object that passes each response on unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Badge

internal class BadgeCallbackWrapper(private val callback: (Badge) -> Unit) : (Badge) -> Unit {

    override fun invoke(response: Badge) {
        callback.invoke(response)
    }

}
