/*
 * Wraps the callback-based InAppPurchaseLibrary from Facebook Gaming Services, which handles the
 * ready check, catalog, owned purchases, buying and consuming. It turns each GraphResponse into a
 * success flag, an optional FacebookRequestError and parsed model objects for the caller's lambda.
 * Each public method passes the stored Context to the library and sends the response to a private
 * handler. Every handler checks, in order, for a null response, then an error, then the expected
 * JSON payload, and every failing branch logs and invokes the callback with false. Consuming takes
 * two calls: the owned purchases are fetched, one is picked by product id, and its token is then
 * consumed.
 */
package com.galvivo.iapv4.facebook

import android.content.Context
import com.facebook.FacebookRequestError
import com.facebook.GraphResponse
import com.facebook.gamingservices.cloudgaming.InAppPurchaseLibrary
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONObject

/**
 * The Context is the only state the class holds, and it is passed unchanged to every library call.
 */
class FBCloudGameHelper(private val context: Context) {

    /**
     * IAP v4 onReady
     */
    fun onReady(callback: (Boolean) -> Unit) {
        // The callback gets true only when the response has no error and carries a JSON object
        // with no keys; any other response gives false.
        InAppPurchaseLibrary.onReady(context) { graphResponse -> handleReadyResponse(callback, graphResponse) }
    }

    // ---------------------------------------------------------------------------------------------
    // IAP Query feature
    // ---------------------------------------------------------------------------------------------

    fun getCatalog(callback: (Boolean, ArrayList<FBCloudGameProduct>?) -> Unit) {
        // A catalog that parses to zero products is reported as a failure with a null list, not as
        // success with an empty list.
        InAppPurchaseLibrary.getCatalog(context) { graphResponse -> handleCatalogResponse(callback, graphResponse) }
    }

    fun getPurchases(callback: (Boolean, FacebookRequestError?, ArrayList<FBCloudGamePurchase>?) -> Unit) {
        // Unlike getCatalog, an empty purchase array counts as success with an empty list, and a
        // Graph error is passed through to the callback.
        InAppPurchaseLibrary.getPurchases(context) { graphResponse -> handlePurchasesResponse(callback, graphResponse) }
    }

    // ---------------------------------------------------------------------------------------------
    // IAP Billing feature
    // ---------------------------------------------------------------------------------------------

    fun purchase(productId: String, developerPayload: String?, callback: (Boolean, FacebookRequestError?, FBCloudGamePurchase?) -> Unit) {
        // developerPayload may be null and is handed to the library as is; on success the response
        // object is parsed into a single FBCloudGamePurchase.
        InAppPurchaseLibrary.purchase(context, productId, developerPayload) { graphResponse -> handlePurchaseResponse(callback, graphResponse) }
    }

    /**
     * Callers pass only the product id and never a token: the token is looked up by querying the
     * current purchases first. If that query fails, the callback gets (false, null, null), so any
     * FacebookRequestError from the query does not reach the caller.
     */
    fun consumePurchase(marketPid: String, callback: (Boolean, FacebookRequestError?, FBCloudGamePurchase?) -> Unit) {
        getPurchases { isSuccess, fBError, listPurchases ->
            if (isSuccess) {
                // first purchase whose product matches the requested market pid
                val foundPurchase: FBCloudGamePurchase? = listPurchases?.firstOrNull { it.productID == marketPid }

                // When several purchases share the product id, only the first in list order is
                // consumed by this call.
                if (foundPurchase != null) {
                    // The found purchase is handed to the handler because a successful consume
                    // response is an empty object and carries no purchase data of its own.
                    InAppPurchaseLibrary.consumePurchase(context, foundPurchase.purchaseToken) { graphResponse ->
                        handleConsumeResponse(callback, foundPurchase, graphResponse)
                    }
                } else {
                    // A missing match gives the same (false, null, null) result as a failed query,
                    // so the caller cannot tell the two cases apart.
                    callback.invoke(false, null, null)
                }
            } else {
                callback.invoke(false, null, null)
            }
        }
    }


    // ---------------------------------------------------------------------------------------------
    // Callback
    // ---------------------------------------------------------------------------------------------

    private fun handleReadyResponse(callback: (Boolean) -> Unit, graphResponse: GraphResponse?) {
        // The null check must come before any access to error or jsonObject, since those are read
        // from graphResponse.
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() graphResponse == null")
            callback.invoke(false)
        } else if (graphResponse.error != null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() graphResponse.error != null")
            LoggerImpl.wL("[HiveIAP] graphResponse: $graphResponse")
            callback.invoke(false)
        } else if (graphResponse.jsonObject != null) {
            // An empty body marks success: "{}" gives length 0 and true, while {"a":1} gives
            // length 1 and false.
            val success = graphResponse.jsonObject?.length() == 0
            if (success) {
                callback.invoke(true)
            } else {
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() jsonObject is not empty.")
                callback.invoke(false)
            }
        } else {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper onReady() jsonObject is null")
            callback.invoke(false)
        }
    }

    private fun handleCatalogResponse(callback: (Boolean, ArrayList<FBCloudGameProduct>?) -> Unit, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() graphResponse == null")
            callback.invoke(false, null)
        } else if (graphResponse.error != null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() graphResponse.error != null")
            LoggerImpl.w("[HiveIAP] graphResponse: $graphResponse")
            callback.invoke(false, null)
        } else if (graphResponse.jsonArray != null) {
            LoggerImpl.i("[HiveIAP] FBCloudGameHelper getCatalog() graphResponse.jsonArray != null")
            try {
                // The elvis fallback only satisfies Kotlin's null typing, because a property from
                // another module cannot be smart-cast; the branch above has already checked that
                // jsonArray is non-null.
                val productJsonArray: JSONArray = graphResponse.jsonArray ?: JSONArray()
                val products = ArrayList<FBCloudGameProduct>()
                for (i in 0 until productJsonArray.length()) {
                    // getJSONObject throws if an element is not an object, and the catch below
                    // then fails the whole catalog, so no partial list is ever returned.
                    val product = productJsonArray.getJSONObject(i)
                    products.add(FBCloudGameProduct(product))
                }
                if (products.isNotEmpty()) {
                    callback.invoke(true, products)
                } else {
                    LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() products is empty.")
                    callback.invoke(false, null)
                }
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() Exception: ${e.message}")
                callback.invoke(false, null)
            }
        } else {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getCatalog() jsonArray is null")
            callback.invoke(false, null)
        }
    }

    private fun handlePurchasesResponse(callback: (Boolean, FacebookRequestError?, ArrayList<FBCloudGamePurchase>?) -> Unit, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse == null")
            callback.invoke(false, null, null)
        } else if (graphResponse.error != null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse.error != null")
            LoggerImpl.wL("[HiveIAP] graphResponse: $graphResponse")
            // Only this branch and the two later error branches forward the FacebookRequestError;
            // null-response and parse failures send null instead.
            callback.invoke(false, graphResponse.error, null)
        } else if (graphResponse.jsonArray != null) {
            LoggerImpl.i("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse.jsonArray != null")
            try {
                val purchaseJsonArray: JSONArray = graphResponse.jsonArray ?: JSONArray()
                val purchases = ArrayList<FBCloudGamePurchase>()
                for (i in 0 until purchaseJsonArray.length()) {
                    // Any element that is not an object fails the whole result through the catch,
                    // just as in handleCatalogResponse.
                    val purchase = purchaseJsonArray.getJSONObject(i)
                    purchases.add(FBCloudGamePurchase(purchase))
                }
                // Success here may carry an empty list when the user owns nothing.
                callback.invoke(true, null, purchases)
            } catch (e: Exception) {
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() graphResponse.jsonArray != null Exception ${e.message}")
                callback.invoke(false, null, null)
            }
        } else {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper getPurchases() else")
            callback.invoke(false, null, null)
        }
    }

    private fun handlePurchaseResponse(callback: (Boolean, FacebookRequestError?, FBCloudGamePurchase?) -> Unit, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper purchase() graphResponse == null")
            callback.invoke(false, null, null)
        } else if (graphResponse.error != null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper purchase() graphResponse.error != null")
            LoggerImpl.wL("[HiveIAP] graphResponse: $graphResponse")
            callback.invoke(false, graphResponse.error, null)
        } else if (graphResponse.jsonObject != null) {
            LoggerImpl.i("[HiveIAP] FBCloudGameHelper purchase() graphResponse.jsonObject != null")
            // The fields are not checked, so a response object without a productID still counts as
            // a successful purchase with empty strings.
            val purchase = FBCloudGamePurchase(graphResponse.jsonObject ?: JSONObject())
            callback.invoke(true, null, purchase)
        } else {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.purchase() else")
            callback.invoke(false, null, null)
        }
    }

    private fun handleConsumeResponse(callback: (Boolean, FacebookRequestError?, FBCloudGamePurchase?) -> Unit, purchase: FBCloudGamePurchase, graphResponse: GraphResponse?) {
        if (graphResponse == null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() graphResponse == null")
            callback.invoke(false, null, null)
        } else if (graphResponse.error != null) {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() graphResponse.error != null")
            LoggerImpl.w("[HiveIAP] graphResponse: $graphResponse, graphResponse.error: ${graphResponse.error}")
            callback.invoke(false, graphResponse.error, null)
        } else if (graphResponse.jsonObject != null) {
            // As in handleReadyResponse, only an empty JSON object counts as a successful consume.
            val success = graphResponse.jsonObject?.length() == 0
            if (success) {
                // The purchase returned is the one parsed from the earlier purchases query, so its
                // isConsumed still holds the value from that query, not the result of this
                // consume.
                callback.invoke(true, null, purchase)
            } else {
                LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() jsonObject is not empty.")
                callback.invoke(false, null, null)
            }
        } else {
            LoggerImpl.w("[HiveIAP] FBCloudGameHelper InAppPurchaseLibrary.consumePurchase() else")
            callback.invoke(false, null, null)
        }
    }
}
