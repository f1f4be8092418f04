/*
 * Sends AnalyticsLog batches to HiveServer, where a batch of one log must be accepted and recorded
 * and an empty batch must get a failed answer, and checks that a revenue price written with a
 * decimal comma keeps its value under a German default locale.
 */
package com.galvivo.protocol.analytics

import com.galvivo.Analytics
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.Locale
import standin.server.HiveServer
import standin.server.ServicesEndpoints

@RunWith(RobolectricTestRunner::class)
class AnalyticsLogProtocolTest {
    @Test
    fun gzippedLogsReachTheServerAndAnEmptyBatchIsRefused() {
        HiveServer.start()
        HiveCoreInitializer.initContext = RuntimeEnvironment.getApplication()
        val sent = Protocol<AnalyticsLog>()
            .setParam(HiveKeys.KEY_logBody, JSONArray().put(JSONObject().put("category", "game_log").put("stage", 3))).request()
        assertTrue(sent.response.isSuccess)
        // analyticsLogs records what the server received; its last entry must be the log sent
        // above, with stage 3 intact.
        assertEquals(3, ServicesEndpoints.analyticsLogs.last().optInt("stage"))
        // An empty JSONArray as the body is expected to be refused.
        assertFalse(Protocol<AnalyticsLog>().setParam(HiveKeys.KEY_logBody, JSONArray()).request().response.isSuccess)
    }

    @Test
    fun aRevenuePriceWithADecimalCommaKeepsItsValue() {
        // A German default locale makes the comma the decimal separator; "€1,99" must still read
        // as exactly 1.99 in both the double and float forms, with no tolerance.
        Locale.setDefault(Locale.GERMANY)
        assertEquals(1.99, Analytics.AnalyticsRevenue(price = "€1,99").priceDouble, 0.0)
        assertEquals(1.99f, Analytics.AnalyticsRevenue(price = "€1,99").priceFloat, 0f)
    }
}
