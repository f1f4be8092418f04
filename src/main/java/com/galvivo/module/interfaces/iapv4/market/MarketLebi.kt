/*
 * Contract for the Lebi market module. It holds the WeChat app id and payment key as mutable
 * properties, checks whether WeChat pay can be used, and pays on WeChat for a uri. The outcome of
 * that payment is reported through OnWXPayListener. It also offers an Alipay hook for a WebView
 * url that answers a Boolean.
 */
package com.galvivo.module.interfaces.iapv4.market

import android.app.Activity
import android.net.Uri
import android.webkit.WebView
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName
import org.json.JSONObject

interface MarketLebi : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.IapV4_Market_Lebi

    var wechatAppId: String?
    var wechatPaymentKey: String?
    fun canUseWechatPay(): Boolean
    /**
     * Returns a list of urls, or null when there is none.
     */
    fun getLebiBlackListUrl(): ArrayList<String>?
    fun purchaseLebiOnWechat(activity: Activity, uri: Uri, listener: OnWXPayListener)
    fun alipayInterceptorWithUrl(activity: Activity, view: WebView, url: String, isShowLoading: Boolean): Boolean

    /** Told how a WeChat payment ended, with the payment's result. */
    interface OnWXPayListener {
        /**
         * Exactly one of the three callbacks describes how the payment ended, and each may receive
         * null JSON.
         */
        fun onPurchaseCancel(json: JSONObject?)
        fun onPurchaseFail(json: JSONObject?)
        fun onPurchaseSuccess(json: JSONObject?)
    }
}
