/*
 * Exposes a static in-app-purchase facade that forwards each call to an optional purchase module
 * looked up through the module manager, and to a separate market module for the WeChat settings.
 * Most calls are wrapped in called/returned log entries. When the purchase module is absent,
 * methods that take a listener answer it with a failure result or code, getters return a neutral
 * value, and setters only log a warning. Nested types carry the data crossing this boundary: a
 * builder-made purchase parameter that round-trips through JSON, a product parsed from market
 * JSON, an abstract receipt that packs product, app, device and account details into an encoded
 * bypass string, and the store enum mapping numeric market ids. The shared account object links
 * setUid to the receipts' bypass info.
 */
package com.galvivo

import android.util.Base64
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.put
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveIapV4
import com.galvivo.module.interfaces.iapv4.market.MarketLebi
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import org.json.JSONException
import org.json.JSONObject

object IAPV4 {

    @JvmStatic
    val TAG = "IAPV4"

    /**
     * Resolved once, on first access, and cached by lazy, including a null result; if the module
     * is not registered by the first call, every later call keeps taking the missing-library path.
     */
    private val hiveIapV4 by lazy { HiveModuleManager.getHiveModule(HiveIapV4::class.java.name) as? HiveIapV4 }

    /**
     * Asks the module whether a promoted purchase is pending; without the module, the listener
     * gets a CommonLibraryMissing result and a null market pid.
     */
    @JvmStatic
    public fun checkPromotePurchase(listener: IAPV4CheckPromotePurchaseListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        // Forwarding pattern used throughout: the safe call reaches the module when present, and
        // the run block supplies a failure answer so the caller's listener is still invoked once,
        // synchronously, when it is absent.
        hiveIapV4?.checkPromotePurchase(listener) ?: run {
            listener.onIAPV4CheckPromotePurchase(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing,
                    "HiveIapV4"
                ),
                null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Returns null both when the module is absent and when the module itself yields no uuid, so
     * callers cannot tell the two apart from the return value alone.
     */
    @JvmStatic
    public fun getAccountUuid(): String? {
        LoggerImpl.apiCalledLog(TAG, "")
        if (hiveIapV4 == null) {
            LoggerImpl.w("IapV4 Library Missing.")
            return null
        }
        var rs = hiveIapV4?.getAccountUuid()
        LoggerImpl.apiReturnLog(TAG, "getAccountUuid : $rs")
        return rs
    }

    /**
     * On the missing-library path the balance is reported as 0 alongside the failure result.
     */
    @JvmStatic
    public fun getBalanceInfo(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.getBalanceInfo(listener) ?: run {
            listener.onIAPV4Balance(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), 0
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The pid list is passed to the module unchanged, null included; the fallback reports a null
     * product list and a balance of 0.
     */
    @JvmStatic
    public fun getMarketProductInfo(
        marketPidList: ArrayList<String>?,
        listener: IAPV4ProductInfoListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.getMarketProductInfo(marketPidList, listener) ?: run {
            listener.onIAPV4ProductInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null, 0
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Same contract as getMarketProductInfo but with no pid filter supplied by the caller.
     */
    @JvmStatic
    public fun getProductInfo(listener: IAPV4ProductInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.getProductInfo(listener) ?: run {
            listener.onIAPV4ProductInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null, 0
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Falls back to NOT_SELECTED when the module is absent, so callers always get a non-null
     * market type.
     */
    @JvmStatic
    public fun getSelectedMarket(): IAPV4Type {
        LoggerImpl.apiCalledLog(TAG, "")
        var rs = hiveIapV4?.getSelectedMarket() ?: run {
            LoggerImpl.w("IapV4 Library Missing.")
            IAPV4Type.NOT_SELECTED
        }
        LoggerImpl.apiReturnLog(TAG, "getSelectedMarket : $rs")
        return rs
    }

    // 구독.
    @JvmStatic
    public fun getSubscriptionProductInfo(listener: IAPV4ProductInfoListener) {
        // Subscription variant of getProductInfo, with the same null-list, zero-balance fallback.
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.getSubscriptionProductInfo(listener) ?: run {
            listener.onIAPV4ProductInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null, 0
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Looks up the market module on every call instead of caching it; returns an empty string both
     * when the module is absent and when no app id has been stored.
     */
    @JvmStatic
    public fun getWechatAppId(): String {
        val market = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi) ?: run {
            LoggerImpl.w("MarketLebi Library Missing.")
            return ""
        }
        // The stored id is nullable on the module, so the elvis turns a null into an empty string
        // for the non-null return type.
        return market.wechatAppId ?: run {
            LoggerImpl.w("MarketLebi Library Missing.")
            ""
        }
    }

    @JvmStatic
    public fun getWechatPaymentKey(): String {
        val market = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi) ?: run {
            LoggerImpl.w("MarketLebi Library Missing.")
            return ""
        }
        return market.wechatPaymentKey ?: run {
            LoggerImpl.w("MarketLebi Library Missing.")
            ""
        }
    }

    /**
     * Connects to the market and reports the available store types; the fallback reports a null
     * type list.
     */
    @JvmStatic
    public fun marketConnect(listener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.marketConnect(listener) ?: run {
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The quantity is forwarded as given; the three-argument overload below fixes it at 1.
     */
    @JvmStatic
    public fun purchase(
        marketPid: String,
        iapPayload: String?,
        quantity: Int,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid, iapPayload = $iapPayload, quantity = $quantity")
        hiveIapV4?.purchase(marketPid, iapPayload, quantity, listener) ?: run {
            listener.onIAPV4Purchase(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 구독.
    @JvmStatic
    public fun purchaseSubscription(param: IAPV4PurchaseParam, listener: IAPV4PurchaseListener) {
        // Takes a prebuilt parameter; purchaseSubscriptionUpdate reaches the same module call by
        // building one internally.
        LoggerImpl.apiCalledLog(TAG, "$param")
        hiveIapV4?.purchaseSubscription(param, listener) ?: run {
            listener.onIAPV4Purchase(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Convenience path for changing a subscription from oldMarketPid to marketPid without building
     * the parameter by hand.
     */
    @JvmStatic
    public fun purchaseSubscriptionUpdate(
        marketPid: String,
        oldMarketPid: String?,
        iapPayload: String?,
        listener: IAPV4PurchaseListener
    ) {
        // Only the payload length is logged, or an empty string when the payload is null, so the
        // payload text does not reach the log.
        LoggerImpl.apiCalledLog(
            TAG,
            "marketPid = $marketPid, iapPayload = ${iapPayload?.length ?: ""}, listener = $listener"
        )
        // No offer token is set here, so the built parameter carries a null offerToken.
        hiveIapV4?.purchaseSubscription(
            IAPV4PurchaseParam.Builder().setMarketPid(marketPid).setOldMarketPid(oldMarketPid)
                .setIapPayload(iapPayload).build(), listener
        ) ?: run {
            listener.onIAPV4Purchase(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Restores earlier purchases; the fallback reports a null receipt list.
     */
    @JvmStatic
    public fun restore(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.restore(listener) ?: run {
            listener.onIAPV4Restore(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    // 구독.
    @JvmStatic
    public fun restoreSubscription(listener: IAPV4RestoreListener) {
        // Subscription counterpart of restore, with the same failure answer when the module is
        // absent.
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.restoreSubscription(listener) ?: run {
            listener.onIAPV4Restore(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * No listener exists here, so the missing-library case is only logged.
     */
    @JvmStatic
    public fun setMarketSelection(type: IAPV4Type) {
        LoggerImpl.apiCalledLog(TAG, "IAPV4Type = ${type.displayName}")
        hiveIapV4?.setMarketSelection(type) ?: run {
            LoggerImpl.w("IapV4 Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Like setMarketSelection, this returns nothing and only logs a warning when the module is
     * absent.
     */
    @JvmStatic
    public fun setPromotePurchaseMarketPid(marketPID: String) {
        LoggerImpl.apiCalledLog(TAG, "marketPID : $marketPID")
        hiveIapV4?.setPromotePurchaseMarketPid(marketPID) ?: run {
            LoggerImpl.w("IapV4 Library Missing.")
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Writes directly into the shared account object and needs no purchase module; receipts read
     * this account when building bypass info, so the uid should be set before receipts are
     * created.
     */
    @JvmStatic
    public fun setUid(uid: String?) {
        HiveLifecycle.account.uid = uid
    }

    /**
     * A null id is stored as an empty string; when the market module is absent nothing is stored
     * and the call returns after the warning.
     */
    @JvmStatic
    public fun setWechatAppId(wechatAppId: String?) {
        val market = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi) ?: run {
            LoggerImpl.w("MarketLebi Library Missing.")
            return
        }
        market.wechatAppId = wechatAppId ?: ""
    }

    @JvmStatic
    public fun setWechatPaymentKey(wechatPaymentKey: String?) {
        val market = (HiveModuleManager.getHiveModule(MarketLebi::class.java.name) as? MarketLebi) ?: run {
            LoggerImpl.w("MarketLebi Library Missing.")
            return
        }
        market.wechatPaymentKey = wechatPaymentKey ?: ""
    }

    /**
     * Shares the balance listener with getBalanceInfo, and the fallback likewise reports a balance
     * of 0.
     */
    @JvmStatic
    public fun showCharge(listener: IAPV4BalanceInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.showCharge(listener) ?: run {
            listener.onIAPV4Balance(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), 0
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The listener is optional and defaults to null; without the module and without a listener,
     * the call only logs.
     */
    @JvmStatic
    public fun showInAppMessages(categoryId: Int, listener: ((Int) -> Unit)? = null) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveIapV4?.showInAppMessages(categoryId, listener) ?: run {
            LoggerImpl.w("IapV4 Library Missing.")
            // On the missing-library path the listener receives the code -97 rather than a
            // ResultAPI.
            listener?.invoke(-97)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Same listener type and fallback as marketConnect.
     */
    @JvmStatic
    public fun showMarketSelection(listener: IAPV4MarketInfoListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.showMarketSelection(listener) ?: run {
            listener.onIAPV4MarketInfo(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The fallback echoes the caller's marketPid, so the listener can match the failure to the
     * transaction it asked to finish.
     */
    @JvmStatic
    public fun transactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid listener = $listener")
        hiveIapV4?.transactionFinish(marketPid, listener) ?: run {
            listener.onIAPV4TransactionFinish(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), marketPid
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The fallback builds one failure result per pid so the result list lines up with the pid list
     * by index.
     */
    @JvmStatic
    public fun transactionMultiFinish(
        marketPidList: ArrayList<String>,
        listener: IAPV4TransactionMultiFinishListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.transactionMultiFinish(marketPidList, listener) ?: run {
            val tmpList = ArrayList<ResultAPI>()
            // Example: three pids yield three failure results; an empty list still yields one
            // result, paired with the empty pid list, so the listener never receives an empty
            // result list.
            when (marketPidList.isNullOrEmpty()) {
                true -> tmpList.add(
                    ResultAPI(
                        -13,
                        ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                    )
                )
                else -> for (i in marketPidList.indices) {
                    tmpList.add(
                        ResultAPI(
                            -13,
                            ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                        )
                    )
                }
            }
            listener.onIAPV4TransactionMultiFinish(tmpList, marketPidList)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Variant of purchase that also forwards refundIndex; the fallback is identical to purchase.
     */
    @JvmStatic
    public fun voidPurchase(
        marketPid: String,
        iapPayload: String?,
        quantity: Int,
        refundIndex: Int,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid, iapPayload = $iapPayload, quantity = $quantity, refundIndex = $refundIndex")
        hiveIapV4?.voidPurchase(marketPid, iapPayload, quantity, refundIndex, listener) ?: run {
            listener.onIAPV4Purchase(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Variant of restore with the same null-list fallback.
     */
    @JvmStatic
    public fun voidRestore(listener: IAPV4RestoreListener) {
        LoggerImpl.apiCalledLog(TAG, "listener = $listener")
        hiveIapV4?.voidRestore(listener) ?: run {
            listener.onIAPV4Restore(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Variant of transactionFinish that also echoes marketPid on failure.
     */
    @JvmStatic
    public fun voidTransactionFinish(marketPid: String, listener: IAPV4TransactionFinishListener) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid listener = $listener")
        hiveIapV4?.voidTransactionFinish(marketPid, listener) ?: run {
            listener.onIAPV4TransactionFinish(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), marketPid
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Forwards a quantity of 1 to the four-argument module call, but the missing-library fallback
     * is the same as in the other overload.
     */
    @JvmStatic
    public fun purchase(
        marketPid: String,
        iapPayload: String?,
        listener: IAPV4PurchaseListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "marketPid = $marketPid, iapPayload = $iapPayload, listener = $listener")
        hiveIapV4?.purchase(marketPid, iapPayload, 1, listener) ?: run {
            listener.onIAPV4Purchase(
                ResultAPI(
                    -13,
                    ResultAPI.Code.CommonLibraryMissing, "HiveIapV4"
                ), null
            )
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The constructor is private, so instances come only from Builder.build; all fields are fixed
     * once built.
     */
    class IAPV4PurchaseParam private constructor(
        val marketPid: String,
        val oldMarketPid: String?,
        val iapPayload: String?,
        val offerToken: String?
    ) {
        /**
         * Null optional fields are written as empty strings, so a parameter passed through toJson
         * and then setFromJson has "" where it had null.
         */
        @Throws(JSONException::class)
        fun toJson(): String {
            return JSONObject().apply {
                put("marketPid", marketPid)
                put("oldMarketPid", oldMarketPid ?: "")
                put("iapPayload", iapPayload ?: "")
                put("offerToken", offerToken ?: "")
            }.toString()
        }

        override fun toString(): String {
            return "[PurchaseParam]\n    marketPid: $marketPid\n    oldMarketPid: $oldMarketPid\n    iapPayload: $iapPayload\n    offerToken: ${offerToken}\n"
        }

        /**
         * Setters return the builder for chaining; fields have private setters so they change only
         * through these methods or setFromJson; marketPid starts as an empty string and the rest
         * as null.
         */
        class Builder {
            var marketPid: String = ""
                private set
            var oldMarketPid: String? = null
                private set
            var iapPayload: String? = null
                private set
            var offerToken: String? = null
                private set

            fun setMarketPid(marketPid: String): Builder {
                this.marketPid = marketPid
                return this
            }

            fun setIapPayload(iapPayload: String?): Builder {
                this.iapPayload = iapPayload
                return this
            }

            fun setOldMarketPid(oldMarketPid: String?): Builder {
                this.oldMarketPid = oldMarketPid
                return this
            }

            fun setOfferToken(offerToken: String?): Builder {
                this.offerToken = offerToken
                return this
            }

            fun build(): IAPV4PurchaseParam {
                return IAPV4PurchaseParam(marketPid, oldMarketPid, iapPayload, offerToken)
            }

            /**
             * Any parse failure is swallowed by runCatching and the builder is returned unchanged,
             * so invalid JSON silently yields defaults or earlier values.
             */
            fun setFromJson(jsonString: String): Builder {
                runCatching {
                    JSONObject(jsonString).run {
                        // optString returns an empty string for a missing key, so each absent key
                        // overwrites the field with "" rather than keeping null.
                        marketPid = optString("marketPid")
                        oldMarketPid = optString("oldMarketPid")
                        iapPayload = optString("iapPayload")
                        offerToken = optString("offerToken")
                    }
                }
                return this
            }
        }
    }

    interface IAPV4BalanceInfoListener {
        fun onIAPV4Balance(result: ResultAPI, balance: Int)
    }

    interface IAPV4CheckPromotePurchaseListener {
        fun onIAPV4CheckPromotePurchase(result: ResultAPI, marketPid: String?)
    }

    /**
     * Product data model; every field has a non-null default, so a product built with the no-arg
     * or eight-argument constructor still serializes without nulls.
     */
    class IAPV4Product() : DataModel() {
        var productType = ""

        var marketPid = ""

        var currency = ""

        var price: Double = 0.0

        var displayPrice = ""

        var title = ""

        var description = ""

        var originalJson = ""

        var originalMarketJson = ""

        var displayOriginalPrice = ""

        var originalPrice: Double = 0.0

        var iconURL = ""

        var coinsReward = 0

        /**
         * Parses the snake_case keys of a market product JSON; the input is kept verbatim in
         * originalJson before parsing, and an unparseable string makes the JSONObject constructor
         * throw.
         */
        constructor(jsonProductInfo: String) : this() {
            // A blank string is rejected here too, with a NullPointerException rather than a JSON
            // error.
            if (jsonProductInfo.isNullOrBlank()) {
                throw NullPointerException("jsonProductInfo is null")
            }
            originalJson = jsonProductInfo

            JSONObject(originalJson).also {
                productType = it.optString("product_type")
                marketPid = it.optString("market_pid")
                currency = it.optString("currency")
                // Missing or non-numeric prices fall back to 0.0 instead of throwing.
                price = it.optDouble("price", 0.0)
                val tmpDisplayPrice = it.optString("display_price")
                // display_price is the only required key: a missing or blank value throws
                // JSONException, so the product cannot be built without a price to show.
                tmpDisplayPrice.takeIf { it.isNotBlank() }?.apply {
                    displayPrice = this
                } ?: throw JSONException("jsonProductInfo ($marketPid) display_price is empty.")

                title = it.optString("title")
                description = it.optString("description")
                displayOriginalPrice = it.optString("display_original_price")
                originalPrice = it.optDouble("original_price", 0.0)
                iconURL = it.optString("iconUrl")
                // A missing coins_reward falls back to 0 through optInt.
                coinsReward = it.optInt("coins_reward")
            }
        }

        /**
         * Fills only the eight given fields; originalMarketJson, the original price fields,
         * iconURL and coinsReward keep their defaults.
         */
        constructor(
            productType: String,
            marketPid: String,
            currency: String,
            price: Double,
            displayPrice: String,
            title: String,
            description: String,
            originalJson: String
        ) : this() {
            this.productType = productType
            this.marketPid = marketPid
            this.currency = currency
            this.price = price
            this.displayPrice = displayPrice
            this.title = title
            this.description = description
            this.originalJson = originalJson
        }

        /**
         * Writes camelCase keys, unlike the snake_case keys the JSON constructor reads, so this
         * output cannot be fed back into that constructor.
         */
        override fun toJSON(): JSONObject {
            return JSONObject().apply {
                put("productType", productType)
                put("marketPid", marketPid)
                put("currency", currency)
                // org.json rejects NaN in put, so a NaN price is left out instead of failing the
                // whole object.
                if (price.isNaN().not()) {
                    put("price", price)
                }
                put("displayPrice", displayPrice)
                put("title", title)
                // The description is written under productDescription, not description.
                put("productDescription", description)
                put("originalJson", originalJson)
                put("originalMarketJson", originalMarketJson)
                put("displayOriginalPrice", displayOriginalPrice)
                if (originalPrice.isNaN().not()) {
                    put("originalPrice", originalPrice)
                }
                put("iconURL", iconURL)
                put("coinsReward", coinsReward)
            }
        }

        /**
         * Lists every field except originalJson.
         */
        override fun toString(): String {
            return "[IAPV4Product]" +
                    "\n    productType: $productType" +
                    "\n    marketPid: $marketPid" +
                    "\n    currency: $currency" +
                    "\n    price: $price" +
                    "\n    displayPrice: $displayPrice" +
                    "\n    title: $title" +
                    "\n    description: $description" +
                    "\n    display_original_price: $displayOriginalPrice" +
                    "\n    original_price: $originalPrice" +
                    "\n    iconURL: $iconURL" +
                    "\n    coinsReward: $coinsReward" +
                    "\n    originalMarketJson: $originalMarketJson" +
                    "\n"
        }
    }

    /**
     * Delivers product info; on failure paths in the facade the list is null and the balance is 0.
     */
    fun interface IAPV4ProductInfoListener {
        fun onIAPV4ProductInfo(
            result: ResultAPI,
            iapV4ProductList: ArrayList<IAPV4Product>?,
            balance: Int
        )
    }

    fun interface IAPV4PurchaseListener {
        fun onIAPV4Purchase(result: ResultAPI, iapV4Receipt: IAPV4Receipt?)
    }

    fun interface IAPV4RestoreListener {
        fun onIAPV4Restore(result: ResultAPI, iapv4ReceiptList: ArrayList<IAPV4Receipt>?)
    }

    fun interface IAPV4MarketInfoListener {
        fun onIAPV4MarketInfo(result: ResultAPI, iapV4TypeList: ArrayList<IAPV4Type>?)
    }

    fun interface IAPV4TransactionFinishListener {
        fun onIAPV4TransactionFinish(result: ResultAPI, marketPid: String?)
    }

    /**
     * Expects resultList and marketPidList to line up by index, as the facade's fallback builds
     * them.
     */
    interface IAPV4TransactionMultiFinishListener {
        fun onIAPV4TransactionMultiFinish(resultList: ArrayList<ResultAPI>, marketPidList: ArrayList<String>)
    }

    /**
     * Base for store-specific receipts; subclasses supply the receipt string, bypass info, unique
     * id and purchase log, while this class derives revenue and serialization from the shared
     * fields.
     */
    abstract class IAPV4Receipt(
        val type: IAPV4Type,
        val product: IAPV4Product,
        val receiptLevel: Int
    ) : DataModel() {
        open val quantity = 1
        /**
         * Computed on each read from the product price and quantity; for example a price of 1.99
         * with quantity 3 gives about 5.97, and the default quantity of 1 makes revenue equal the
         * price.
         */
        val revenue: Double
            get() = product.price * this.quantity
        /**
         * Defaults to true, so unless a subclass overrides it the bypass info reports request_type
         * 2.
         */
        open val isRestore = true //bypass request_type

        open val iapPayload: String? = null
        abstract val hiveiapReceipt: String? // hiveiap_receipt

        abstract val bypassInfo: String?

        abstract val uniqueId: String
        abstract val purchaseLog: JSONObject
        /**
         * Initialized from the shared lifecycle account when the receipt is constructed, so its
         * uid reflects whatever setUid stored before then.
         */
        open val account = HiveLifecycle.account

        // Builds the Base64-encoded bypass info JSON; an empty JSON object is encoded on failure.
        fun setBypassInfo(): String {
            // Configuration, device and account values are read at call time, so calling this
            // before they are set records empty or default values.
            return runCatching {
                JSONObject().apply {
                    put(KEY_market_id, type.value)
                    put(KEY_appid, Configuration.appId)
                    put(KEY_appversion, Android.appVersion)
                    put(KEY_app_version_display, Android.appVersion)
                    put(KEY_did, account.did)
                    put(KEY_hive_country, Configuration.hiveCountry)
                    put(KEY_country, Android.country)
                    put(KEY_language, Android.language)
                    put(KEY_game_language, Configuration.gameLanguage)
                    put(KEY_vid, account.vid)
                    put(KEY_vid_type, account.vidType)
                    put(KEY_uid, account.uid)
                    put(KEY_server_id, Configuration.serverId)
                    put(KEY_device_model, Android.deviceModel)
                    put(KEY_os_version, Android.OSVersion)
                    put(KEY_os_api_level, Android.OSVersionCode)
                    put(KEY_sdk_version, Configuration.sdkVersion)
                    put(KEY_price, product.price)
                    put(KEY_original_price, product.originalPrice)
                    put(KEY_currency, product.currency)
                    put(KEY_market_pid, product.marketPid)
                    // org.json drops a key whose value is null, so a null hiveiapReceipt or
                    // iapPayload leaves that key out of the bypass info.
                    put(KEY_hiveiap_receipt, hiveiapReceipt)
                    put(KEY_receipt_level, receiptLevel)
                    put(KEY_hive_timezone, Configuration.timezone)
                    put(KEY_analytics_id, Configuration.analyticsId)
                    put(KEY_quantity, quantity)
                    put(KEY_iap_payload, iapPayload)
                    put(KEY_account_uuid, account.getAccountUuid())
                    put(KEY_request_type, if (isRestore) 2 else 1) // request_type : 1 인 경우 Normal Transaction(상품을 결제를 통해 구매 하는 경우), request_type 이 2 인 경우 Restore Transaction(구매를 하지 않고 기존 구매한 내역 복원 하는 경우)
                    put(KEY_product_type, product.productType)
                    // Revenue is recomputed here from price times quantity, matching the revenue
                    // property.
                    put(KEY_revenue, revenue)
                }
            }.getOrDefault(JSONObject()).toString().run {
                Base64.encodeToString(this.toByteArray(), 2) // 2 is Base64.NO_WRAP
            }
        }

        /**
         * Any exception during the puts is printed and the partly filled object is still returned,
         * so callers always get a JSONObject.
         */
        override fun toJSON(): JSONObject {
            val result = JSONObject()
            try {
                result.put("type", type.name)
                result.put("product", product.toJSON())
                result.put("quantity", quantity)
                result.put("revenue", revenue)
                // Null iapPayload, hiveiapReceipt or bypassInfo values remove the key instead of
                // writing a JSON null.
                result.put("iapPayload", iapPayload)
                result.put("hiveiapReceipt", hiveiapReceipt)
                result.put("bypassInfo", bypassInfo)
            } catch (e: Exception) {
                e.printStackTrace()
            }
            return result
        }

        override fun toString(): String {
            return "[IAPV4Receipt ${type}]" +
                    "\n    type: $type" +
                    "\n    product: $product" +
                    "\n    quantity: $quantity" +
                    "\n    revenue: $revenue" +
                    "\n    iapPayload: $iapPayload" +
                    "\n    hiveiapReceipt: $hiveiapReceipt" +
                    "\n"
        }
    }

    /**
     * Maps the numeric market ids to store types; value is the wire form used in bypass info and
     * by findValue.
     */
    enum class IAPV4Type(val value: Int, private val fallbackDisplayName: String) {

        NOT_SELECTED(0, "Unknown Store"),

        APPLE_APPSTORE(1, "Apple App Store"),

        GOOGLE_PLAYSTORE(2, "Google Play Store"),

        HIVE_LEBI(3, "Hive Lebi"),

        ONESTORE(4, "OneStore"),

        AMAZON_APPSTORE(5, "Amazon App Store"),

        SAMSUNG_GALAXYSTORE(6, "Samsung Galaxy Store"),

        HUAWEI_APPGALLERY(7, "Huawei App Gallery"),

        FUNTAP(8, "Funtap"),

        OPPO_APPMARKET(9, "OPPO App Market"),

        VIVO_APPSTORE(10, "VIVO App Store"),

        TENCENT_MYAPP(11, "Tencent Myapp"),

        XIAOMI_APPSTORE(12, "Xiaomi App Store"),

        HUAWEI_APPGALLERY_CHINA(13, "Huawei App Gallery China"),

        FACEBOOK_CLOUD_GAME(14, "Facebook Cloud Game"),

        HIVESTORE(15, "PG Payment"),

        STEAM(16, "Steam"),

        NOWGG(17, "Now.gg"),

        ANIMATE_GO(19, "AnimateGO");

        /**
         * Only HIVESTORE consults the string resource, falling back to its built-in name when the
         * resource lookup returns null; every other store uses its built-in name directly.
         */
        val displayName: String
            get() {
                return when (value) {
                    HIVESTORE.value -> Resource.getString("hive_iapv4_pg_payment") ?: fallbackDisplayName
                    else -> fallbackDisplayName
                }
            }

        /**
         * The numeric id as text, for example "2" for GOOGLE_PLAYSTORE.
         */
        val stringValue: String
            get() = value.toString()

        companion object {
            // Unknown ids resolve through findValue to NOT_SELECTED, so this returns "Unknown
            // Store" for them.
            fun findDisplayName(marketId: Int) = findValue(marketId).displayName

            // Linear search over all entries; an id with no entry, such as 99, returns
            // NOT_SELECTED rather than null or an exception.
            @JvmStatic
            fun findValue(marketId: Int) =
                values().firstOrNull { it.value == marketId } ?: NOT_SELECTED
        }
    }
}
