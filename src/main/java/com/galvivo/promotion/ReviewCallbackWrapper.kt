/*
 * Wraps a Review response handler so that each response reaches it unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Review

internal class ReviewCallbackWrapper(private val callback: (Review) -> Unit): (Review) -> Unit {

    override fun invoke(response: Review) {
        callback.invoke(response)
    }

}
