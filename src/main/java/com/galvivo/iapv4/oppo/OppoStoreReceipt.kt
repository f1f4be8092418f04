/*
 * Wraps an OPPO app market purchase as an IAPV4 receipt. Five identifiers are copied from the
 * purchase info into mutable fields, and the receipt string, unique id and purchase log are
 * derived from them during construction. toJSON and toString read the fields on every call, so
 * reassigning a field changes their output but not the derived values.
 */
package com.galvivo.iapv4.oppo

import com.galvivo.core.HiveKeys
import com.galvivo.core.put
import com.galvivo.IAPV4
import org.json.JSONObject

internal class OppoStoreReceipt(
  product: IAPV4.IAPV4Product,
  oppoStorePurchaseInfo: OppoStorePurchaseInfo,
  override var iapPayload: String?,
  override val isRestore: Boolean = true,
) : IAPV4.IAPV4Receipt(
  IAPV4.IAPV4Type.OPPO_APPMARKET,
  product,
  1,
) {

  // OPPO결제존 발급 정보
  var orderId = oppoStorePurchaseInfo.orderId
  var uid = oppoStorePurchaseInfo.uid
  var vid = oppoStorePurchaseInfo.vid
  var productId = oppoStorePurchaseInfo.productId
  var oppoUid = oppoStorePurchaseInfo.oppoUid

  // Built once from the purchase info at construction time
  override val hiveiapReceipt: String = kotlin.runCatching {
    JSONObject().apply {
      put(HiveKeys.KEY_orderId, orderId)
      put(HiveKeys.KEY_uid, uid)
      put(HiveKeys.KEY_vid, vid)
      put(HiveKeys.KEY_productId, productId)
      put(HiveKeys.KEY_oppoUid, oppoUid)
    }.toString()
  }.getOrElse { "" }

  /**
   * Copied at construction, so reassigning orderId later leaves uniqueId unchanged.
   */
  override val uniqueId: String = orderId

  /**
   * Only vid goes into the log; if building it throws, an empty object is used.
   */
  override val purchaseLog: JSONObject = kotlin.runCatching {
    JSONObject().apply {
      put(HiveKeys.KEY_purchase_vid, vid)
    }
  }.getOrElse { JSONObject() }

  /**
   * Runs during construction, after the fields above are set; assigning bypassInfo replaces it
   * later.
   */
  override var bypassInfo: String = setBypassInfo()

  /**
   * Writes the same five keys as hiveiapReceipt, but from the current field values.
   */
  override fun toJSON() = super.toJSON().apply {
    put(HiveKeys.KEY_orderId, orderId)
    put(HiveKeys.KEY_uid, uid)
    put(HiveKeys.KEY_vid, vid)
    put(HiveKeys.KEY_productId, productId)
    put(HiveKeys.KEY_oppoUid, oppoUid)
  }

  /**
   * Puts each field on its own indented line after the superclass text.
   */
  override fun toString() = StringBuilder(super.toString()).also {
    it.append("\n")
    it.append("    orderId: $orderId")
    it.append("\n")
    it.append("    uid: $uid")
    it.append("\n")
    it.append("    vid: $vid")
    it.append("\n")
    it.append("    productId: $productId")
    it.append("\n")
    it.append("    oppoUid: $oppoUid")
    it.append("\n")
  }.toString()
}
