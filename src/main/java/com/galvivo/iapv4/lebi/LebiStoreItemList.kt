/*
 * Parses a JSON array string into LebiStoreProduct objects and keeps the raw text for toString.
 * Construction throws JSONException if the text is not an array or any element is not an object.
 */
package com.galvivo.iapv4.lebi

import org.json.JSONArray
import org.json.JSONException

class LebiStoreItemList @Throws(JSONException::class) constructor(jsonItemListInfo: String) {

    var originalJson: String = jsonItemListInfo
        internal set
    /**
     * Must stay declared after originalJson, because property initializers run in declaration
     * order and this one parses that value.
     */
    var lebiStoreProductList: ArrayList<LebiStoreProduct> = createLebiProductList(JSONArray(originalJson))
        internal set

    @Throws(JSONException::class)
    private fun createLebiProductList(array: JSONArray?): ArrayList<LebiStoreProduct> {
        if (array == null) {
            throw JSONException("Invalid LebiStore product list")
        }

        val productList = ArrayList<LebiStoreProduct>()
        for (i in 0 until array.length()) {
            val jsonObject = array.getJSONObject(i)
            productList.add(LebiStoreProduct(jsonObject.toString()))
        }

        return productList
    }

    override fun toString(): String {
        return "LebiStore ItemList Info: $originalJson"
    }
}
