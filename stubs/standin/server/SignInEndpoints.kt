// Stand-in for the sign-in part of the SDK's servers (auth, profile, membership, device, sms):
// players, their providers, tokens and devices live in memory; new ids come from HiveServer.ids.
package standin.server

import java.security.MessageDigest
import java.util.Base64
import java.util.UUID
import org.json.JSONArray
import org.json.JSONObject

/**
 * Sign-in routes (signin, signinplayer, signinidp) find or create a player, and signedIn returns
 * the player's token in the Authorization header along with a one-time code that remembers the
 * request's code_challenge. /oauth/token removes that code on first use and checks the S256 hash
 * of code_verifier only when a challenge was sent, then issues an access token and a refresh
 * token. Most other routes need the player_id in the body to match the token in the Authorization
 * header. All state is held in memory, so it is lost when the process ends.
 */
object SignInEndpoints {
    /** A player: its token, the providers linked to it (idp_id to idp_user_id) and its devices. */
    private class Player(val id: Long, val token: String) {
        val idps = linkedMapOf<String, String>()
        val devices = mutableListOf<JSONObject>()
        var phone: Pair<String, String>? = null
    }

    private val players = java.util.concurrent.ConcurrentHashMap<Long, Player>()
    private val codes = java.util.concurrent.ConcurrentHashMap<String, Pair<Long, String>>() // code -> player, code challenge
    private val refreshTokens = java.util.concurrent.ConcurrentHashMap<String, Long>()
    /** The code of the last verification text "sent" (no phone here receives one). */
    @Volatile var lastText = ""

    /** The providers this game offers for sign-in. */
    private val idpList = listOf("GUEST", "HIVE", "GOOGLE", "FACEBOOK")

    private fun fail(code: Int, msg: String): JSONObject = JSONObject().put("result_code", code).put("result_msg", msg)

    private fun token() = UUID.randomUUID().toString().replace("-", "")

    private fun newPlayer() = Player(HiveServer.ids.incrementAndGet(), token()).also { players[it.id] = it }

    /** The player of player_id, if the Authorization header carries its token. */
    private fun authorized(call: HiveServer.Call): Player? =
        players[call.body.optLong("player_id")]?.takeIf { it.token == call.headers["authorization"] }

    private fun invalidSession() = fail(7001, "invalid player session")

    private fun providerList(player: Player) =
        JSONArray(player.idps.map { JSONObject().put("player_id", player.id).put("idp_id", it.key).put("idp_user_id", it.value) })

    /** A sign-in answer: the player, a code for oauth/token, and the player token in the Authorization header. */
    private fun signedIn(call: HiveServer.Call, player: Player, data: Any): JSONObject {
        val code = token()
        codes[code] = player.id to call.body.optString("code_challenge")
        call.answerHeaders["Authorization"] = player.token
        return HiveServer.ok(data).put("authorization_code", code).put("policy", JSONObject().put("age_gate_u13", false))
    }

    private fun s256(verifier: String): String =
        Base64.getUrlEncoder().withoutPadding().encodeToString(MessageDigest.getInstance("SHA-256").digest(verifier.toByteArray()))

    private fun tokens(playerId: Long): JSONObject {
        val refresh = token()
        refreshTokens[refresh] = playerId
        return HiveServer.ok(JSONObject().put("access_token", token()).put("refresh_token", refresh))
    }

    init {
        HiveServer.route("/idp", signed = true) { HiveServer.ok(JSONArray(idpList.map { JSONObject().put("idp_id", it) })) }
        // The sign-in selection page (showSignIn's web view posts to it): a link per provider in the
        // scheme the view reads back, hive://signin?idp=...
        HiveServer.patternRoute { _, path, _, _, _ ->
            if (path != "/view/idp") null
            else HiveServer.Answer(200, "text/html", idpList.joinToString("", "<html><body>", "</body></html>") { "<p><a href=\"hive://signin?idp=$it\">$it</a></p>" }.toByteArray())
        }
        HiveServer.route("/auth/signin", signed = true) {
            val player = newPlayer()
            signedIn(it, player, JSONObject().put("player_id", player.id).put("is_new_user", true))
        }
        HiveServer.route("/auth/signinplayer", signed = true) {
            authorized(it)?.let { player -> signedIn(it, player, providerList(player)) } ?: invalidSession()
        }
        HiveServer.route("/auth/signinidp", signed = true) {
            val idpId = it.body.optString("idp_id")
            val idpUserId = it.body.optString("idp_user_id")
            if (idpId.isBlank() || idpUserId.isBlank()) return@route fail(2401, "idp_id and idp_user_id are needed")
            val known = players.values.firstOrNull { p -> p.idps[idpId] == idpUserId }
            val player = known ?: newPlayer().also { p -> p.idps[idpId] = idpUserId }
            signedIn(it, player, JSONObject().put("player_id", player.id).put("is_new_user", known == null)
                .put("idp_id", idpId).put("idp_user_id", idpUserId).put("list", providerList(player)))
        }
        HiveServer.route("/oauth/token", signed = true) {
            if (it.body.optString("grant_type") == "refresh_token") {
                return@route refreshTokens[it.body.optString("refresh_token")]?.let(::tokens) ?: fail(7002, "invalid refresh token")
            }
            val (playerId, challenge) = codes.remove(it.body.optString("idp_code")) ?: return@route fail(7003, "invalid authorization code")
            if (challenge.isNotBlank() && s256(it.body.optString("code_verifier")) != challenge) fail(7004, "code verifier does not match")
            else tokens(playerId)
        }
        HiveServer.route("/auth/signout", signed = true) { authorized(it)?.let { HiveServer.ok() } ?: invalidSession() }
        HiveServer.route("/player/delete", signed = true) {
            players.remove(it.body.optLong("player_id"))?.let { HiveServer.ok() } ?: fail(2402, "no such player")
        }
        // Nobody is blocked: an answer without block data.
        HiveServer.route("/blacklist", signed = true) { HiveServer.ok() }
        HiveServer.route("/auth/connect", signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            val idpId = it.body.optString("idp_id")
            val idpUserId = it.body.optString("idp_user_id")
            val data = JSONObject().put("idp_id", idpId).put("idp_user_id", idpUserId)
            val owner = players.values.firstOrNull { p -> p.idps[idpId] == idpUserId && p !== player }
            if (owner != null) fail(1002, "the provider is linked to another player").put("data", data.put("player_id", owner.id))
            else HiveServer.ok(data.put("player_id", player.id.also { player.idps[idpId] = idpUserId }))
        }
        HiveServer.route("/auth/disconnect", signed = true) {
            authorized(it)?.let { player -> player.idps.remove(it.body.optString("idp_id")); HiveServer.ok() } ?: invalidSession()
        }
        HiveServer.route("/player/get-idpuid", signed = true) {
            val idpId = it.body.optString("idp_id")
            val idpUserIds = it.body.optString("idp_user_id").split(",")
            HiveServer.ok(JSONArray(players.values.mapNotNull { p ->
                p.idps[idpId]?.takeIf { uid -> uid in idpUserIds }?.let { uid -> JSONObject().put("idp_user_id", uid).put("player_id", p.id) }
            }))
        }
        // Nobody here has a gamer id: 2004, a success without one, so a provider's sign-in goes on.
        HiveServer.route("/player/is-gamerid", signed = true) { fail(2004, "no gamer id") }
        HiveServer.route("/v4/profile/get-player", signed = true) {
            val ids = it.body.optJSONArray("player_id") ?: JSONArray()
            HiveServer.ok(JSONArray((0 until ids.length()).mapNotNull { i -> players[ids.optLong(i)] }
                .map { p -> JSONObject().put("player_id", p.id).put("profile_name", "Player ${p.id}").put("profile_img", "") }))
        }
        // The membership sessions of the member that the player has linked as its HIVE provider.
        HiveServer.route("/api/player/get-session", signed = true) {
            val player = players[it.body.optLong("player_id")]?.takeIf { p -> p.token == it.body.optString("player_token") }
                ?: return@route invalidSession()
            MembershipEndpoints.member(player.idps["HIVE"])
                ?.let { m -> HiveServer.ok(JSONObject().put("session_key", m.session).put("member", m.memberSession)) } ?: fail(7005, "no membership account")
        }
        // Devices: the player's registered devices and its verified phone.
        HiveServer.route("/device/get", signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            HiveServer.ok(JSONObject().put("player_id", player.id).put("phone_code", player.phone?.first ?: "")
                .put("phone_number", player.phone?.second ?: "").put("device", JSONArray(player.devices)))
        }
        HiveServer.route("/device/get-seq", signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            player.devices.firstOrNull { d -> d.optString("device_key") == it.body.optString("device_key") }
                ?.let { d -> HiveServer.ok(JSONObject().put("seq", d.optString("seq")).put("os", d.optString("os"))
                    .put("device_model", d.optString("device_model")).put("deivce_name", d.optString("device_name"))) }
                ?: fail(3001, "device not registered")
        }
        for (path in listOf("/device/add", "/device/set-user")) HiveServer.route(path, signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            if (it.body.has("phone_number")) player.phone = it.body.optString("phone_code") to it.body.optString("phone_number")
            val device = JSONObject().put("seq", "${HiveServer.ids.incrementAndGet()}").put("device_key", it.body.optString("device_key"))
                .put("os", it.body.optString("os")).put("device_model", it.body.optString("device_model"))
                .put("device_name", it.body.optString("device_name"))
                .put("add_date", java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss").format(java.time.LocalDateTime.now()))
            player.devices += device
            HiveServer.ok(JSONObject().put("seq", device.getString("seq")).put("device_key", device.getString("device_key")))
        }
        HiveServer.route("/device/delete", signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            player.devices.removeAll { d -> d.optString("seq") == it.body.optString("seq") }
            HiveServer.ok()
        }
        HiveServer.route("/device/delete-user", signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            player.devices.clear(); player.phone = null
            HiveServer.ok()
        }
        HiveServer.route("/device/modify", signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            player.devices.filter { d -> d.optString("seq") == it.body.optString("seq") }
                .forEach { d -> d.put("device_name", it.body.optString("device_name")) }
            HiveServer.ok()
        }
        HiveServer.route("/device/modify-user", signed = true) {
            val player = authorized(it) ?: return@route invalidSession()
            player.phone = it.body.optString("phone_code") to it.body.optString("phone_number")
            HiveServer.ok()
        }
        // SMS: no phone here receives a text, so the code is fixed by the signature it was sent with.
        HiveServer.route("/sms/send", signed = true) {
            val signature = token()
            lastText = smsCode(signature)
            HiveServer.ok(JSONObject().put("signature", signature))
        }
        HiveServer.route("/sms/verify", signed = true) {
            if (it.body.optString("code") == smsCode(it.body.optString("signature"))) HiveServer.ok(JSONObject().put("signature", token()))
            else fail(3010, "wrong verification code")
        }
    }

    /** The code that "was sent" with a signature: its first six digits. */
    internal fun smsCode(signature: String) = signature.filter(Char::isDigit).padEnd(6, '0').take(6)
}
