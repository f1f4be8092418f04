// Stand-in for the services SDK's servers (provision, sign-in, purchases, ...): a small HTTP
// server on the loopback address. UrlManager sends every request here when the system property
// "hive.server" (UrlManager.LOCAL_SERVER) holds this server's address, which start() sets.
package standin.server

import org.json.JSONObject
import java.io.BufferedInputStream
import java.io.File
import java.net.InetAddress
import java.net.ServerSocket
import java.net.Socket
import java.security.MessageDigest
import java.util.Base64
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

/**
 * Answers the SDK's endpoints from routes that each part registers in its own file: an object
 * named `...Endpoints` in this package, e.g. `object AuthEndpoints { init { HiveServer.route(...) } }`,
 * which start() loads. A signed route reads and answers in the protocol's encryption (AES-128-CBC,
 * zero IV, key = the first 16 hex digits of SHA-256(TIMESTAMP), SIGNATURE = SHA-256 of the plain
 * body); others in plain JSON.
 */
object HiveServer {
    /** One request: its path, headers (by lower-case name) and JSON body. */
    class Call(val path: String, val headers: Map<String, String>, val body: JSONObject) {
        /** Headers the route adds to its answer (e.g. sign-in's Authorization). */
        val answerHeaders = mutableMapOf<String, String>()
    }

    private class Route(val signed: Boolean, val handler: (Call) -> JSONObject)

    private val routes = ConcurrentHashMap<String, Route>()

    /** Ids handed out by the endpoints (did, player id, ...). */
    val ids = AtomicLong(1000)

    /** The server's address, e.g. "http://127.0.0.1:41234", once started. */
    @Volatile
    var url: String? = null
        private set

    fun route(path: String, signed: Boolean = false, handler: (Call) -> JSONObject) {
        routes[path] = Route(signed, handler)
    }

    /** An answer of a pattern route: HTTP status, content type and body. */
    class Answer(val status: Int, val contentType: String, val body: ByteArray)

    private val patternRoutes = java.util.concurrent.CopyOnWriteArrayList<(String, String, Map<String, String>, Map<String, String>, ByteArray) -> Answer?>()

    /**
     * A route for paths that no exact route takes (families of paths, other methods, other
     * encodings): (method, path, query, headers, raw body) -> answer, or null when not its path.
     */
    fun patternRoute(handler: (method: String, path: String, query: Map<String, String>, headers: Map<String, String>, body: ByteArray) -> Answer?) {
        patternRoutes.add(handler)
    }

    /** A successful answer of the signed APIs: result_code 0 and the data, if any. */
    fun ok(data: Any? = null): JSONObject =
        JSONObject().put("result_code", 0).put("result_msg", "SUCCESS").apply { data?.let { put("data", it) } }

    @Synchronized
    fun start(): String {
        url?.let { return it }
        loadEndpoints()
        val socket = ServerSocket(0, 50, InetAddress.getLoopbackAddress())
        Thread({ while (true) socket.accept().let { s -> Thread { serve(s) }.apply { isDaemon = true }.start() } }, "HiveServer")
            .apply { isDaemon = true }.start()
        return "http://127.0.0.1:${socket.localPort}".also {
            url = it
            System.setProperty("hive.server", it)
        }
    }

    private fun loadEndpoints() {
        val dir = File(HiveServer::class.java.getResource("HiveServer.class")!!.toURI()).parentFile
        dir.list()!!.filter { it.endsWith("Endpoints.class") }.forEach {
            Class.forName("standin.server." + it.removeSuffix(".class"), true, HiveServer::class.java.classLoader)
        }
    }

    private fun serve(socket: Socket) = socket.use {
        val input = BufferedInputStream(it.getInputStream())
        val requestLine = readLine(input)
        val headers = generateSequence { readLine(input).takeIf(String::isNotEmpty) }
            .associate { line -> line.substringBefore(":").trim().lowercase() to line.substringAfter(":").trim() }
        val body = input.readNBytes(headers["content-length"]?.toInt() ?: 0)
        val path = requestLine.split(" ")[1].substringBefore("?")
        val route = routes[path]
        val query = requestLine.split(" ")[1].substringAfter("?", "").split("&").filter { q -> q.contains("=") }
            .associate { q -> java.net.URLDecoder.decode(q.substringBefore("="), "UTF-8") to java.net.URLDecoder.decode(q.substringAfter("="), "UTF-8") }
        val pattern = if (route == null) patternRoutes.firstNotNullOfOrNull { r -> r(requestLine.split(" ")[0], path, query, headers, body) } else null
        val (status, answerHeaders, answer) = if (pattern != null) {
            Triple(pattern.status, mapOf("Content-Type" to pattern.contentType), pattern.body)
        } else if (route == null) {
            Triple(404, emptyMap(), "{\"result_code\":-1,\"result_msg\":\"no such endpoint: $path\"}".toByteArray())
        } else {
            val signed = route.signed && headers["iscrypt"] == "1"
            val plain = if (signed) crypt(Cipher.DECRYPT_MODE, headers["timestamp"]!!, Base64.getDecoder().decode(body)) else body
            val call = Call(path, headers, if (plain.isEmpty()) JSONObject() else JSONObject(String(plain)))
            val json = route.handler(call).toString().toByteArray()
            if (signed) {
                val timestamp = (System.currentTimeMillis() / 1000).toString()
                Triple(200, call.answerHeaders + mapOf("TIMESTAMP" to timestamp, "SIGNATURE" to sha256(json)),
                    Base64.getEncoder().encode(crypt(Cipher.ENCRYPT_MODE, timestamp, json)))
            } else {
                Triple(200, call.answerHeaders, json)
            }
        }
        val out = it.getOutputStream()
        val head = StringBuilder("HTTP/1.1 $status ${if (status == 200) "OK" else "Not Found"}\r\n")
        (mapOf("Content-Type" to "application/json") + answerHeaders + mapOf("Content-Length" to "${answer.size}", "Connection" to "close"))
            .forEach { (k, v) -> head.append("$k: $v\r\n") }
        out.write(head.append("\r\n").toString().toByteArray())
        out.write(answer)
        out.flush()
    }

    private fun readLine(input: BufferedInputStream): String {
        val line = StringBuilder()
        while (true) {
            val c = input.read()
            if (c < 0 || c == '\n'.code) return line.toString().trimEnd('\r')
            line.append(c.toChar())
        }
    }

    fun sha256(data: ByteArray): String =
        MessageDigest.getInstance("SHA-256").digest(data).joinToString("") { "%02x".format(it) }

    private fun crypt(mode: Int, timestamp: String, data: ByteArray): ByteArray =
        Cipher.getInstance("AES/CBC/PKCS5Padding").apply {
            init(mode, SecretKeySpec(sha256(timestamp.toByteArray()).substring(0, 16).toByteArray(), "AES"), IvParameterSpec(ByteArray(16)))
        }.doFinal(data)
}
