/*
 * Writes a value with the Insert request and reads it back with Get, both requests carrying player
 * 42 and the public key that HiveServer hands out, and checks that the stored value returns
 * unchanged.
 */
package com.galvivo.protocol.datastore

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.HiveServer
import standin.server.ServicesEndpoints

@RunWith(RobolectricTestRunner::class)
class DataStoreProtocolTest {
    /**
     * Sets the public key and the player, device and token params both requests share; apply
     * returns the same Protocol so more params can be chained.
     */
    private fun <T : DataStore> Protocol<T>.signedBy(player: String, key: String) = apply {
        protocol.publicKey = key
        setParam(HiveKeys.KEY_player_id, player).setParam(HiveKeys.KEY_did, "d1").setParam(HiveKeys.KEY_token, "t1")
    }

    @Test
    fun signedInsertThenGetGivesBackTheValue() {
        HiveServer.start()
        HiveCoreInitializer.initContext = RuntimeEnvironment.getApplication()
        val key = ServicesEndpoints.dataStorePublicKey
        val insert = Protocol<Insert>().signedBy("42", key).setParam(HiveKeys.KEY_data, JSONObject().put("level", "7")).request()
        assertTrue(insert.response.isSuccess)
        val get = Protocol<Get>().signedBy("42", key).setParam(HiveKeys.KEY_data_key, "level").request()
        // data is null on a failed answer; the safe call then makes the comparison with "7" fail
        // instead of throwing.
        assertEquals("7", get.response.data?.optString("level"))
    }
}
