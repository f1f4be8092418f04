/*
 * Looks up the billing country of the user's Play account through a short-lived BillingClient,
 * reporting through a (status, detail) callback. getStoreCountry builds a new client and connects;
 * on a successful setup it requests the billing config, and notifyBillingConfig reports the
 * country code and closes the connection. A failed setup reports "fail" and closes at once, while
 * a service disconnect reports an empty status with a message.
 */
package com.veldevik.os

import android.app.Activity

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.PendingPurchasesParams
import com.android.billingclient.api.Purchase

class HbrwBilling {
    fun getStoreCountry(
        activity: Activity,
        callback: (String, String) -> Unit,
    ) {
        val pendingPurchasesParams =
            PendingPurchasesParams.newBuilder()
                .enableOneTimeProducts()
                .build()
        val client =
            BillingClient
                .newBuilder(activity)
                .setListener { billingResult, purchases ->
                    onStoreCountryResult(billingResult, purchases)
                }
                .enablePendingPurchases(pendingPurchasesParams)
                .build()

        // Connecting is asynchronous; the client can only be queried after onBillingSetupFinished
        // reports OK.
        client.startConnection(
            object : BillingClientStateListener {
                override fun onBillingServiceDisconnected() {
                    // Reports an empty status rather than "fail", and does not retry the
                    // connection.
                    callback("", "Billing service disconnected")
                }

                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        val params = GetBillingConfigParams.newBuilder().build()
                        client.getBillingConfigAsync(
                            params,
                        ) { result, config -> notifyBillingConfig(callback, client, result, config) }
                    } else {
                        callback("fail", "Billing setup error: ${billingResult.debugMessage}")
                        client.endConnection()
                    }
                }
            },
        )
    }

    /**
     * The builder requires a purchases listener; this flow only queries the config, so purchase
     * updates are dropped.
     */
    private fun onStoreCountryResult(
        billingResult: BillingResult,
        purchases: List<Purchase>?,
    ) {
        // Ignore purchase callbacks for this flow.
    }

    private fun notifyBillingConfig(
        callback: (String, String) -> Unit,
        client: BillingClient,
        result: BillingResult,
        billingConfig: BillingConfig?,
    ) {
        if (result.responseCode == BillingClient.BillingResponseCode.OK) {
            // A null config on an OK result is reported as success with an empty country code.
            val country = billingConfig?.countryCode ?: ""
            callback("success", country)
        } else {
            callback("fail", "Billing config error: ${result.debugMessage}")
        }
        // Ends the connection on either outcome, so each getStoreCountry call opens and closes its
        // own client.
        client.endConnection()
    }
}
