/*
 * Wraps a NewsLogOpenBanner response handler so that every response reaches it without any change
 * or filtering.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.NewsLogOpenBanner

internal class NewsLogOpenCallbackWrapper(private val callback: (NewsLogOpenBanner) -> Unit): (NewsLogOpenBanner) -> Unit {

    override fun invoke(response: NewsLogOpenBanner) {
        callback.invoke(response)
    }

}
