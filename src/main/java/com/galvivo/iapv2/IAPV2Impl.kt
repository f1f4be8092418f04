/*
 * Routes in-app purchase calls to one market object and finishes each purchase or restore by
 * posting its result to the main thread. initialize asks the server for the market list and
 * registers a PlayStore, LebiStore or IAPV2NotSupportMarket entry in markets for each one, keyed
 * by IAPType value. It then counts their callbacks before it reports. When no market is fixed yet,
 * showMarketSelection opens a web dialog whose callback URI picks one and saves it to the
 * "iap.selected_market" property. purchase checks with the server and with the saved
 * TransactionInfo list before it delegates, so initialize must succeed and selectedMarket must be
 * nonzero first. onDestroy clears the selection and the initialized flag.
 */
package com.galvivo.iapv2

import com.galvivo.core.put
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.SparseArray
import com.galvivo.protocol.iapv2.Market
import com.galvivo.protocol.iapv2.PurchaseCheck
import com.galvivo.Analytics
import com.galvivo.HiveActivity
import com.galvivo.IAP
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.auth.AuthImpl
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.iapv2.google.PlayStore
import com.galvivo.iapv2.lebi.LebiStore
import com.galvivo.iapv4.IapWebViewDialog
import com.galvivo.iapv4.MarketProduct
import com.galvivo.iapv4.lebi.LebiStorePurchaseErrorDialog
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Util
import java.io.Serializable
import java.text.NumberFormat
import java.util.ArrayList
import java.util.Locale
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

object IAPV2Impl : IAPV2BaseMarketAPI()
{
    /**
     * IAPType value of the market that calls are routed to, where 0 means none is chosen. Each
     * market-facing API tests it for 0 before calling markets.get, and onDestroy sets it back to
     * 0.
     */
    var selectedMarket = 0
    /**
     * Filled by initialize, keyed by IAPType.value. An unsupported type is still stored, under its
     * own value, as IAPV2NotSupportMarket, so a lookup for it returns an object rather than null.
     */
    var markets: SparseArray<IAPV2BaseMarketAPI> = SparseArray<IAPV2BaseMarketAPI>()
    /**
     * onPause sets this to true and onResume sets it back to false, each before the markets are
     * told.
     */
    private var isPause = false

    /**
     * Lets only one market-selection dialog exist at a time. It is set just before the UI activity
     * is launched and cleared first thing in the dialog callback. Nothing else in this object
     * resets it, including onDestroy.
     */
    var isShowPayment: Boolean = false

    /**
     * Selection-page URL taken from the market response in initialize. showMarketSelection will
     * not open the dialog while it is null or blank.
     */
    private var marketSelectUrl: String? = null

    /**
     * Runs the shared precondition checks in a fixed order and returns the first failure: no
     * listener gives INVALID_PARAM, this object not initialized gives NEED_INITIALIZE, and a blank
     * access token gives INVALID_SESSION. Last, and only when a market is selected, that market
     * must exist in markets and be initialized. A selectedMarket of 0 passes here, so callers test
     * for 0 afterwards and report IAPNotSelectedMarket themselves.
     */
    private fun checkParams(apiName: String, listener: Any?) : ResultAPI
    {
        LoggerImpl.i("[HiveIAP] checkParams: $apiName")

        if (null == listener)
        {
            LoggerImpl.e("[HiveIAP] $apiName listener is null")
            return ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPNotInitialize, "[HiveIAP] $apiName listener is null")
        }

        if (false == isInitialized())
        {
            LoggerImpl.e("[HiveIAP] $apiName need initialize")
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.IAPNotInitialize, "[HiveIAP] $apiName need initialize")
        }

        if (null == HiveLifecycle.account.accessToken || HiveLifecycle.account.accessToken.isNullOrBlank())
        {
            LoggerImpl.e("[HiveIAP] $apiName need login")
            return ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.IAPNeedLogin, "[HiveIAP] $apiName need login")
        }

        if (0 != IAPV2Impl.selectedMarket && (null == IAPV2Impl.markets.get(IAPV2Impl.selectedMarket) || false == IAPV2Impl.markets.get(IAPV2Impl.selectedMarket).isInitialized()))
        {
            LoggerImpl.e("[HiveIAP] $apiName need market initialize")
            return ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.IAPNotInitialize, "[HiveIAP] $apiName need initialize")
        }

        return ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] success")
    }

    /**
     * Sends one revenue event per product and maps each market pid back to a game pid through the
     * selected market's product info. With no selected market it returns before sending anything.
     * When a pid has no game pid the loop breaks, so products later in the vararg are not logged,
     * while earlier ones already were.
     */
    private fun sendIapAnalyticsLog(vararg marketProduct: MarketProduct)
    {
        for (p in marketProduct) {
            val newBillingProductResult = p
            val marketPid = newBillingProductResult.marketPid

            var gamePid: String? = null
            if (0 != IAPV2Impl.selectedMarket) {
                val orderItem = IAPV2Impl.markets.get(IAPV2Impl.selectedMarket).getProductInfoByMarketPid(marketPid)
                if (null != orderItem) {
                    gamePid = orderItem.gamePid
                } else {
                    LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog - Not found game pid for market pid:$marketPid")
                    break
                }
            } else {
                LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog no selected market")
                return
            }

            if (null != gamePid) {
                val analyticsRevenue = Analytics.AnalyticsRevenue()
                // Converts the price to micros, truncated by toLong. For example, a marketPrice of
                // 1.5 gives 1500000.
                analyticsRevenue.amountMicros = (newBillingProductResult.marketPrice * 1000000).toLong()
                analyticsRevenue.currency = newBillingProductResult.marketCurrency
                analyticsRevenue.description = newBillingProductResult.marketDescription
                try {
                    // NumberFormat.getInstance uses the device's default locale, so grouping and
                    // decimal marks follow it. In a US locale, 1234.5 becomes "1,234.5" and
                    // formattedString becomes "USD 1,234.5" for currency USD. If this throws,
                    // price and formattedString stay unset and the event is still sent.
                    analyticsRevenue.price = NumberFormat.getInstance().format(newBillingProductResult.marketPrice)
                    analyticsRevenue.formattedString = String.format("%s %s", analyticsRevenue.currency, analyticsRevenue.price)
                } catch (e: Exception) {
                    LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog - price format exception: $e")
                }
                analyticsRevenue.itemCount = 1
                analyticsRevenue.pid = gamePid
                analyticsRevenue.title = newBillingProductResult.marketTitle

                // refId comes from the first key present, checked in the order orderId,
                // purchaseToken, txid. A receipt that is not JSON, or has none of these keys,
                // leaves refId unset and the event still goes out.
                if (null != newBillingProductResult.receipt) {
                    try {
                        val obj = JSONObject(newBillingProductResult.receipt!!)
                        if (obj.has("orderId")) {
                            analyticsRevenue.refId = obj.optString("orderId")
                        } else if (obj.has("purchaseToken")) {
                            analyticsRevenue.refId = obj.optString("purchaseToken")
                        } else if (obj.has("txid")) {
                            analyticsRevenue.refId = obj.optString("txid")
                        }
                    } catch (e: Exception) {
                        LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog - receipt format exception: $e")
                    }
                }

                AnalyticsImpl.sendRevenueEvent(analyticsRevenue)
            } else {
                LoggerImpl.e("[HiveIAP] sendIapAnalyticsLog - Not found game pid for market pid:$marketPid")
                break
            }
        }
    }

    /**
     * One entry of the server's market list: market type, market app id, pid list, and the raw
     * JSON it came from. It can be built from fields or parsed from a string.
     */
    class IAPV2Market
    {
        var iapType: IAP.IAPType
        var marketAppId: String = ""
        var marketPidList: ArrayList<String>
        var originalJson = ""

        constructor(iapType: IAP.IAPType, marketAppId: String, marketPidList : ArrayList<String>,originalJson : String)
        {
            this.iapType = iapType
            this.marketAppId = marketAppId
            this.marketPidList = marketPidList
            this.originalJson = originalJson
        }

        // Parses one market entry. It throws JSONException for null or blank input, for a
        // market_id other than 1, 2 or 3, and for a missing market_pid_list, so a bad entry never
        // yields a half-filled object. market_app_id is optional and becomes "" when absent,
        // because that is optString's default.
        @kotlin.jvm.Throws(JSONException::class)
        constructor(jsonMarketInfo: String?)
        {
            if (jsonMarketInfo.isNullOrBlank())
            {
                throw JSONException("jsonMarketInfo is null")
            }
            // The input is kept exactly as received so that toJson and toString can show it.
            originalJson = jsonMarketInfo
            val json = JSONObject(jsonMarketInfo)
            iapType = marketIdToIAPType(json.getInt("market_id")) ?: throw JSONException("jsonMarketInfo - market_id is not IAPType")
            marketAppId = json.optString("market_app_id")
            marketPidList = createMarketPidList(json.optJSONArray("market_pid_list"))
        }

        // Copies the array's entries in order. A null array throws rather than producing an empty
        // list, while an empty array gives an empty list.
        @Throws(JSONException::class)
        fun createMarketPidList(jsonArray: JSONArray?): ArrayList<String>
        {
            if (null == jsonArray)
            {
                throw JSONException("Invalid market pid list")
            }
            val list = ArrayList<String>(jsonArray.length())
            for (i in 0 until jsonArray.length())
            {
                val pid = jsonArray.getString(i)
                list.add(pid)
            }
            return list
        }

        // Builds a summary with camelCase keys, unlike the snake_case keys the parsing constructor
        // reads, so this output cannot be parsed back by it. marketId holds the IAPType object
        // rather than the numeric id. A put failure is swallowed and the keys added so far are
        // returned.
        fun toJson(): JSONObject
        {
            val json = JSONObject()
            try {
                json.put("marketId", iapType)
                json.put("marketAppId", marketAppId)
                json.put("marketPidList", marketPidList)
                json.put("originalJson", originalJson)
            } catch (e: JSONException) {

            }
            return json
        }

        // Used when logging, for example once per market in initialize.
        override fun toString(): String
        {
            return StringBuffer().append("IAPMarket ")
                .append(this.toJson().toString())
                .append("\n").toString()
        }

        companion object
        {
            // Maps server ids 1, 2 and 3 to the three IAPType constants and anything else to null.
            // showMarketSelection and purchase pass selectedMarket, an IAPType.value, into it, so
            // the auto-select shortcut in showMarketSelection returns only when that value is 1, 2
            // or 3.
            fun marketIdToIAPType(marketId: Int): IAP.IAPType?
            {
                return when (marketId)
                {
                    1 -> com.galvivo.IAP.IAPType.APPLE_APPSTORE
                    2 -> com.galvivo.IAP.IAPType.GOOGLE_PLAYSTORE
                    3 -> com.galvivo.IAP.IAPType.HIVE_LEBI
                    else -> null
                }
            }
        }
    }

    /**
     * Requires either AuthImpl to be initialized or AuthV4Impl to be set up, then fetches the
     * market list. Each registered market is initialized against one shared counting listener, and
     * the caller hears back only after every market has answered. isInitialized is set false on
     * the failure paths and true once at least one market succeeds.
     */
    override fun initialize(listener: IAP.IAPMarketInfoListener) {
        LoggerImpl.d("[HiveIAP] initialize")
        // Every callback to the caller in this method is posted through this main-looper handler,
        // so the caller gets it on the UI thread whichever thread the network or market callback
        // ran on.
        val uiHandler = Handler(Looper.getMainLooper())

        if (!AuthImpl.isInitialize() && !AuthV4Impl.isSetup()) {
            isInitialized = false
            uiHandler.post {
                LoggerImpl.e("[HiveIAP] initialize : need auth initialize")
                listener.onIAPMarketInfo(ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.IAPNotInitialize, "[HiveIAP] initialize : need auth initialize"),null)
            }
            return
        }

        IAPV2Network.market { resultApi: ResultAPI, responseMarket: Market, marketList: ArrayList<IAPV2Market>?, selectUrl: String? ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_MARKET: $resultApi")
            // Both a successful response and a non-null list are needed. Otherwise the server's
            // own result is passed on unchanged.
            if (responseMarket.response.isSuccess && null != marketList) {
                // With several markets, a saved choice in "iap.selected_market" is reused only if
                // it matches one returned type value. Otherwise selectedMarket ends at 0 and
                // showMarketSelection will show the page. For example, a stored "2" with returned
                // types 2 and 3 gives 2, while a stored "abc" fails toInt and gives 0.
                if (marketList.size != 1)
                {
                    val prop = Property.INSTANCE.getValue("iap.selected_market")
                    val selectedMarketIdFromProperties: Int =
                        if (prop != null && prop.isNotBlank()) {
                            try {
                                prop.toInt() // match selected market id with response market ids
                            } catch (nfe: NumberFormatException) {
                                0
                            }
                        } else {
                            0
                        }

                    // Each non-matching entry resets selectedMarket to 0 and the first match
                    // breaks out, so a value left from an earlier run does not survive unless it
                    // matches.
                    for (market in marketList) {
                        if (market.iapType.value == selectedMarketIdFromProperties) {
                            selectedMarket = selectedMarketIdFromProperties
                            LoggerImpl.d("[HiveIAP] match with selected market property.")
                            break
                        }
                        selectedMarket = 0
                    }

                    if (selectedMarket == 0) {
                        LoggerImpl.d("[HiveIAP] mismatch between response market ids and selected market property.")
                    }
                }
                else
                {
                    LoggerImpl.i("[HiveIAP] Market list length: 1")
                    // A lone market is taken directly, without consulting the saved property.
                    selectedMarket = marketList[0].iapType.value
                }

                LoggerImpl.i("[HiveIAP] selectedMarket: $selectedMarket")

                marketSelectUrl = selectUrl

                LoggerImpl.i("[HiveIAP] marketSelectUrl: $marketSelectUrl")

                // Collects the per-market init callbacks. Every callback counts, success or
                // failure, but only a successful one adds its first listed type to marketIds. It
                // is Synchronized so that concurrent callbacks update the count and the list one
                // at a time.
                val innerMarketListener: IAP.IAPMarketInfoListener = object : IAP.IAPMarketInfoListener {
                    var initializedMarketCount = 0
                    var marketIds = ArrayList<IAP.IAPType>()

                    @Synchronized
                    override fun onIAPMarketInfo(result: ResultAPI, marketComposition: ArrayList<IAP.IAPType>?)
                    {
                        LoggerImpl.i("[HiveIAP] onMarketListener: $result, market: ${marketComposition}")

                        ++initializedMarketCount

                        if (result.isSuccess && null != marketComposition) {
                            marketIds.add(marketComposition[0])
                        }

                        // 응답 받은 마켓 수가 같아야 함
                        if (initializedMarketCount == marketList.size) {
                            // Worked case: PlayStore succeeds and an unsupported market fails, so
                            // the count reaches 2 and marketIds is [GOOGLE_PLAYSTORE]. That is
                            // reported as a single-market success, and selectedMarket becomes that
                            // market's value.
                            uiHandler.post {

                                val responseMarkets = ArrayList<IAP.IAPType>()
                                if (marketIds.size == 0) // 사용 가능한 마켓이 없으면 에러
                                {
                                    isInitialized = false
                                    LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: market initialize error")
                                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.NETWORK, ResultAPI.Code.IAPNetworkError, "[HiveIAP] ResponseMarket market initialize error"), null)
                                } else if (marketIds.size == 1) // 사용 가능한 마켓이 1개일 때
                                {
                                    // Exactly one usable market overrides whatever choice was made
                                    // from the property above.
                                    selectedMarket = marketIds[0].value
                                    responseMarkets.add(marketIds[0])
                                    isInitialized = true
                                    LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success, market: $selectedMarket")
                                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), responseMarkets)
                                } else// 사용 가능한 마켓이 2개 이상일 때
                                {
                                    // With two or more usable markets, selectedMarket keeps the
                                    // value chosen earlier, either the stored match or 0.
                                    for (market in marketIds) {
                                        responseMarkets.add(market)
                                    }
                                    isInitialized = true
                                    LoggerImpl.d("[HiveIAP] onMarketListener: initialize response: success")
                                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), responseMarkets)
                                }
                            }
                        }
                    }
                }

                // Each store object gets its market entry and is put into markets before its
                // initialize is called, so it is already registered when its callback reaches
                // innerMarketListener.
                for (market in marketList)
                {
                    LoggerImpl.i("[HiveIAP] Market: $market")
                    when (market.iapType) {
                        IAP.IAPType.GOOGLE_PLAYSTORE -> {
                            PlayStore.market = market
                            markets.put(IAP.IAPType.GOOGLE_PLAYSTORE.value, PlayStore)
                            PlayStore.initialize(innerMarketListener)
                        }
                        IAP.IAPType.HIVE_LEBI -> {
                            LebiStore.market = market
                            markets.put(IAP.IAPType.HIVE_LEBI.value, LebiStore)
                            LebiStore.initialize(innerMarketListener)
                        }
                        else -> {
                            // An unsupported type is registered with IAPV2NotSupportMarket and
                            // reported straight away as NOT_SUPPORTED, so the counter still
                            // reaches marketList.size. Because the result is a failure, its type
                            // is not added to marketIds.
                            val tempType = ArrayList<IAP.IAPType>()

                            if (null != market.iapType) {
                                markets.put(market.iapType.value, IAPV2NotSupportMarket)
                                tempType.add(market.iapType)
                            }

                            innerMarketListener.onIAPMarketInfo(
                                com.galvivo.ResultAPI(
                                    com.galvivo.ResultAPI.NOT_SUPPORTED,
                                    com.galvivo.ResultAPI.Code.IAPNotSupportedMarket,
                                    "[HiveIAP] initialize not supported market"
                                ),
                                tempType
                            )
                        }
                    }
                }
            } else {
                isInitialized = false
                uiHandler.post {
                    LoggerImpl.w("[HiveIAP] onMarketListener: ResponseMarket instance error $resultApi")
                    listener.onIAPMarketInfo(resultApi, null)
                }
            }
        }
    }

    /**
     * Delegates to the selected market once the checks pass. Unlike getShopInfo, failures here go
     * to the listener at once on the calling thread, and no selection dialog is opened when
     * nothing is selected.
     */
    override fun getBalanceInfo(listener: IAP.IAPBalanceInfoListener)
    {
        LoggerImpl.d("[HiveIAP] getBalanceInfo")
        val result = checkParams("balance", listener)
        if (result.isFailure)
        {
            listener.onIAPBalance(result, 0)
        }
        else if (0 == IAPV2Impl.selectedMarket)
        {
            LoggerImpl.w("[HiveIAP] balance no selected market")
            listener.onIAPBalance(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPNotSelectedMarket, "[HiveIAP] getBalanceInfo need initialize, shop or showPayment API"), 0)
        }
        else
        {
            IAPV2Impl.markets.get(selectedMarket).getBalanceInfo(listener)
        }
    }

    /**
     * The only query that resolves a missing selection by itself: it opens showMarketSelection and
     * then asks the newly chosen market. Early failures are posted to the main thread.
     */
    override fun getShopInfo(locationCode: String, listener: IAP.IAPShopInfoListener) {
        LoggerImpl.d("[HiveIAP] shopInfo locationCode: $locationCode")
        val uiHandler = Handler(Looper.getMainLooper())
        val result = checkParams("shopInfo", listener)
        if (result.isFailure)
        {
            uiHandler.post { listener.onIAPShopInfo(result, null, 0) }
            return
        }
        else if (locationCode.isBlank())
        {
            LoggerImpl.e("[HiveIAP] shopInfo locationCode is empty")
            uiHandler.post { listener.onIAPShopInfo(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPInvalidParamLocationCode, "[HiveIAP] shopInfo need locationCode"), null, 0) }
            return
        }

        // Locale.US keeps the uppercasing independent of the device locale. For example, "shop_a"
        // always becomes "SHOP_A", with no locale-specific letter rules.
        val fLocationCode : String = locationCode.uppercase(Locale.US)

        if (0 == IAPV2Impl.selectedMarket)
        {
            LoggerImpl.d("[HiveIAP] no selected market")

            IAPV2Impl.showMarketSelection(object : IAP.IAPMarketInfoListener
            {
                override fun onIAPMarketInfo(result: ResultAPI, marketComposition: ArrayList<IAP.IAPType>?)
                {
                    if (result.isSuccess)
                    {
                        uiHandler.post {
                            // selectedMarket is read when this posted block runs, which is after
                            // the selection callback has stored the chosen value.
                            markets.get(selectedMarket).getShopInfo(fLocationCode, listener)
                        }
                    }
                    else
                    {
                        LoggerImpl.e("[HiveIAP] shopInfo showPayment failed")
                        uiHandler.post { listener.onIAPShopInfo(result, null, 0) }
                    }
                }
            })
        }
        else
        {
            markets.get(selectedMarket).getShopInfo(fLocationCode, listener)
        }
    }


    /**
     * Same guard order as getBalanceInfo, with synchronous failure callbacks and no selection
     * dialog.
     */
    override fun showCharge(listener: IAP.IAPBalanceInfoListener)
    {
        LoggerImpl.d("[HiveIAP] showCharge")
        val result = checkParams("showCharge", listener)
        if (result.isFailure)
        {
            listener.onIAPBalance(result, 0)
        }
        else if (0 == IAPV2Impl.selectedMarket)
        {
            LoggerImpl.w("[HiveIAP] showCharge no selected market")
            listener.onIAPBalance(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPNotSelectedMarket, "[HiveIAP] showCharge need initialize, shop or showPayment API"), 0)
        }
        else
        {
            IAPV2Impl.markets.get(selectedMarket).showCharge(listener)
        }
    }

    /**
     * Decides a market for the caller. It returns the current selection at once if there is one;
     * otherwise it opens the selection web page in a new UI activity and turns the page's callback
     * URI into an IAPType. Failures found before the dialog opens are reported synchronously.
     * Results from the dialog are posted to the main thread.
     */
    override fun showMarketSelection(listener: IAP.IAPMarketInfoListener)
    {
        LoggerImpl.d("[HiveIAP] showMarketSelection")

        val uiHandler = Handler(Looper.getMainLooper())

        val selectUrl = marketSelectUrl

        if (false == isInitialized)
        {
            LoggerImpl.e("[HiveIAP] showMarketSelection need initialize")
            listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPNotInitialize, "[HiveIAP] showMarketSelection need initialize"), null)
            return
        }

        // A nonzero selection that maps to a type is returned immediately with no UI. A nonzero
        // value outside 1 to 3 falls through and opens the page.
        if (0 != selectedMarket)
        {
            LoggerImpl.i("[HiveIAP] showMarketSelection auto selected: $selectedMarket")
            val tempMarket = ArrayList<IAP.IAPType>()
            val iapType = IAPV2Market.marketIdToIAPType(selectedMarket)
            if (null != iapType) {
                tempMarket.add(iapType)
                listener.onIAPMarketInfo(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "success"), tempMarket)
                return
            }
        }

        // The URL is checked before the in-progress flag, so an empty URL fails with
        // IAPEmptyMarketURL even while a dialog is open.
        if (null == selectUrl || true == selectUrl.isNullOrBlank())
        {
            listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPEmptyMarketURL, "Market selection URL is empty or null"), null)
            return
        }

        if (isShowPayment)
        {
            listener.onIAPMarketInfo(ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.IAPInProgressMarketSelection, "ShowPayment is already in progress"), null)
            return
        }

        // Set before the activity launches, so a second call made while the page is up gets
        // IN_PROGRESS.
        isShowPayment = true

        // language
        val gameLanguage = ConfigurationImpl.getHiveLanguage()

        // android language
        val deviceLanguage = Android.getLanguage()

        // param
        val jsonData = JSONObject()
        try {
            // Both language keys are always sent, and a blank language is sent as an empty string.
            jsonData.put(com.galvivo.core.HiveKeys.KEY_game_language, if (gameLanguage.isNullOrBlank()) "" else gameLanguage)
            jsonData.put(com.galvivo.core.HiveKeys.KEY_language, if (null == deviceLanguage || deviceLanguage.isBlank()) "" else deviceLanguage)
        } catch (e: JSONException) {
            LoggerImpl.w("[HiveIAP] showPayment create param failed, json exception. : $e")
        }

        val body = jsonData.toString()

        // The web dialog cannot be built until the UI activity exists, so it is created in
        // onCreate and tied to that activity's lifetime.
        val onActivityLifecycle: OnActivityLifecycle =
            object : OnActivityLifecycle() {
                lateinit var dialog: IapWebViewDialog
                override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                    super.onCreate(activity, savedInstanceState)
                    dialog = IapWebViewDialog(
                        activity,
                        IapWebViewDialog.ACTION_TYPE.ACTION_PAYMENT,
                        selectUrl,
                        body
                    ) {
                        // Cleared before the URI is inspected, so every outcome below, including
                        // the early return for a missing uid, lets the page be opened again.
                        isShowPayment = false
                        if (null != it) {
                            try {
                                val uri = Uri.parse(it)
                                if (("c2s" == uri.scheme) && ("marketSelectResult" == uri.host)) {
                                    val pn = uri.getQueryParameter("result")
                                    val result: ResultAPI
                                    val marketIapType: IAP.IAPType?

                                    LoggerImpl.d("[HiveIAP] HiveIAPActivity queryParameterName : $pn")
                                    when (pn) {
                                        "lebi" -> {
                                            if (HiveLifecycle.account.uid.isNullOrBlank()) {
                                                val finalResult: ResultAPI = ResultAPI(
                                                    ResultAPI.INVALID_SESSION,
                                                    ResultAPI.Code.IAPNeedLogin,
                                                    ""
                                                )

                                                // The error activity is locked to the sensor
                                                // orientation family of the current activity,
                                                // portrait or landscape.
                                                val orientation: Int = if (Util.isPortrait(HiveActivity.recentActivity)) {
                                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT
                                                } else {
                                                    ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE
                                                }
                                                val intent: Intent = Intent()
                                                intent.putExtra("hive_ui_activity_orientation", orientation)

                                                HiveUiActivity.launch(HiveActivity.recentActivity, intent, object: OnActivityLifecycle()
                                                {
                                                    lateinit var dialog: LebiStorePurchaseErrorDialog
                                                    override fun onCreate(
                                                        activity: Activity,
                                                        savedInstanceState: Bundle?
                                                    ) {
                                                        super.onCreate(activity, savedInstanceState)
                                                        dialog = LebiStorePurchaseErrorDialog(activity) {
                                                            listener.onIAPMarketInfo(
                                                                finalResult,
                                                                null
                                                            )
                                                            activity.finish()
                                                        }
                                                        dialog.show()
                                                    }

                                                    // Closes the error dialog with its activity so it is
                                                    // not left attached to a destroyed window.
                                                    override fun onDestroy(activity: Activity) {
                                                        dialog.dismiss()
                                                        super.onDestroy(activity)
                                                    }
                                                })
                                                // Without a logged-in uid, Lebi cannot be chosen. An
                                                // error dialog is shown in a new UI activity, and
                                                // the listener gets INVALID_SESSION only after that
                                                // dialog closes. The selection activity is finished
                                                // before returning.
                                                activity.finish()
                                                return@IapWebViewDialog
                                            }
                                            result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: lebi")
                                            marketIapType = IAP.IAPType.HIVE_LEBI }
                                        "apple" -> {
                                            result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: apple")
                                            marketIapType = IAP.IAPType.APPLE_APPSTORE }
                                        "google" -> {
                                            result = ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: google")
                                            marketIapType = IAP.IAPType.GOOGLE_PLAYSTORE }
                                        else -> {
                                            result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailPayment, "[HiveIAP] showPayment scheme fail: $pn")
                                            marketIapType = null
                                        }
                                    }

                                    val responseMarkets = ArrayList<IAP.IAPType>()
                                    // Only a successful choice updates selectedMarket and writes
                                    // it to "iap.selected_market", which initialize reads back the
                                    // next time several markets are returned.
                                    if (result.isSuccess && null != marketIapType) {
                                        responseMarkets.add(marketIapType)
                                        IAPV2Impl.selectedMarket = responseMarkets[0].value
                                        Property.INSTANCE.setValue("iap.selected_market", selectedMarket.toString())
                                        Property.INSTANCE.writeProperties()
                                    }

                                    // selectedMarket is already updated before this post, so
                                    // getShopInfo's posted follow-up sees the new market.
                                    uiHandler.post {
                                        if (result.isSuccess) {
                                            listener.onIAPMarketInfo(result, responseMarkets)
                                        } else {
                                            listener.onIAPMarketInfo(result, null)
                                        }
                                    }
                                } else {
                                    uiHandler.post {
                                        listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailPayment, "[HiveIAP] showPayment scheme fail: $it"), null)
                                    }
                                }
                            } catch (e: Exception) {
                                LoggerImpl.w("[HiveIAP] HiveIAPActivity url scheme error: $e")
                                uiHandler.post {
                                    listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailPayment, "[HiveIAP] showPayment scheme fail: $e"), null)
                                }
                            }
                        } else {
                            uiHandler.post {
                                listener.onIAPMarketInfo(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPFailPayment, "[HiveIAP] showPayment scheme is null"), null)
                            }
                        }
                        // Finishes the selection activity after every outcome except the
                        // missing-uid path, which finishes it itself and returns early.
                        activity.finish()
                    }
                    dialog.show()
                }

                override fun onDestroy(activity: Activity) {
                    if(!isCalledFinish())
                        dialog.dismiss()
                    super.onDestroy(activity)
                }
            }
        // "hive_ui_clear_background" is passed to the UI activity that hosts the dialog. It
        // launches from HiveActivity.recentActivity.
        val iapActivityIntent = Intent()
        iapActivityIntent.putExtra("hive_ui_clear_background", true)
        HiveUiActivity.launch(HiveActivity.recentActivity, iapActivityIntent, onActivityLifecycle)
    }

    /**
     * Guard chain in order: checkParams, a blank pid, no selected market, then the product must be
     * known to the selected market, with null reported as IAPEmptyProduct. After that comes a
     * server purchase check and a pending-transaction check before the market's own purchase runs.
     * Each failure here goes through onPurchaseFinish, so the listener hears about it on the main
     * thread.
     */
    override fun purchase(pid: String, listener: InternalPurchaseListener)
    {
        LoggerImpl.d("[HiveIAP] purchase pid: " + pid + ", additionalInfo: " + listener.additionalInfo)
        var result = checkParams("purchase", listener)
        if (result.isFailure)
        {
            onPurchaseFinish(result, null, listener)
            return
        }
        if (pid.isBlank())
        {
            LoggerImpl.e("[HiveIAP] purchase pid is empty")
            result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPInvalidParamEmptyMarketPID, "[HiveIAP] purchase need pid")
            onPurchaseFinish(result, null, listener)
            return
        }
        else if (0 == selectedMarket)
        {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            result = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPNotSelectedMarket, "[HiveIAP] purchase need initialize, shop or showPayment API")
            onPurchaseFinish(result, null, listener)
            return
        }

        val iapProduct = markets.get(selectedMarket).getProductInfo(pid)
        if (null == iapProduct)
        {
            val tmp = "[HiveIAP] purchase check error: need shop info for pid: $pid"
            LoggerImpl.e(tmp)
            result = ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPEmptyProduct, tmp)
            onPurchaseFinish(result, null, listener)
            return
        }

        // The server purchase check receives the game pid together with the price and currency of
        // the product the market returned.
        val params = JSONObject()
        try {
            params.put("pid", pid)
            params.put("price", iapProduct.price)
            params.put("currency", iapProduct.currency)
        } catch (je: JSONException) {
            LoggerImpl.e("[HiveIAP] purchase pid error")
            onPurchaseFinish(ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.IAPPurchaseParamJsonException, "[HiveIAP] purchase pid error: $pid"), null, listener)
            return
        }

        IAPV2Network.purchaseCheck(params) { resultApi: ResultAPI, purchaseCheck: PurchaseCheck ->
            LoggerImpl.i("[HiveIAP] onRequestNetworkTaskListener REQUEST_PURCHASE_CHECK: $resultApi")
            // isContains is called with marketPid null, so per Transaction.equals it matches a
            // stored transaction of this market whose gamePid equals pid, or whose marketPid is
            // also null. A match stops the purchase with NEED_RESTORE.
            if (purchaseCheck.response.isSuccess) {
                // transaction 리스트에 동일한 항목이 있다면 복원이 필요하다.
                if (TransactionInfo.isContains(selectedMarket, null, pid)) {
                    LoggerImpl.i("[HiveIAP] purchase transaction market id: " + IAPV2Market.marketIdToIAPType(selectedMarket))
                    onPurchaseFinish(ResultAPI(ResultAPI.NEED_RESTORE, ResultAPI.Code.IAPNeedRestore, "[HiveIAP] purchase need restore, market id: " + IAPV2Market.marketIdToIAPType(selectedMarket)), null, listener)
                } else {
                    markets.get(selectedMarket).purchase(pid, listener)
                }
            } else {
                LoggerImpl.w("[HiveIAP] REQUEST_PURCHASE_CHECK error: $resultApi")
                onPurchaseFinish(resultApi, null, listener)
            }
        }
    }

    /**
     * Wraps the public receipt listener together with additionalInfo, which is later copied into
     * the IAPReceipt.
     */
    fun purchase(pid: String, additionalInfo: String?, listener: IAP.IAPPurchaseReceiptListener)
    {
        purchase(pid, InternalPurchaseListener(additionalInfo, listener))
    }

    /**
     * Same guards as purchase up to the market check, with failures routed through
     * onRestoreFinish. The selected market then performs the restore.
     */
    override fun restore(listener: InternalRestoreListener)
    {
        LoggerImpl.d("[HiveIAP] restore")
        val result = checkParams("restore", listener)
        if (result.isFailure)
        {
            onRestoreFinish(result, null, listener)
            return
        }
        else if (0 == IAPV2Impl.selectedMarket)
        {
            LoggerImpl.w("[HiveIAP] purchase no selected market")
            val tmp = ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.IAPNotSelectedMarket, "[HiveIAP] restore need initialize, shop or showPayment API")
            onRestoreFinish(tmp, null, listener)
            return
        }

        markets.get(selectedMarket).restore(listener)
    }

    /**
     * Wraps the public restore listener so that results arrive as IAPReceipt lists.
     */
    fun restoreReceipt(listener: IAP.IAPRestoreReceiptListener)
    {
        restore(InternalRestoreListener(listener))
    }

    //가맹점 life cycle
    override fun onResume(activity: Activity)
    {
        // super runs first here, while onPause forwards to the markets before calling super.
        super.onResume(activity)
        isPause = false

        if (isInitialized())
        {
            LoggerImpl.d("[HiveIAP] resume")
            // Forwarded only after initialization, to every registered entry including
            // IAPV2NotSupportMarket ones.
            for (i in 0 until markets.size())
            {
                val iapv2Market = markets.valueAt(i)
                iapv2Market?.onResume(activity)
            }
        }
    }

    override fun onPause(activity: Activity)
    {
        isPause = true

        if (isInitialized())
        {
            LoggerImpl.d("[HiveIAP] pause")
            for (i in 0 until markets.size())
            {
                val iapv2Market = markets.valueAt(i)
                iapv2Market?.onPause(activity)
            }
        }

        super.onPause(activity)
    }

    /**
     * There is no requestCode filtering here, so every registered market sees every activity
     * result.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)
    {
        if (isInitialized())
        {
            LoggerImpl.d("[HiveIAP] onActivityResult")
            for (i in 0 until markets.size())
            {
                val iapv2Market = markets.valueAt(i)
                iapv2Market?.onActivityResult(activity, requestCode, resultCode, data)
            }
        }

        super.onActivityResult(activity, requestCode, resultCode, data)
    }

    /**
     * Forwarded to the markets whether or not initialization finished. Afterwards selectedMarket
     * is 0 and isInitialized is false, so initialize must run again. markets, marketSelectUrl and
     * isShowPayment are left as they are.
     */
    override fun onDestroy(activity: Activity)
    {
        LoggerImpl.d("[HiveIAP] destroy")

        for (i in 0 until markets.size())
        {
            val iapv2Market = markets.valueAt(i)
            iapv2Market?.onDestroy(activity)
        }
        selectedMarket = 0
        isInitialized = false

        super.onDestroy(activity)
    }

    fun onPurchaseFinish(result: ResultAPI, marketProduct: MarketProduct?, listener: InternalPurchaseListener) {
        onPurchaseFinish(result, marketProduct, null, null, listener)
    }

    /**
     * Analytics are sent only for a successful result that carries a market product. The listener
     * call is always posted to the main thread, whichever thread finished the purchase.
     */
    fun onPurchaseFinish(result: ResultAPI, marketProduct: MarketProduct?, iapProduct: IAP.IAPProduct?, iapTransactionId: String?, listener: InternalPurchaseListener)
    {
        LoggerImpl.dL("[HiveIAP] onPurchaseFinish \nResultAPI: $result \nMarketProduct: $marketProduct \nResponsePurchase: ${iapProduct ?: result}\n")
        LoggerImpl.dR("[HiveIAP] onPurchaseFinish \nResultAPI: $result \nMarketProduct: $marketProduct \nResponsePurchase: $result\n")

        // send analytics
        if (result.isSuccess && null != marketProduct)
        {
            sendIapAnalyticsLog(marketProduct)
        }

        val uiHandler = Handler(Looper.getMainLooper())
        uiHandler.post { listener.onIAPPurchase(result, iapProduct, iapTransactionId) }
    }

    fun onRestoreFinish(result: ResultAPI, marketProductList: ArrayList<MarketProduct>?, listener: InternalRestoreListener) {
        onRestoreFinish(result, marketProductList, null, null, null, listener)
    }

    /**
     * A successful restore logs revenue for every product in marketProductList, subject to the
     * same stopping rules as sendIapAnalyticsLog, and then posts the listener call to the main
     * thread.
     */
    fun onRestoreFinish(result: ResultAPI, marketProductList: ArrayList<MarketProduct>?, iapProductList: ArrayList<IAP.IAPProduct>?, iapTransactionIdList: ArrayList<String>?, additionalInfoList: ArrayList<String>?, listener: InternalRestoreListener)
    {
        LoggerImpl.d("[HiveIAP] onRestoreFinish: $result")

        if (result.isSuccess && null != marketProductList) {
            sendIapAnalyticsLog(*marketProductList.toTypedArray())
        }

        val uiHandler = Handler(Looper.getMainLooper())
        uiHandler.post { listener.onIAPRestore(result, marketProductList, iapProductList, iapTransactionIdList, additionalInfoList) }
    }

    /**
     * Keeps pending transactions persisted as a serialized list under
     * "iap.purchase_transaction_info". Every change rewrites the whole list, and each accessor
     * reloads from the property when the in-memory list is empty.
     */
    internal object TransactionInfo : DataModel()
    {
        /**
         * One saved transaction. Only marketId, marketPid and gamePid take part in equals, so the
         * receipt and other fields do not affect lookups.
         */
        class Transaction : DataModel(), Serializable
        {
            var marketId: Int = 0
            var marketPid: String? = null
            var gamePid: String? = null
            var serverId: String? = null
            var receipt: String? = null
            var signature: String? = null
            var additionalInfo: String? = null

            companion object
            {
                private const val serialVersionUID = 324897349L
            }

            // Equal when marketId matches and either marketPid or gamePid matches. For example,
            // stored (2, "m1", "g1") equals a probe (2, null, "g1") through gamePid, but a probe
            // (2, null, "g2") does not match unless the stored marketPid is also null.
            override fun equals(other: Any?): Boolean
            {
                val result = other is Transaction
                        && (marketId == other.marketId)
                        && ((marketPid == other.marketPid) || (gamePid == other.gamePid))
                return result
            }
        }

        /**
         * Filled by load when the object is first used.
         */
        var transactions:ArrayList<Transaction> = load()

        /**
         * Replaces the in-memory list with the deserialized one. A blank property or a deserialize
         * failure gives an empty list, and the stored string stays untouched until the next save.
         */
        private fun load() :ArrayList<Transaction>
        {
            val tranStr = Property.INSTANCE.getValue("iap.purchase_transaction_info")

            if (null != tranStr && !tranStr.isBlank())
            {
                try
                {
                    transactions = Android.deserialize(tranStr) as ArrayList<Transaction>
                }
                catch (e :Exception)
                {
                    LoggerImpl.w("[HiveIAP] Transaction load failed. $e")
                    transactions = ArrayList<Transaction>()
                }
            }
            else
            {
                transactions = ArrayList<Transaction>()
            }
            return transactions
        }

        /**
         * The property is written only when serialization produces a non-blank string. Otherwise
         * the previous stored value is kept, and the string is returned in both cases.
         */
        private fun save() : String?
        {
            val str = Android.serialize(transactions)

            if (str != null && !str.isBlank())
            {
                Property.INSTANCE.setValue("iap.purchase_transaction_info", str)
                Property.INSTANCE.writeProperties()
            }
            return str
        }

        /**
         * Reloads first when empty, so adding to an empty in-memory list does not overwrite
         * entries that are still stored.
         */
        fun add(transaction: Transaction)
        {
            if (transactions.isEmpty())
            {
                load()
            }
            transactions.add(transaction)
            save()
        }

        fun get() :ArrayList<Transaction>
        {
            if (0 == transactions.size)
            {
                load()
            }
            return transactions
        }

        /**
         * Builds a probe and relies on contains using Transaction.equals, so a null pid in the
         * probe matches by the other pid, as described there.
         */
        fun isContains(marketId: Int, marketPid: String?, gamePid: String?) :Boolean
        {
            val transaction = Transaction()
            transaction.marketId = marketId
            transaction.marketPid = marketPid
            transaction.gamePid = gamePid

            if (transactions.isEmpty())
            {
                load()
            }

            return transactions.contains(transaction)
        }

        /**
         * Removes the first equal entry and saves only if something was removed. A null argument
         * equals nothing, so nothing is removed.
         */
        fun remove(transaction: Transaction?)
        {
            if (transactions.isEmpty())
            {
                load()
            }

            if (transactions.remove(transaction))
            {
                save()
            }
        }

        /**
         * Same as the other remove, but the probe is built from ids, so the looser equals can
         * remove a stored entry whose pids differ partly.
         */
        fun remove(marketId: Int, marketPid: String?, gamePid: String?)
        {
            val transaction = Transaction()
            transaction.marketId = marketId
            transaction.marketPid = marketPid
            transaction.gamePid = gamePid

            if (transactions.isEmpty())
            {
                load()
            }

            if (transactions.remove(transaction))
            {
                save()
            }
        }
    }

    /**
     * Turns an internal purchase result into one IAPReceipt carrying the stored additionalInfo. A
     * null public listener means the result is dropped.
     */
    class InternalPurchaseListener(val additionalInfo: String?, private val iapPurchaseReceiptListener: IAP.IAPPurchaseReceiptListener?)
    {
        fun onIAPPurchase(result: ResultAPI, product: IAP.IAPProduct?, iapTransactionId: String?)
        {
            val receipt = IAP.IAPReceipt(product, iapTransactionId, additionalInfo)
            iapPurchaseReceiptListener?.onIAPPurchaseReceipt(result, receipt)
        }
    }

    /**
     * Builds one receipt per product by index, reading the transaction id and additional info at
     * the same index, so those lists must be at least as long as iapProductList. If any of the
     * three lists is null, an empty receipt list is delivered instead.
     */
    class InternalRestoreListener(private val iapRestoreReceiptListener: IAP.IAPRestoreReceiptListener?)
    {
        fun onIAPRestore(result: ResultAPI, marketProductList: ArrayList<MarketProduct>?, iapProductList: ArrayList<IAP.IAPProduct>?, iapTransactionIdList: ArrayList<String>?, additionalInfoList: ArrayList<String>?)
        {
            val receiptList = ArrayList<IAP.IAPReceipt>()

            if (null != iapProductList && null != iapTransactionIdList && null != additionalInfoList)
            {
                for (index in iapProductList.indices)
                {
                    receiptList.add(IAP.IAPReceipt(iapProductList[index], iapTransactionIdList[index], additionalInfoList[index]))
                }
            }

            iapRestoreReceiptListener?.onIAPRestoreReceipt(result, receiptList)
        }
    }
}
