/*
 * Builds an IAPV4 receipt of type SAMSUNG_GALAXYSTORE from a Samsung PurchaseVo, passing 6 to the
 * base class. The purchase id serves as uniqueId. The purchase JSON and id are packed into both
 * the hiveiapReceipt string and the purchaseLog object. toJSON and toString extend the base output
 * with the raw purchase data and a dump of the PurchaseVo.
 */
package com.galvivo.iapv4.samsung

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4
import com.samsung.android.sdk.iap.lib.vo.PurchaseVo

import org.json.JSONObject

internal class GalaxyStoreReceipt(product: IAPV4.IAPV4Product, val purchaseVo: PurchaseVo, iapPayload: String? = null, isRestore: Boolean = true) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.SAMSUNG_GALAXYSTORE, product, 6){

    val purchaseData = purchaseVo.jsonString
    val purchaseId: String = purchaseVo.purchaseId
    /**
     * If building this JSON throws, the receipt string falls back to empty.
     */
    override val hiveiapReceipt = try{
        JSONObject().also {
            it.put(HiveKeys.KEY_purchaseData, purchaseVo.jsonString)
            it.put(HiveKeys.KEY_purchaseId, purchaseVo.purchaseId)
        }.toString()
    }catch (t : Throwable){
        ""
    }
    override val uniqueId: String = purchaseId
    override var iapPayload: String? = iapPayload
    /**
     * isRestore defaults to true when the caller leaves it out.
     */
    override val isRestore: Boolean = isRestore
    override val purchaseLog: JSONObject = try{
        JSONObject().also {
            it.put(HiveKeys.KEY_purchaseData, purchaseVo.jsonString)
            it.put(HiveKeys.KEY_purchaseId, purchaseVo.purchaseId)
        }
    }catch (t : Throwable){
        JSONObject()
    }

    override var bypassInfo: String = ""

    init {
        // Property initializers and init blocks run in source order. This means setBypassInfo runs
        // only after every property above has been assigned.
        bypassInfo = setBypassInfo()
    }

    override fun toJSON(): JSONObject {
        return super.toJSON().also {
            it.put("purchaseData", this.purchaseData)
        }
    }

    override fun toString(): String {
        return StringBuilder(super.toString()).also {
            it.append("\n    PurchaseVo: ${purchaseVo.dump()}")
            it.append("\n")
        }.toString()
    }
}
