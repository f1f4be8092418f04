/*
 * Reports receipts to the server one at a time. For each receipt it builds a JSON body from price,
 * currency, account ids, payload and quantity, and adds the receipt's own purchase log fields. It
 * waits for each network call before starting the next. The optional callback receives the
 * receipts as an ArrayList only after every send, so finish callbacks run last.
 */
package com.galvivo.iapv4

import com.galvivo.core.HiveKeys
import com.galvivo.core.HiveTime
import com.galvivo.core.put
import com.galvivo.core.putCheck
import com.galvivo.IAPV4
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

// Sends one purchase log request per receipt, then hands all receipts to the callback.
internal suspend fun sendPurchaseLog(
    purchases: Array<IAPV4.IAPV4Receipt>,
    api: IapV4Network.REQUEST_NETWORK_API,
    isRestore: Boolean,
    callback: ((ArrayList<IAPV4.IAPV4Receipt>?) -> Unit)?
) {
    for (purchase in purchases) {
        val j = JSONObject()
        j.put(HiveKeys.KEY_hiveiap_receipt, purchase.hiveiapReceipt)
        j.put(HiveKeys.KEY_price, purchase.product.price)

        // The original price key is added only when displayOriginalPrice is non-empty, so products
        // without a displayed original price leave it out.
        if (purchase.product.displayOriginalPrice.isNotEmpty()) {
            j.put(HiveKeys.KEY_original_price, purchase.product.originalPrice)
        }

        j.put(HiveKeys.KEY_currency, purchase.product.currency)
        // request_type is sent only for the REQUEST_PURCHASE endpoint; for any other api value the
        // key is absent.
        if (IapV4Network.REQUEST_NETWORK_API.REQUEST_PURCHASE == api) {
            // request type: 2 for restore, 1 for a regular purchase
            j.put(
                HiveKeys.KEY_request_type, if ((isRestore)) 2
                else 1
            )
        }

        j.put(HiveKeys.KEY_receipt_level, purchase.receiptLevel)
        j.put(HiveKeys.KEY_request_time_ms, HiveTime.hiveTimeTimestamp.time)
        j.put(HiveKeys.KEY_purchase_vid, HiveLifecycle.account.getAccountId())
        j.put(HiveKeys.KEY_account_uuid, purchase.account.getAccountUuid())
        j.put(HiveKeys.KEY_iap_payload, purchase.iapPayload)
        j.put(HiveKeys.KEY_product_type, purchase.product.productType)
        j.put(HiveKeys.KEY_quantity, purchase.quantity)
        j.put(HiveKeys.KEY_revenue, purchase.revenue)

        // Extra fields from the receipt's purchase log are copied last, through putCheck, after
        // all the fixed keys.
        val keys = purchase.purchaseLog.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            j.putCheck(key, purchase.purchaseLog[key])
        }

        IapV4Network.purchase(api, j, purchase)
    }

    // The loop ignores what IapV4Network.purchase returns, so the callback fires whatever the
    // replies were. An empty array sends no requests and passes an empty list.
    callback?.invoke(purchases.toCollection(ArrayList()))
}
