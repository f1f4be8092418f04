/*
 * Wraps a ReviewClick handler in a function-typed class and forwards each invocation to it
 * unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.ReviewClick

internal class ReviewClickCallback(private val callback: (ReviewClick) -> Unit) :
    (ReviewClick) -> Unit {
    override fun invoke(it: ReviewClick) {
        callback.invoke(it)
    }
}
