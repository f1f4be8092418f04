/*
 * Wraps the Vivo union SDK for purchases. It checks whether the SDK class can be loaded, builds a
 * VivoPayInfo from order fields plus the Vivo open ID held in Configuration, and reports finished
 * orders back to the SDK.
 */
package com.galvivo.iapv4.vivo

import android.text.TextUtils
import callback.IapQueryCallback
import com.galvivo.core.Configuration
import com.vivo.unionsdk.open.VivoPayInfo
import com.vivo.unionsdk.open.VivoUnionSDK

internal class VivoStoreHelper {
    private var restoreListener: IapQueryCallback? = null

    /**
     * 检查 VivoSDK 可用?
     * @return true:可用 false:不可用
     */
    internal fun checkVivoSDKAvailable(): Boolean {
        return try {
            // Class.forName throws when the SDK class is not on the classpath, and any Exception
            // here turns into false.
            Class.forName("com.vivo.unionsdk.open.VivoUnionSDK")
            true
        } catch (e: Exception) {
            false
        }
    }

    internal fun createPayInfo(
        vivoAppId: String, cpOrderNumber: String, productName: String,
        productDesc: String, price: String, notifyUrl: String, extInfo: String,
        signature: String
    ): VivoPayInfo {
        // The external user ID is read from Configuration when this runs, not passed in by the
        // caller.
        val payInfo = VivoPayInfo.Builder().setAppId(vivoAppId).setCpOrderNo(cpOrderNumber).setProductName(productName)
            .setProductDesc(productDesc).setOrderAmount(price).setNotifyUrl(notifyUrl).setExtInfo(extInfo)
            .setVivoSignature(signature).setExtUid(Configuration.chinaMarketVivoOpenId).build()
        return payInfo
    }

    fun reportOrderComplete(transNo: String?, b: Boolean) {
        // A null or empty transNo returns before the SDK is called.
        if (TextUtils.isEmpty(transNo)) return

        // The SDK call takes a list, so the single transaction number is wrapped in a one-element
        // list.
        val list = ArrayList<String?>().apply {
            add(transNo)
        }
        VivoUnionSDK.reportOrderComplete(list, b)
    }
}
