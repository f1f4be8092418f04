/*
 * Wraps the MiCommplatform calls XiaomiStore needs: detecting the SDK, reading login state,
 * building buy info and fetching the current Xiaomi uid. The two listener callbacks are
 * implemented with empty bodies.
 */
package com.galvivo.iapv4.xiaomi

import com.xiaomi.gamecenter.sdk.MiCommplatform
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener
import com.xiaomi.gamecenter.sdk.OnPayProcessListener
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo
import java.util.UUID

internal class XiaomiStoreHelper : OnPayProcessListener, OnLoginProcessListener {

    override fun finishPayProcess(resultCode: Int) {

    }

    override fun finishLoginProcess(code: Int, accountInfo: MiAccountInfo?) {

    }

    /**
     * Class.forName throws ClassNotFoundException, an Exception, when the SDK is not on the
     * classpath, which yields false.
     */
    internal fun checkXiaomiSDKAvailable(): Boolean {
        try {
            Class.forName("com.xiaomi.gamecenter.sdk.MiCommplatform")
            return true
        } catch (e: Exception) {
            return false
        }
    }

    internal fun checkMiLogin(): Boolean {
        return MiCommplatform.isIsLoggedIn()
    }

    /**
     * Every call creates a new random UUID as cpOrderId, so each purchase attempt has its own
     * order id.
     */
    internal fun createMiBuyInfo (productCode: String, countOfBuy:Int): MiBuyInfo {
        val miBuyInfo = MiBuyInfo()
        miBuyInfo.productCode = productCode // 商品Id
        miBuyInfo.count = countOfBuy // 购买数量
        miBuyInfo.cpOrderId = UUID.randomUUID().toString() // 合作商订单号
        return miBuyInfo
    }

    /**
     * Returns null when the SDK has no account info.
     */
    internal fun getXiaomiUid () : String?{
        val miAccountInfo = MiCommplatform.getInstance().miAccountInfo
        if (miAccountInfo != null) {
            return miAccountInfo.uid
        }
        return null
    }
}
