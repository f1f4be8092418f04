// Stand-in for the services SDK's servers (promotion, app invitation, coupon, data store, push v4, analytics log
// and CCU, chat, match making): answers computed from the requests, data kept in memory.
package standin.server

import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.security.KeyPairGenerator
import java.util.Base64
import java.util.concurrent.atomic.AtomicLong
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher
import javax.imageio.ImageIO
import org.json.JSONArray
import org.json.JSONObject

object ServicesEndpoints {
    class Reply(val status: Int, val body: String, val contentType: String = "application/json")

    init {
        HiveServer.patternRoute { method, path, query, headers, body ->
            route(HiveServer.url.orEmpty(), method, path, query, headers, body)?.let { HiveServer.Answer(it.status, it.contentType, it.body.toByteArray()) }
        }
    }

    private val ids = AtomicLong(1000)
    private val keyPair = KeyPairGenerator.getInstance("RSA").apply { initialize(2048) }.genKeyPair()

    /** The data store's public key (X.509, base64): the metadata "data_store_key" the SDK signs with. */
    val dataStorePublicKey: String = Base64.getEncoder().encodeToString(keyPair.public.encoded)

    /** What reached the stand-in, "METHOD path", oldest first. */
    val requests = ArrayList<String>()
    /** Data store: player id -> (key -> value). */
    val dataStore = HashMap<String, MutableMap<String, String>>()
    /** Push tokens registered, by token: the request's identifier, agreement and app. */
    val pushTokens = LinkedHashMap<String, JSONObject>()
    /** Analytics logs received (each entry of a request's logBody). */
    val analyticsLogs = ArrayList<JSONObject>()
    val ccuReports = ArrayList<Int>()
    val chatChannels = LinkedHashMap<String, JSONObject>()
    val chatMembers = HashMap<String, MutableSet<Long>>()
    val chatBlocks = HashMap<String, MutableMap<Long, String>>()
    /** Match making requests by "matchId/playerId". */
    val matchRequests = HashMap<String, JSONObject>()
    val groups = HashMap<String, JSONObject>()

    fun route(origin: String, method: String, path: String, query: Map<String, String>, headers: Map<String, String>, raw: ByteArray): Reply? {
        val text = if (headers["content-encoding"]?.contains("gzip") == true) GZIPInputStream(ByteArrayInputStream(raw)).readBytes().decodeToString() else raw.decodeToString()
        val body = runCatching { JSONObject(text) }.getOrDefault(JSONObject())
        synchronized(requests) { requests.add("$method $path") }
        return promotion(origin, path, body) ?: dataStore(path, headers, body) ?: push(path, body)
            ?: analytics(path, body, raw) ?: chat(method, path, body) ?: matchMaking(method, path, query, headers, body)
    }

    private fun ok(json: JSONObject) = Reply(200, json.toString())
    private fun promotionOk(vararg fields: Pair<String, Any?>) =
        ok(JSONObject().put("result_code", 200).put("result_message", "success").apply { fields.forEach { put(it.first, it.second) } })

    // -- promotion: {user, game, promotion} -> {result_code: 200, ...}
    private fun promotion(origin: String, path: String, body: JSONObject): Reply? {
        val promotion = body.optJSONObject("promotion") ?: JSONObject()
        val banners = JSONArray().apply {
            // Every promotion request gets the same two banners, with fixed dates and image links
            // on this server, whatever the user or game sends. A real promotion server answers
            // with the game's own campaigns.
            for (pid in 1..2) put(JSONObject().put("pid", pid).put("image", "$origin/promotion/image/$pid.png")
                .put("link", "$origin/promotion/page/$pid").put("type_link", "webview").put("start_date", "2026-01-01").put("end_date", "2099-12-31"))
        }
        return when (path) {
            "/api/init" -> {
                val type = promotion.optString("type_webview")
                val webview = JSONArray()
                if (type in setOf("banner", "spot", "banner_detail", "offerwall", "custom_view", "custom_board", "direct")) {
                    val pid = ids.incrementAndGet()
                    webview.put(JSONObject().put("url", "$origin/promotion/page/$pid").put("type_webview", type)
                        .put("content_key", promotion.optString("content_key")).put("pid", pid).put("state", 1)
                        .put("style", "fullscreen").put("type_camp", "notice")
                        .put("appearance", JSONObject().put("type", "fullscreen").put("frame_color", "#FFFFFF")
                            .put("navbar_color", "#FFFFFF").put("navbar_button_inactive_color", "#999999")))
                }
                promotionOk("count" to webview.length(), "use_cutout" to true, "webview" to webview, "dont_show_again_period" to -1)
            }
            "/api/getbadge" -> promotionOk("badge" to JSONArray()
                .put(JSONObject().put("target", "notice").put("contentsKey", "1").put("badgeType", "new"))
                .put(JSONObject().put("target", "news").put("contentsKey", "2").put("badgeType", "new")))
            "/api/banner", "/api/banner/list" -> promotionOk("banner" to banners, "count" to banners.length())
            "/api/dashboard/nav" -> ok(JSONObject().put("errors", JSONArray()).put("result", JSONObject().put("menu_list", JSONArray()
                .put(JSONObject().put("id", 1).put("order", 1).put("title", "Notice").put("promotion_type", "fixed_notice").put("banner_type", "great")
                    .put("contents", JSONObject().put("area", "native").put("accept", "banner")))
                .put(JSONObject().put("id", 2).put("order", 2).put("title", "News").put("promotion_type", "news").put("banner_type", "great")
                    .put("contents", JSONObject().put("area", "webview").put("accept", "page").put("link", "$origin/news/page"))))))
            "/api/moregames" -> promotionOk("url" to "$origin/moregames",
                "label" to JSONObject().put("msg", "Quit the game?").put("more", "More games").put("close", "Quit").put("cancel", "Cancel"))
            "/api/review" -> promotionOk("state" to 1, "use_custom_review" to 0, "url" to "$origin/review", "market" to "google",
                "label" to JSONObject().put("title", "Review").put("msg", "Do you like the game?").put("ok", "OK").put("no", "No").put("next", "Later"))
            "/api/cpi" -> ok(JSONObject().put("result_code", 0).put("result_message", "success"))
            "/news/log_click/banner_image" -> promotionOk("click_tail" to "t${ids.incrementAndGet()}", "click_id" to ids.get())
            "/api/moregames/click", "/api/review/click", "/api/login", "/api/invoice/increase_count", "/news/log_open/banner_image",
            "/api/deferredMatch" -> promotionOk()
            "/ua/user" -> invitation(origin, body)
            "/ua/getSenderVid" -> promotionOk("result" to JSONObject().put("sender_vid", "0"))
            "/ci/coupon/coupon_use/submit" -> ok(JSONObject().put("code", if (body.optString("coupon").isBlank()) 400 else 100).put("msg", "coupon ${body.optString("coupon")}"))
            else -> if (path.startsWith("/promotion/") || path.startsWith("/news") || path == "/moregames" || path == "/review" || path == "/login_webview")
                // These pages are only a bare HTML heading that repeats the path. Promotion, news,
                // more-games, review and web sign-in pages therefore show no real content here.
                Reply(200, "<html><body><h1>$path</h1></body></html>", "text/html") else null
        }
    }

    // -- app invitation: links that carry the inviting player, the QR code of the common link (a PNG, in hex), the campaigns
    private val campaigns = listOf("Invite a friend" to 1, "Invite three friends" to 3)

    private fun invitation(origin: String, body: JSONObject): Reply {
        val user = body.optJSONObject("user") ?: JSONObject()
        val common = "$origin/ua/invite?appid=${body.optJSONObject("game")?.optString("appid")}&vid=${user.optString("vid")}"
        val qr = QRCodeWriter().encode(common, BarcodeFormat.QR_CODE, 128, 128)
        val image = BufferedImage(qr.width, qr.height, BufferedImage.TYPE_BYTE_BINARY)
        for (x in 0 until qr.width) for (y in 0 until qr.height) image.setRGB(x, y, if (qr[x, y]) 0 else 0xFFFFFF)
        val png = ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        fun campaign(i: Int) = JSONObject().put("campaign_id", "c${i + 1}").put("title", campaigns[i].first).put("order", i + 1)
            .put("description", "Reward when ${campaigns[i].second} invited friend(s) join").put("img", "$origin/promotion/image/c${i + 1}.png")
            .put("item", JSONObject().put("gem", 10 * campaigns[i].second)).put("count", 0).put("limit", 1)
        return promotionOk("invite_message" to "Player ${user.optString("vid")} invites you: $common",
            "invite_link" to JSONObject().put("common", common).put("hivemsg", "$common&via=hivemsg").put("facebook", "$common&via=facebook")
                .put("qrcode", png.joinToString("") { "%02x".format(it) }),
            "campaigns" to JSONObject().put("each", JSONArray(campaigns.indices.map { campaign(it) }))
                .put("stage", JSONArray(campaigns.indices.map { campaign(it).put("goal", JSONObject().put("count", 0).put("total", campaigns[it].second)) })))
    }

    // -- data store: the Signing header (RSA of {player_id, did, token, timestamp, nonce}) must match the body.
    private fun dataStore(path: String, headers: Map<String, String>, body: JSONObject): Reply? {
        if (!path.startsWith("/users/")) return null
        val player = body.optString("player_id")
        val signed = runCatching {
            val cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding").apply { init(Cipher.DECRYPT_MODE, keyPair.private) }
            JSONObject(String(cipher.doFinal(Base64.getDecoder().decode(headers["signing"]))))
        }.getOrNull()
        if (signed == null || signed.optString("player_id") != player || signed.optLong("nonce") != body.optLong("nonce"))
            return Reply(401, JSONObject().put("detail", "invalid signing").toString())
        val mine = synchronized(dataStore) { dataStore.getOrPut(player) { LinkedHashMap() } }
        val key = body.optString("data_key")
        val reply = JSONObject().put("msg_code", 0).put("msg", "success")
        synchronized(dataStore) {
            when (path) {
                "/users/insert" -> body.optJSONObject("data")?.let { data -> data.keys().forEach { mine[it] = data.optString(it) } }
                "/users/get" -> if (key in mine) reply.put("data", JSONObject().put(key, mine[key])) else reply.put("msg_code", 11).put("msg", "not exist key")
                "/users/get/userkey" -> reply.put("data", JSONObject(mine as Map<*, *>))
                "/users/get/datakey" -> reply.put("data", JSONObject().apply { dataStore.forEach { (id, map) -> map[key]?.let { put(id, it) } } })
                else -> return null
            }
        }
        return ok(reply)
    }

    // -- push v4
    private fun push(path: String, body: JSONObject): Reply? = when (path) {
        "/push/apps/google/senderId" -> ok(JSONObject().put("senderIds", JSONArray().put("1234567890")))
        "/push/2/tokens" -> {
            synchronized(pushTokens) { pushTokens[body.optString("token")] = body }
            ok(JSONObject().put("result", "ok"))
        }
        "/push/agreement/info", "/push/agreement" -> {
            val identifier = body.optJSONObject("identifier")?.toString()
            val token = synchronized(pushTokens) { pushTokens.values.lastOrNull { it.optJSONObject("identifier")?.toString() == identifier } }
            ok(JSONObject().put("agreement", token?.optJSONObject("agreement") ?: JSONObject()))
        }
        "/push/apps/fcm/info", "/push/opens" -> ok(JSONObject().put("result", "ok"))
        else -> null
    }

    // -- analytics: gzip JSON logs, binary CCU reports
    private fun analytics(path: String, body: JSONObject, raw: ByteArray): Reply? = when (path) {
        "/v1/recv" -> {
            val logs = body.optJSONArray("logBody") ?: JSONArray()
            synchronized(analyticsLogs) { for (i in 0 until logs.length()) logs.optJSONObject(i)?.let { analyticsLogs.add(it) } }
            ok(JSONObject().put("success", logs.length() > 0).put("message", if (logs.length() > 0) "ok" else "empty logBody"))
        }
        "/ccu3" -> {
            synchronized(ccuReports) { ccuReports.add(raw.size) }
            // Only the byte count of a CCU report is kept and the answer is always "1"; the
            // report's contents are never read, as a real analytics server would read them.
            Reply(200, "1", "text/plain")
        }
        else -> null
    }

    // -- chat REST: answers {data: ...}
    private fun chat(method: String, path: String, body: JSONObject): Reply? {
        fun data(any: Any?) = ok(JSONObject().put("data", any ?: JSONObject()))
        Regex("/client/v1/users/([^/]+)/hive-token").matchEntire(path)?.let {
            // The socket address is fixed to the loopback host and the token is only a counter
            // value. A real chat server answers with the address of its own chat socket.
            return data(JSONObject().put("gameIndex", 1).put("socketAddress", "ws://127.0.0.1/chat").put("token", "chat${ids.incrementAndGet()}"))
        }
        Regex("/client/v1/games/(\\d+)/channel(/1on1)?").matchEntire(path)?.let {
            val id = body.optString("channelId")
            if (id.isBlank() || id in chatChannels) return Reply(400, JSONObject().put("message", "channel '$id' exists or is empty").toString())
            chatChannels[id] = JSONObject().put("channelId", id).put("type", body.optString("type", "ONE_ON_ONE"))
                .put("owner", body.optString("playerId")).put("channelName", body.optString("channelName"))
                .put("maxMemberCount", body.optInt("maxMemberCount", 2)).put("regTime", "2026-12-17T00:00:00Z").put("regTimeMillis", System.currentTimeMillis())
            return data(null)
        }
        Regex("/client/v1/games/(\\d+)/channels").matchEntire(path)?.let {
            return data(JSONObject().put("content", JSONArray(chatChannels.values.map { channel(it) }))
                .put("page", JSONObject().put("size", chatChannels.size).put("currentPage", 1).put("totalElements", chatChannels.size).put("totalPages", 1)))
        }
        Regex("/client/v1/games/(\\d+)/channels/([^/]+)(/members|/enter|/exit)?").matchEntire(path)?.let { m ->
            val id = m.groupValues[2]
            val channel = chatChannels[id] ?: return Reply(404, JSONObject().put("message", "no channel '$id'").toString())
            val members = chatMembers.getOrPut(id) { LinkedHashSet() }
            return when (m.groupValues[3]) {
                "/enter" -> { members.add(body.optLong("playerId")); data(null) }
                "/exit" -> { members.remove(body.optLong("playerId")); data(null) }
                "/members" -> data(JSONObject().put("members", memberArray(members)))
                else -> if (method == "DELETE") { chatChannels.remove(id); data(null) }
                        else data(JSONObject().put("info", channel(channel)).put("members", memberArray(members)))
            }
        }
        Regex("/client/v1/games/(\\d+)/users/([^/]+)/(channels|blocks|block/(\\d+))").matchEntire(path)?.let { m ->
            val blocks = chatBlocks.getOrPut(m.groupValues[2]) { LinkedHashMap() }
            return when {
                m.groupValues[3] == "channels" -> data(JSONObject().put("channels", JSONArray(chatChannels.filter { (id, _) ->
                    chatMembers[id]?.contains(m.groupValues[2].toLongOrNull()) == true }.values.map { channel(it) })))
                m.groupValues[3] == "blocks" -> data(JSONObject().put("blockedUsers", JSONArray(blocks.map { (id, time) ->
                    JSONObject().put("playerId", id).put("blockedTime", time).put("blockedTimeMillis", 0) })))
                method == "DELETE" -> { blocks.remove(m.groupValues[4].toLong()); data(null) }
                else -> { blocks[m.groupValues[4].toLong()] = "2026-12-17T00:00:00Z"; data(null) }
            }
        }
        if (path.matches(Regex("/client/v2/games/(\\d+)/channels/([^/]+)/messages")))
            // Message history is always empty, with no next or previous page, because no route
            // here stores messages. A real chat server returns the channel's stored messages.
            return data(JSONObject().put("content", JSONArray()).put("hasNext", false).put("hasPrev", false))
        // Translation and like calls get an empty data object, so no translated text ever comes
        // back, unlike a real translation service.
        if (path.matches(Regex("/client/v1/games/(\\d+)/translation")) || path.startsWith("/plugin/client/like/v1/games/")) return data(null)
        return null
    }

    private fun channel(json: JSONObject) = JSONObject(json.toString()).put("memberCount", chatMembers[json.optString("channelId")]?.size ?: 0)
    private fun memberArray(members: Set<Long>) = JSONArray(members.map { JSONObject().put("playerId", it).put("connectedTime", "2026-12-17T00:00:00Z") })

    // -- match making: 2xx body = data; error {code, reason}
    private fun matchMaking(method: String, path: String, query: Map<String, String>, headers: Map<String, String>, body: JSONObject): Reply? {
        // The player id is just the last word of the Authorization header, or "guest" when there
        // is none. The token is never checked, as a real matchmaking server would check it.
        val player = headers["authorization"]?.substringAfterLast(' ') ?: "guest"
        if (path == "/client/groups") {
            return groups[query["code"]]?.let { ok(it) } ?: Reply(404, JSONObject().put("code", 404).put("reason", "no group ${query["code"]}").toString())
        }
        val m = Regex("/client/matchmakings/(\\d+)/(request|group|group/request|group/memberinfo|groups/code/([^/]+)/member|group/members/(\\d+))").matchEntire(path) ?: return null
        val matchId = m.groupValues[1].toInt()
        val key = "$matchId/$player"
        val info = JSONObject().put("gameIndex", 1).put("matchId", matchId)
        // No route in this object ever moves a request out of "requesting" or pairs two players,
        // so no match is ever formed, unlike a real matchmaking server.
        return when (m.groupValues[2]) {
            "request" -> when (method) {
                "POST" -> ok(JSONObject().put("matchInfo", info).put("requestingStatus", "requesting")
                    .put("requestingInfo", JSONObject().put("point", body.optInt("point")).put("extraData", body.optString("extraData"))
                        .put("requestTimeUtc", "2026-12-17T00:00:00Z")).also { matchRequests[key] = it })
                "DELETE" -> matchRequests.remove(key)?.let { ok(JSONObject()) } ?: Reply(404, JSONObject().put("code", 404).put("reason", "not requesting").toString())
                else -> matchRequests[key]?.let { ok(it) } ?: Reply(404, JSONObject().put("code", 404).put("reason", "not requesting").toString())
            }
            "group" -> when (method) {
                "POST" -> {
                    val code = "G${ids.incrementAndGet()}"
                    ok(JSONObject().put("matchInfo", info).put("groupCode", code).put("ownerPlayerId", player)
                        .put("memberInfos", JSONArray().put(JSONObject().put("playerId", player).put("ready", false).put("point", body.optInt("point"))))
                        .also { groups[code] = it; groups[key] = it })
                }
                "DELETE" -> groups.remove(key)?.let { ok(JSONObject()) } ?: Reply(404, JSONObject().put("code", 404).put("reason", "no group").toString())
                else -> groups[key]?.let { ok(it) } ?: Reply(404, JSONObject().put("code", 404).put("reason", "no group").toString())
            }
            else -> {
                val code = m.groupValues[3].ifEmpty { null }
                val group = (code?.let { groups[it] } ?: groups[key]) ?: return Reply(404, JSONObject().put("code", 404).put("reason", "no group").toString())
                if (code != null) {
                    group.getJSONArray("memberInfos").put(JSONObject().put("playerId", player).put("ready", false).put("point", body.optInt("point")))
                    groups[key] = group
                }
                ok(group)
            }
        }
    }
}
