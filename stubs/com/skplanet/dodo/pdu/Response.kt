// Stand-in for the older ONE store IAP plugin (a vendor jar, in no registry): the plugin's answer.
package com.skplanet.dodo.pdu

import org.json.JSONObject

class Response(json: JSONObject) {
    val api_version: String? = json.optString("api_version", null)
    val identifier: String? = json.optString("identifier", null)
    val method: String? = json.optString("method", null)
    val result = Result(json.optJSONObject("result") ?: JSONObject())

    class Result(json: JSONObject) {
        val code: String = json.optString("code")
        val message: String = json.optString("message")
        val txid: String = json.optString("txid")
        val receipt: String = json.optString("receipt")
        val count: Int = json.optInt("count")
        val product: List<Product> = json.optJSONArray("product")?.let { a ->
            (0 until a.length()).map { Product(a.getJSONObject(it)) }
        } ?: emptyList()
    }

    class Product(json: JSONObject) {
        val id: String = json.optString("id")
        val name: String = json.optString("name")
        val type: String = json.optString("type")
        val kind: String = json.optString("kind")
        val price: Double = json.optDouble("price", 0.0)
    }
}
