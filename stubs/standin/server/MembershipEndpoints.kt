// Stand-in for the membership server's sign-in pages (the HIVE provider's screen): plain HTML, a
// form of e-mail and password; members live in memory (a new e-mail joins with its password), and
// each sign-in gives the member new sessions, which /api/player/get-session answers for its player.
package standin.server

import java.net.URLDecoder
import java.net.URLEncoder
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object MembershipEndpoints {
    /** A member: its uid (the provider's user id), password, session key and member session. */
    class Member(val uid: String, val password: String) {
        var session = ""
        var memberSession = ""
    }

    private val members = ConcurrentHashMap<String, Member>() // by e-mail

    /** The member of a uid, e.g. the one a player has linked as its HIVE provider. */
    fun member(uid: String?): Member? = members.values.firstOrNull { it.uid == uid }

    private fun html(body: String) = HiveServer.Answer(200, "text/html", "<html><body>$body</body></html>".toByteArray())

    private fun form(error: String) = html("<p>$error</p><form method=\"post\" action=\"/main/login/signin\">" +
        "<input type=\"email\" name=\"email\"><input type=\"password\" name=\"password\"><input type=\"submit\" value=\"Sign in\"></form>")

    private fun enc(value: String) = URLEncoder.encode(value, "UTF-8")

    init {
        HiveServer.patternRoute { _, path, _, _, body ->
            when (path) {
                // the screen posts the SDK's data (app, device, player, stored member session) and shows the form
                "/main/login" -> form("")
                "/main/login/signin" -> {
                    val fields = String(body).split("&").filter { it.contains("=") }
                        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("="), "UTF-8") }
                    val email = fields["email"].orEmpty().trim()
                    val password = fields["password"].orEmpty()
                    if (email.isBlank() || password.isBlank()) return@patternRoute form("Enter your e-mail and password.")
                    val member = members.getOrPut(email) { Member("${HiveServer.ids.incrementAndGet()}", password) }
                    if (member.password != password) return@patternRoute form("Wrong password.")
                    member.session = UUID.randomUUID().toString().replace("-", "")
                    member.memberSession = UUID.randomUUID().toString().replace("-", "")
                    // the scheme link the screen reads back: hive://login with the member and its sessions
                    val link = "hive://login?uid=${member.uid}&sessionkey=${member.session}&member=${member.memberSession}" +
                        "&profile_name=${enc(email.substringBefore("@"))}&profile_img="
                    html("<meta http-equiv=\"refresh\" content=\"0;url=$link\"><p><a href=\"$link\">Continue</a></p>")
                }
                else -> null
            }
        }
    }
}
