/*
 * Requests the restorable purchases, sending only the sandbox flag key, and turns the
 * restore_lists array of a successful reply into a list of receipt objects. As in the other IapV4
 * calls, toCoreRequest sets the URL before the base class builds the request. toResponse runs the
 * base parsing before building RestorePurchaseResponse, whose init does all the receipt parsing.
 */
package com.galvivo.protocol.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class RestorePurchase: IapV4() {

    lateinit var response: RestorePurchaseResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_is_sandbox)
    }

    override fun toCoreRequest() : Request {
        coreRequest.url = UrlManager.IapV4.restorePurchase

        return super.toCoreRequest()
    }

    class RestorePurchaseResponse(coreResponse: Response) : IapV4.IapV4Response(coreResponse) {
        /**
         * Filled only in init; it stays empty on a failed call, when restore_lists is missing, or
         * when every entry is skipped.
         */
        val serverReceiptList : MutableList<IapV4ServerReceipt> = mutableListOf()

        init {
            if (isSuccess) {
                try {
                    val restoreArray = contentJSONObject.optJSONArray("restore_lists")
                    // A missing or non-array restore_lists is not an error: the list just stays
                    // empty and the result code is left as it was.
                    if (restoreArray != null) {
                        for (i in 0 until restoreArray.length()) {
                            // a receipt that fails to parse is skipped, the rest are still read
                            runCatching {
                                // optJSONObject returns null for an entry that is not an object,
                                // so let yields null and nothing is added; for example, three
                                // entries where the second is a string give two receipts.
                                restoreArray.optJSONObject(i)?.let { jsonObject ->
                                    IapV4ServerReceipt(
                                        jsonObject.optString("market_pid"),
                                        jsonObject.optString("order_id"),
                                        jsonObject.optString("server_id"),
                                        jsonObject.optString("vid"),
                                        jsonObject.optString("uid"),
                                        jsonObject.optString("amount"),
                                        jsonObject.optString("currency"),
                                        jsonObject.optString("started_datetime"),
                                        jsonObject.optLong("started_datetime_ms"),
                                        jsonObject.optString("paid_datetime"),
                                        jsonObject.optLong("paid_datetime_ms"),
                                        jsonObject.optInt("quantity", 1),
                                        jsonObject.optString("market_id"),
                                        jsonObject.optString("hiveiap_receipt"),
                                        jsonObject.optString("purchase_bypass_info"),
                                        // the literal string "null" is treated as an empty payload
                                        jsonObject.optString("iap_payload", "").takeIf { it != "null" } ?: "",
                                        jsonObject.optString("market_transaction_id")
                                    )
                                }
                            }.getOrNull()?.also {
                                // Receipts keep the order in which they appear in restore_lists.
                                serverReceiptList.add(it)
                            }
                        }
                    }
                } catch (e : Throwable) {
                    Logger.protocolLog("$e", Logger.LogType.Warning)
                    // Only an exception outside the per-entry runCatching reaches here; it marks
                    // the whole response as failed but keeps any receipts already added.
                    iapV4Result = -1
                    iapV4ResultMsg = "[Exception] $e"
                }
            }
        }

        /**
         * Declared inner, so each receipt holds a reference to the RestorePurchaseResponse that
         * built it and can only be created through such an instance.
         */
        inner class IapV4ServerReceipt(
            val marketPid : String,
            val orderId : String,
            val serverId : String,
            val vid : String,
            val uid : String,
            val amount : String,
            val currency : String,
            val startedDatetime : String,
            val startedDatetimeMs : Long,
            val paidDatetime : String,
            val paidDatetimeMs : Long,
            val quantity : Int,
            val marketId : String,
            val hiveiapReceipt : String,
            val bypassInfo : String,
            val iapPayload : String,
            val transactionId : String
        )
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)

        response = RestorePurchaseResponse(coreResponse)
    }
}
