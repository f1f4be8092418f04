/*
 * Builds a Xiaomi store receipt from a product and an already parsed XiaomiStorePurchaseInfo,
 * copying its five fields and using cpOrderId as uniqueId. The constructor derives hiveiapReceipt
 * as a JSON string of the five fields, purchaseLog holding only vid, and bypassInfo from
 * setBypassInfo. toJSON and toString add the same fields to the base class output.
 */
package com.galvivo.iapv4.xiaomi

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4
import org.json.JSONObject

/**
 * @property cpOrderId 영수증에 쓰일 cpOrderId.
*/
class XiaomiStoreReceipt(product: IAPV4.IAPV4Product,
                         xiaomiStorePurchaseInfo: XiaomiStorePurchaseInfo,
                         iapPayload: String?,
                         isRestore : Boolean = true
) : IAPV4.IAPV4Receipt(
    IAPV4.IAPV4Type.XIAOMI_APPSTORE,
    product,
    1
)
{
    override val hiveiapReceipt: String
    override var iapPayload: String?
        protected set
    override val isRestore: Boolean

    override val uniqueId:String
    val cpOrderId: String
    val uid: String
    val vid: String
    val productCode: String
    val xiaomiUid: String

    override val purchaseLog: JSONObject
    override var bypassInfo: String
        protected set

    init
    {
        this.iapPayload = iapPayload
        this.isRestore = isRestore

        cpOrderId = xiaomiStorePurchaseInfo.cpOrderId
        // uniqueId mirrors cpOrderId, so a purchase whose JSON lacked cpOrderId gets an empty
        // uniqueId.
        uniqueId = cpOrderId
        uid = xiaomiStorePurchaseInfo.uid
        vid = xiaomiStorePurchaseInfo.vid
        productCode = xiaomiStorePurchaseInfo.productCode
        xiaomiUid = xiaomiStorePurchaseInfo.xiaomiUid

        // If building the JSON fails, the receipt falls back to an empty string instead of
        // throwing out of the constructor.
        hiveiapReceipt = try { JSONObject().apply {
            put(HiveKeys.KEY_cpOrderId, cpOrderId)
            put(HiveKeys.KEY_uid, uid)
            put(HiveKeys.KEY_vid, vid)
            put(HiveKeys.KEY_productCode, productCode)
            put(HiveKeys.KEY_xiaomiUid, xiaomiUid)
        }.toString() } catch (e: Throwable) { "" }

        // On failure this falls back to an empty JSONObject.
        purchaseLog = try { JSONObject().apply {
            put(HiveKeys.KEY_purchase_vid, vid)
        } } catch (e: Throwable) { JSONObject() }

        // This call comes after every other property in this block is assigned, so anything it
        // reads is already set.
        bypassInfo = setBypassInfo()
    }

    override fun toJSON(): JSONObject {
        // Adds the five purchase fields to the base JSON under the same keys used for
        // hiveiapReceipt.
        return super.toJSON().apply {
            put(HiveKeys.KEY_cpOrderId, cpOrderId)
            put(HiveKeys.KEY_uid, uid)
            put(HiveKeys.KEY_vid, vid)
            put(HiveKeys.KEY_productCode, productCode)
            put(HiveKeys.KEY_xiaomiUid, xiaomiUid)
        }
    }

    override fun toString(): String {
        // Each field goes on its own indented line after the base text, and the last line ends
        // with a newline.
        return StringBuilder(super.toString())
            .append(
                """
    cpOrderId: $cpOrderId"""
            )
            .append(
                """
    uid: $uid"""
            )
            .append(
                """
    vid: $vid"""
            )
            .append(
                """
    productCode: $productCode"""
            )
            .append(
                """
    xiaomiUid: $xiaomiUid
"""
            )
    .toString()
    }
}
