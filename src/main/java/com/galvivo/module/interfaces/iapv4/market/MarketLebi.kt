package com.galvivo.module.interfaces.iapv4.market

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import org.json.JSONObject

/**
 * The Lebi market module: WeChat pay keys and payment, Alipay links and the blacklist of the Lebi
 * web pages.
 */
interface MarketLebi : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_Lebi

    var wechatAppId: String?
    var wechatPaymentKey: String?

    fun canUseWechatPay(): Boolean
    fun purchaseLebiOnWechat(activity: Activity, uri: Uri, listener: OnWXPayListener)
    fun getLebiBlackListUrl(): List<String>?
    fun alipayInterceptorWithUrl(activity: Activity, view: WebView, url: String, isShowLoading: Boolean): Boolean

    interface OnWXPayListener {
        fun onPurchaseSuccess(json: JSONObject?)
        fun onPurchaseFail(json: JSONObject?)
        fun onPurchaseCancel(json: JSONObject?)
    }
}
