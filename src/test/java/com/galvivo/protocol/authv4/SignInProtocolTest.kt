/*
 * Drives the sign-in requests against HiveServer in a PKCE flow: a guest SignIn sends the
 * challenge of a fresh verifier, and OauthToken trades the returned authorization code plus that
 * verifier for an access token. The player id from the SignIn body and the token from its
 * Authorization header then authenticate SignInPlayer, SignOut and Connect, while PlayerDelete
 * ends the player.
 */
package com.galvivo.protocol.authv4

import com.galvivo.core.Crypto
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import org.junit.Assert.assertEquals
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
    /**
     * Runs before each test, so every test talks to a started server with the application context
     * set.
     */
    @Before
    fun start() {
        HiveServer.start()
        HiveCoreInitializer.initContext = RuntimeEnvironment.getApplication()
    }

    /**
     * Only the challenge goes to the server; the caller keeps the verifier to prove at the token
     * step that it made the challenge.
     */
    private fun guestSignIn(verifier: String) =
        Protocol<SignIn>().setParam(HiveKeys.KEY_code_challenge, Crypto.generateCodeChallenge(verifier)).request().response

    /**
     * Exchanges an authorization code for tokens; the server is expected to check the verifier
     * against the challenge sent with that code.
     */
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
        // player_id comes from the response body and the player token from the Authorization
        // response header; the later calls need both.
        val playerId = signIn.data!!.getLong("player_id")
        val playerToken = signIn.header["Authorization"]!!
        // The code is redeemed with the same verifier whose challenge SignIn carried, so a
        // non-blank access token shows the pair matched.
        assertTrue(token(signIn.authorizationCode, verifier).accessToken.isNotBlank())

        // A local function so the identical request can be sent before and after the deletion.
        fun signInPlayer() = Protocol<SignInPlayer>().setParam(HiveKeys.KEY_player_id, playerId)
            .setHeader(HiveKeys.KEY_Authorization, playerToken).request().response
        assertTrue(signInPlayer().isSuccess)
        assertTrue(Protocol<PlayerDelete>().setParam(HiveKeys.KEY_player_id, playerId).request().response.isSuccess)
        // The same id and token no longer sign in once PlayerDelete succeeded, so the deletion
        // takes effect on the server at once.
        assertFalse(signInPlayer().isSuccess)
    }

    @Test
    fun authorizationCodeNeedsTheVerifierOfItsChallenge() {
        val signIn = guestSignIn(Crypto.generateCodeVerifier())
        // A second, unrelated verifier does not match the challenge, so the exchange must fail.
        assertFalse(token(signIn.authorizationCode, Crypto.generateCodeVerifier()).isSuccess)
    }

    @Test
    fun providerListOffersGuestAndHive() {
        val idp = Protocol<Idp>().request().response
        assertTrue(idp.isSuccess)
        // data is a JSON array of provider objects; ids are collected by index because JSONArray
        // is not iterable.
        val ids = (0 until idp.data!!.length()).map { idp.data!!.getJSONObject(it).getString("idp_id") }
        assertTrue("GUEST" in ids && "HIVE" in ids)
    }

    @Test
    fun blacklistCheckFindsNobodyBlocked() {
        val blacklist = Protocol<Blacklist>().request().response
        assertTrue(blacklist.isSuccess)
    }

    @Test
    fun connectedGuestIsListedAndCannotBeConnectedToAnotherPlayer() {
        // Each call signs in a new guest with its own verifier, giving a fresh player id and
        // token.
        fun player(): Pair<Long, String> = guestSignIn(Crypto.generateCodeVerifier()).let { it.data!!.getLong("player_id") to it.header["Authorization"]!! }
        // Both players claim the same GUEST user id, "device-1", so the second connect clashes
        // with the first.
        fun connect(p: Pair<Long, String>) = Protocol<Connect>().setParam(HiveKeys.KEY_player_id, p.first)
            .setParam(HiveKeys.KEY_idp_id, "GUEST").setParam(HiveKeys.KEY_idp_user_id, "device-1")
            .setHeader(HiveKeys.KEY_Authorization, p.second).request().response
        val first = player()
        assertTrue(connect(first).isSuccess)
        val providers = Protocol<SignInPlayer>().setParam(HiveKeys.KEY_player_id, first.first)
            .setHeader(HiveKeys.KEY_Authorization, first.second).request().response.data!!
        // SignInPlayer's data lists the player's connected providers; the first entry must be the
        // GUEST just connected.
        assertEquals("GUEST", providers.getJSONObject(0).getString("idp_id"))
        val conflict = connect(player())
        assertFalse(conflict.isSuccess)
        // The failed answer names the player already holding that GUEST account, which must be the
        // first player.
        assertEquals(first.first, conflict.data!!.getLong("player_id"))
    }

    @Test
    fun signOutNeedsThePlayersToken() {
        val signIn = guestSignIn(Crypto.generateCodeVerifier())
        fun signOut(token: String) = Protocol<SignOut>().setParam(HiveKeys.KEY_player_id, signIn.data!!.getLong("player_id"))
            .setHeader(HiveKeys.KEY_Authorization, token).request().response
        // The wrong token is tried before the right one, so the refusal cannot come from a session
        // already ended.
        assertFalse(signOut("not-the-token").isSuccess)
        assertTrue(signOut(signIn.header["Authorization"]!!).isSuccess)
    }
}
