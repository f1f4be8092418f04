// Stand-in for the SDK's purchase servers (IAP v4 `/api_v4/call`, `/api_v4/refund/info`,
// `/api_v4/verify_repayment`, vivo's `/api_v4/signature/vivo`, the Lebi wallet `/module/api` and
// IAP v2 `/api/call`). Answers are computed from the request and the product catalogue
// iap_catalogue.json beside this file. No store can confirm a receipt here, so no purchase is ever
// verified, restored or repaid.
package standin.server

import java.io.File
import java.security.MessageDigest
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import org.json.JSONArray
import org.json.JSONObject

object IapEndpoints {
    const val UNKNOWN_PRODUCT = 1000100
    const val UNKNOWN_ORDER = 1000101
    const val RECEIPT_NOT_VERIFIED = 1000200
    const val UNKNOWN_API = 1000900

    private val catalogue by lazy { JSONObject(File("stubs/standin/server/iap_catalogue.json").readText()) }
    private val orderIds = AtomicLong()
    /** order_id -> market_pid of the orders that init_purchase opened. */
    private val orders = ConcurrentHashMap<String, String>()

    init {
        HiveServer.route("/api_v4/call") { apiV4(it.body) }
        HiveServer.route("/api_v4/refund/info") { refundInfo(it.body) }
        HiveServer.route("/api_v4/verify_repayment") { verifyRepayment(it.body) }
        HiveServer.route("/api_v4/signature/vivo") { apiV4(it.body) }
        HiveServer.route("/module/api") { lebi(it.body) }
        HiveServer.route("/api/call") { apiV2(it.body) }
    }

    private fun ok(msg: String = "success") = JSONObject().put("result", 0).put("result_msg", msg)
    private fun fail(code: Int, msg: String) = JSONObject().put("result", code).put("result_msg", msg)

    /** The catalogue's products, of every market (the Play Store stand-in sells the Google market's). */
    fun products(): List<JSONObject> =
        catalogue.getJSONArray("products").let { a -> (0 until a.length()).map { a.getJSONObject(it) } }

    private fun product(marketPid: String): JSONObject? = products().firstOrNull { it.getString("market_pid") == marketPid }

    /**
     * The catalogue's markets that the setting standin.market_ids names (comma-separated market ids;
     * Google's, 2, unless set), each with the pids of its consumable and subscription products.
     */
    private fun marketList(): JSONArray = JSONArray().apply {
        val markets = catalogue.getJSONArray("markets")
        val named = System.getProperty("standin.market_ids", "2").split(",").map { it.trim() }
        for (i in 0 until markets.length()) {
            val market = JSONObject(markets.getJSONObject(i).toString())
            if (market.getInt("market_id").toString() !in named) continue
            val own = products().filter { it.getInt("market_id") == market.getInt("market_id") }
            market.put("market_pid_list", JSONArray(own.filter { it.getString("product_type") != "subscription" }.map { it.getString("market_pid") }))
            market.put("market_subs_pid_list", JSONArray(own.filter { it.getString("product_type") == "subscription" }.map { it.getString("market_pid") }))
            put(market)
        }
    }

    /** POST /api_v4/call: the operation named by "api". */
    fun apiV4(body: JSONObject): JSONObject {
        val marketPid = body.optString("market_pid")
        // Pre-purchase and init_purchase accept any market_pid found in the catalogue, but
        // purchase and post-purchase always fail with RECEIPT_NOT_VERIFIED and restore_purchase
        // always gives an empty list. A real purchase server has the store confirm the receipt, so
        // it can verify, restore and grant a purchase.
        return when (body.optString("api")) {
            "market" -> ok().put("market_list", marketList()).put("market_select_url", "")
            "product" -> {
                val marketId = body.opt("market_id") as? Int
                val subscription = body.optString("market_pid_type") == "subscription"
                ok().put("update_date", catalogue.optString("update_date"))
                    .put("product_list", JSONArray(products().filter {
                        (marketId == null || it.getInt("market_id") == marketId) &&
                            (it.getString("product_type") == "subscription") == subscription
                    }))
            }
            "pre-purchase" -> if (product(marketPid) != null) ok() else fail(UNKNOWN_PRODUCT, "unknown market_pid: $marketPid")
            "init_purchase" -> if (product(marketPid) == null) fail(UNKNOWN_PRODUCT, "unknown market_pid: $marketPid") else {
                val orderId = "ORDER-${orderIds.incrementAndGet()}"
                orders[orderId] = marketPid
                ok().put("order_id", orderId).put("market_transaction_id", "")
            }
            "purchase", "post-purchase" -> fail(RECEIPT_NOT_VERIFIED, "the store did not confirm the receipt")
                .put("hiveiap_info", JSONObject().put("detail_code", RECEIPT_NOT_VERIFIED))
            "restore_purchase" -> ok().put("restore_lists", JSONArray())
            "finalize_purchase" -> {
                val orderId = body.optJSONObject("hiveiap_receipt")?.optString("order_id") ?: ""
                if (orders.remove(orderId) != null) ok() else fail(UNKNOWN_ORDER, "unknown order_id: $orderId")
            }
            "signature" -> ok().put("signature", MessageDigest.getInstance("SHA-256")
                .digest(body.toString().toByteArray()).joinToString("") { "%02x".format(it) })
            else -> fail(UNKNOWN_API, "unknown api: ${body.optString("api")}")
        }
    }

    /** POST /api_v4/refund/info: nothing was ever paid, so nothing is refunded. */
    fun refundInfo(body: JSONObject): JSONObject = ok()
        .put("guide_title", "Repayment").put("guide_content", "There are no refunded purchases.")
        .put("customer_site", JSONObject().put("mobile", "")).put("refund_list", JSONArray())

    /** POST /api_v4/verify_repayment */
    fun verifyRepayment(body: JSONObject): JSONObject = fail(RECEIPT_NOT_VERIFIED, "the store did not confirm the receipt")

    /** POST /module/api of the Lebi wallet: an empty wallet that sells the catalogue's Lebi items. */
    fun lebi(body: JSONObject): JSONObject = when (body.optString("api")) {
        "initialize" -> ok().put("data", JSONObject().put("item_list", JSONArray(products()
            .filter { it.getInt("market_id") == 3 }
            .map { JSONObject().put("billitemid", it.getString("market_pid")).put("item_name", it.getString("title")).put("rmb", it.getDouble("price")) })))
        "blacklist" -> ok().put("data", JSONObject().put("url_list", JSONArray()))
        "balance" -> ok().put("data", JSONObject().put("total", 0).put("real", 0).put("bonus", 0))
        "purchase" -> fail(RECEIPT_NOT_VERIFIED, "not enough Lebi")
        else -> fail(UNKNOWN_API, "unknown api: ${body.optString("api")}")
    }

    /** POST /api/call of IAP v2. */
    fun apiV2(body: JSONObject): JSONObject = when (body.optString("api")) {
        "market" -> ok().put("market_list", marketList()).put("market_select_url", "")
        "shop" -> {
            val marketId = body.opt("market_id") as? Int
            ok().put("shop", JSONObject().put("shop_id", 1).put("location_code", body.optString("location_code"))
                .put("type", "normal").put("badge", 0)
                .put("product_list", JSONArray(products().filter { marketId == null || it.getInt("market_id") == marketId }.map {
                    JSONObject(it.toString()).put("pid", it.getString("market_pid")).put("type", it.getString("product_type"))
                })))
        }
        "purchase_check" -> body.optString("pid").let { if (product(it) != null) ok() else fail(UNKNOWN_PRODUCT, "unknown pid: $it") }
        "purchase" -> fail(RECEIPT_NOT_VERIFIED, "the store did not confirm the receipt")
        else -> fail(UNKNOWN_API, "unknown api: ${body.optString("api")}")
    }
}
