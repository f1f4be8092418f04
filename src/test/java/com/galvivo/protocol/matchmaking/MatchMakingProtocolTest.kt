/*
 * Requests matchmaking for match 5 with a point of 120, then reads that match's requesting status
 * and checks both the status text and the stored point.
 */
package com.galvivo.protocol.matchmaking

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.HiveServer

@RunWith(RobolectricTestRunner::class)
class MatchMakingProtocolTest {
    @Test
    fun aRequestedMatchIsReadBackWithItsPoint() {
        HiveServer.start()
        HiveCoreInitializer.initContext = RuntimeEnvironment.getApplication()
        // This Protocol form takes a factory lambda so matchId can be set on the request object;
        // both requests must use the same id for the status to find the first.
        Protocol { RequestMatchMaking().apply { matchId = 5 } }.setParam(HiveKeys.KEY_point, 120).request()
        val status = Protocol { GetRequestingStatus().apply { matchId = 5 } }.request().response
        assertEquals("requesting", status.data?.optString("requestingStatus"))
        assertEquals(120, status.data?.optJSONObject("requestingInfo")?.optInt("point"))
    }
}
