/*
 * Builds JSONObjects that pair a ResultAPI, stored under "result", with optional extra data under
 * "info", mainly IAPV4 receipts. A single receipt becomes one object through makeJsonObject, and a
 * list becomes a JSONArray of those objects. A null receipt or list yields an object holding only
 * "result". JSON errors are printed, and the partly built object is still returned.
 */
package com.veldevik.hive

import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.ResultAPI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class HbrwHiveHelper {
    
    companion object {
        // region Private

        private fun makeJsonObject(receipt: IAPV4Receipt): JSONObject =
            JSONObject().apply {
                put("marketPid", receipt.product.marketPid)
                put("bypassInfo", receipt.bypassInfo)
                // The receipt's uniqueId is exposed under the name transactionId.
                put("transactionId", receipt.uniqueId)
                // The product is nested as the object returned by its own toJSON.
                put("product", receipt.product.toJSON())
                put("type", receipt.type)
                put("level", receipt.receiptLevel)
            }

        // endregion Private

        // region Public

        fun mergeResultWithInfo(resultApi: ResultAPI): JSONObject {
            return JSONObject().apply {
                try {
                    // If this put throws, the exception is caught, and the returned object has no
                    // "result" key.
                    put("result", resultApi.toJson())
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        fun mergeResultWithInfo(resultApi: ResultAPI, info: Any?): JSONObject {
            return JSONObject().apply {
                try {
                    // Because both puts share one try block, a failure here also skips adding
                    // "info".
                    put("result", resultApi.toJson())
                    // A null info adds no "info" key, so the output matches the one-argument
                    // overload.
                    if (info != null) put("info", info)
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }

        fun mergeResultWithReceiptInfo(result: ResultAPI, receipt: IAPV4Receipt?): JSONObject {
            return if (receipt == null) mergeResultWithInfo(result) else mergeResultWithInfo(result, makeJsonObject(receipt))
        }

        fun mergeResultWithReceiptInfo(result: ResultAPI, receiptList: ArrayList<IAPV4Receipt>?): JSONObject {
            if (receiptList == null) return mergeResultWithInfo(result)
            val array = JSONArray().apply {
                // Receipts keep their list order, and an empty list gives "info" as an empty
                // array.
                for (receipt in receiptList)
                    put(makeJsonObject(receipt))
            }

            return mergeResultWithInfo(result, array)
        }

        // endregion Public
    }
}
