/*
 * Builds and sends the in-app purchase server requests: market list, product list, init, pre/post
 * purchase, restore, finalize and signature. Each request starts from basePostBody, which fills
 * the shared account, app and device fields before any call-specific params are added. Market and
 * product responses are merged with IAPV4NetworkCache. The callback-based calls post their results
 * to the main looper, while the suspend calls return the response directly. toResultAPI turns the
 * server result code into a ResultAPI. purchase uses sendAnalyticsRevenue to choose between
 * sending a revenue event and queuing the request in IapV4LogSender.
 */
package com.galvivo.iapv4

import android.content.Context
import android.content.pm.PackageManager
import android.os.Handler
import android.os.Looper
import androidx.annotation.WorkerThread
import com.galvivo.Analytics.AnalyticsRevenue
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.core.put
import com.galvivo.iapv4.IapV4Impl.IAPV4Market
import com.galvivo.iapv4.IAPV4NetworkCache.CachedSpec
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.FinalizePurchase
import com.galvivo.protocol.iapv4.IapV4
import com.galvivo.protocol.iapv4.InitPurchase
import com.galvivo.protocol.iapv4.Market
import com.galvivo.protocol.iapv4.Product
import com.galvivo.protocol.iapv4.Purchase
import com.galvivo.protocol.iapv4.RestorePurchase
import com.galvivo.protocol.iapv4.Signature
import com.galvivo.standalone.HiveLifecycle
import java.util.Random
import kotlin.text.Charsets
import org.json.JSONObject

object IapV4Network {
    /**
     * Each entry's value is the string that basePostBody writes under KEY_api, which tells the
     * server which operation is being called.
     */
    enum class REQUEST_NETWORK_API(val value: String) {
        REQUEST_MARKET("market"),
        REQUEST_PRODUCT("product"),
        REQUEST_PRE_PURCHASE("pre-purchase"),
        REQUEST_PURCHASE("purchase"),
        REQUEST_POST_PURCHASE("post-purchase"),
        REQUEST_RESTORE_PURCHASE("restore_purchase"),
        REQUEST_FINALIZE_PURCHASE("finalize_purchase"),
        REQUEST_SIGNATURE("signature"),
        INIT_PURCHASE("init_purchase")
    }

    /**
     * The check runs on a new plain thread, so the callback, and with it marketRequest, never runs
     * on the caller's thread.
     */
    private fun checkGoogleService(context: Context, callback: (Boolean) -> Unit) {
        LoggerImpl.i("[HiveIAPNetwork] checkGoogleService")
        Thread { checkGoogleServiceResult(context, callback) }.start()
    }

    @JvmStatic
    private fun checkGoogleServiceResult(context: Context, callback: (Boolean) -> Unit) {
        val packageManager = context.packageManager
        try {
            // The return value is ignored; only the NameNotFoundException thrown for an
            // uninstalled package matters here.
            packageManager.getPackageInfo("com.android.vending", 0)
        } catch (ignore: PackageManager.NameNotFoundException) {
            LoggerImpl.w("[HiveIAPNetwork] CheckGoogleService, Device does not have package com.android.vending")
            callback.invoke(false)
            return
        }

        val isGooglePlayServicesAvailable = Android.isGooglePlayServicesAvailable(context)
        LoggerImpl.i("[HiveIAPNetwork] CheckGoogleService, isGooglePlayServicesAvailable: $isGooglePlayServicesAvailable")
        callback.invoke(isGooglePlayServicesAvailable)
    }

    /**
     * Writes the fields common to every request and returns the same Protocol so it can be
     * chained. Callers invoke it first inside apply, and their own setParam calls follow it.
     */
    private fun Protocol<*>.basePostBody(requestCmd: REQUEST_NETWORK_API): Protocol<*> {
        LoggerImpl.d("[HiveIAPNetwork] basePostBody")
        HiveLifecycle.run {
            val did = this.account.did
            val account = this.account

            setParam(HiveKeys.KEY_api, requestCmd.value)
            with(IapV4Impl) {
                // An unselected market (0) goes out as JSON null rather than the number 0.
                setParam(HiveKeys.KEY_market_id, if (selectedMarket == 0) JSONObject.NULL else selectedMarket)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            val android = Android
            setParam(HiveKeys.KEY_appversion, android.appVersion)
            // Both version keys carry the same appVersion value.
            setParam(HiveKeys.KEY_app_version_display, android.appVersion)

            setParam(HiveKeys.KEY_did, did)
            setParam(HiveKeys.KEY_country, android.country)
            setParam(HiveKeys.KEY_vid_type, account.vidType)
            setParam(HiveKeys.KEY_vid, account.vid)

            // Fall back to the uid when no vid is present
            if (account.vid.isNullOrBlank()) {
                // The vid written above is replaced only when vid is null or blank and uid is not;
                // if both are blank, the vid set above is left in place.
                if (!account.uid.isNullOrBlank())
                    setParam(HiveKeys.KEY_vid, account.uid)
            }

            setParam(HiveKeys.KEY_uid, account.uid)
            setParam(HiveKeys.KEY_vid_sessionkey, account.vidSession)
            setParam(HiveKeys.KEY_uid_sessionkey, account.uidSession)

            setParam(HiveKeys.KEY_device_model, android.deviceModel)
            setParam(HiveKeys.KEY_os_version, android.OSVersion)
            setParam(HiveKeys.KEY_os_api_level, android.OSVersionCode)
            // The api version sent is fixed at 2 for every request built here.
            setParam(HiveKeys.KEY_api_ver, 2)

            // The OAuth token is attached only when the account has one; a null token leaves it
            // unset.
            account.oauthToken?.let {
                setOauthToken(it)
            }
        }

        return this
    }

    /**
     * Maps iapV4Result to a ResultAPI whose message joins the server text and the code. For
     * example, 1000604 gives code -10 IAPV4NeedRestore with message "text(1000604)", and 1000537
     * is treated as a success, the same as 0.
     */
    private fun IapV4.IapV4Response.toResultAPI(): ResultAPI {
        return when (this.iapV4Result) {
            0 -> {
                val message = "${this.iapV4ResultMsg}(${this.iapV4Result})"
                ResultAPI(
                    0,
                    ResultAPI.Code.Success,
                    message
                )
            }

            1000537 -> {
                val message = "${this.iapV4ResultMsg}(${this.iapV4Result})"
                ResultAPI(
                    0,
                    ResultAPI.Code.Success,
                    message
                )
            }

            1000604 -> {
                val message = "${this.iapV4ResultMsg}(${this.iapV4Result})"
                ResultAPI(
                    -10,
                    ResultAPI.Code.IAPV4NeedRestore,
                    message
                )
            }

            // -1: the request failed at the network level
            -1 -> {
                // For -1, the message uses the transport result message and the HTTP status
                // instead of the server's iapV4ResultMsg.
                val message = "${this.result.message}(HttpStatus:${this.httpStatusCode})"
                ResultAPI(
                    -5,
                    ResultAPI.Code.IAPV4NetworkError,
                    message
                )
            }

            else -> {
                // Any other code, including unknown positive ones, becomes -8
                // IAPV4ServerResponseError.
                val message = "${this.iapV4ResultMsg}(${this.iapV4Result})"
                ResultAPI(
                    -8,
                    ResultAPI.Code.IAPV4ServerResponseError,
                    message
                )
            }
        }
    }

    /**
     * Sends the market pid and order id nested as a receipt object. is_sandbox is true for any
     * zone other than REAL. Returns both the mapped result and the raw response, so callers can
     * read fields beyond the code.
     */
    @WorkerThread
    suspend fun finalizePurchase(
        marketPid: String
        , orderId: String
    ): Pair<ResultAPI, FinalizePurchase.FinalizePurchaseResponse> {
        val receipt = JSONObject().apply {
            // Any exception from put is swallowed, so the request still goes out with whatever
            // keys were added.
            runCatching {
                put(HiveKeys.KEY_market_pid, marketPid)
                put(HiveKeys.KEY_order_id, orderId)
            }
        }
        val request = Protocol<FinalizePurchase>().apply {
            basePostBody(REQUEST_NETWORK_API.REQUEST_FINALIZE_PURCHASE)
            setParam(HiveKeys.KEY_hiveiap_receipt, receipt)
            setParam(HiveKeys.KEY_is_sandbox, Configuration.zone != HiveZoneType.REAL)
        }.request()
        // The cast relies on request() returning the same FinalizePurchase type that the Protocol
        // was built with.
        val response = (request as FinalizePurchase).response
        return Pair(response.toResultAPI(), response)
    }

    /**
     * Every key of jsonObj is copied into the request after the base fields; a null jsonObj sends
     * only the base fields. The callback always runs on the main thread.
     */
    fun initPurchase(jsonObj: JSONObject?,
                     callback: (ResultAPI, String, String) -> Unit) {
        val request = Protocol<InitPurchase>()
        val mainThread = Handler(Looper.getMainLooper())

        request.apply {
            basePostBody(REQUEST_NETWORK_API.INIT_PURCHASE)
            jsonObj?.let { jsonObject ->
                val jsKeys = jsonObject.keys()
                while (jsKeys.hasNext()) {
                    val key = jsKeys.next()
                    setParam(key, jsonObject.opt(key))
                }
            }
        }.request { req ->
            var orderId = ""
            // Both ids stay empty when the response is not a success or parsing throws; optString
            // also yields an empty string when a key is missing.
            var transId = ""
            if (req.response.isSuccess) {
                try {
                    orderId = req.response.contentJSONObject.optString("order_id")
                    transId = req.response.contentJSONObject.optString("market_transaction_id")
                } catch (e: Exception) {
                    LoggerImpl.wL("create ResponseInitPurchase Exception: $e, \noriginal: ${req.response}")
                    LoggerImpl.wR("create ResponseInitPurchase Exception: $e")
                }
            }
            val response = req.response
            // The result comes from the response code even if reading the ids failed, so a success
            // result can arrive with empty ids.
            mainThread.post { callback.invoke(response.toResultAPI(), orderId, transId) }
        }
    }

    /**
     * The Play Store check runs first, and its boolean is passed to marketRequest as the Google
     * service flag. requestId is a random value from 0 to 99998 that is used only to tag log
     * lines.
     */
    internal fun market(pidType: String,
                        callback: (ResultAPI, Market, ArrayList<IAPV4Market>?, String?) -> Unit) {
        val request = Protocol<Market>()
        val mainThread = Handler(Looper.getMainLooper())
        val context = HiveCoreInitializer.getInitContext()
        val requestId = Random().nextInt(99999)
        checkGoogleService(context) {
            marketRequest(
                requestId
                , pidType
                , request
                , mainThread
                , callback
                , it
            )
        }
    }

    private fun marketRequest(
        requestId: Int,
        pidType: String,
        request: Protocol<Market>,
        mainThread: Handler,
        callback: (ResultAPI, Market, ArrayList<IAPV4Market>?, String?) -> Unit,
        isGoogleServiceAvailable: Boolean
    ) {
        LoggerImpl.i("[HiveIAPNetwork] [$requestId] internalRequestNetwork")
        // The cache entry is keyed by pidType, so each pid type keeps its own market list and
        // update date.
        val spec = CachedSpec(pidType = pidType)
        val updateDate = IAPV4NetworkCache.getCachedMarketUpdateDate(spec)
        request.apply {
            basePostBody(REQUEST_NETWORK_API.REQUEST_MARKET)
            setParam(HiveKeys.KEY_market_pid_type, pidType)
            setParam(HiveKeys.KEY_google_service_available, isGoogleServiceAvailable)
            setParam(HiveKeys.KEY_ios_service_available, false)
            // cache_date is sent only when the cache holds a date for this spec; otherwise the key
            // is left out.
            updateDate?.let { setParam(HiveKeys.KEY_cache_date, it) }
        }.request { req ->
            var result: ResultAPI? = null
            var market: ArrayList<IAPV4Market>? = null
            var marketSelectUrl: String? = null

            if (req.response.isSuccess) {
                try {
                    // compareMarketList merges the server's market_list with the cached one for
                    // this spec. A null result means there is nothing to use, which produces -8
                    // IAPV4EmptyMarketList.
                    val array = IAPV4NetworkCache.compareMarketList(spec,
                        req.response.contentJSONObject.optJSONArray("market_list"))
                    if (array != null) {
                        val list = arrayListOf<IAPV4Market>()
                        for (i0 in 0 until array.length()) {
                            val cache = array.getJSONObject(i0)
                            IAPV4Market(cache.toString()).let {
                                // Only ONESTORE entries receive a license key, taken from the
                                // top-level onestore_license_key field of the same response.
                                if(it.iapType == IAPV4.IAPV4Type.ONESTORE) {
                                    val onestoreLicenseKey = req.response.contentJSONObject.optString("onestore_license_key")
                                    it.licenseKey = onestoreLicenseKey
                                }
                                list += it
                            }
                        }
                        market = list
                    } else {
                        result = ResultAPI(-8,
                            ResultAPI.Code.IAPV4EmptyMarketList, "market list is empty")
                    }

                    // market_select_url is read even when the market list came back empty.
                    marketSelectUrl = req.response.contentJSONObject.optString("market_select_url")
                } catch (t: Throwable) {
                    "create ResponseMarket Exception: $t, \noriginal: ${req.response}".let {
                        LoggerImpl.wL(it)
                        result = ResultAPI(-5,
                            ResultAPI.Code.IAPV4ResponseError, it)
                        LoggerImpl.wR("create ResponseMarket Exception: $t")
                    }
                }
            }

            mainThread.post {
                // A result set during parsing takes precedence over the response code. For
                // example, a response with iapV4Result 0 but no usable market list still reports
                // -8.
                callback.invoke(result ?: req.response.toResultAPI(),
                    req, market,
                    marketSelectUrl)
            }
        }
    }

    /**
     * marketProductInfo is both given to the cache comparison and copied into the request params.
     * The callback gets the parsed products, or null when nothing could be parsed.
     */
    internal fun product(pidType: String,
                       marketProductInfo: JSONObject?,
                       callback: (ResultAPI, Product, ArrayList<IAPV4Product>?) -> Unit) {
        val request = Protocol<Product>()
        val mainThread = Handler(Looper.getMainLooper())
        val i = Random().nextInt(99999)
        LoggerImpl.d("[HiveIAPNetwork] [$i] internalRequestNetwork")

        val spec = CachedSpec(pidType = pidType)
        // Runs before the cached update date is read, so the date sent is read only after this
        // comparison has run.
        IAPV4NetworkCache.compareMarketProducts(spec, marketProductInfo)
        val updateDate = IAPV4NetworkCache.getCachedProductUpdateDate(spec)

        request.apply {
            basePostBody(REQUEST_NETWORK_API.REQUEST_PRODUCT)
            setParam(HiveKeys.KEY_market_pid_type, pidType)
            // Unlike market, which uses KEY_cache_date, the product request sends the cached date
            // under KEY_update_date.
            updateDate?.let { setParam(HiveKeys.KEY_update_date, it) }
            marketProductInfo?.let { jsonObject ->
                val jsKeys = jsonObject.keys()
                while (jsKeys.hasNext()) {
                    val key = jsKeys.next()
                    setParam(key, jsonObject.opt(key))
                }
            }
        }.request { req ->
            var result: ResultAPI? = null
            var product: ArrayList<IAPV4Product>? = null

            if (req.response.isSuccess) {
                try {
                    val productList = req.response.contentJSONObject.optJSONArray("product_list")
                    // The server's update_date goes to compareProductProducts together with
                    // product_list, so the cache can merge them against this spec.
                    val updateDate = req.response.contentJSONObject.optString("update_date")

                    val array = IAPV4NetworkCache.compareProductProducts(spec
                        , productList
                        , updateDate)
                    if (array == null) {
                        result = ResultAPI(-8,
                            ResultAPI.Code.IAPV4EmptyProductList, "merged Products info is empty")
                    } else {
                        val list = arrayListOf<IAPV4Product>()
                        // product is assigned before the loop, so entries parsed before a failure
                        // are still returned.
                        product = list
                        for (i0 in 0 until array.length()) {
                            // Parsing is guarded per entry: a bad entry is logged and skipped
                            // while the rest are kept.
                            try {
                                val cache = array.getJSONObject(i0)
                                IAPV4Product(cache.toString()).let {
                                    list += it
                                }
                            } catch (t: Throwable) {
                                LoggerImpl.e("create IAPV4Product Exception: $t")
                            }
                        }
                        // When every entry fails to parse, the cached products for this spec are
                        // removed and -8 is reported. In that case product is an empty list, not
                        // null.
                        if(list.isEmpty()) {
                            IAPV4NetworkCache.removeCachedProducts(spec)
                            result = ResultAPI(-8,
                                ResultAPI.Code.IAPV4EmptyProductList, "product info is empty")
                        }
                    }
                } catch (e: Exception) {
                    "create ResponseProduct Exception: $e, \noriginal: ${req.response}".let {
                        LoggerImpl.wL(it)
                        result = ResultAPI(-5,
                            ResultAPI.Code.IAPV4ResponseError, it)
                        LoggerImpl.wR("create ResponseProduct Exception: $e")
                    }
                }
            }

            mainThread.post {
                // As in marketRequest, a parsing result overrides the response-code mapping.
                callback.invoke(result ?: req.response.toResultAPI(), req, product)
            }
        }
    }

    /**
     * Sends the call named by requestCmd and returns the Purchase whatever the outcome. A revenue
     * object is built only for REQUEST_POST_PURCHASE with a non-null receipt. When
     * sendAnalyticsRevenue returns false, the request URL and UTF-8 body are queued in
     * IapV4LogSender, except for pre-purchase, which is never queued.
     */
    @WorkerThread
    internal suspend fun purchase(
        requestCmd: REQUEST_NETWORK_API,
        jsonObj: JSONObject?,
        iapV4Receipt: IAPV4Receipt? = null
    ): Purchase {
        val request = Protocol<Purchase>().apply {
            basePostBody(requestCmd)
            jsonObj?.let { jsonObject ->
                val jsKeys = jsonObject.keys()
                while (jsKeys.hasNext()) {
                    val key = jsKeys.next()
                    setParam(key, jsonObject.opt(key))
                }
            }
        }.request() as Purchase

        val analyticsRevenue = if (iapV4Receipt != null && requestCmd == REQUEST_NETWORK_API.REQUEST_POST_PURCHASE) {
            IapV4Impl.createAnalyticsRevenue(iapV4Receipt)
        } else {
            null
        }
        var ignoreAnalytics = sendAnalyticsRevenue(request.response.iapV4Result, request.response.detailCode, analyticsRevenue)

        if (!ignoreAnalytics && requestCmd != REQUEST_NETWORK_API.REQUEST_PRE_PURCHASE) {
            try {
                val url = request.coreRequest.url
                // The queued body is the exact bytes sent, decoded as UTF-8, so IapV4LogSender can
                // send the same request again later.
                val requestBody = String(request.coreRequest.body, Charsets.UTF_8)
                IapV4LogSender.offer(url, requestBody, analyticsRevenue)
            } catch (e: Exception) {
                // A failure while reading the URL or body is only logged; the Purchase is still
                // returned.
                LoggerImpl.w("[HiveIAPNetwork] $requestCmd Exception: $e")
            }
        }

        return request
    }

    /**
     * Sends only the base fields plus the sandbox flag, which is true outside REAL. Returns the
     * mapped result together with the raw response.
     */
    @WorkerThread
    suspend fun restorePurchase()
            : Pair<ResultAPI, RestorePurchase.RestorePurchaseResponse> {
        val request = Protocol<RestorePurchase>().apply {
            basePostBody(REQUEST_NETWORK_API.REQUEST_RESTORE_PURCHASE)
            setParam(HiveKeys.KEY_is_sandbox, Configuration.zone != HiveZoneType.REAL)
        }.request()
        val response = (request as RestorePurchase).response
        return Pair(response.toResultAPI(), response)
    }

    // Returns false when the result is not handled here, so the caller queues the request in IapV4LogSender.
    internal fun sendAnalyticsRevenue(iapV4Result: Int, detailCode: Int, analyticsRevenue: AnalyticsRevenue?): Boolean {
        // Only result 0 with a revenue object and a detailCode below 2000000 sends an event. For
        // example, detailCode 1999999 sends, while 2000000 skips the event but still returns true.
        // Codes 1000503 and 1000512 return true with no event. The two log lines differ: one
        // prints the whole revenue object, the other only whether one was given.
        LoggerImpl.dL("[HiveIAPNetwork] sendAnalyticsRevenue: iapV4Result: $iapV4Result, detailCode: $detailCode, \n                                       ".plus(analyticsRevenue))
        LoggerImpl.dR("[HiveIAPNetwork] sendAnalyticsRevenue: iapV4Result: $iapV4Result, detailCode: $detailCode, analyticsRevenue: ${analyticsRevenue != null}")
        when (iapV4Result) {
            0 -> {
                if (analyticsRevenue != null && detailCode < 2000000) {
                    AnalyticsImpl.sendRevenueEvent(analyticsRevenue)
                    LoggerImpl.d("[HiveIAPNetwork] sendAnalyticsRevenue: sent analytics revenue event.")
                } else {
                    LoggerImpl.d("[HiveIAPNetwork] sendAnalyticsRevenue: skip analytics revenue event.")
                }
                return true
            }
            1000503, 1000512 -> {
                return true
            }
            else -> {
                return false
            }
        }
    }

    /**
     * Copies jsonObj keys after the base fields and hands the signature to the callback on the
     * main thread. The value is null when the response is not a success or parsing throws, and
     * empty when a successful response lacks the signature key.
     */
    fun signature(requestCmd: REQUEST_NETWORK_API,
                  jsonObj: JSONObject?,
                  callback: (String?) -> Unit) {
        val request = Protocol<Signature>()
        val mainThread = Handler(Looper.getMainLooper())

        request.apply {
            basePostBody(requestCmd)
            jsonObj?.let { jsonObject ->
                val jsKeys = jsonObject.keys()
                while (jsKeys.hasNext()) {
                    val key = jsKeys.next()
                    setParam(key, jsonObject.opt(key))
                }
            }
        }.request { req ->
            var signature: String? = null

            if (req.response.isSuccess) {
                try {
                    signature = req.response.contentJSONObject.optString("signature")
                } catch (e: Exception) {
                    "create ResponseSignature Exception: $e, \noriginal: ${req.response}".let {
                        LoggerImpl.wL(it)
                        LoggerImpl.wR("create ResponseSignature Exception: $e")
                    }
                }
            }

            mainThread.post { callback.invoke(signature) }
        }
    }
}
