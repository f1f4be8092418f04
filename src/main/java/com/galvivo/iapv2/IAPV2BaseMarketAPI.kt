/*
 * Supplies the shared base for market-specific purchase backends: subclasses implement the market
 * operations, while the base caches fetched shops by location code and answers product lookups
 * from that cache. internalShopInfo turns a subclass's products into a shop request for
 * IAPV2Network.shop, caches the returned shop, then fetches the balance through IAPV2Impl before
 * reporting to the listener. onDestroy clears the initialized flag; the other lifecycle hooks do
 * nothing unless overridden.
 */
package com.galvivo.iapv2

import android.app.Activity
import android.content.Intent
import android.os.Handler
import android.os.Looper
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.iapv4.MarketProduct
import com.galvivo.logger.LoggerImpl
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

internal abstract class IAPV2BaseMarketAPI {
    /**
     * lateinit, so reading it before assignment throws; check isMarketValueInitialized first
     * wherever it may still be unset.
     */
    internal lateinit var market: IAPV2Impl.IAPV2Market
    /**
     * Keyed by the uppercased location code the returned shop carries, or by the requested code as
     * given when it carries none; a later fetch with the same key replaces the entry.
     */
    internal var shopHashMap: HashMap<String, IAP.IAPShop> = HashMap()

    internal var isInitialized: Boolean = false

    open fun isInitialized(): Boolean {
        return isInitialized
    }

    abstract fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener)

    abstract fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener)

    abstract fun initialize(listener: IAP.IAPMarketInfoListener)

    abstract fun purchase(pid: String, listener: IAPV2Impl.InternalPurchaseListener)

    abstract fun restore(listener: IAPV2Impl.InternalRestoreListener)

    abstract fun showCharge(listener: IAP.IAPBalanceInfoListener)

    abstract fun showMarketSelection(listener: IAP.IAPMarketInfoListener)

    internal fun isMarketValueInitialized(): Boolean {
        return this::market.isInitialized
    }

    open fun getShop(): HashMap<String, IAP.IAPShop> {
        return shopHashMap
    }

    /**
     * Scans every cached shop and returns the first product whose game pid matches; if two shops
     * list the same pid, the winner follows HashMap iteration order. Returns null when nothing
     * matches or before any shop is cached.
     */
    open fun getProductInfo(gamePid: String): IAP.IAPProduct? {
        LoggerImpl.d("[HiveIAP] getProductInfo (gamePid) :$gamePid")

        for (iapShop: IAP.IAPShop in shopHashMap.values) {
            val iapProductList: List<IAP.IAPProduct>? = iapShop.getProductList()

            if (iapProductList != null) {
                for (iapProduct: IAP.IAPProduct in iapProductList) {
                    val productGamePID = iapProduct.getGamePid()

                    if (productGamePID == gamePid) {
                        return iapProduct
                    }
                }
            }
        }

        return null
    }

    /**
     * Same scan as getProductInfo, but matched on the market pid.
     */
    open fun getProductInfoByMarketPid(marketPid: String): IAP.IAPProduct? {
        LoggerImpl.d("[HiveIAP] getProductInfoByMarketPid (marketPid) :$marketPid")

        for (iapShop: IAP.IAPShop in shopHashMap.values) {
            val iapProductList = iapShop.getProductList()

            if (iapProductList != null) {
                for (iapProduct: IAP.IAPProduct in iapProductList) {
                    val productMarketPID = iapProduct.getMarketPid()

                    if (productMarketPID == marketPid) {
                        return iapProduct
                    }
                }
            }
        }

        return null
    }

    /**
     * Every listener call is posted to a Handler on the main looper, so results arrive on the UI
     * thread whichever thread the network callback uses.
     */
    protected fun <T : MarketProduct> internalShopInfo(
        subLogTag: String,
        baseStoreProducts: ArrayList<T>,
        locationCode: String,
        listener: IAP.IAPShopInfoListener
    ) {
        LoggerImpl.d("[HiveIAP] internal $subLogTag shopInfo")
        val handler = Handler(Looper.getMainLooper())

        val requestParamObject = JSONObject()
        val orderProductList = JSONArray()

        try {
            baseStoreProducts.forEach { baseProduct ->
                orderProductList.put(baseProduct.toJSONObject())
            }

            requestParamObject.put("location_code", locationCode)
            requestParamObject.put("market_product_list", orderProductList)
        } catch (e: JSONException) {
            // A serialization failure ends the request before any network call, reporting
            // INVALID_PARAM with a null shop and zero balance.
            LoggerImpl.w("[HiveIAP] $subLogTag shopInfo Error : $e")
            handler.post {
                listener.onIAPShopInfo(
                    ResultAPI(
                        ResultAPI.INVALID_PARAM,
                        ResultAPI.Code.IAPShopInfoParamJsonException,
                        "[HiveIAP] $subLogTag shopInfo Error : $e"
                    ), null, 0
                )
            }
            return
        }

        IAPV2Network.shop(                                                                              //샵정보 가져오기
            requestParamObject,
        ) { resultAPI, networkResultTask, iapShop ->
            LoggerImpl.dL("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP: ".plus(networkResultTask.getResponse()))
            LoggerImpl.dR("[HiveIAP] onRequestNetworkTaskListener REQUEST_SHOP: ".plus(networkResultTask.getResponse().getResult()?.toString()))

            val networkResponse = networkResultTask.getResponse()

            if (networkResponse.isSuccess() && iapShop != null) {
                LoggerImpl.d("[HiveIAP] $subLogTag ShopInfo REQUEST_SHOP was successful.")
                var _locationCode: String
                val originLocationCode: String? = iapShop.getLocationCode()

                _locationCode = locationCode
                // Example: a request for "main" whose returned shop code is "lobby" is stored
                // under "LOBBY"; if the returned code is null, the shop stays under "main", not
                // uppercased.
                if (originLocationCode != null) {
                    _locationCode = originLocationCode.uppercase(Locale.US)
                }

                shopHashMap.put(_locationCode, iapShop)

                // The shop is reported only after the balance lookup answers; the balance call's
                // own ResultAPI is dropped, and the listener receives the shop request's result.
                IAPV2Impl.getBalanceInfo(object : IAP.IAPBalanceInfoListener {                      //잔고 가져오기
                    override fun onIAPBalance(result: ResultAPI, balance: Int) {
                        handler.post {
                            listener.onIAPShopInfo(resultAPI, iapShop, balance)
                        }
                    }
                })
            } else {
                LoggerImpl.w("[HiveIAP] $subLogTag REQUEST_SHOP error: $resultAPI")

                handler.post {
                    listener.onIAPShopInfo(resultAPI, null, 0)
                }
            }
        }
    }

    /**
     * Resets only the flag; shops already cached in shopHashMap are kept.
     */
    open fun onDestroy(activity: Activity) {
        this.isInitialized = false
    }

    open fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        resultCode: Int,
        resultIntent: Intent?
    ) {
    }

    open fun onPause(activity: Activity) {
    }

    open fun onResume(activity: Activity) {
    }
}
