/*
 * Wraps an older-SDK purchase Response as an IAPV4 receipt of type ONESTORE. The constructor
 * copies the response header and result fields, wraps the first result product, and rebuilds the
 * response as nested JSON in hiveiapReceipt. It uses the transaction id as uniqueId and records
 * purchaseVid in purchaseLog. bypassInfo is derived last, once those values exist.
 */
package com.galvivo.iapv4.onestoreapi4

import com.galvivo.core.HiveKeys.KEY_api_version
import com.galvivo.core.HiveKeys.KEY_code
import com.galvivo.core.HiveKeys.KEY_count
import com.galvivo.core.HiveKeys.KEY_identifier
import com.galvivo.core.HiveKeys.KEY_message
import com.galvivo.core.HiveKeys.KEY_method
import com.galvivo.core.HiveKeys.KEY_oneStoreProduct
import com.galvivo.core.HiveKeys.KEY_product
import com.galvivo.core.HiveKeys.KEY_purchase_vid
import com.galvivo.core.HiveKeys.KEY_receipt
import com.galvivo.core.HiveKeys.KEY_result
import com.galvivo.core.HiveKeys.KEY_txid
import com.galvivo.core.put
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Type
import com.skplanet.dodo.pdu.Response
import org.json.JSONObject

class OneStoreApi4Receipt(
    product: IAPV4Product,
    iapPayload: String?,
    val purchaseVid : String?,
    val response: Response,
    isRestore: Boolean = true,
) : IAPV4.IAPV4Receipt(IAPV4Type.ONESTORE, product, 4) {
    override var iapPayload: String? = iapPayload
        protected set
    /**
     * Left without an initializer; the init block below must assign it.
     */
    override var bypassInfo: String
        protected set
    override val isRestore: Boolean = isRestore

    /**
     * Declared non-null, so a null transaction id makes construction throw NullPointerException;
     * the same id becomes uniqueId.
     */
    var txid: String = response.result.txid
    var api_version: String? = response.api_version
    var identifier: String? = response.identifier
    var method: String? = response.method
    var code: String? = response.result.code
    var message: String? = response.result.message
    var receipt: String? = response.result.receipt
    var count: Int? = response.result.count
    /**
     * Only the first product of the result is kept, so the result must hold at least one; any
     * later product is ignored.
     */
    var oneStoreProduct: OneStoreApi4Product? = OneStoreApi4Product(response.result.product.get(0))

    /**
     * Rebuilds the response's shape: header fields at the top, with code, message, txid, receipt,
     * count and product nested under the result key; any exception leaves an empty string.
     */
    override val hiveiapReceipt = runCatching {
        val hiveiapReceipt = JSONObject()
        hiveiapReceipt.put(KEY_api_version, api_version)
        hiveiapReceipt.put(KEY_identifier, identifier)
        hiveiapReceipt.put(KEY_method, method)
        val result = JSONObject()
        result.put(KEY_code, code)
        result.put(KEY_message, message)
        result.put(KEY_txid, txid)
        result.put(KEY_receipt, receipt)
        result.put(KEY_count, count)
        result.put(KEY_product, oneStoreProduct?.toJSONObject())
        hiveiapReceipt.put(KEY_result, result)
        hiveiapReceipt.toString()
    }.getOrDefault("")
    override val uniqueId: String = response.result.txid
    /**
     * The purchase vid is the only purchase-log entry; on failure an empty object is used.
     */
    override val purchaseLog: JSONObject = runCatching {
        val purchaseLog = JSONObject()
        purchaseLog.put(KEY_purchase_vid, purchaseVid)
        purchaseLog
    }.getOrDefault(JSONObject())

    /**
     * Kotlin runs initializers in declaration order, so this sees every property above already
     * set.
     */
    init {
        this.bypassInfo = setBypassInfo()
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().apply {
            put(KEY_txid, txid)
            put(KEY_api_version, api_version)
            put(KEY_identifier, identifier)
            put(KEY_method, method)
            put(KEY_code, code)
            put(KEY_message, message)
            put(KEY_receipt, receipt)
            put(KEY_count, count)
            // Unlike in hiveiapReceipt, the product goes in as a JSON string, or as an empty
            // string when absent.
            put(KEY_oneStoreProduct, oneStoreProduct?.toJSONObject()?.toString() ?: "")
        }
    }

    override fun toString(): String {
        return buildString {
            append(super.toString()).append("\n")
            append("    txid: $txid").append("\n\n")
            append("    api_version: $api_version").append("\n")
            append("    identifier: $identifier").append("\n\n")
            append("    method: $method").append("\n")
            append("    code: $code").append("\n")
            append("    message: $message").append("\n")
            append("    receipt: $receipt").append("\n")
            append("    count: $count").append("\n\n")
            append("    oneStoreProduct: $oneStoreProduct").append("\n")
        }
    }
}
