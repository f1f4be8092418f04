/*
 * Turns a purchase's raw purchase-data JSON string and its signature into an IAPV4 receipt. The
 * init block parses purchaseData once and pulls the order, product, pay-type and developer-payload
 * fields from it. It then builds the receipt string, purchase log, unique id and bypass info from
 * those fields and the carrier values. toJSON and toString append these values to the base
 * receipt's output.
 */
package com.galvivo.iapv4.huawei

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4

import org.json.JSONObject

class HuaweiReceipt(
    iapType: IAPV4.IAPV4Type,
    product: IAPV4.IAPV4Product,
    val purchaseData: String,
    val signature: String,
    val carrierId: Int?,
    val carrierCountry: Int?,
    iapPayload: String? = null,
    isRestore: Boolean = true
) : IAPV4.IAPV4Receipt(iapType, product, 4) {

    private val purchaseDataJSONObject: JSONObject

    val orderId: String
    val productId: String
    val priceType: String
    val developerPayload: String?

    override val isRestore: Boolean = isRestore

    override var iapPayload: String? = iapPayload
        protected set

    override val hiveiapReceipt: String

    override var bypassInfo: String
        protected set

    override val uniqueId: String

    override val purchaseLog: JSONObject

    /**
     * Adds the raw data and the parsed fields onto the base receipt's JSON, passing carrier values
     * without the null check used in init.
     */
    override fun toJSON(): JSONObject {
        return super.toJSON().also {
            //KEY_purchaseData
            it.put(HiveKeys.KEY_purchaseData, purchaseData)

            //KEY_signature
            it.put(HiveKeys.KEY_signature, signature)

            //KEY_orderId
            it.put(HiveKeys.KEY_orderId, orderId)

            //KEY_productId
            it.put(HiveKeys.KEY_productId, productId)

            //priceType
            it.put(HiveKeys.KEY_priceType, priceType)

            //KEY_carrier_id
            it.put(HiveKeys.KEY_carrier_id, carrierId)

            //KEY_carrier_country
            it.put(HiveKeys.KEY_carrier_country, carrierCountry)
        }
    }

    init {
        // JSONObject throws on malformed input and nothing here catches it, so building the
        // receipt fails rather than yielding empty fields.
        purchaseDataJSONObject = JSONObject(purchaseData)

        // optString returns an empty string for a missing key, so these fields, developerPayload
        // included, are never null. A purchase with no orderId also gets an empty uniqueId, and
        // priceType comes from the payType key.
        orderId = purchaseDataJSONObject.optString("orderId")
        productId = purchaseDataJSONObject.optString("productId")
        priceType = purchaseDataJSONObject.optString("payType")
        developerPayload = purchaseDataJSONObject.optString("developerPayload")

        // Carrier id and country are added only when non-null, and any failure leaves the string
        // empty rather than throwing.
        hiveiapReceipt = kotlin.runCatching {
            JSONObject()//hiveiapReceipt
                .also {
                    //KEY_purchase_data
                    it.put(HiveKeys.KEY_purchase_data, purchaseData)

                    //KEY_signature
                    it.put(HiveKeys.KEY_signature, signature)

                    //KEY_carrier_id
                    this.carrierId?.also { cId ->
                        it.put(HiveKeys.KEY_carrier_id, cId)
                    }

                    //KEY_carrier_country
                    this.carrierCountry?.also { cCountry ->
                        it.put(HiveKeys.KEY_carrier_country, cCountry)
                    }
                }
                .toString()
        }.getOrDefault("")

        uniqueId = orderId

        // Holds the same fields that toJSON adds, but skips null carrier values and yields an
        // empty object on failure.
        purchaseLog = kotlin.runCatching {
            JSONObject()//purchaseLog
                .also {
                    //KEY_purchaseData
                    it.put(HiveKeys.KEY_purchaseData, purchaseData)

                    //KEY_signature
                    it.put(HiveKeys.KEY_signature, signature)

                    //KEY_orderId
                    it.put(HiveKeys.KEY_orderId, orderId)

                    //KEY_productId
                    it.put(HiveKeys.KEY_productId, productId)

                    //KEY_priceType
                    it.put(HiveKeys.KEY_priceType, priceType)

                    //KEY_carrier_id
                    this.carrierId?.also { cId ->
                        it.put(HiveKeys.KEY_carrier_id, cId)
                    }

                    //KEY_carrier_country
                    this.carrierCountry?.also { cCountry ->
                        it.put(HiveKeys.KEY_carrier_country, cCountry)
                    }
                }
        }.getOrDefault(JSONObject())

        // Assigned last, after every other property, including isRestore and iapPayload, has its
        // value.
        bypassInfo = setBypassInfo()
    }

    /**
     * Shows purchaseData indented by four spaces when it parses as JSON, otherwise as the raw
     * string.
     */
    override fun toString(): String {
        var dumpPurchaseData: String = purchaseData
        try {
            val tempJSON = JSONObject(dumpPurchaseData)
            dumpPurchaseData = tempJSON.toString(4)
        } catch (e: Exception) {
        }

        return super.toString() + "\n    " + dumpPurchaseData + "\n"
    }
}
