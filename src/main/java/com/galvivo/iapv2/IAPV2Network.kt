/*
 * Sends the IAP v2 server requests for markets, purchases, purchase checks and shops, and turns
 * each reply into a ResultAPI plus parsed data. Each public method builds a Protocol for one
 * response type, fills the shared fields with setBasePostBody, adds the caller's JSON keys as
 * extra parameters, then sends the request. On a successful reply it reads the content JSON, and a
 * parse failure or missing section replaces the server-derived result. Asynchronous methods post
 * their callback through a main-looper Handler, while purchaseSync blocks and calls back on the
 * calling thread. market first checks Play Store and Google Play services on a worker thread and
 * sends the request from there.
 */
package com.galvivo.iapv2

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv2.IapV2
import com.galvivo.protocol.iapv2.Market
import com.galvivo.protocol.iapv2.Purchase
import com.galvivo.protocol.iapv2.PurchaseCheck
import com.galvivo.protocol.iapv2.Shop
import com.galvivo.Configuration
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject
import java.util.Random

object IAPV2Network {
    /**
     * Each value is the command string sent under KEY_api, and it selects which server operation
     * the shared request body asks for.
     */
    enum class REQUEST_NETWORK_API(val value: String) {
        REQUEST_MARKET("market"),
        REQUEST_SHOP("shop"),
        REQUEST_SHOP_BADGE("shop_badge"),
        REQUEST_PURCHASE("purchase"),
        REQUEST_PURCHASE_CHECK("purchase_check")
    }

    fun market(callback: (ResultAPI, Market, ArrayList<IAPV2Impl.IAPV2Market>?, String?) -> Unit) {
        val protocol = Protocol { Market() }
        val main = Handler(Looper.getMainLooper())

        val context = Configuration.context
        // The random number from 0 to 99998 only tags this call's log line, so concurrent requests
        // can be told apart in logs.
        val random = Random().nextInt(99999)
        // The callback runs on the thread started by checkGoogleService, so the protocol is filled
        // and sent from that worker thread, not the caller's.
        this.checkGoogleService(context) { available: Boolean ->
            LoggerImpl.d("[HiveIAPNetwork] [$random] internalRequestNetwork")
            protocol.setBasePostBody(REQUEST_NETWORK_API.REQUEST_MARKET)
            protocol.setParam(HiveKeys.KEY_google_service_available, available)
            // The iOS availability flag is hard-coded to false on this platform, while the Google
            // flag comes from the device check.
            protocol.setParam(HiveKeys.KEY_ios_service_available, false)
            protocol.request { market: Market ->
                var result: ResultAPI? = null
                var list: ArrayList<IAPV2Impl.IAPV2Market>? = null
                var url: String? = null

                // When the reply is not a success, list and url stay null and result stays null,
                // so the callback reports the mapped server code from toResultAPI.
                if (market.response.isSuccess) {
                    try {
                        // Each array element is turned back into a JSON string for the IAPV2Market
                        // constructor. A missing "market_list" key yields IAPV4EmptyMarketList,
                        // but a present empty array gives an empty list and no error.
                        market.response.contentJSONObject.optJSONArray("market_list")?.let { list_arr ->
                            list = ArrayList()
                            (0 until list_arr.length()).forEach { index: Int ->
                                list!!.add(IAPV2Impl.IAPV2Market(list_arr.getJSONObject(index).toString()))
                            }
                        } ?: run {
                            result =
                                ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPV4EmptyMarketList, "market list is empty")
                        }
                        // optString gives an empty string rather than null when
                        // "market_select_url" is absent, so a successful reply never passes a null
                        // url.
                        url = market.response.contentJSONObject.optString("market_select_url")
                    }
                    catch (e: Exception) {
                        // If an element fails to parse, list may already hold the earlier markets
                        // and is still passed to the callback, alongside a NETWORK /
                        // IAPV4ResponseError result.
                        val msg = "create ResponseMarket Exception: $e, \noriginal: ${market.response}"
                        LoggerImpl.w(msg)
                        result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, msg)
                    }
                }

                // A result set during parsing takes priority, and only if none was set is the
                // server code mapped.
                main.post {
                    callback(
                        result ?: market.response.toResultAPI(),
                        market,
                        list,
                        url
                    )
                }
            }
        }
    }

    fun purchase(jsonObj: JSONObject?, callback: (ResultAPI, Purchase, IAP.IAPProduct?, String?, Boolean) -> Unit) {
        val protocol = Protocol { Purchase() }
        val main = Handler(Looper.getMainLooper())


        val random = Random().nextInt(99999)
        LoggerImpl.d("[HiveIAPNetwork] [$random] internalRequestNetwork")
        protocol.setBasePostBody(REQUEST_NETWORK_API.REQUEST_PURCHASE)
        // Every top-level key of the caller's JSON is copied as a request parameter after the base
        // body is filled, and a null jsonObj sends only the base fields.
        jsonObj?.let {
            it.keys().forEach { param ->
                protocol.setParam(param, it.opt(param))
            }
        }
        protocol.request { purchase: Purchase ->
            var result: ResultAPI? = null
            var product: IAP.IAPProduct? = null
            var transactionId: String? = null
            var transactionFinish = false

            if (purchase.response.isSuccess) {
                try {
                    // product stays null when the reply has no "product" object, which does not
                    // count as an error here.
                    purchase.response.contentJSONObject.optJSONObject("product")?.let {
                        product = IAP.IAPProduct(it.toString())
                    }
                    transactionId = purchase.response.contentJSONObject.optString("hiveiap_transaction_id")
                    // The transaction is treated as finished when "is_restore" is "N" or the
                    // server code is 0. For example, "is_restore" "Y" with code 1000519 gives
                    // false, while "Y" with code 0 gives true.
                    transactionFinish =
                        purchase.response.contentJSONObject.optString("is_restore") == "N" || purchase.response.iapV2Result == 0
                }
                catch (e: Exception) {
                    val msg = "create ResponsePurchase Exception: $e, \noriginal: ${purchase.response}"
                    LoggerImpl.w(msg)
                    result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, msg)
                }
            }

            main.post {
                callback(
                    result ?: purchase.response.toResultAPI(),
                    purchase,
                    product,
                    transactionId,
                    transactionFinish
                )
            }
        }
    }

    /**
     * Unlike the other requests, no content is parsed, and the result comes straight from the
     * server code via toResultAPI.
     */
    fun purchaseCheck(jsonObj: JSONObject?, callback: (ResultAPI, PurchaseCheck) -> Unit) {
        val protocol = Protocol { PurchaseCheck() }
        val main = Handler(Looper.getMainLooper())


        val random = Random().nextInt(99999)
        LoggerImpl.d("[HiveIAPNetwork] [$random] internalRequestNetwork")
        protocol.setBasePostBody(REQUEST_NETWORK_API.REQUEST_PURCHASE_CHECK)
        jsonObj?.let {
            it.keys().forEach { param ->
                protocol.setParam(param, it.opt(param))
            }
        }
        protocol.request { purchaseCheck: PurchaseCheck ->
            main.post {
                callback(purchaseCheck.response.toResultAPI(), purchaseCheck)
            }
        }
    }

    fun purchaseSync(jsonObj: JSONObject?, callback: (ResultAPI, Purchase, IAP.IAPProduct?, String?, Boolean) -> Unit) {
        val protocol = Protocol { Purchase() }
        val main = Handler(Looper.getMainLooper())

        val random = Random().nextInt(99999)
        LoggerImpl.d("[HiveIAPNetwork] [$random] internalRequestNetwork")
        protocol.setBasePostBody(REQUEST_NETWORK_API.REQUEST_PURCHASE)
        jsonObj?.let {
            it.keys().forEach { param ->
                protocol.setParam(param, it.opt(param))
            }
        }

        // request() without a callback blocks until the reply arrives, so this must not run on the
        // main thread. The callback below is invoked directly on the calling thread.
        val purchase = protocol.request() as Purchase
        var result: ResultAPI? = null
        var product: IAP.IAPProduct? = null
        var transactionId: String? = null
        var transactionFinish = false

        if (purchase.response.isSuccess) {
            try {
                purchase.response.contentJSONObject.optJSONObject("product")?.let {
                    product = IAP.IAPProduct(it.toString())
                }
                transactionId = purchase.response.contentJSONObject.optString("hiveiap_transaction_id")
                // Same finish rule as purchase: "is_restore" equal to "N", or server code 0.
                transactionFinish =
                    purchase.response.contentJSONObject.optString("is_restore") == "N" || purchase.response.iapV2Result == 0
            }
            catch (e: Exception) {
                val msg = "create ResponsePurchase Exception: $e, \noriginal: ${purchase.response}"
                LoggerImpl.w(msg)
                result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, msg)
            }
        }

        callback(
            result ?: purchase.response.toResultAPI(),
            purchase,
            product,
            transactionId,
            transactionFinish
        )
    }

    fun shop(jsonObj: JSONObject?, callback: (ResultAPI, Shop, IAP.IAPShop?) -> Unit) {
        val protocol = Protocol { Shop() }
        val main = Handler(Looper.getMainLooper())


        val random = Random().nextInt(99999)
        LoggerImpl.d("[HiveIAPNetwork] [$random] internalRequestNetwork")
        protocol.setBasePostBody(REQUEST_NETWORK_API.REQUEST_SHOP)
        jsonObj?.let {
            it.keys().forEach { param ->
                protocol.setParam(param, it.opt(param))
            }
        }
        protocol.request { shop: Shop ->
            var result: ResultAPI? = null
            var iapShop: IAP.IAPShop? = null

            if (shop.response.isSuccess) {
                try {
                    // A successful reply with no "shop" object is reported as RESPONSE_FAIL /
                    // IAPNetworkError, and iapShop stays null.
                    shop.response.contentJSONObject.optJSONObject("shop")?.let {
                        iapShop = IAP.IAPShop(it.toString())
                    } ?: run {
                        result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPNetworkError, "shop info is empty")
                    }
                }
                catch (e: Exception) {
                    val msg = "create ResponseShop Exception: $e, \noriginal: ${shop.response}"
                    LoggerImpl.w(msg)
                    result = ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPV4ResponseError, msg)
                }
            }

            main.post {
                callback(result ?: shop.response.toResultAPI(), shop, iapShop)
            }
        }
    }

    // Fills in the parameters shared by every IAP v2 request.
    private fun Protocol<*>.setBasePostBody(requestCmd: REQUEST_NETWORK_API): Protocol<*> {
        LoggerImpl.d("[HiveIAPNetwork] basePostBody")

        // The device id is read from the stored "auth.did" property, and the account fields below
        // come from the current lifecycle account.
        val deviceId = Property.INSTANCE.getValue("auth.did")
        val account = HiveLifecycle.getAccount()


        this.setParam(HiveKeys.KEY_api, requestCmd.value)
        // A selectedMarket of 0 is sent as JSON null, and any other value is sent as the market id
        // itself.
        this.setParam(
            HiveKeys.KEY_market_id, if (IAPV2Impl.selectedMarket == 0) JSONObject.NULL else {
                IAPV2Impl.selectedMarket
            }
        )
        this.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        this.setParam(HiveKeys.KEY_appversion, Android.appVersion)
        this.setParam(HiveKeys.KEY_did, deviceId)
        this.setParam(HiveKeys.KEY_country, Android.country)
        this.setParam(HiveKeys.KEY_vid_type, account.vidType)
        this.setParam(HiveKeys.KEY_vid, account.vid)
        this.setParam(HiveKeys.KEY_uid, account.uid)
        this.setParam(HiveKeys.KEY_vid_sessionkey, account.accessToken)
        this.setParam(HiveKeys.KEY_uid_sessionkey, account.uidSession)
        this.setParam(HiveKeys.KEY_device_model, Android.deviceModel)
        this.setParam(HiveKeys.KEY_os_version, Android.oSVersion)
        this.setParam(HiveKeys.KEY_os_api_level, Android.oSVersionCode)
        // The protocol version field is fixed at 1 for every request built here.
        this.setParam(HiveKeys.KEY_api_ver, 1)
        return this
    }

    // Checks on a background thread for the Play Store package and Google Play services.
    private fun checkGoogleService(
        context: Context,
        callback: (Boolean) -> Unit
    ) {
        LoggerImpl.d("[HiveIAPNetwork] checkGoogleService")

        // A new thread is started on each call, and the callback runs on that thread, so callers
        // must switch threads themselves if they need the main thread.
        Thread {
            val pm = context.packageManager
            try {
                // getPackageInfo throws NameNotFoundException when the Play Store package is
                // absent. In that case the callback gets false and Play services are not queried.
                pm.getPackageInfo("com.android.vending", 0)
            }
            catch (e: PackageManager.NameNotFoundException) {
                LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
                callback(false)
                return@Thread
            }
            // Google Play services availability is checked only after the Play Store package is
            // known to exist.
            val isAvailable = Android.isGooglePlayServicesAvailable(context)
            LoggerImpl.d("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $isAvailable")

            callback(isAvailable)

        }.start()
    }

    /**
     * Maps the numeric iapV2Result to a ResultAPI category and code. Code -1 takes its message
     * from the transport result, while every other code uses iapV2ResultMsg. For example, 1000519
     * becomes ITEM_PENDING / IAPPlayStorePending, and any unlisted code such as 5 becomes
     * RESPONSE_FAIL / IAPServerDefaultError.
     */
    fun IapV2.IapV2Response.toResultAPI(): ResultAPI {
        return when (this.iapV2Result) {
            0 -> ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, this.iapV2ResultMsg)
            -1 -> ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPNetworkError, this.result.message)
            1000008 -> ResultAPI(ResultAPI.BLACKLIST, ResultAPI.Code.IAPBlockedUser, this.iapV2ResultMsg)
            1000513 -> ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                ResultAPI.Code.IAPPromoCodeMatchMultiMarketPID,
                this.iapV2ResultMsg
            )
            1000514 -> ResultAPI(
                ResultAPI.DEVELOPER_ERROR,
                ResultAPI.Code.IAPPromoCodeNotMatchMarketPID,
                this.iapV2ResultMsg
            )
            1000515 -> ResultAPI(
                ResultAPI.DUPLICATED_PROMOTION_CODE,
                ResultAPI.Code.IAPPromoCodeAlreadyUsed,
                this.iapV2ResultMsg
            )
            1000516 -> ResultAPI(
                ResultAPI.NETWORK,
                ResultAPI.Code.IAPAppleReceiptNotConnected,
                this.iapV2ResultMsg
            )
            1000519 -> ResultAPI(ResultAPI.ITEM_PENDING, ResultAPI.Code.IAPPlayStorePending, this.iapV2ResultMsg)
            else -> ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPServerDefaultError, this.iapV2ResultMsg)
        }

    }
}
