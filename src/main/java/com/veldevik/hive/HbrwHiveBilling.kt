/*
 * Turns each asynchronous IAPV4 store call into a single two-string callback. The calls cover
 * market connection, product and subscription listings, purchases, subscription updates, restores
 * and finishing a transaction. Every method starts the IAPV4 request and waits for its listener,
 * then branches on result.isSuccess. On success it merges the result with that call's payload
 * through HbrwHiveHelper. That payload is a JSON array of types or products, a receipt or receipt
 * list, or an id. On failure only the result is merged, and any payload the listener returned is
 * dropped. The class keeps no state of its own, so calls do not depend on each other inside this
 * wrapper.
 */
package com.veldevik.hive

import com.galvivo.IAPV4
import org.json.JSONArray

/**
 * Wraps IAPV4 calls so each reports through one callback. The first argument gets the literal
 * "success" or "fail", and the second gets the merged result text.
 */
class HbrwHiveBilling {

    fun connectMarket(callback: (status: String, msg: String?) -> Unit) {
        // Market types are stored with toString(), so the array holds their string forms rather
        // than JSON objects. A null list yields an empty array instead of leaving the info out.
        IAPV4.marketConnect { result, iapV4TypeList ->
            if (result.isSuccess) {
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithInfo(
                        result,
                        JSONArray().apply {
                            iapV4TypeList?.forEach {
                                put(it.toString())
                            }
                        }
                    ).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }

    fun getProductInfo(callback: (status: String, msg: String?) -> Unit) {
        // The listener's third argument is ignored, so only the result and the product list reach
        // the caller.
        IAPV4.getProductInfo { result, iapV4ProductList, _ ->
            if(result.isSuccess) {
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithInfo(
                        result,
                        JSONArray().apply {
                            iapV4ProductList?.forEach {
                                // Each product is added as its toJSON() form, so the array holds
                                // one JSON entry per product, in list order.
                                put(it.toJSON())
                            }
                        }
                    ).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }

    fun getSubscriptionProductInfo(callback: (status: String, msg: String?) -> Unit) {
        // Same flow as getProductInfo, but it asks IAPV4 for subscription products.
        IAPV4.getSubscriptionProductInfo { result, iapV4ProductList, _ ->
            if(result.isSuccess) {
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithInfo(
                        result,
                        JSONArray().apply {
                            iapV4ProductList?.forEach {
                                put(it.toJSON())
                            }
                        }
                    ).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }

    /**
     * marketPid and payload go to IAPV4 unchanged. Nothing is checked or trimmed here.
     */
    fun purchase(marketPid: String, payload: String, callback: (status: String, msg: String?) -> Unit) {
        IAPV4.purchase(
            marketPid,
            payload
        ) { result, iapV4Receipt ->
            if(result.isSuccess) {
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapV4Receipt).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }

    /**
     * oldMarketPid and payload may be null and are passed through as given.
     */
    fun purchaseSubscriptionUpdate(marketPid: String, oldMarketPid: String?, payload: String?, callback: (status: String, msg: String?) -> Unit) {
        IAPV4.purchaseSubscriptionUpdate(marketPid, oldMarketPid, payload) { result, iapV4Receipt ->
            if(result.isSuccess) {
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapV4Receipt).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }

    fun restore(callback: (status: String, msg: String?) -> Unit) {
        IAPV4.restore { result, iapv4ReceiptList ->
            if(result.isSuccess) {
                // Here a receipt list goes to mergeResultWithReceiptInfo, so that helper has to
                // accept both a single receipt (as in purchase) and a list.
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapv4ReceiptList).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }

    fun restoreSubscription(callback: (status: String, msg: String?) -> Unit) {
        IAPV4.restoreSubscription { result, iapv4ReceiptList ->
            if(result.isSuccess) {
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithReceiptInfo(result, iapv4ReceiptList).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }

    fun transactionFinish(marketPid: String, callback: (status: String, msg: String?) -> Unit) {
        IAPV4.transactionFinish(
            marketPid
        ) { result, id ->
            if(result.isSuccess) {
                // The id from the listener is merged directly as the info, without any array
                // wrapping.
                callback(
                    "success",
                    HbrwHiveHelper.mergeResultWithInfo(result, id).toString()
                )
            } else {
                callback("fail", HbrwHiveHelper.mergeResultWithInfo(result).toString())
            }
        }
    }
}
