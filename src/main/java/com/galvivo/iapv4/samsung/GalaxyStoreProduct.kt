/*
 * Adapts a Samsung ProductVo to MarketProduct. It either wraps a ProductVo that came from the
 * store or builds a placeholder from just an item id. toJSONObject reparses the wrapped JSON
 * string, and toString prints it indented four spaces.
 */
package com.galvivo.iapv4.samsung

import com.galvivo.iapv4.MarketProduct
import com.samsung.android.sdk.iap.lib.vo.ProductVo

import org.json.JSONException
import org.json.JSONObject

internal class GalaxyStoreProduct : MarketProduct {
    var galaxyProduct: ProductVo
        internal set

    constructor(product_id: String) {
        // The placeholder holds only the "mItemId" key and is handed to ProductVo as JSON text.
        this.galaxyProduct = ProductVo(JSONObject().also {
            it.put("mItemId", product_id)
        }.toString())
    }

    constructor(productVo: ProductVo) {
        galaxyProduct = productVo
    }

    @Throws(JSONException::class)
    override fun toJSONObject(): JSONObject {
        val str = galaxyProduct.jsonString
        // A null jsonString raises JSONException, which matches the @Throws declaration.
        return if (str != null) JSONObject(str) else throw JSONException("galaxyProduct was null")
    }

    override fun toString(): String {
        return StringBuilder().also {
            it.append("GalaxyStoreProduct Info : \n")
            it.append(
                try {
                    // On any failure the expression yields null, and StringBuilder appends it as
                    // the text "null".
                    this.toJSONObject().toString(4)
                } catch (t: Throwable) {
                    null
                }
            )
        }.toString()
    }
}
