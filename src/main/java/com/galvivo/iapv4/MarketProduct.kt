/*
 * Holds the market id, price, currency, title and description of a market product, which only this
 * module can set. Subclasses supply the JSON form.
 */
package com.galvivo.iapv4

import org.json.JSONException
import org.json.JSONObject

abstract class MarketProduct {

    @Throws(JSONException::class)
    abstract fun toJSONObject(): JSONObject

    var marketPid: String = ""
        internal set

    var marketPrice: Double = 0.0
        internal set

    var marketCurrency: String = ""
        internal set

    var marketTitle: String = ""
        internal set

    var marketDescription: String = ""
        internal set

    var receipt: String? = null
}
