/*
 * Wraps a Cpi response handler so that each response reaches it unchanged.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Cpi

internal class CpiCallbackWrapper(private val callback: (Cpi) -> Unit) : (Cpi) -> Unit {

    override fun invoke(response: Cpi) {
        callback.invoke(response)
    }

}
