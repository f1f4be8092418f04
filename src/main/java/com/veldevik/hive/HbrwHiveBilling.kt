package com.veldevik.hive

import com.galvivo.IAPV4
import org.json.JSONArray

/**
 * Wraps IAPV4 calls so each reports through one callback. The first argument gets the merged
 * result text, and the second gets the literal "success" or "fail".
 */
class HbrwHiveBilling {

    fun connectMarket(callback: (status: String, msg: String?) -> Unit) {
        IAPV4.marketConnect { result, iapV4TypeList ->
            if (result.isSuccess) {
                callback(
                    HbrwHiveHelper.mergeResultWithInfo(
                        result,
                        JSONArray().apply {
                            // A null type list yields an empty array, so every success still
                            // carries a list.
                            iapV4TypeList?.forEach {
                                // Each market type is stored in its toString form, not as a JSON
                                // object.
                                put(it.toString())
                            }
                        }
                    ),
                    "success"
                )
            } else {
                // Failure passes only the result, with no list attached.
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }

    fun getProductInfo(callback: (status: String, msg: String?) -> Unit) {
        // The third callback value is ignored; only the product list is forwarded.
        IAPV4.getProductInfo { result, iapV4ProductList, _ ->
            if(result.isSuccess) {
                callback(
                    HbrwHiveHelper.mergeResultWithInfo(
                        result,
                        JSONArray().apply {
                            // As with market types, a null product list becomes an empty array.
                            iapV4ProductList?.forEach {
                                put(it.toJSON())
                            }
                        }
                    ),
                    "success"
                )
            } else {
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }

    fun getSubscriptionProductInfo(callback: (status: String, msg: String?) -> Unit) {
        IAPV4.getSubscriptionProductInfo { result, iapV4ProductList, _ ->
            if(result.isSuccess) {
                callback(
                    HbrwHiveHelper.mergeResultWithInfo(
                        result,
                        JSONArray().apply {
                            iapV4ProductList?.forEach {
                                put(it.toJSON())
                            }
                        }
                    ),
                    "success"
                )
            } else {
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }

    fun purchase(marketPid: String, payload: String, callback: (status: String, msg: String?) -> Unit) {
        IAPV4.purchase(
            marketPid,
            payload
        ) { result, iapV4Receipt ->
            if(result.isSuccess) {
                callback(
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapV4Receipt),
                    "success"
                )
            } else {
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }

    /**
     * oldMarketPid and payload may be null and are passed through unchanged.
     */
    fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, payload: String?, callback: (status: String, msg: String?) -> Unit) {
        IAPV4.purchaseSubscriptionUpdate(marketPid, oldMarketPid, payload) { result, iapV4Receipt ->
            if(result.isSuccess) {
                callback(
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapV4Receipt),
                    "success"
                )
            } else {
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }

    fun restore(callback: (status: String, msg: String?) -> Unit) {
        IAPV4.restore { result, iapv4ReceiptList ->
            if(result.isSuccess) {
                // The whole receipt list goes to the same merge helper that purchase uses for a
                // single receipt.
                callback(
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapv4ReceiptList),
                    "success"
                )
            } else {
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }

    fun restoreSubscription(callback: (status: String, msg: String?) -> Unit) {
        IAPV4.restoreSubscription { result, iapv4ReceiptList ->
            if(result.isSuccess) {
                callback(
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapv4ReceiptList),
                    "success"
                )
            } else {
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }

    fun transactionFinish(marketPid: String, callback: (status: String, msg: String?) -> Unit) {
        IAPV4.transactionFinish(
            marketPid
        ) { result, id ->
            if(result.isSuccess) {
                callback(
                    HbrwHiveHelper.mergeResultWithInfo(result, id),
                    "success"
                )
            } else {
                callback(HbrwHiveHelper.mergeResultWithInfo(result), "fail")
            }
        }
    }
}
