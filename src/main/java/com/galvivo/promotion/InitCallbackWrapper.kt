/*
 * Unpacks an Init response into its count and a list of WebViewInfo entries, then hands the
 * response, count and list to the wrapped handler.
 */
package com.galvivo.promotion

import com.galvivo.protocol.promotionv2.Init
import java.util.ArrayList

internal class InitCallbackWrapper(private val callback: (Init, Int, ArrayList<PromotionNetwork.WebViewInfo>) -> Unit): (Init) -> Unit {

    override fun invoke(response: Init) {
        val list = ArrayList<PromotionNetwork.WebViewInfo>()
        val webViewInfoJsonArray = response.response.webViewInfoJsonArray
        // No success check is made here, and a missing array gives an empty list, not an error.
        if(webViewInfoJsonArray != null){
            val size = webViewInfoJsonArray.length()
            for (i in 0 until size) {
                // Entries that are not JSON objects come back null and are skipped, so the list
                // can be shorter than the array.
                val webViewInfoJson = webViewInfoJsonArray.optJSONObject(i)
                if(webViewInfoJson != null){
                    val info = PromotionNetwork.WebViewInfo(webViewInfoJson)
                    list.add(info)
                }
            }
        }
        callback.invoke(response, response.response.count, list)
    }

}
