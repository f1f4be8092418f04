package unnamed

/** A service of the community SDK: where its calls go and the interface that declares them. */
interface HttpRequest {
    val scheme: UrlScheme
    val domain: ApiDomain
    val apiClass: Class<*>
}

enum class UrlScheme(val value: String) { HTTP("http"), HTTPS("https") }

/**
 * The community SDK's hosts. Each is read from the setting `nng.server.<name>` (or `nng.server` for
 * all of them) as `scheme://host[:port]`; the start and the tests point it at the loopback stand-in.
 */
enum class ApiDomain {
    NNG_API, NNG_WEB, JACKPOT, ANALYTICS;

    fun baseUrl(scheme: UrlScheme): String {
        val origin = System.getProperty("nng.server.${name.lowercase()}") ?: System.getProperty("nng.server")
            ?: throw IllegalStateException("No server set for $name (nng.server)")
        return (if (origin.contains("://")) origin else "${scheme.value}://$origin").trimEnd('/') + "/"
    }
}
