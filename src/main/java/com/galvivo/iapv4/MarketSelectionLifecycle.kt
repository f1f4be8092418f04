package com.galvivo.iapv4

import android.app.Activity
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import com.galvivo.IAPV4
import com.galvivo.IAPV4.IAPV4MarketInfoListener
import com.galvivo.IAPV4.IAPV4Type
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.OnActivityLifecycle

/**
 * 마켓 선택 다이얼로그를 Activity 위에서 띄우기 위한 lifecycle.
 */
internal class MarketSelectionLifecycle(
    private val selectUrl: String,
    private val body: String,
    private val handler: Handler,
    private val listener: IAPV4.IAPV4MarketInfoListener
) : OnActivityLifecycle() {

    lateinit var dialog: IapWebViewDialog

    override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
        super.onCreate(activity, savedInstanceState)
        // A null URL from the dialog reaches the listener as a cancelled selection.
        dialog = IapWebViewDialog(activity, IapWebViewDialog.ACTION_TYPE.ACTION_PAYMENT, selectUrl, body) { schemeUrl ->
            onMarketSelectResult(handler, activity, listener, schemeUrl)
        }
        dialog.show()
    }

    override fun onDestroy(activity: Activity) {
        // The dialog is dismissed here only when isCalledFinish() reports false; because the field
        // is lateinit, onDestroy must follow onCreate.
        if (!this.isCalledFinish()) {
            this.dialog.dismiss()
        }
        super.onDestroy(activity)
    }

    companion object {
        private fun onMarketSelectResult(handler: Handler, activity: Activity, listener: IAPV4MarketInfoListener, marketUrl: String?) {
            var resultAPI: ResultAPI?
            var selectedMarketType: IAPV4Type? = null
            val marketTypeList = ArrayList<IAPV4Type>()
            // Cleared first, so the payment flag is reset whatever the outcome.
            IapV4Impl.isShowPayment = false
            if (marketUrl != null) {
                try {
                    val marketUrlParse = Uri.parse(marketUrl)
                    // Only this scheme and host are handled; any other URL posts nothing to the
                    // listener, yet the activity is still finished below.
                    if ("c2s" == marketUrlParse.scheme && "marketSelectResult" == marketUrlParse.host) {
                        val marketParam = marketUrlParse.getQueryParameter("result")
                        LoggerImpl.d("[HiveIAP] HiveIAPActivity queryParameterName : $marketParam")
                        // For example, result=onestore yields Success with ONESTORE, while
                        // result=foo or a missing result parameter (null) falls to else and yields
                        // code -8 IAPV4CancelMarketSelect.
                        when (marketParam) {
                            "google" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: google"); selectedMarketType = IAPV4Type.GOOGLE_PLAYSTORE }
                            "onestore" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: onestore"); selectedMarketType = IAPV4Type.ONESTORE }
                            "huawei" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: huawei"); selectedMarketType = IAPV4Type.HUAWEI_APPGALLERY }
                            "amazon" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: amazon"); selectedMarketType = IAPV4Type.AMAZON_APPSTORE }
                            "apple" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: apple"); selectedMarketType = IAPV4Type.APPLE_APPSTORE }
                            "samsung" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: samsung"); selectedMarketType = IAPV4Type.SAMSUNG_GALAXYSTORE }
                            "lebi" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: lebi"); selectedMarketType = IAPV4Type.HIVE_LEBI }
                            "xiaomi" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: xiaomi"); selectedMarketType = IAPV4Type.XIAOMI_APPSTORE }
                            "vivo" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: vivo"); selectedMarketType = IAPV4Type.VIVO_APPSTORE }
                            "oppo" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: oppo"); selectedMarketType = IAPV4Type.OPPO_APPMARKET }
                            "huawei_china" -> { resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[HiveIAP] showPayment scheme success: huawei_china"); selectedMarketType = IAPV4Type.HUAWEI_APPGALLERY_CHINA }
                            else -> resultAPI = ResultAPI(-8, ResultAPI.Code.IAPV4CancelMarketSelect, "[HiveIAP] showPayment scheme fail: $marketParam")
                        }
                        // On success the list holds just this market. Its value is saved as
                        // selectedMarket and persisted as a string under iapv4.selected_market, so
                        // the choice is kept on disk.
                        if (resultAPI.isSuccess && selectedMarketType != null) {
                            marketTypeList.add(selectedMarketType)
                            IapV4Impl.selectedMarket = marketTypeList[0].value
                            Property.INSTANCE.setValue("iapv4.selected_market", IapV4Impl.selectedMarket.toString())
                            Property.INSTANCE.writeProperties()
                        }
                        // resultAPI is set in every when branch, so it is non-null here. The
                        // listener runs on the handler's thread, not inside the dialog callback.
                        handler.post { notifyMarketInfo(resultAPI, listener, marketTypeList) }
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("[HiveIAP] HiveIAPActivity url scheme error: $e")
                    // Parsing or storage errors are also reported as a cancelled selection,
                    // carrying the exception text.
                    handler.post { notifySchemeError(listener, e) }
                }
            } else {
                handler.post { notifySchemeMissing(listener) }
            }
            // Reached on every path, including after a caught exception, so the host activity is
            // finished once the dialog reports a URL.
            activity.finish()
        }

        private fun notifyMarketInfo(resultAPI: ResultAPI?, listener: IAPV4MarketInfoListener, marketTypeList: ArrayList<IAPV4Type>) {
            // The !! relies on callers passing a non-null result; on failure the market list is
            // sent as null rather than empty.
            if (resultAPI!!.isSuccess) {
                listener.onIAPV4MarketInfo(resultAPI, marketTypeList)
            } else {
                listener.onIAPV4MarketInfo(resultAPI, null)
            }
        }

        private fun notifySchemeMissing(listener: IAPV4MarketInfoListener) {
            listener.onIAPV4MarketInfo(ResultAPI(-8, ResultAPI.Code.IAPV4CancelMarketSelect, "[HiveIAP] showPayment scheme is null"), null)
        }

        private fun notifySchemeError(listener: IAPV4MarketInfoListener, e: Exception) {
            listener.onIAPV4MarketInfo(ResultAPI(-8, ResultAPI.Code.IAPV4CancelMarketSelect, "[HiveIAP] showPayment scheme fail: $e"), null)
        }
    }
}
