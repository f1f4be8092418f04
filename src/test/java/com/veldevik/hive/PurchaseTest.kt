package com.veldevik.hive

import com.veldevik.Start
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The purchase jobs through the bridge. The market list comes from the server stand-in, but Play
 * Billing finds no store under Robolectric, so the Google market never connects and every job
 * ends on the code's own failure path: nothing is ever paid.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Before
    fun signIn() {
        Start.signedIn()
    }

    private fun fails(line: String, code: String, message: String = "") {
        val result = Start.result(line)
        assertTrue(result, result.startsWith("fail") && result.contains("\"code\":\"$code\"") && result.contains(message))
    }

    private fun connect() = fails("HbrwSDKLua hiveConnectMarket 11", "IAPV4FailMarketConnect", "ResponseMarket market initialize error")

    @Test
    fun connectMarketFindsNoStore() = connect()

    @Test
    fun productListHasNoStoreDetails() {
        connect()
        fails("HbrwSDKLua hiveGetMarketProductList 12", "IAPV4PlayStoreQueryInventoryFail", "getProductInfo product detail is empty")
    }

    @Test
    fun subscriptionProductInfoHasNoStoreDetails() {
        connect()
        fails("HbrwSDKLua hiveGetSubscriptionProductInfo 13", "IAPV4PlayStoreQueryInventoryFail", "getSubscriptionProductInfo product detail is empty")
    }

    @Test
    fun purchaseOfUnknownProductIsRefused() =
        fails("HbrwSDKLua hivePurchase 14 no_such_pid payload", "IAPV4NeedMarketConnect", "purchase need market initialize")

    @Test
    fun purchaseOfCatalogueProductEndsUnpaid() {
        connect()
        fails("HbrwSDKLua hivePurchase 15 dv_gem_100 payload", "IAPV4NeedMarketConnect", "purchase need market initialize")
    }

    @Test
    fun restoreUnfinishedPurchaseNeedsMarket() {
        connect()
        fails("HbrwSDKLua hiveRestoreUnfinishedPurchase 16", "IAPV4NeedMarketConnect", "restore need market initialize")
    }

    @Test
    fun restoreSubscriptionNeedsMarket() {
        connect()
        fails("HbrwSDKLua hiveRestoreSubscription 17", "IAPV4NeedMarketConnect", "restoreSubscription need market initialize")
    }

    @Test
    fun transactionFinishNeedsMarket() {
        connect()
        fails("HbrwSDKLua hiveTransactionFinish 18 dv_gem_100", "IAPV4NeedMarketConnect", "transactionFinish need market initialize")
    }
}
