/*
 * Builds and sends the two server calls of the repayment flow: refundInfo asks for the account's
 * refund information, and verifyRepayment submits a purchase receipt for one RepaymentItem. Each
 * call gets a fresh request object from ServiceLocator and wraps it in Protocol. It fills
 * parameters from Configuration, Android or Platform, and the account, adds the OAuth token when
 * the account has one, then calls request() and returns the typed response. The object keeps no
 * state of its own, so the two calls do not depend on each other's order.
 */
package com.galvivo.iapv4.repayment

import com.galvivo.IAPV4
import com.galvivo.base.Android
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.Platform
import com.galvivo.core.configuration.HiveZoneType
import com.galvivo.iapv4.repayment.ui.model.RepaymentItem
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.iapv4.RefundInfo
import com.galvivo.protocol.iapv4verify.VerifyRepayment
import com.galvivo.standalone.HiveLifecycle
import unnamed.ServiceLocator

object RepaymentNetwork {
    //----------------------------------------------------------------------------------------------
    // API
    //----------------------------------------------------------------------------------------------
    suspend fun refundInfo(hiveAccount: HiveLifecycle.HiveAccount): RefundInfo.RefundInfoResponse {
        // The located object is cast to ProtocolRequest, and the result of request() is cast back
        // to RefundInfo, so the registered type must be RefundInfo or the cast throws
        // ClassCastException.
        return Protocol { ServiceLocator.get(RefundInfo::class.java, null, null) as ProtocolRequest }.run {
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_vid_type, hiveAccount.vidType)
            setParam(HiveKeys.KEY_uid, hiveAccount.uid)
            setParam(HiveKeys.KEY_vid, hiveAccount.vid)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            // Language comes from Platform here, while verifyRepayment sends Android.language.
            setParam(HiveKeys.KEY_language, Platform.language)
            // The token is set only when it is non-null; otherwise the request goes out without
            // one.
            hiveAccount.oauthToken?.let { setOauthToken(it) }
            (request() as RefundInfo).run {
                response
            }
        }
    }

    suspend fun verifyRepayment(
        hiveAccount: HiveLifecycle.HiveAccount,
        item: RepaymentItem,
        iapV4Receipt: IAPV4.IAPV4Receipt
    ): VerifyRepayment.VerifyRepaymentResponse {
        return Protocol { ServiceLocator.get(VerifyRepayment::class.java, null, null) as ProtocolRequest }.run {
            // The market id is the value of the receipt's store type.
            setParam(HiveKeys.KEY_market_id, iapV4Receipt.type.value)
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_appversion, Android.appVersion)
            // Both the app version and the display version carry the same Android.appVersion.
            setParam(HiveKeys.KEY_app_version_display, Android.appVersion)
            setParam(HiveKeys.KEY_did, hiveAccount.did)
            setParam(HiveKeys.KEY_hive_country, Configuration.hiveCountry)
            setParam(HiveKeys.KEY_country, Android.country)
            setParam(HiveKeys.KEY_language, Android.language)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            setParam(HiveKeys.KEY_vid, hiveAccount.vid)
            setParam(HiveKeys.KEY_vid_type, hiveAccount.vidType)
            setParam(HiveKeys.KEY_uid, hiveAccount.uid)
            setParam(HiveKeys.KEY_server_id, Configuration.serverId)
            setParam(HiveKeys.KEY_device_model, Android.deviceModel)
            setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            setParam(HiveKeys.KEY_price, iapV4Receipt.product.price)
            setParam(HiveKeys.KEY_original_price, iapV4Receipt.product.originalPrice)
            setParam(HiveKeys.KEY_currency, iapV4Receipt.product.currency)
            setParam(HiveKeys.KEY_market_pid, iapV4Receipt.product.marketPid)
            setParam(HiveKeys.KEY_hiveiap_receipt, iapV4Receipt.hiveiapReceipt)
            setParam(HiveKeys.KEY_receipt_level, iapV4Receipt.receiptLevel)
            setParam(HiveKeys.KEY_hive_timezone, Configuration.timezone)
            // request_type is 2 for a restored receipt and 1 otherwise.
            setParam(
                HiveKeys.KEY_request_type, if (iapV4Receipt.isRestore) {
                    2
                } else {
                    1
                }
            )
            // refund_idx links this receipt to the refund entry that the item is repaying.
            setParam(HiveKeys.KEY_refund_idx, item.refundIndex)
            setParam(HiveKeys.KEY_quantity, iapV4Receipt.quantity)
            setParam(HiveKeys.KEY_revenue, iapV4Receipt.revenue)
            // The request time is the millisecond value of the timestamp that HiveTime returns.
            setParam(HiveKeys.KEY_request_time_ms, HiveTime.getHiveTimeTimestamp().time)
            // is_sandbox is true for every zone except REAL.
            setParam(HiveKeys.KEY_is_sandbox, Configuration.zone != HiveZoneType.REAL)
            // order_id is sent only for HIVESTORE receipts; for enum constants, === behaves the
            // same as ==.
            if (iapV4Receipt.type === IAPV4.IAPV4Type.HIVESTORE) {
                setParam(HiveKeys.KEY_order_id, iapV4Receipt.uniqueId)
            }
            hiveAccount.oauthToken?.let { setOauthToken(it) }
            (request() as VerifyRepayment).run {
                response
            }
        }
    }
}
