/*
 * Wraps a Facebook cloud-game purchase as an IAPV4Receipt of type FACEBOOK_CLOUD_GAME. The
 * purchase item's string form is the only raw store data kept, and it goes under KEY_purchase_data
 * into the receipt string, the purchase log and the toJSON output alike. Properties are set once,
 * in declaration order, during construction, so bypassInfo is computed after the receipt string
 * and unique id exist.
 */
package com.galvivo.iapv4.facebook

import com.galvivo.core.HiveKeys.KEY_purchase_data
import com.galvivo.core.put
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

class FBCloudGameReceipt (
    product: IAPV4Product,
    fbProduct: FBCloudGameProduct,
    fbPurchase: FBCloudGamePurchase,
    iapPayload: String? = null,
    is_restore: Boolean = true
)
    : IAPV4Receipt(IAPV4Type.FACEBOOK_CLOUD_GAME, product, 11)
{
    override var iapPayload: String? = iapPayload
        protected set

    override val isRestore: Boolean = is_restore

    // facebook 결제 시 받는 json data
    private val purchaseData = fbPurchase.item.toString()

    /**
     * Any exception while building the JSON yields an empty receipt string instead of failing
     * construction.
     */
    override val hiveiapReceipt: String = try {
        JSONObject().let {
            it.put(KEY_purchase_data, purchaseData)
            it.toString()
        }
    } catch (t: Throwable) {
        ""
    }

    /**
     * A null or blank paymentID, for example "", falls back to purchaseToken.
     */
    override val uniqueId: String = fbPurchase.paymentID.let { if (it.isNullOrBlank()) fbPurchase.purchaseToken else it }

    override var bypassInfo: String = setBypassInfo()
        protected set

    override val purchaseLog: JSONObject = try {
        JSONObject().let {
            it.put(KEY_purchase_data, purchaseData)
            it
        }
    } catch (t: Throwable) {
        JSONObject()
    }

    override fun toJSON(): JSONObject {
        val json = super.toJSON()
        json.put(KEY_purchase_data, purchaseData)
        return json
    }

    override fun toString(): String {
        return StringBuilder(super.toString()).let {
            it.append("\n    purchase_data: ${purchaseData}")
            it.append("\n")
            it.toString()
        }
    }
}
