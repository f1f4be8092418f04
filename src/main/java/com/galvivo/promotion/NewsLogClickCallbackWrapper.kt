/*
 * Wraps a NewsLogClickBanner response handler so that every response reaches it without any change
 * or filtering.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.NewsLogClickBanner

internal class NewsLogClickCallbackWrapper(private val callback: (NewsLogClickBanner) -> Unit): (NewsLogClickBanner) -> Unit {

    override fun invoke(response: NewsLogClickBanner) {
        callback.invoke(response)
    }

}
