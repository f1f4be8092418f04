/*
 * Wraps the Samsung IapHelper singleton so that store queries, purchases and consumption each
 * report back through one Kotlin callback taking an ErrorVo and an optional result. The helper is
 * configured once, when the class is built: error dialogs are turned on and the operation mode
 * follows the configured zone. consumeItem chains two asynchronous calls. It first fetches every
 * owned product and then consumes the first match, so its callback fires from inside the
 * owned-list callback. When the SDK hands back a null ErrorVo, or returns false from a call, a
 * fresh ErrorVo with a null result is passed on instead.
 */
package com.galvivo.iapv4.samsung

import android.content.Context

import com.galvivo.core.Configuration
import com.galvivo.core.configuration.HiveZoneType
import com.samsung.android.sdk.iap.lib.helper.HelperDefine
import com.samsung.android.sdk.iap.lib.helper.IapHelper
import com.samsung.android.sdk.iap.lib.vo.ErrorVo
import com.samsung.android.sdk.iap.lib.vo.OwnedProductVo
import com.samsung.android.sdk.iap.lib.vo.ProductVo
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

internal class GalaxyStoreHelper(context: Context) {

    private val iapHelper : IapHelper = IapHelper.getInstance(context).apply {
        setShowErrorDialog(true)
        // TEST and SANDBOX zones select test mode. Any other zone selects production mode.
        operationMode =
            if (Configuration.zone == HiveZoneType.TEST || Configuration.zone == HiveZoneType.SANDBOX) {
                HelperDefine.OperationMode.OPERATION_MODE_TEST
            } else {
                HelperDefine.OperationMode.OPERATION_MODE_PRODUCTION
            }
    }

    /**
     * Consume item. if type == subscription, then return an ErrorVo with error code 0
     * @param marketPid If type == subscription, Don't have to consume. so pass
     */
    fun consumeItem(marketPid: String, callback: (ErrorVo, OwnedProductVo?) -> Unit) {
        // The lookup asks for every product type so that a subscription can be recognised before a
        // consume is tried. The owned-list error is ignored here, so a failed lookup arrives as a
        // null list and is reported as not found.
        getOwnedList("all") { _, ownedProductVoList ->
            val purchaseFiltering = ownedProductVoList?.filter {
                it.itemId == marketPid
            }
            // When nothing owned matches marketPid, a fresh ErrorVo and a null product are
            // returned. When several entries share the id, only the first is used.
            if (purchaseFiltering.isNullOrEmpty()) {
                callback.invoke(ErrorVo(), null)
            } else {
                // Subscriptions are never consumed. Error code 0 with an empty message is reported
                // together with the owned entry.
                if (purchaseFiltering[0].type == "subscription") {
                    ErrorVo().apply {
                        setError(0, "")
                    }.also {
                        callback.invoke(it, purchaseFiltering[0])
                    }
                } else {
                    val result = iapHelper.consumePurchasedItems(
                        purchaseFiltering[0].purchaseId
                    ) { errorVo, consumeList ->
                        if (errorVo != null) {
                            // This counts as success only when the error code is 0 and the first
                            // consume entry has status code 0. In that case the owned product is
                            // passed back. Otherwise the SDK's ErrorVo is forwarded with null.
                            if (errorVo.errorCode == 0 && consumeList != null) {
                                val consumeVo = consumeList[0]
                                if (consumeVo != null && consumeVo.statusCode == 0) {
                                    callback.invoke(errorVo, purchaseFiltering[0])
                                    return@consumePurchasedItems
                                }
                            }
                            callback.invoke(errorVo, null)
                        } else {
                            callback.invoke(ErrorVo(), null)
                        }
                    }
                    // A false return means the consume request was not started, so the failure is
                    // reported to the caller here.
                    if(!result) {
                        callback.invoke(ErrorVo(), null)
                    }
                }
            }
        }
    }

    /**
     * Dispose IapHelper.
     */
    fun disposeIapHelper() = iapHelper.dispose()

    fun getConsumableOwnedList(callback: (ErrorVo, ArrayList<OwnedProductVo>?) -> Unit) {
        getOwnedList("item", callback)
    }

    /**
     * productType goes to the SDK unchanged. This class passes "all", "item" and "subscription".
     */
    fun getOwnedList(productType: String, callback: (ErrorVo, ArrayList<OwnedProductVo>?) -> Unit) {
        val result = iapHelper.getOwnedList(
            productType
        ) { errorVo, ownedList ->
            if (errorVo != null) {
                callback.invoke(errorVo, ownedList)
            } else {
                callback.invoke(ErrorVo(), null)
            }
        }
        if (!result) {
            callback.invoke(ErrorVo(), null)
        }
    }

    /**
     * productIds is a single string and is forwarded to the SDK as it stands.
     */
    fun getProductsDetails(productIds: String, callback: (ErrorVo, ArrayList<ProductVo>?) -> Unit) {
        iapHelper.getProductsDetails(
            productIds
        ) { errorVo, productList ->
            if (errorVo != null) {
                callback.invoke(errorVo, productList)
            } else {
                callback.invoke(ErrorVo(), null)
            }
        }
    }

    fun getSubscriptionOwnedList(callback: (ErrorVo, ArrayList<OwnedProductVo>?) -> Unit) {
        getOwnedList("subscription", callback)
    }

    /**
     * passThroughParam defaults to an empty string and is sent with the payment request.
     */
    fun purchaseItem(itemId: String, passThroughParam: String = "", callback: (ErrorVo, PurchaseVo?) -> Unit) {
        val result = iapHelper.startPayment(
            itemId,
            passThroughParam
        ) { errorVo, purchaseVo ->
            if (errorVo != null) {
                callback.invoke(errorVo, purchaseVo)
            } else {
                callback.invoke(ErrorVo(), null)
            }
        }
        if (!result) {
            callback.invoke(ErrorVo(), null)
        }
    }
}
