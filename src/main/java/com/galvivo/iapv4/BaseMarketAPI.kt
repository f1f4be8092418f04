/*
 * Defines the shared base for market backends: optional operations answer at once with a
 * not-supported result (code -2, IAPV4NotSupportedMarket), while connect, purchase, transaction
 * finish, restore and product-list fetching are left abstract. The two internal product-info
 * helpers serialize a subclass's market products to JSON and send them to IapV4Network.product.
 * They cache the returned products by marketPid in one of two maps, then fetch the balance through
 * IapV4Impl before posting the result to the main thread. getProductInfo(marketPid) reads only
 * those caches, so it returns null until a fetch has succeeded.
 */
package com.galvivo.iapv4

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.IAPV4.IAPV4BalanceInfoListener
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4ProductInfoListener
import com.galvivo.IAPV4.IAPV4PurchaseListener
import com.galvivo.IAPV4.IAPV4PurchaseParam
import com.galvivo.IAPV4.IAPV4RestoreListener
import com.galvivo.IAPV4.IAPV4TransactionFinishListener
import com.galvivo.IAPV4.IAPV4TransactionMultiFinishListener
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal abstract class BaseMarketAPI {
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException;
     * isMarketValueInitialized lets callers check first.
     */
    lateinit var market: IapV4Impl.IAPV4Market
    /**
     * onDestroy resets this to false.
     */
    var isInitialized = false
    open val marketUserId: String? = null
    /**
     * Assigned only by internalProductInfo after a successful product response; null until then.
     */
    private var consumableProductList: HashMap<String, IAPV4Product>? = null
    /**
     * Assigned only by internalSubscriptionProductInfo after a successful product response; null
     * until then.
     */
    private var subscriptionProductList: HashMap<String, IAPV4Product>? = null

    /**
     * Each invocation hands the interwork IAP-updated URI to HiveLifecycle.onProcessUri.
     */
    val interworkIapUpdatedListener: () -> Unit = {
        HiveLifecycle.onProcessUri("interwork://hive/iapupdated")
    }

    /**
     * True only when the cache exists and holds at least one entry, so a successful response with
     * no products still counts as not loaded.
     */
    fun isGetConsumableProductList(): Boolean
        = this.consumableProductList?.isNotEmpty() ?: false

    fun isGetSubscriptionProductList(): Boolean
        = this.subscriptionProductList?.isNotEmpty() ?: false

    /**
     * Lifecycle hooks do nothing by default; subclasses override the ones they need.
     */
    open fun onResume(activity: Activity) = Unit
    open fun onPause(activity: Activity) = Unit
    /**
     * Overrides that do not call super leave isInitialized unchanged.
     */
    open fun onDestroy(activity: Activity) {
        this.isInitialized = false
    }
    open fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) = Unit

    /**
     * Market - GetBalance
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    open fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        // The default reports not-supported with a balance of 0, synchronously on the caller's
        // thread.
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket balance")
        listener.onIAPV4Balance(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ),
            0
        )
    }

    /**
     * Market - Product GetMarketProductInfo
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    open fun getMarketProductInfo(marketPidList: ArrayList<String>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getMarketProductInfo")
        listener.onIAPV4ProductInfo(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ),
            null,
            0
        )
    }

    /**
     * Market - Product GetProductInfo
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    abstract fun getProductInfo(listener: IAPV4ProductInfoListener)
    /**
     * Looks in the consumable cache first and in the subscription cache only on a miss, so a
     * marketPid present in both returns the consumable entry. Returns null and logs both when
     * neither cache has entries and when the pid is in neither cache.
     */
    fun getProductInfo(marketPid: String): IAPV4Product? {
        LoggerImpl.d("[HiveIAP] getProductInfo (marketPid) :" + marketPid)
        var product: IAPV4Product? = null
        if(!isGetConsumableProductList() && !isGetSubscriptionProductList()) {
            LoggerImpl.w(null, "[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
            return null
        }
        if(isGetConsumableProductList()) {
            product = this.consumableProductList?.get(marketPid)
        }
        if(product == null && isGetSubscriptionProductList()) {
            product = this.subscriptionProductList?.get(marketPid)
        }

        if(product == null) {
            LoggerImpl.w("[HiveIAP] getProductInfo error : product list is null. plz first getProductInfo()")
        }

        return product
    }

    /**
     * Market - Product GetSubscriptionProductInfo
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    open fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket getSubscriptionProductInfo")
        listener.onIAPV4ProductInfo(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ),
            null,
            0
        )
    }

    fun <T: MarketProduct> internalProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")

        // Every listener callback in this method is posted through this main-looper handler, so it
        // arrives on the main thread whichever thread runs the network callback.
        val handler = Handler(Looper.getMainLooper())
        var jsonObject = JSONObject()
        val jsonArray = JSONArray()
        try {
            if (baseStoreProducts != null) {
                for (product in baseStoreProducts) {
                    jsonArray.put(product.toJSONObject())
                }
            }

            // On a JSONException the listener gets -1 with IAPV4ProductInfoJsonException, a null
            // list and balance 0, and the return skips the network request.
            jsonObject.put(HiveKeys.KEY_market_product_list, jsonArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            handler.post {
                listener.onIAPV4ProductInfo(
                    ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"),
                    null,
                    0
                )
            }
            return
        }

        // REQUEST_PRODUCT
        IapV4Network.product("consumable", jsonObject) { resultApi, productApiResult, productList ->
            LoggerImpl.d("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")

            // Success needs both a successful response and a non-null list; otherwise the
            // network's resultApi is passed on with a null list and balance 0.
            if (productApiResult.response.isSuccess
                && productList != null
            ) {
                LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")

                val productMap = HashMap<String, IAPV4Product>()
                for (product in productList) {
                    // Each server product gets the JSON of the market product with the same
                    // marketPid as originalMarketJson. It gets an empty string when there is no
                    // match or toJSONObject yields null. The search is linear, once per server
                    // product.
                    var market_json = ""
                    if(baseStoreProducts != null) {
                        val marketProduct = baseStoreProducts.find { marketProduct -> marketProduct.marketPid == product.marketPid }
                        if(marketProduct != null) {
                            market_json = marketProduct.toJSONObject()?.toString() ?: ""
                        }
                    }
                    product.originalMarketJson = market_json
                    // If the server returns a marketPid twice, the later product replaces the
                    // earlier one in the map, but the list given to the listener still holds both.
                    productMap[product.marketPid] = product
                }

                // The cache is replaced, not merged, so pids from an earlier fetch that are
                // missing now are dropped.
                consumableProductList = productMap

                // The balance is fetched only after the catalog is cached. The listener receives
                // the product request's resultApi, not the balance result, and the balance value
                // is passed on whatever that result says.
                IapV4Impl.getBalanceInfo(object: IAPV4BalanceInfoListener {
                    override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                        handler.post {
                            listener.onIAPV4ProductInfo(
                                resultApi,
                                productList,
                                balance
                            )
                        }
                    }
                })
            } else {
                // A failed request leaves the existing consumable cache untouched.
                LoggerImpl.w("[HiveIAP] " + subLogTag + " REQUEST_PRODUCT error: " + resultApi.toString())
                handler.post { listener.onIAPV4ProductInfo(resultApi, null, 0) }
            }
        }
    }

    /**
     * Follows the same steps as internalProductInfo but requests the "subscription" type and fills
     * subscriptionProductList.
     */
    fun <T: MarketProduct> internalSubscriptionProductInfo(subLogTag: String, baseStoreProducts: ArrayList<T>?, listener: IAPV4ProductInfoListener) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag productInfo")

        val handler = Handler(Looper.getMainLooper())
        var jsonObject = JSONObject()
        var jsonArray = JSONArray()
        try {
            if (baseStoreProducts != null) {
                for (product in baseStoreProducts) {
                    jsonArray.put(product.toJSONObject())
                }
            }

            jsonObject.put(HiveKeys.KEY_market_product_list, jsonArray)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] $subLogTag productInfo Error : $e")
            handler.post {
                listener.onIAPV4ProductInfo(
                    ResultAPI(-1, ResultAPI.Code.IAPV4ProductInfoJsonException, "[HiveIAP] $subLogTag productInfo Error : $e"),
                    null,
                    0
                )
            }
            return
        }

        // REQUEST_PRODUCT
        IapV4Network.product("subscription", jsonObject) { resultApi, productApiResult, productList ->
                LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PRODUCT")

                // Same success test as the consumable path: both a successful response and a
                // non-null list are required.
                if (productApiResult.response.isSuccess && productList != null) {
                    LoggerImpl.d("[HiveIAP] $subLogTag ProductInfo REQUEST_PRODUCT was successful.")

                    val productMap = HashMap<String, IAPV4Product>()
                    for (product in productList) {
                        var market_json = ""
                        if(baseStoreProducts != null) {
                            val marketProduct = baseStoreProducts.find { marketProduct -> marketProduct.marketPid == product.marketPid }
                            if (marketProduct != null) {
                                market_json = marketProduct.toJSONObject()?.toString() ?: ""
                            }
                        }
                        product.originalMarketJson = market_json
                        productMap[product.marketPid] = product
                    }

                    // Replaces the subscription cache wholesale; the consumable cache is not
                    // touched.
                    subscriptionProductList = productMap

                    IapV4Impl.getBalanceInfo(object: IAPV4BalanceInfoListener {
                        override fun onIAPV4Balance(result: ResultAPI, balance: Int) {
                            handler.post {
                                listener.onIAPV4ProductInfo(
                                    resultApi,
                                    productList,
                                    balance
                                )
                            }
                        }
                    })
                } else {
                    // A failed request leaves the existing subscription cache untouched.
                    LoggerImpl.w("[HiveIAP] " + subLogTag + " REQUEST_PRODUCT error: " + resultApi.toString())
                    handler.post { listener.onIAPV4ProductInfo(resultApi, null, 0) }
                }
            }
    }

    /**
     * Uses the lateinit property reference, so the check never throws.
     */
    fun isMarketValueInitialized(): Boolean
        = ::market.isInitialized

    /**
     * Market - Purchase
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    abstract fun marketConnect(listener: IAPV4MarketInfoListener)
    abstract fun purchase(marketPid: String, iapPayload: String?, listener: IAPV4PurchaseListener)
    open fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket purchaseSubscription")
        listener.onIAPV4Purchase(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ),
            null
        )
    }

    /**
     * Market - IAPV4TransactionFinishListener
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    abstract fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener)
    /**
     * Returns one not-supported result per pid, and still one result for an empty list. For
     * example, 3 pids give 3 results and 0 pids give 1.
     */
    open fun transactionMultiFinish(marketPidList: ArrayList<String>, listener: IAPV4TransactionMultiFinishListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket transactionMultiFinish")
        val mResultList =
            ArrayList<ResultAPI>()
        if (!marketPidList.isEmpty()) {
            for (i in marketPidList.indices) {
                mResultList.add(
                    ResultAPI(
                        -2,
                        ResultAPI.Code.IAPV4NotSupportedMarket,
                        "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
                    )
                )
            }
        } else {
            mResultList.add(
                ResultAPI(
                    -2,
                    ResultAPI.Code.IAPV4NotSupportedMarket,
                    "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
                )
            )
        }
        listener.onIAPV4TransactionMultiFinish(mResultList, marketPidList)
    }

    /**
     * Market - Restore
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    abstract fun restore(listener: IAPV4RestoreListener)
    open fun restoreSubscription(listener: IAPV4RestoreListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket restoreSubscription")
        listener.onIAPV4Restore(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ),
            null
        )
    }

    /**
     * Market - EtC
     *
     * 인터페이스 모음입니다.
     * 상속을 받아 사용해주세요.
     **/
    open fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showCharge")
        listener.onIAPV4Balance(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ),
            0
        )
    }

    /**
     * Hands -96 to the optional callback; with a null listener nothing is reported beyond the log.
     */
    open fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)? = null) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showInAppMessages")
        listener?.invoke(-96)
    }

    /**
     * The default reports not-supported with a null market-info argument.
     */
    open fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.w(null, "[HiveIAP] NotSupportMarket showPayment")
        listener.onIAPV4MarketInfo(
            ResultAPI(
                -2,
                ResultAPI.Code.IAPV4NotSupportedMarket,
                "[HiveIAP] HIVEIAP_NOT_SUPPORTED"
            ),
            null
        )
    }
}
