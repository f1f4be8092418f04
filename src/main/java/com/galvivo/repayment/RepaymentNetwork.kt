/*
 * Sends two server requests for the repayment flow: one fetches refund info for an account, the
 * other verifies a purchase receipt against one refund item. Each method builds a Protocol around
 * a new RefundInfo or VerifyRepayment instance, fills its parameters from the account, global
 * configuration, device data and, when verifying, the receipt, then suspends on request(). The
 * result is cast back to the concrete protocol type to read its response. Nothing is kept between
 * calls, since every call creates its own protocol.
 */
package com.galvivo.repayment

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.*
import com.galvivo.core.HiveTime
import com.galvivo.core.Platform
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.iapv4.RefundInfo
import com.galvivo.protocol.iapv4verify.VerifyRepayment
import com.galvivo.IAPV4
import com.galvivo.base.Android
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.repayment.model.RepaymentItem

internal object RepaymentNetwork {
    /**
     * Sends only app id, account identity (vid type, uid, vid) and the two language settings.
     */
    suspend fun refundInfo(hiveAccount: HiveLifecycle.HiveAccount): Any? {
        val protocol = Protocol { RefundInfo::class.java.newInstance() }
        protocol.setParam(KEY_appid, Configuration.appId)
        protocol.setParam(KEY_vid_type, hiveAccount.vidType)
        protocol.setParam(KEY_uid, hiveAccount.uid)
        protocol.setParam(KEY_vid, hiveAccount.vid)
        protocol.setParam(KEY_game_language, Configuration.gameLanguage)
        protocol.setParam(KEY_language, Platform.language)

        return (protocol.request() as RefundInfo).response
    }

    /**
     * Links the receipt to a specific refund entry through item.refundIndex, alongside full
     * device, account and receipt details.
     */
    suspend fun verifyRepayment(hiveAccount: HiveLifecycle.HiveAccount, item: RepaymentItem, iapV4Receipt: IAPV4.IAPV4Receipt): Any? {
        val protocol = Protocol { VerifyRepayment::class.java.newInstance() }
        protocol.setParam(KEY_market_id, iapV4Receipt.type.value)
        protocol.setParam(KEY_appid, Configuration.appId)
        protocol.setParam(KEY_appversion, Android.appVersion)
        protocol.setParam(KEY_did, hiveAccount.did)
        protocol.setParam(KEY_hive_country, Configuration.hiveCountry)
        protocol.setParam(KEY_country, Android.country)
        protocol.setParam(KEY_language, Android.language)
        protocol.setParam(KEY_game_language, Configuration.gameLanguage)
        protocol.setParam(KEY_vid, hiveAccount.vid)
        protocol.setParam(KEY_vid_type, hiveAccount.vidType)
        protocol.setParam(KEY_uid, hiveAccount.uid)
        protocol.setParam(KEY_server_id, Configuration.serverId)
        protocol.setParam(KEY_device_model, Android.deviceModel)
        protocol.setParam(KEY_os_version, Android.oSVersion)
        protocol.setParam(KEY_os_api_level, Android.oSVersionCode)
        protocol.setParam(KEY_sdk_version, Configuration.sdkVersion)

        // Pricing and market product id come from the receipt's product, not from the repayment
        // item.
        protocol.setParam(KEY_price, iapV4Receipt.product.price)
        protocol.setParam(KEY_original_price, iapV4Receipt.product.originalPrice)
        protocol.setParam(KEY_currency, iapV4Receipt.product.currency)
        protocol.setParam(KEY_market_pid, iapV4Receipt.product.marketPid)

        protocol.setParam(KEY_hiveiap_receipt, iapV4Receipt.hiveiapReceipt)
        protocol.setParam(KEY_receipt_level, iapV4Receipt.receiptLevel)
        protocol.setParam(KEY_hive_timezone, Configuration.timezone)
        // Restored receipts are sent as request type 2 and new purchases as 1; for example,
        // isRestore = true sends 2.
        protocol.setParam(KEY_request_type, if (iapV4Receipt.isRestore) 2 else 1)
        protocol.setParam(KEY_refund_idx, item.refundIndex)
        protocol.setParam(KEY_quantity, iapV4Receipt.quantity)
        protocol.setParam(KEY_revenue, iapV4Receipt.revenue)
        // Request time is the HiveTime timestamp in milliseconds.
        protocol.setParam(KEY_request_time_ms, HiveTime.hiveTimeTimestamp.time)

        // The cast fails with ClassCastException if request() returns anything other than a
        // VerifyRepayment.
        return (protocol.request() as VerifyRepayment).response
    }
}
