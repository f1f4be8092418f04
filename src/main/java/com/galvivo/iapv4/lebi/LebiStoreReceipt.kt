/*
 * Turns a parsed lebi store purchase into an IAPV4 receipt of type HIVE_LEBI by copying the
 * purchase fields and deriving the values the receipt base exposes. The hiveiap receipt is a JSON
 * string built from uid, vid, vid type, trade number and item id. The unique id is the trade
 * number, and the purchase log holds only the vid. toJSON adds every purchase field to the base
 * JSON, and toString appends them for logging.
 */
package com.galvivo.iapv4.lebi

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4
import org.json.JSONObject

/**
 * isRestore defaults to true, so a receipt is marked as a restore unless the caller passes false.
 */
class LebiStoreReceipt(
    product: IAPV4.IAPV4Product,
    iapPayload: String?,
    lebiStorePurchaseInfo: LebiStorePurchaseInfo,
    override val isRestore: Boolean = true
) : IAPV4.IAPV4Receipt(IAPV4.IAPV4Type.HIVE_LEBI, product, 1) {

    // implementation
    final override var iapPayload: String?                  = iapPayload; protected set
    final override var bypassInfo: String; protected set
    public final override val hiveiapReceipt: String
    public final override val uniqueId: String
    public final override val purchaseLog: JSONObject

    // New Props
    val vidType: String
    val tradeno      : Long
    val uid          : Long
    val vid          : Long
    val billItemId   : String
    val gameName     : String
    val appId        : String
    val tradeMoney     : Int
    val tradeDate    : String
    val itemName     : String
    val originalJson : String

    init {
        // A null vid type becomes an empty string, so the receipt key below always carries that
        // field.
        vidType = account.vidType ?: ""
        tradeno         = lebiStorePurchaseInfo.tradeNo
        uid             = lebiStorePurchaseInfo.uid
        vid             = lebiStorePurchaseInfo.vid
        billItemId      = lebiStorePurchaseInfo.billItemId
        gameName        = lebiStorePurchaseInfo.gameName
        appId           = lebiStorePurchaseInfo.appId
        tradeMoney      = lebiStorePurchaseInfo.tradeMoney
        tradeDate       = lebiStorePurchaseInfo.tradeDate
        itemName        = lebiStorePurchaseInfo.itemName
        originalJson    = lebiStorePurchaseInfo.originalJson

        // If building the JSON fails, the receipt becomes an empty string instead of throwing out
        // of the constructor.
        hiveiapReceipt = kotlin.runCatching {
            val key = JSONObject()
            key.put(HiveKeys.KEY_uid, uid)
            key.put(HiveKeys.KEY_vid, vid)
            key.put(HiveKeys.KEY_vid_type, vidType)
            key.put(HiveKeys.KEY_tradeno, tradeno)
            key.put(HiveKeys.KEY_billitemid, billItemId)
            key.toString()
        }.getOrElse {
            ""
        }

        // Trade number 12345 gives uniqueId "12345", and a missing tradeno, parsed as 0, gives
        // "0".
        uniqueId = tradeno.toString()

        // Only the vid goes into the purchase log, stored as a string rather than a number; a
        // failure leaves an empty object.
        purchaseLog = kotlin.runCatching {
            val key = JSONObject()
            key.put(HiveKeys.KEY_purchase_vid, vid.toString())
            key
        }.getOrElse {
            JSONObject()
        }

        bypassInfo = setBypassInfo()
    }

    public override fun toJSON(): JSONObject {
        // Starts from the base receipt JSON, so the common fields are kept and the purchase fields
        // are added alongside them.
        val json = super.toJSON()
        json.put(HiveKeys.KEY_tradeno, tradeno)
        json.put(HiveKeys.KEY_uid, uid)
        json.put(HiveKeys.KEY_vid, vid)
        json.put(HiveKeys.KEY_billItemId, billItemId)
        json.put(HiveKeys.KEY_gameName, gameName)
        json.put(HiveKeys.KEY_appId, appId)
        json.put(HiveKeys.KEY_tradeMoney, tradeMoney)
        json.put(HiveKeys.KEY_tradeDate, tradeDate)
        json.put(HiveKeys.KEY_itemName, itemName)
        json.put(HiveKeys.KEY_originalJson, originalJson)
        return json
    }

    public override fun toString(): String {
        val s = StringBuilder(super.toString())
        s.append("\n")
            .append("    billItemId: $billItemId").append("\n")

        s.append("\n")
            .append("    uid: $uid").append("\n")
            .append("    vid: $vid").append("\n")
            .append("    tradeno: $tradeno").append("\n")

        s.append("\n")
            .append("    gameName: $gameName").append("\n")
            .append("    appId: $appId").append("\n")
            .append("    tradeMoney: $tradeMoney").append("\n")
            .append("    tradeDate: $tradeDate").append("\n")
            .append("    itemName: $itemName").append("\n")
        s.append("    originalJson: $originalJson").append("\n")
        return s.toString()
    }
}
