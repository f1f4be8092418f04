/*
 * Runs the in-app purchase calls through the Lua bridge against the HiveServer and IapEndpoints
 * routes, and checks each answer's status and code. Every test signs in first, and most connect
 * the market before they list, buy or restore. answers is the common check. withFirstMarket swaps
 * the /api_v4/call route so that the first listed market is altered for one block, then puts the
 * plain route back. The market loop sets the standin.market_ids property before each round and
 * clears it at the end, so later tests see the default catalogue.
 */
package com.veldevik.hive

import android.app.Activity
import com.galvivo.iapv4.IapWebViewDialog
import com.veldevik.Start
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.HiveServer
import standin.server.IapEndpoints

/**
 * The purchase jobs through the bridge: the market list comes from the server stand-in, the Google
 * market's store is the Play Store stand-in, where nothing is paid.
 */
@RunWith(RobolectricTestRunner::class)
class PurchaseTest {
    @Before
    fun signIn() {
        Start.signedIn()
    }

    /** The call's result: its status, then its result's code and whatever else it must contain. */
    private fun answers(line: String, status: String, code: String, vararg parts: String): String {
        val result = Start.result(line)
        // A result is the status word, a space, then JSON. The code must appear as the literal
        // text "code":"<code>", and every extra part must appear somewhere in the line, so the
        // order of other fields does not matter but this exact key and value spelling does.
        assertTrue(result, result.startsWith(status) && result.contains("\"code\":\"$code\"") && parts.all { result.contains(it) })
        return result
    }

    /**
     * The array is matched as written, so a second market in the list would make the text
     * ["GOOGLE_PLAYSTORE","..."] and fail the check.
     */
    private fun connect() = answers("HbrwSDKLua hiveConnectMarket 11", "success", "Success", "[\"GOOGLE_PLAYSTORE\"]")

    @Test
    fun connectMarketConnectsTheGoogleMarket() {
        connect()
    }

    @Test
    fun productListIsTheCatalogueWithTheStorePrices() {
        connect()
        // substringAfter drops the status word so the rest parses as JSON. info holds one object
        // per product, turned into a list so that pids and prices can be compared in order.
        val products = JSONObject(answers("HbrwSDKLua hiveGetMarketProductList 12", "success", "Success").substringAfter(" "))
            .getJSONArray("info").let { list -> (0 until list.length()).map { list.getJSONObject(it) } }
        assertEquals(listOf("dv_gem_100", "dv_gem_550"), products.map { it.getString("marketPid") })
        // originalMarketJson is itself a JSON string, so it is parsed a second time to read the
        // store's price.
        assertEquals(listOf("$0.99", "$4.99"), products.map { JSONObject(it.getString("originalMarketJson")).getString("price") })
    }

    @Test
    fun subscriptionProductInfoIsTheCatalogueSubscriptions() {
        connect()
        val products = answers("HbrwSDKLua hiveGetSubscriptionProductInfo 13", "success", "Success", "\"marketPid\":\"dv_pass_monthly\"")
        // Only subscriptions may be listed here: a consumable pid in this answer means the two
        // lists were mixed.
        assertTrue(products, !products.contains("dv_gem_100"))
    }

    @Test
    fun purchaseOfCatalogueProductEndsUnpaid() {
        connect()
        // The store completes no payment, so a known product's purchase ends as a cancel with the
        // reason "user canceled".
        answers("HbrwSDKLua hivePurchase 14 dv_gem_100 payload", "fail", "IAPV4CancelPayment", "user canceled")
    }

    @Test
    fun purchaseOfUnknownProductIsRefused() {
        connect()
        // The unknown pid is echoed in the failure, which ties the refusal to the product that was
        // asked for.
        answers("HbrwSDKLua hivePurchase 15 no_such_pid payload", "fail", "IAPV4ProductNotExist", "no_such_pid")
    }

    @Test
    fun restoreUnfinishedPurchaseFindsNothingOwned() {
        connect()
        // Nothing has been bought, so the in-app restore fails as nothing to restore, and its
        // reason names inapp.
        answers("HbrwSDKLua hiveRestoreUnfinishedPurchase 16", "fail", "IAPV4NothingToRestore", "inapp restore not owned")
    }

    @Test
    fun restoreSubscriptionFindsNothingOwned() {
        connect()
        // This is the same refusal for subscriptions, told apart only by the subs reason text.
        answers("HbrwSDKLua hiveRestoreSubscription 17", "fail", "IAPV4NothingToRestore", "subs restore not owned")
    }

    @Test
    fun transactionFinishOfProductNotOwnedFails() {
        connect()
        // Finishing a transaction needs an owned purchase, and the failure names the pid.
        answers("HbrwSDKLua hiveTransactionFinish 18 dv_gem_100", "fail", "IAPV4PlayStoreFinishFail", "not owned purchase item : dv_gem_100")
    }

    @Test
    fun storeCountryIsTheDevicesCountry() {
        val country = RuntimeEnvironment.getApplication().resources.configuration.locales[0].country
        // The expected line is built from the device locale's country, so it holds under any
        // locale Robolectric is configured with. No market connection precedes this call.
        assertEquals("success $country", Start.result("HbrwSDKLua getStoreCountry 19"))
    }

    /** Makes [calls] with the stand-in's first listed market changed by [change]. */
    private fun withFirstMarket(change: JSONObject.() -> Unit, calls: () -> Unit) {
        // The route still builds the normal answer, then edits only the first entry of
        // market_list. optJSONArray and ?. leave the answer as it is when it has no list.
        HiveServer.route("/api_v4/call") { call ->
            IapEndpoints.apiV4(call.body).apply { optJSONArray("market_list")?.getJSONObject(0)?.change() }
        }
        try {
            calls()
        } finally {
            // finally puts the plain route back even when an assertion inside calls fails, so
            // later tests get the unmodified market list.
            HiveServer.route("/api_v4/call") { IapEndpoints.apiV4(it.body) }
        }
    }

    @Test
    fun marketListNamingLebiConnectsTheLebiMarket() {
        // The stand-in's market, with its products, named as the Lebi market (id 3).
        withFirstMarket({ put("market_id", 3) }) {
            answers("HbrwSDKLua hiveConnectMarket 20", "success", "Success", "[\"HIVE_LEBI\"]")
        }
    }

    @Test
    fun settingNamingOtherMarketsReachesEachMarketsOwnCode() {
        // Each market of the catalogue in turn, with its store's stand-in: the type it connects as
        // (null: no store, the connection fails), its product list's code, and for one that
        // connects what a purchase of its product answers.
        class Market(val id: Int, val pid: String, val type: String?, val list: String, val purchase: String = "", val reason: String = "")
        // A null type means that connect must fail with IAPV4FailMarketConnect and that no
        // purchase is tried. list is the expected code of the product list. purchase and reason
        // are read only when type is set.
        val markets = listOf(
            Market(4, "dv_gem_100_onestore", null, "IAPV4OneStoreProductNotExist"),
            Market(6, "dv_gem_100_galaxy", null, "Success"),
            Market(7, "dv_gem_100_appgallery", null, "Success"),
            Market(9, "dv_gem_100_oppo", "OPPO_APPMARKET", "Success", "IAPV4FailPayment", "OppoStore resultCode:1012"),
            Market(10, "dv_gem_100_vivo", "VIVO_APPSTORE", "Success", "IAPV4FailPayment", "VivoStore resultCode:-100"),
            Market(12, "dv_gem_100_xiaomi", "XIAOMI_APPSTORE", "Success", "IAPV4NeedSignIn", "need Xiaomi SignIn"),
            Market(14, "dv_gem_100_fbcloud", null, "Success"),
        )
        try {
            for ((n, market) in markets.withIndex()) {
                System.setProperty("standin.market_ids", "${market.id}")
                // Each round takes three consecutive ids for connect, list and purchase. Round 0
                // uses 30, 31 and 32, and round 6 uses 48, 49 and 50, so no round reads another
                // round's answer, and 60 and 61 stay free for later.
                val funcID = 30 + 3 * n
                if (market.type == null) answers("HbrwSDKLua hiveConnectMarket $funcID", "fail", "IAPV4FailMarketConnect")
                else answers("HbrwSDKLua hiveConnectMarket $funcID", "success", "Success", "[\"${market.type}\"]")
                // Finding the market's own pid shows that this market's products came back, not
                // the default catalogue's.
                if (market.list == "Success") answers("HbrwSDKLua hiveGetMarketProductList ${funcID + 1}", "success", "Success", market.pid)
                else answers("HbrwSDKLua hiveGetMarketProductList ${funcID + 1}", "fail", market.list)
                if (market.type != null) answers("HbrwSDKLua hivePurchase ${funcID + 2} ${market.pid} payload", "fail", market.purchase, market.reason)
            }
            // ONE store at receipt level 4 is its older plugin's market, which lists the server's products.
            System.setProperty("standin.market_ids", "4")
            /**
             * With market 4 at receipt level 4, connect still fails but the product list now
             * succeeds, whereas the list failed for market 4 in the loop.
             */
            withFirstMarket({ put("receipt_level", 4) }) {
                answers("HbrwSDKLua hiveConnectMarket 60", "fail", "IAPV4FailMarketConnect")
                answers("HbrwSDKLua hiveGetMarketProductList 61", "success", "Success", "dv_gem_100_onestore")
            }
        } finally {
            // Clearing the property in finally stops a failed round from leaving one market chosen
            // for other tests.
            System.clearProperty("standin.market_ids")
        }
    }

    @Test
    fun backClosesTheLebiStoreDialogButNotThePaymentDialog() {
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        // Each pair is an action type and whether back should close its dialog: the payment dialog
        // stays open and the Lebi store dialog closes.
        for ((type, closes) in listOf(IapWebViewDialog.ACTION_TYPE.ACTION_PAYMENT to false, IapWebViewDialog.ACTION_TYPE.ACTION_LEBISTORE to true)) {
            var closed = false
            // closed is set only by the dialog's close callback, so it records whether back
            // actually closed the dialog.
            val dialog = IapWebViewDialog(activity, type, "", "") { closed = true }
            dialog.show()
            dialog.iapDialog.onBackPressed() // no page history
            // settle gives the dismissal time to run before the callback flag and isShowing are
            // read.
            Start.settle(200)
            assertEquals(type.name, closes, closed)
            // The type's name is the assertion message, so a failure names the pair that failed.
            assertEquals(type.name, !closes, dialog.iapDialog.isShowing)
        }
    }
}
