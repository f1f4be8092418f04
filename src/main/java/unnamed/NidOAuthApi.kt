/*
 * Declares two suspending token requests against the OAuth base URL. create() builds them over one
 * shared client with 10-second timeouts and two interceptors. Both go to the relative path token.
 */
package unnamed

import com.google.gson.Gson
import com.navercorp.nid.oauth.data.NidOAuthResponse

import java.util.Objects
import java.util.concurrent.TimeUnit

interface NidOAuthApi {

    companion object Factory {

        /**
         * Built once, when the companion is first used, so every instance made by create shares
         * this client and its interceptors.
         */
        val CLIENT = ft2().b().apply {
            b(10000L, TimeUnit.MILLISECONDS)
            x = k74.b(10000L, TimeUnit.MILLISECONDS)

            val requestInterceptor = RequestInterceptor()
            c.let {
                // RequestInterceptor is added before HeaderInterceptor.
                it.add(requestInterceptor)
                it.add(HeaderInterceptor())
            }
        }.run { ft2(this) }

        fun create(): NidOAuthApi {
            return with(yb3.b()) {
                a("https://nid.naver.com/oauth2.0/")
                // requireNonNull throws with the message client == null if CLIENT is null.
                b = Objects.requireNonNull(CLIENT, "client == null")
                // A Gson instance is passed to cn1 and added to d before b() builds the object.
                d.add(cn1(Gson()))
                b()
            }.b(NidOAuthApi::class.java)
        }
    }

    @tk1("token")
    suspend fun requestAccessToken(
            @x63("client_id") clientId: String,
            @x63("client_secret") clientSecret: String,
            @x63("grant_type") grantType: String,
            @x63("state") state: String,
            @x63("code") code: String,
            @x63("oauth_os") oauthOs: String,
            @x63("version") version: String,
            @x63("locale") locale: String
    ): mb3<NidOAuthResponse>

    /**
     * Same path as requestAccessToken; a refresh_token field takes the place of state and code.
     */
    @tk1("token")
    suspend fun refreshAccessToken(
            @x63("client_id") clientId: String,
            @x63("client_secret") clientSecret: String,
            @x63("grant_type") grantType: String,
            @x63("refresh_token") refreshToken: String,
            @x63("oauth_os") oauthOs: String,
            @x63("version") version: String,
            @x63("locale") locale: String
    ): mb3<NidOAuthResponse>
}
