/*
 * Wraps a MoreGamesClick response handler so that every response reaches it without any change or
 * filtering.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.MoreGamesClick

internal class MoreGamesClickCallbackWrapper(private val callback: (MoreGamesClick) -> Unit): (MoreGamesClick) -> Unit {

    override fun invoke(response: MoreGamesClick) {
        callback.invoke(response)
    }

}
