// Stand-in for the community (lounge) SDK's servers: an in-process loopback HTTP server answering
// the endpoints that NNGLink's jobs call, computed from the requests (ids from counters, data kept
// in memory). start() sets the setting `nng.server` that ApiDomain reads.
package standin.nng

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.util.concurrent.atomic.AtomicLong

object NngServerStandIn {
    class Feed(val feedId: Long, val boardId: Int, val title: String, val text: String?)

    private val gson = Gson()
    private var server: HttpServer? = null
    private val ids = AtomicLong(100)
    val boards = linkedMapOf(1 to "공지사항", 2 to "자유게시판")
    val feeds = ArrayList<Feed>()
    val gameUsers = ArrayList<String>()
    val downtime = ArrayList<String>()
    val requests = ArrayList<String>()

    @Synchronized
    fun start(): String {
        server?.let { return System.getProperty("nng.server") }
        val http = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        http.createContext("/") { exchange -> exchange.use { handle(it) } }
        http.start()
        server = http
        val origin = "http://127.0.0.1:${http.address.port}"
        System.setProperty("nng.server", origin)
        return origin
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path
        val body = exchange.requestBody.bufferedReader().readText()
        val query = exchange.requestURI.rawQuery.orEmpty().split('&').filter { it.contains('=') }
            .associate { it.substringBefore('=') to URLDecoder.decode(it.substringAfter('='), "UTF-8") }
        synchronized(requests) { requests.add("${exchange.requestMethod} $path") }
        val post = exchange.requestMethod == "POST"
        val lounge = Regex("/lounges?/([^/]+)").find(path)?.groupValues?.get(1)
        val answer: Any? = when {
            // Every request gets a new token pair numbered from the shared id counter, and the
            // request body is never read. If this is the first id the counter hands out, the pair
            // is AT101 and RT101. Naver's real token endpoint checks the client credentials and
            // the authorization code, and it also returns expires_in.
            path == "/oauth2.0/token" -> { reply(exchange, 200, ids.incrementAndGet().let { mapOf("access_token" to "AT$it", "refresh_token" to "RT$it", "token_type" to "bearer") }); return }
            path.endsWith("/boards") -> mapOf("boards" to boards.map { mapOf("boardId" to it.key, "boardName" to it.value) })
            path.endsWith("/feedId") -> mapOf("feedId" to (Regex("/tempFeed/(\\d+)/").find(path)!!.groupValues[1].toLong()
                .takeIf { id -> feeds.any { it.feedId == id } } ?: 0L))
            path.endsWith("/board-authority") -> mapOf("readable" to true, "writable" to (exchange.getRequestHeaders().getFirst("Authorization") != null))
            path.endsWith("/feeds") && post -> {
                val param = gson.fromJson(body, JsonObject::class.java)
                val title = param.get("title")?.takeIf { !it.isJsonNull }?.asString.orEmpty()
                if (title.isEmpty() || exchange.requestHeaders.getFirst("Authorization") == null) {
                    reply(exchange, 400, mapOf("errorCode" to 400, "errorMessage" to if (title.isEmpty()) "title is empty" else "login required"))
                    return
                }
                val feed = Feed(ids.incrementAndGet(), param.get("boardId").asInt, title, param.get("text")?.takeIf { !it.isJsonNull }?.asString)
                synchronized(feeds) { feeds.add(feed) }
                mapOf("feedId" to feed.feedId)
            }
            path.endsWith("/feeds") -> {
                val boardId = query["boardId"]?.toInt() ?: 0
                val list = feeds.filter { boardId == 0 || it.boardId == boardId }
                mapOf("page" to mapOf("next" to null), "totalCount" to list.size,
                    "data" to list.map { mapOf("feed" to mapOf("feedId" to it.feedId, "loungeId" to lounge, "title" to it.title)) })
            }
            path.endsWith("/gameUsers") -> { gameUsers.add(gson.fromJson(body, JsonObject::class.java).get("gameId").asString); null }
            path.endsWith("/me") -> if (post) mapOf("loungeId" to lounge, "loungeName" to lounge) else mapOf("userId" to "user", "nickname" to "user")
            path.endsWith("/banners") -> mapOf("layout" to 1, "mains" to feeds.take(3).map { banner(it.title, it.feedId) })
            path.endsWith("/downtime") -> mapOf("layout" to 1, "mains" to downtime.map { banner(it, 0) })
            path == "/g/v1/nng" -> null
            path.matches(Regex("/jackpotlog[^/]*/v1/logs")) -> mapOf("code" to 200, "message" to "ok")
            path == "/sdkDetail" -> {
                val html = "<html><body>lounge</body></html>".toByteArray()
                exchange.sendResponseHeaders(200, html.size.toLong())
                exchange.responseBody.write(html)
                return
            }
            path.startsWith("/sdk_lounge/") || path.startsWith("/inapp_lounge/") -> {
                val id = path.substringAfterLast('/').toLongOrNull()
                val feed = feeds.firstOrNull { it.feedId == id }
                val html = "<html><body><h1>${feed?.title ?: "no feed $id"}</h1><p>${feed?.text.orEmpty()}</p></body></html>"
                exchange.responseHeaders.add("Content-Type", "text/html; charset=utf-8")
                val bytes = html.toByteArray()
                exchange.sendResponseHeaders(if (feed != null) 200 else 404, bytes.size.toLong())
                exchange.responseBody.write(bytes)
                return
            }
            else -> { reply(exchange, 404, mapOf("errorCode" to 404, "errorMessage" to "no such endpoint $path")); return }
        }
        // The lounge API's answers come in a "content" member.
        reply(exchange, 200, answer?.let { mapOf("content" to it) })
    }

    private fun banner(title: String, feedId: Long) = mapOf("title" to title, "imageWidth" to 0, "imageHeight" to 0, "landingType" to "FEED", "feedId" to feedId)

    private fun reply(exchange: HttpExchange, code: Int, answer: Any?) {
        val bytes = if (answer == null) ByteArray(0) else gson.toJson(answer).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=utf-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) exchange.responseBody.write(bytes)
    }
}
