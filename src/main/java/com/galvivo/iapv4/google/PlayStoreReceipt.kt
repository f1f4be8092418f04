/*
 * Turns a Play Billing Purchase, its PlayStoreProduct and the game-side IAPV4Product into an
 * IAPV4Receipt of type GOOGLE_PLAYSTORE. Store fields are copied once at construction and then
 * reused by hiveiapReceipt, uniqueId, toJSON and toString. The receipt string carries only the
 * original purchase JSON and its signature. toJSON adds the order, token, game price, server and
 * user identifiers.
 */
package com.galvivo.iapv4.google

import com.android.billingclient.api.Purchase
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys.KEY_developerPayload
import com.galvivo.core.HiveKeys.KEY_gameCurrency
import com.galvivo.core.HiveKeys.KEY_gamePrice
import com.galvivo.core.HiveKeys.KEY_itemType
import com.galvivo.core.HiveKeys.KEY_orderId
import com.galvivo.core.HiveKeys.KEY_packageName
import com.galvivo.core.HiveKeys.KEY_purchaseData
import com.galvivo.core.HiveKeys.KEY_purchase_data
import com.galvivo.core.HiveKeys.KEY_serverId
import com.galvivo.core.HiveKeys.KEY_signature
import com.galvivo.core.HiveKeys.KEY_sku
import com.galvivo.core.HiveKeys.KEY_token
import com.galvivo.core.HiveKeys.KEY_vid
import com.galvivo.core.put
import com.galvivo.IAPV4.IAPV4Product
import com.galvivo.IAPV4.IAPV4Receipt
import com.galvivo.IAPV4.IAPV4Type
import org.json.JSONObject

@Suppress("unused")
class PlayStoreReceipt(
    product: IAPV4Product,
    playStoreProduct: PlayStoreProduct,
    playStorePurchase: Purchase,
    iapPayload: String? = null,
    is_restore: Boolean = true
)
    : IAPV4Receipt(IAPV4Type.GOOGLE_PLAYSTORE, product, 6)
{
    override var iapPayload: String? = iapPayload
        protected set

    override val isRestore: Boolean = is_restore

    // android billing 시, google 에서 받는 json data
    val purchaseData: String = playStorePurchase.originalJson
    // 구매 데이터 변조 방지용 서명
    val signature: String = playStorePurchase.signature
    // sku 의 productType
    val itemType = playStoreProduct.type
    // 영수증 고유 id
    val orderId = playStorePurchase.orderId
    // 구매 요청을 한 packageName
    val packageName: String = playStorePurchase.packageName
    // 구매 상품 sku
    val productId: String = playStorePurchase.products[0]
    // 플레이 스토어에서 구매한 시간
    val purchaseTime = playStorePurchase.purchaseTime
    // 구매 상태
    val purchaseState = playStorePurchase.purchaseState
    // 개발자 임의 데이터
    val developerPayload: String = playStorePurchase.developerPayload
    // 토큰 값
    val token: String = playStorePurchase.purchaseToken
    // 게임 내에서 상품 구매에 사용된 재화의 타입
    val gameCurrency: String = product.currency
    /**
     * The game-side price and currency come from the IAPV4Product, not from the store purchase.
     */
    val gamePrice: Double = product.price
    /**
     * Null when the purchase carries no account identifiers, and it is not included in toJSON or
     * toString.
     */
    val obfuscatedAccountId: String? = playStorePurchase.accountIdentifiers?.obfuscatedAccountId
    /**
     * Read once here, so later Configuration changes do not alter this receipt.
     */
    val serverId: String = Configuration.serverId

    override val quantity: Int = playStorePurchase.quantity

    /**
     * Any exception while building the JSON yields an empty receipt string instead of failing
     * construction.
     */
    override val hiveiapReceipt: String = try {
        JSONObject().let {
            it.put(KEY_purchase_data, purchaseData)
            it.put(KEY_signature, signature)
            it.toString()
        }
    } catch (t: Throwable) {
        ""
    }

    /**
     * A null or blank orderId, for example "", falls back to the purchase token.
     */
    override val uniqueId: String = orderId?.let { if (it.isBlank()) playStorePurchase.purchaseToken else it } ?: playStorePurchase.purchaseToken

    /**
     * Empty object, so no purchase log data is recorded for Play Store receipts.
     */
    override val purchaseLog = JSONObject()

    /**
     * Declared after the fields above, so they are already initialized when setBypassInfo runs
     * during construction.
     */
    override var bypassInfo = setBypassInfo()
        protected set

    override fun toJSON(): JSONObject {
        val json = super.toJSON()

        // Uses KEY_purchaseData here, while hiveiapReceipt stores the same value under
        // KEY_purchase_data.
        json.put(KEY_purchaseData, purchaseData)
        json.put(KEY_signature, signature)
        json.put(KEY_itemType, itemType)
        json.put(KEY_orderId, orderId)
        json.put(KEY_packageName, packageName)
        json.put(KEY_sku, productId)
        json.put(KEY_developerPayload, developerPayload)
        json.put(KEY_token, token)
        // Falls back to uid when vid is null.
        json.put(KEY_vid, account.vid ?: account.uid)
        json.put(KEY_gameCurrency, gameCurrency)
        json.put(KEY_gamePrice, gamePrice)
        json.put(KEY_serverId, serverId)

        return json
    }

    /**
     * Appends the store fields after the superclass text, including purchase time and state, which
     * toJSON omits.
     */
    override fun toString(): String {
        return StringBuilder(super.toString()).let {
            it.append("\n    purchaseData: ${purchaseData}")
            it.append("\n    signature: ${signature}")
            it.append("\n")
            it.append("\n    itemType: ${itemType}")
            it.append("\n    orderId: ${orderId}")
            it.append("\n    packageName: ${packageName}")
            it.append("\n    productId: ${productId}")
            it.append("\n    purchaseTime: ${purchaseTime}")
            it.append("\n    purchaseState: ${purchaseState}")
            it.append("\n    developerPayload: ${developerPayload}")
            it.append("\n    token: ${token}")
            it.append("\n    gameCurrency: ${gameCurrency}")
            it.append("\n    gamePrice: ${gamePrice}")
            it.append("\n")
            it.toString()
        }
    }
}
