/*
 * Runs a Lebi purchase through WeChat Pay and sends the result back to one listener.
 * purchaseLebiOnWechat reads the order from a URI, stores the listener, order id and svc flag,
 * then builds a PayReq, signs it and sends it through a shared IWXAPI. The host activity must then
 * pass WeChat's callback intent to onActivityCreated or onActivityNewIntent. These hand it to
 * mIWXAPIPayHandler, which reports success, cancel or failure and clears the per-order state. The
 * app id and payment key are looked up lazily from several sources and cached once non-blank.
 */
package com.galvivo.iapv4.lebi

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.iapv4.wechat.WXPayConstants
import com.galvivo.iapv4.wechat.WXPayUtil
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.Resource
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.modelpay.PayResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONException
import org.json.JSONObject
import java.util.TreeMap

object LebiOnWXPay {
    /**
     * Created on the first getIWXAPI call and reused afterwards, so the first caller's context and
     * app id decide it.
     */
    private var mIWXAPI : IWXAPI? = null

    /**
     * The listener, order id and svc flag hold one order at a time. A new purchase overwrites
     * them, so a pending response is reported to the latest listener with the latest order id.
     */
    private var mOnWXPayListener: OnWXPayListener? = null
    private var mOrderId : String? = null
    private var mSvc : String? = null

    /**
     * Blank means not yet resolved; the getters fill these on first use.
     */
    private var wechatAppId = ""
    private var wechatPaymentKey = ""


    private val mIWXAPIPayHandler = object : IWXAPIEventHandler {
            override fun onReq(baseReq: BaseReq) {
                LoggerImpl.d("WeChat", "mIXAPIPayHandler : onReq!")
            }
            override fun onResp(baseResp: BaseResp) {
                LoggerImpl.d("WeChat", "mIXAPIPayHandler : onResp!")

                // Any response that is not a PayResp counts as a failure.
                if (baseResp is PayResp) {
                    LoggerImpl.iL("WeChat", """
                    :: errCode     : ${baseResp.errCode}
                    :: errStr      : ${baseResp.errStr}
                    :: transaction : ${baseResp.transaction}
                    :: openId      : ${baseResp.openId}  
                """.trimIndent())

                    LoggerImpl.iR("WeChat", """
                    :: errCode     :
                    :: errStr      :
                    :: transaction :
                    :: openId      :
                """.trimIndent())

                    // Stays null if building the payload throws, and the listener then receives
                    // null.
                    var json : JSONObject? = null
                    // -2 is the SDK's user-cancel code and 0 is success; every other code goes to
                    // the failure callback, which also resets the order.
                    when (baseResp.errCode) {
                        -2 -> {
                            try {
                                json = JSONObject().apply {
                                    put("errCode", baseResp.errCode)
                                    put("errStr", baseResp.errStr)
                                    put("transcation", baseResp.transaction)
                                    put("openId", baseResp.openId)
                                    put("appId", getWechatAppId())
                                    put("orderId", mOrderId)
                                    put("isSvc", mSvc)
                                }
                            } catch (e : Exception) {
                                LoggerImpl.w("WeChat",":: generating jsonData exception : ")
                                e.printStackTrace()
                            }
                            mOnWXPayListener?.onPurchaseCancel(json)
                            // Clears the order only after the listener has been notified, so the
                            // callback still sees this order.
                            resetOrder()
                        }
                        0 -> {
                            // 支付成功的结果
                            try {
                                json = JSONObject().apply {
                                    put("errCode", baseResp.errCode)
                                    put("errStr", baseResp.errStr)
                                    put("transcation", baseResp.transaction)
                                    put("openId", baseResp.openId)
                                    put("appId", getWechatAppId())
                                    put("orderId", mOrderId)
                                    put("isSvc", mSvc)
                                }
                            } catch (e : Exception) {
                                LoggerImpl.w("WeChat",":: generating jsonData exception : ")
                                e.printStackTrace()
                            }

                            mOnWXPayListener?.onPurchaseSuccess(json)
                            resetOrder()
                        }
                        else -> {
                            callOnPurchaseFailBack(mOnWXPayListener)
                        }
                    }
                } else {
                    callOnPurchaseFailBack(mOnWXPayListener)
                }
            }
        }


    fun setWechatAppId(wechatAppId : String) {
        this.wechatAppId = wechatAppId
    }

    fun getWechatAppId() : String {
        if (wechatAppId.isBlank())
            if (HiveLifecycle.hiveConfigProviders != null)
                try {
                    // If several keys match ignoring case, the last one read wins.
                    for (key in HiveLifecycle.hiveConfigProviders!!.keys()) {
                        if (key.equals("wechat", true)) {
                            wechatAppId = HiveLifecycle.hiveConfigProviders!!.getJSONObject(key).optString("@id", "") ?: ""
                        }
                    }
                } catch (e : Exception) {}

        if (wechatAppId.isBlank())
            try {
                wechatAppId = Resource.getString("wechat_appid") ?: ""
            } catch (e : Exception) {}

        return wechatAppId
    }

    fun setWechatPaymentKey(wechatPaymentKey : String) {
        LebiOnWXPay.wechatPaymentKey = wechatPaymentKey
    }

    fun getWechatPaymentKey() : String {
        if (wechatPaymentKey.isBlank())
            wechatPaymentKey = Configuration.wechatPaymentKey?.takeIf { it.isNotBlank() } ?: ""

        if (wechatPaymentKey.isBlank())
            if (HiveLifecycle.hiveConfigProviders != null)
                try {
                    for (key in HiveLifecycle.hiveConfigProviders!!.keys()) {
                        if (key.equals("wechat", true)) {
                            wechatPaymentKey = HiveLifecycle.hiveConfigProviders!!.getJSONObject(key).optString("@paymentKey", "") ?: ""
                        }
                    }
                } catch (e : Exception) {}

        if (wechatPaymentKey.isBlank())
            try {
                wechatPaymentKey = Resource.getString("wechat_key") ?: ""
            } catch (e : Exception) {}


        return wechatPaymentKey
    }


    /**
     * Once the instance exists, both arguments are ignored. A null context falls back to the init
     * context. registration falls back to the resolved app id, but createWXAPI itself receives the
     * raw, possibly null appid.
     */
    fun getIWXAPI(context: Context?, appid: String?) : IWXAPI {
        if (mIWXAPI == null) {
            WXAPIFactory.createWXAPI(context ?: HiveCoreInitializer.getInitContext(), appid).also {
                mIWXAPI = it
                it.registerApp(appid ?: getWechatAppId())
            }
        }
        return mIWXAPI!!
    }

    /**
     * Passes a null app id, so if this call creates the instance, only registration gets the
     * resolved id.
     */
    fun getIWXAPI(activity : Activity?): IWXAPI {
        return getIWXAPI(activity, null)
    }

    fun isWechatAppInstalled(context: Context): Boolean {
        return getIWXAPI(context, getWechatAppId()).isWXAppInstalled
    }

    fun onActivityCreated(activity: Activity) {
        LoggerImpl.d("WeChat", "WeChatImpl : onActivityCreated")
        // handleIntent dispatches WeChat's response to mIWXAPIPayHandler; its boolean result is
        // only logged.
        LoggerImpl.d("WeChat", "mIWXAPI.handleIntent : ${getIWXAPI(activity).handleIntent(activity.intent, mIWXAPIPayHandler)}")
    }

    fun onActivityNewIntent(intent: Intent) {
        LoggerImpl.d("WeChat", "WeChatImpl : onActivityNewIntent")
        LoggerImpl.d("WeChat", "mIWXAPI.handleIntent : ${getIWXAPI(null).handleIntent(intent, mIWXAPIPayHandler)}")
    }



    /**
     * Any failure before sending is reported through callOnPurchaseFailBack, which also clears the
     * stored order.
     */
    fun purchaseLebiOnWechat(activity: Activity, uri: Uri, listener : OnWXPayListener) {
        mOnWXPayListener = listener

        val partnerid = uri.getQueryParameter("partnerid")                  // 微信商户号
        val prepayid = uri.getQueryParameter("prepay_id")                   // 预支付交易会话ID
        val packageValue = uri.getQueryParameter("package")                 // 扩展字段 Sign=WXPay
        val cash = uri.getQueryParameter("cash")?.let { it.toInt() } ?: 0
        val money = uri.getQueryParameter("money")?.let { it.toInt() } ?: 0
        val orderid = uri.getQueryParameter("orderid")                      // 订单ID
        val timestamp = uri.getQueryParameter("timestamp")                  // 时间戳
        val sign = uri.getQueryParameter("sign")                            // 签名
        val nonceStr = uri.getQueryParameter("nonce_str")
        val isSvc = uri.getQueryParameter("svc")

        // Stored before any checks so that every failure payload carries the order id and svc
        // flag.
        mOrderId = orderid
        mSvc = isSvc

        val api = getIWXAPI(activity , getWechatAppId())

        if (!api.isWXAppInstalled) {
            callOnPurchaseFailBack(mOnWXPayListener)
            return
        }

        val request: PayReq = PayReq()
        request.appId = getWechatAppId()
        request.nonceStr = WXPayUtil.generateNonceStr()
        // Adds the "Sign=" prefix unless the value already contains it, so "WXPay" becomes
        // "Sign=WXPay".
        request.packageValue = (if ((packageValue != null && packageValue.contains("Sign="))) "" else "Sign=") + packageValue
        request.partnerId = partnerid
        request.prepayId = prepayid

        // Adds 28800 (8 × 3600) to the current timestamp and keeps the first ten characters, so
        // 1700000000 becomes 1700028800.
        val timestampTE0 = ((WXPayUtil.getCurrentTimestamp() + (3600L * 8L)).toString())
        request.timeStamp = timestampTE0.substring(0, 10)

        val timestampTE1 = (WXPayUtil.getCurrentTimestamp()).let { (it + (3600L * 8L * 1000L)).toString() }
        val timestampTE2 = (WXPayUtil.getCurrentTimestamp()).let { (it + (3600L * 8L)).toString() }

        // A TreeMap keeps the keys in ascending order, so the signature is computed over the
        // fields sorted by name.
        val signParams = TreeMap<String, String>()

        signParams["appid"] = request.appId
        signParams["noncestr"] = request.nonceStr
        signParams["package"] = request.packageValue
        signParams["partnerid"] = request.partnerId
        signParams["prepayid"] = request.prepayId
        signParams["timestamp"] = request.timeStamp

        try {
            // Signs with the payment key using HMAC-SHA256. Any exception reports failure and
            // stops before the request is sent.
            request.sign = WXPayUtil.generateSignature(signParams, getWechatPaymentKey(), WXPayConstants.SignType.HMACSHA256)
        } catch (e : Exception) {
            e.printStackTrace()
            callOnPurchaseFailBack(mOnWXPayListener)
            return
        }

        LoggerImpl.d("request.checkArgs() : ${request.checkArgs()}")
        // minimum WeChat API level that supports payment
        if (api.wxAppSupportAPI >= 570425345) {
            // The order id goes to WXPayEntryActivity before the request is sent, so it is already
            // set when the response arrives.
            orderid?.let {
                WXPayEntryActivity
                    .setOrderId(it)
            }
            // A false return from sendReq means the request never reached WeChat, so it is
            // reported as a failure at once.
            if (!api.sendReq(request))
                callOnPurchaseFailBack(mOnWXPayListener)
        } else {
            callOnPurchaseFailBack(mOnWXPayListener)
        }
    }

    /**
     * Sends a fixed errCode of "-1" as a string, unlike the numeric codes sent on success and
     * cancel. The order is reset even when the listener is null.
     */
    internal fun callOnPurchaseFailBack(listener : OnWXPayListener?) {
        listener?.let {
            val json = try {
                JSONObject().apply {
                    put("errCode", "-1")
                    put("appId", getWechatAppId())
                    put("orderId", mOrderId)
                    put("isSvc", mSvc)
                }
            } catch (e : JSONException) {
                e.printStackTrace()
                null
            }
            it.onPurchaseFail(json)
        }
        resetOrder()
    }

    private fun resetOrder() {
        mOnWXPayListener = null
        mOrderId = null
        mSvc = null
    }


    /**
     * Every callback may receive null when its JSON payload could not be built.
     */
    interface OnWXPayListener {
        fun onPurchaseSuccess(data : JSONObject?)
        fun onPurchaseFail(data : JSONObject?)
        fun onPurchaseCancel(data : JSONObject?)
    }
}
