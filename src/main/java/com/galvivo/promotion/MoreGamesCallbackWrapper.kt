/*
 * Wraps a MoreGames response handler so that every response reaches it without any change.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.MoreGames

internal class MoreGamesCallbackWrapper(private val callback: (MoreGames) -> Unit): (MoreGames) -> Unit {

    override fun invoke(response: MoreGames) {
        callback.invoke(response)
    }

}
