/*
 * Sends an Integration request carrying a device id to the started HiveServer and checks that the
 * answer succeeds and carries the same id back.
 */
package com.galvivo.protocol

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.provision.Integration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.HiveServer

@RunWith(RobolectricTestRunner::class)
class ProtocolTest {
    @Test
    fun signedRequestReachesTheServerAndItsAnswerIsReadBack() {
        HiveServer.start()
        HiveCoreInitializer.initContext = RuntimeEnvironment.getApplication()
        // request() returns an object whose response holds the parsed answer.
        val integration = Protocol<Integration>().setParam(HiveKeys.KEY_did, "did-7").request()
        assertTrue(integration.response.isSuccess)
        assertEquals("did-7", integration.response.did)
    }
}
