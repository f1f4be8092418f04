package com.galvivo.protocol.authv4

import com.galvivo.core.Crypto
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.server.HiveServer

/** Guest sign-in through the SDK's sign-in requests, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class SignInProtocolTest {
    @Before
    fun start() {
        HiveServer.start()
        HiveCoreInitializer.initContext = RuntimeEnvironment.getApplication()
    }

    private fun guestSignIn(verifier: String) =
        Protocol<SignIn>().setParam(HiveKeys.KEY_code_challenge, Crypto.generateCodeChallenge(verifier)).request().response

    private fun token(code: String, verifier: String) = Protocol<OauthToken>()
        .setParam(HiveKeys.KEY_grant_type, "authorization_code")
        .setParam(HiveKeys.KEY_idp_code, code)
        .setParam(HiveKeys.KEY_code_verifier, verifier)
        .request().response

    @Test
    fun guestSignInGetsAPlayerWhoseTokenSignsInAgainUntilDeleted() {
        val verifier = Crypto.generateCodeVerifier()
        val signIn = guestSignIn(verifier)
        assertTrue(signIn.isSuccess)
        val playerId = signIn.data!!.getLong("player_id")
        val playerToken = signIn.header["Authorization"]!!
        assertTrue(token(signIn.authorizationCode, verifier).accessToken.isNotBlank())

        fun signInPlayer() = Protocol<SignInPlayer>().setParam(HiveKeys.KEY_player_id, playerId)
            .setHeader(HiveKeys.KEY_Authorization, playerToken).request().response
        assertTrue(signInPlayer().isSuccess)
        assertTrue(Protocol<PlayerDelete>().setParam(HiveKeys.KEY_player_id, playerId).request().response.isSuccess)
        assertFalse(signInPlayer().isSuccess)
    }

    @Test
    fun authorizationCodeNeedsTheVerifierOfItsChallenge() {
        val signIn = guestSignIn(Crypto.generateCodeVerifier())
        assertFalse(token(signIn.authorizationCode, Crypto.generateCodeVerifier()).isSuccess)
    }
}
