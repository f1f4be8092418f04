/*
 * Builds the endpoint URLs for every remote service as strings, and also provides a mirror-domain
 * lookup and runtime overrides for the analytics endpoints. Each nested object implements Server,
 * whose server getter picks a base address on every read. That base is the LOCAL_SERVER system
 * property when it is non-blank; otherwise it is a hex string taken by reflection from a
 * "<Name>HexUrl" object for the current Configuration.zone and decoded by hexToStr. Endpoint
 * getters append a fixed path to that base at access time, so a change of zone or of the system
 * property shows up on the next read with no reset. getMirrorUrl reads the JSON that setMirrorUrl
 * stores in Configuration, falling back to MirrorDomain's base, and setAnalyticsUrl replaces the
 * computed analytics and CCU addresses with ones taken from a response.
 */
package com.galvivo.protocol

import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.configuration.HiveZoneType
import java.net.URL
import kotlin.reflect.KProperty1
import kotlin.reflect.full.memberProperties
import org.json.JSONObject

/**
 * Keeps no state of its own except the responseUrl overrides inside Analytics, ActiveCcu and
 * StandByCcu; the mirror mapping and its flag live in Configuration.
 */
object UrlManager {
    /** The system property that, when set (e.g. "http://127.0.0.1:8080"), is every server's address. */
    const val LOCAL_SERVER = "hive.server"

    /**
     * Stores the mapping as JSON text rather than as the object, so getMirrorUrl re-parses it on
     * every call, and a later call here replaces the whole mapping instead of merging keys.
     */
    fun setMirrorUrl(mirrorServerDomains: JSONObject) {
        Configuration.mirrorUrl = mirrorServerDomains.toString()
    }

    fun getMirrorUrl(inputUrl: String): String? {
        // The mapping stored through setMirrorUrl wins; otherwise MirrorDomain's decoded base is
        // used, so that text must itself be a JSON object for any mirror to be found. With
        // LOCAL_SERVER set, the fallback is that address, which fails to parse and ends in the
        // catch branch.
        val mirrorUrl = Configuration.mirrorUrl ?: MirrorDomain.defaultMirrorDomain
        // A blank value, including the "" that Server.server returns on failure, means no
        // mirroring and skips parsing.
        if (mirrorUrl.isBlank()) return null

        return try {
            // Text that is not a JSON object throws here and is handled by the catch block instead
            // of reaching the caller.
            val mirrorJSONObject = JSONObject(mirrorUrl)
            // An input that is not an absolute URL with a known protocol throws
            // MalformedURLException, handled the same way.
            val url = URL(inputUrl)
            // URL.host leaves out any port and URL.path leaves out the query, so an input with
            // host h, port 8080, path /p and a query still produces the key "h/p".
            val oldDomain = url.host + url.path

            // The key must equal oldDomain exactly; there is no prefix or wildcard matching, so an
            // input whose path is longer than the key finds nothing and the function returns null.
            mirrorJSONObject.keys().asSequence().find { key -> key == oldDomain }?.let { keyValue ->
                "${url.protocol}://${mirrorJSONObject.getString(keyValue)}".also {
                    // Set only when an entry matched; nothing in this object sets it back to
                    // false, so it stays true after the first successful lookup.
                    Configuration.isMirrorUrlDirect = true
                }
            }
        } catch (e: Exception) {
            // Every failure is logged as a warning with the input and the exception, and then null
            // is returned, the same result as no match.
            Logger.protocolLog("[UrlManager] getMirrorUrl(inputUrl: $inputUrl) \ne: $e", Logger.LogType.Warning)
            null
        }
    }

    /**
     * Applies optional overrides key by key. optString yields "" for a missing key, so absent or
     * blank keys leave the earlier override, or the computed default, untouched, and a later call
     * changes only the keys it carries.
     */
    fun setAnalyticsUrl(analyticsDomainJSONObject: JSONObject) {
        analyticsDomainJSONObject.optString("log_url").takeIf { it.isNotBlank() }?.let {
            // Goes through the setter into Analytics.responseUrl, after which analyticsLog no
            // longer depends on server or on the zone.
            Analytics.analyticsLog = it
        }

        // Reaches only ActiveCcu; StandByCcu is filled from its own key below, so the two can end
        // up with different addresses.
        analyticsDomainJSONObject.optString("ccu_url_active").takeIf { it.isNotBlank() }?.let {
            ActiveCcu.ccu = it
        }

        analyticsDomainJSONObject.optString("ccu_url_standby").takeIf { it.isNotBlank() }?.let {
            StandByCcu.ccu = it
        }
    }

    /**
     * Supplies a base address to each implementing object, which adds its own path getters. The
     * implementer's simple class name is part of the lookup, so renaming an implementer changes
     * which HexUrl object it reads.
     */
    interface Server {
        // Looks up the "<ObjectName>HexUrl" object and decodes its hex URL for the current zone.
        val server: String
            get() = System.getProperty(LOCAL_SERVER)?.takeIf { it.isNotBlank() } ?: runCatching {
                // The companion must be a Kotlin object named "<SimpleName>HexUrl" in
                // com.galvivo.protocol, e.g. AuthV4 needs AuthV4HexUrl. A plain class has no
                // objectInstance, so it yields "" here.
                val url =
                    Class.forName("com.galvivo.protocol.${this::class.simpleName}HexUrl").kotlin.objectInstance?.let {
                        // Picks a property of the HexUrl object by zone, so the member for the
                        // current zone (real, sandbox, test or dev) must exist. A missing member
                        // makes getProperty throw, and runCatching turns that into "".
                        val hexUrl: String? = when (Configuration.zone) {
                            HiveZoneType.REAL -> it.getProperty<String?>("real")
                            HiveZoneType.SANDBOX -> it.getProperty<String?>("sandbox")
                            HiveZoneType.TEST -> it.getProperty<String?>("test")
                            HiveZoneType.DEV -> it.getProperty<String?>("dev")
                        }
                        // A null property value makes the let block yield null, which the elvis
                        // below turns into "".
                        hexUrl
                    } ?: ""

                // Decoding "" gives "", so a missing or null hex value yields an empty base, and
                // each endpoint getter then returns only its path, for example "/auth/idp" for
                // AuthV4.authIdp.
                hexToStr(url)
            }.onFailure {
                // Failures are only logged at debug level: ClassNotFoundException for an absent
                // HexUrl class, a missing property, or bad hex digits. The caller still gets ""
                // from getOrElse.
                Logger.d("Failed UrlManager.Server.getServer()\nThrowable: ${it.message}")
            }.getOrElse { "" }

        /**
         * Reads a property by name through Kotlin reflection on the receiver's runtime class, and
         * first throws NoSuchElementException when no property has that name. Because R is erased,
         * the cast inside is not checked here; a value of another type fails only where the result
         * is used as R.
         */
        fun <R> Any.getProperty(propertyName: String): R =
            this::class.memberProperties.first { it.name == propertyName }.let {
                @Suppress("UNCHECKED_CAST")
                (it as KProperty1<Any, R>).get(this)
            }

        /**
         * Turns each pair of hex digits into one character whose code is the pair's value, so the
         * output is half the input's length and every code lies in 0..255; for example, "4142"
         * gives "AB". Upper and lower case digits both parse. An odd length makes the last
         * substring run past the end and throw, and a non-hex pair throws NumberFormatException;
         * inside server both cases end as "".
         */
        fun hexToStr(hex: String): String {
            val sb = StringBuilder("")
            var i = 0
            while (i < hex.length) {
                // Reads two characters at a time, which is why i advances by 2 and the input
                // length is expected to be even.
                val subStr = hex.substring(i, i + 2)
                val ch = subStr.toInt(16).toChar()
                // Inserting at the current length is the same as appending.
                sb.insert(sb.length, ch)
                i += 2
            }
            return sb.toString()
        }
    }

    /**
     * Like every object here, it keeps no cached URL: each property read recomputes server,
     * running the reflection lookup and hex decode again.
     */
    object TimeZone : Server {
        val getCountryCodeByIp
            get() = server + "/public/api/getCountryCodeByIp"
    }

    object AuthCP : Server {
        val authIdp
            get() = server + "/auth/idp"

        val authIdpToken
            get() = server + "/auth/idp-token"
    }

    /**
     * Builds all paths through the private authUrl extension, which only prefixes server, so every
     * value equals server followed by the literal path.
     */
    object AuthV4 : Server {
        val authIdp
            get() = "/auth/idp".authUrl

        val authIdpToken
            get() = "/auth/idp-token".authUrl

        val blacklist
            get() = "/blacklist".authUrl

        val connect
            get() = "/auth/connect".authUrl

        val customAuthConnect
            get() = "/customauth/connect".authUrl

        val customAuthSignInIdp
            get() = "/customauth/signinidp".authUrl

        val deviceAdd
            get() = "/device/add".authUrl

        val deviceDelete
            get() = "/device/delete".authUrl

        val deviceDeleteUser
            get() = "/device/delete-user".authUrl

        val deviceGet
            get() = "/device/get".authUrl

        val deviceGetSeq
            get() = "/device/get-seq".authUrl

        val deviceModify
            get() = "/device/modify".authUrl

        val deviceModifyUser
            get() = "/device/modify-user".authUrl

        val deviceSetUser
            get() = "/device/set-user".authUrl

        val disconnect
            get() = "/auth/disconnect".authUrl

        val dmmLogin
            get() = "/callback/dmm".authUrl

        val getIdpUid
            get() = "/player/get-idpuid".authUrl

        val getPolicy
            get() = "/player/get-policy".authUrl

        val getToken
            get() = "/token/get-token".authUrl

        val getUid
            get() = "/token/get-uid".authUrl

        val idp
            get() = "/idp".authUrl

        val oauthToken
            get() = "/oauth/token".authUrl

        val playerDelete
            get() = "/player/delete".authUrl

        val selectIdp
            get() = "/auth/selectidp".authUrl

        val signIn
            get() = "/auth/signin".authUrl

        val signInIdp
            get() = "/auth/signinidp".authUrl

        val signInPlayer
            get() = "/auth/signinplayer".authUrl

        val signOut
            get() = "/auth/signout".authUrl

        val smsSend
            get() = "/sms/send".authUrl

        val smsVerify
            get() = "/sms/verify".authUrl

        val viewIdp
            get() = "/view/idp".authUrl

        val viewSelectIdp
            get() = "/view/selectidp".authUrl

        val isGamerId
            get() = "/player/is-gamerid".authUrl

        /**
         * The receiver is the path; with base "B", "/auth/idp".authUrl is "B/auth/idp".
         */
        private val String.authUrl: String
            get() = server + this
    }

    object SocialApi : Server {
        val acaDeleteCookies
            get() = "/aca_delete_cookies".socialUrl

        val acaGetAuthToken
            get() = "/aca_get_auth_token".socialUrl

        val acaLoginMultiPrecheck
            get() = "/aca_login_multi_precheck".socialUrl

        val acaLoginPlayGamesService
            get() = "/aca_login_play_games_service".socialUrl

        val acaLoginPlayGamesServiceSet
            get() = "/aca_login_play_games_service_set".socialUrl

        val acaUserQuitRequest
            get() = "/aca_user_quit_request".socialUrl

        val deviceRegistered
            get() = "/device/registered".socialUrl

        val deviceUsePGS
            get() = "/device/use_pgs".socialUrl

        val guest
            get() = "/guest/create".socialUrl

        val guestAuth
            get() = "/guest/auth".socialUrl

        val guestGenereate
            get() = "/guest/generate".socialUrl

        val guestKey
            get() = "/guest/key".socialUrl

        val guestLogin
            get() = "/guest/login".socialUrl

        val guestStatusSaveData
            get() = "/guest/status_savedata".socialUrl

        val socialConnect
            get() = "/social/connect".socialUrl

        /**
         * Skips socialUrl but gives the same shape, the base followed by a single slash.
         */
        val undefinedRequest
            get() = server + "/"

        val user
            get() = "/user".socialUrl

        val userMe
            get() = "/user/me".socialUrl

        val userMeNotifications
            get() = "/user/me/notifications".socialUrl

        val userMeV2
            get() = "/v2/user/me".socialUrl

        val userModify
            get() = "/user/modify_info".socialUrl

        val userV2
            get() = "/v2/user".socialUrl

        val users
            get() = "/users".socialUrl

        val usersV2
            get() = "/v2/users".socialUrl

        val wallWrite
            get() = "/wall/write".socialUrl

        private val String.socialUrl: String
            get() = server + this
    }

    object SocialFriendApi : Server {
        val friendsAll
            get() = server + "/api/friends"

        val friendsAllV2
            get() = server + "/api/v2/friends"

        val friendsFacebookRequest
            get() = server + "/api/friends/facebook"

        val friendsInGame
            get() = server + "/api/friends/game"

        val friendsInGameV2
            get() = server + "/api/v2/friends/game"

        val friendsInfo
            get() = server + "/api/friends/info"

        val friendsInvite
            get() = server + "/api/message/get_invitations"

        val friendsOutGame
            get() = server + "/api/friends/other"

        val friendsOutGameV2
            get() = server + "/api/v2/friends/other"

        val friendsReceiveList
            get() = server + "/api/v2/friends/receive_list"

        val friendsRejectRequest
            get() = server + "/api/friends/reject_request"

        val friendsRequest
            get() = server + "/api/friends/request"

        val friendsRequestList
            get() = server + "/api/friends/request_list"

        val messageNotiCount
            get() = server + "/api/message/noticount"

        val messageWrite
            get() = server + "/api/message/write"

        /**
         * Still resolves against the same base as the other getters; the annotation only produces
         * a warning where callers use it.
         */
        @Deprecated("GCPSDK-294")
        val addressBookSync
            get() = server + "/api/addressbook/addressbooksync"

        @Deprecated("GCPSDK-294")
        val addressBookSyncCount
            get() = server + "/api/addressbook/addressbooksynccount"
    }

    object SocialFriendWeb : Server {
        val message
            get() = server + "/message"

        val undefinedRequest
            get() = server + "/"
    }

    object SocialOtherApi : Server {
        val saveDataDelete
            get() = server + "/savedata/delete"

        val saveDataDownload
            get() = server + "/savedata/download"

        val saveDataUpload
            get() = server + "/savedata/upload"

        val undefinedRequest
            get() = server + "/"

        val uploadImage
            get() = server + "/upload/image_with_json"
    }

    object SocialWeb : Server {
        val editFacebook
            get() = server + "/edit/facebook"

        val editProfilePicture
            get() = server + "/edit/profile/picture"

        val game
            get() = server + "/game"

        val guestAcquire
            get() = server + "/guest"

        val guestBind
            get() = server + "/guest/bind"

        val home
            get() = server + "/home"

        val inquiry
            get() = server + "/inquiry"

        val login
            get() = server + "/auth"

        val loginByPGS
            get() = server + "/pgs/signup"

        val logout
            get() = server + "/auth/logout_proc"

        val profile
            get() = server + "/profile"

        val undefinedRequest
            get() = server + "/"
    }

    object UserEngagement : Server {
        val consumeCoupon
            get() = server + "/ci/coupon/coupon_use/submit"
    }

    /**
     * Eight of these getters return the identical "/api_v4/call" URL, and only refundInfo and
     * signature differ, so the URL alone does not tell those operations apart.
     */
    object IapV4 : Server {
        val finalizePurchase
            get() = server + "/api_v4/call"

        val initPurchase
            get() = server + "/api_v4/call"

        val market
            get() = server + "/api_v4/call"

        val postPurchase
            get() = server + "/api_v4/call"

        val prePurchase
            get() = server + "/api_v4/call"

        val product
            get() = server + "/api_v4/call"

        val purchase
            get() = server + "/api_v4/call"

        val restorePurchase
            get() = server + "/api_v4/call"

        val refundInfo
            get() = server + "/api_v4/refund/info"

        val signature
            get() = server + "/api_v4/signature/vivo"
    }

    object IapV4Verify : Server {
        val verifyRepayment
            get() = server + "/api_v4/verify_repayment"
    }

    /**
     * All five getters return the same "/api/call" URL.
     */
    object IapV2 : Server {
        val market
            get() = server + "/api/call"

        val purchase
            get() = server + "/api/call"

        val purchaseCheck
            get() = server + "/api/call"

        val shop
            get() = server + "/api/call"

        val shopBadge
            get() = server + "/api/call"
    }

    object IapV1 : Server {
        val check
            get() = "/check2.c2s".iapUrl

        val init
            get() = "/init.c2s".iapUrl

        val log
            get() = "/log.c2s".iapUrl

        val verify
            get() = "/verify.c2s".iapUrl

        /**
         * Puts "/common/billing" between the base and the path, so with base "B", check resolves
         * to "B/common/billing/check2.c2s".
         */
        private val String.iapUrl: String
            get() = server + "/common/billing" + this
    }

    object LoginCenter : Server {
        val getUid
            get() = server + "/api/getUid"

        val getVid
            get() = server + "/api/getVid"

        val guestLogin
            get() = server + "/api/guestLogin"

        val login
            get() = server + "/api/login"

        val logout
            get() = server + "/api/logout"

        val oauthToken
            get() = server + "/api/oauth/token"

        val preLogin
            get() = server + "/api/preLogin"

        val signOut
            get() = server + "/api/signOut"

        val update
            get() = server + "/api/update"
    }

    /**
     * All three getters share one URL.
     */
    object LebiApiV1 : Server {
        val balance
            get() = server + "/module/BillRequest2.c2s"

        val buyItem
            get() = server + "/module/BillRequest2.c2s"

        val init
            get() = server + "/module/BillRequest2.c2s"
    }

    /**
     * All five getters share the "/module/api" URL.
     */
    object LebiApiV2 : Server {
        val balance
            get() = server + "/module/api"

        val initialize
            get() = server + "/module/api"

        val purchase
            get() = server + "/module/api"

        val restore
            get() = server + "/module/api"

        val verifyOrder
            get() = server + "/module/api"
    }

    object LebiWeb : Server {
        val charge
            get() = server + "/cn/login/BillLogin.jsp"
    }

    object DataStore : Server {
        val get
            get() = server + "/users/get"

        val getDataKey
            get() = server + "/users/get/datakey"

        val getUserKey
            get() = server + "/users/get/userkey"

        val insert
            get() = server + "/users/insert"
    }

    object Membership : Server {
        val getGdpr
            get() = server + "/server/policy/get-gdpr"

        val getId
            get() = server + "/api/token/get-id"

        val getSession
            get() = server + "/api/player/get-session"

        val getView
            get() = server + "/login/gdpr/get-view"

        val login
            get() = server + "/main/login"
    }

    object Mercury : Server {
        val badge
            get() = server + "/init/badge"

        val checkUid
            get() = server + "/api/checkUid"

        val customBoard
            get() = server + "/custom_board"

        val eventBanner
            get() = server + "/api/eventbanner"

        val fullBanner
            get() = server + "/mercury_new/fullbanner"

        val init
            get() = server + "/init"

        val main
            get() = server + "/mercury_new"

        val moreGames
            get() = server + "/api/moregames"

        val moreGamesLogging
            get() = server + "/logging/moregames"

        val notice
            get() = server + "/notice"

        val review
            get() = server + "/api/review"

        val reviewLogging
            get() = server + "/logging/review"
    }

    object Offerwall : Server {
        val init
            get() = server + "/api/init"

        val reward
            get() = server + "/api/reward"

        val web
            get() = server + "/"
    }

    object PromotionV2 : Server {
        val badge
            get() = "/api/getbadge".promotionV2Url

        val banner
            get() = "/api/banner".promotionV2Url

        val bannerList
            get() = "/api/banner/list".promotionV2Url

        val companion
            get() = "/api/get/companion".promotionV2Url

        val cpa
            get() = "/api/cpa".promotionV2Url

        val cpi
            get() = "/api/cpi".promotionV2Url

        val custemBoard
            get() = "/custom/board".promotionV2Url

        val customView
            get() = "/custom/view".promotionV2Url

        val deferredMatch
            get() = "/api/deferredMatch".promotionV2Url

        val direct
            get() = "/news/direct".promotionV2Url

        val increaseCount
            get() = "/api/invoice/increase_count".promotionV2Url

        val init
            get() = "/api/init".promotionV2Url

        val login
            get() = "/api/login".promotionV2Url

        val moreGames
            get() = "/api/moregames".promotionV2Url

        val moreGamesClick
            get() = "/api/moregames/click".promotionV2Url

        val navigation
            get() = "/api/dashboard/nav".promotionV2Url

        val news
            get() = "/news".promotionV2Url

        val newsBanner
            get() = "/news/banner".promotionV2Url

        val newsLogClickBanner
            get() = "/news/log_click/banner_image".promotionV2Url

        val newsLogOpenBanner
            get() = "/news/log_open/banner_image".promotionV2Url

        val newsNotice
            get() = "/news/notice".promotionV2Url

        val newsSpot
            get() = "/news/soit".promotionV2Url

        val offerwall
            get() = "/offerwall".promotionV2Url

        val review
            get() = "/api/review".promotionV2Url

        val reviewClick
            get() = "/api/review/click".promotionV2Url

        val uaSenderInfo
            get() = "/ua/getSenderVid".promotionV2Url

        val uaUser
            get() = "/ua/user".promotionV2Url

        private val String.promotionV2Url: String
            get() = server + this
    }

    object Provision : Server {
        val addDownload
            get() = server + "/provision/add-download"

        val addSetInfo
            get() = server + "/provision/addset-info"

        val agreementDetermineBasePlayer
            get() = server + "/provision/agreement-determine-base-player"

        val getAgreement
            get() = server + "/provision/get-agreement"

        val getBlockedCountry
            get() = server + "/provision/get-blocked-country"

        val getInfo
            get() = server + "/provision/get-info"

        val getWhitelistDomain
            get() = server + "/provision/get-whitelist-domain"

        val getMaintenance
            get() = server + "/provision/get-maintenance"

        val integration
            get() = server + "/provision/integration"

        val metadataInitInteraction
            get() = server + "/provision/metadata-init-interaction"

        val noticePopupSettleBill
            get() = server + "/provision/notice-popup-settle-bill"

        val verifyRemoteLogging
            get() = server + "/configuration/verifyRemoteLogging"
    }

    /**
     * getGroupInfoByGroupCode is the only getter under "/client/groups"; the other eleven all
     * return the "/client/matchmakings" URL.
     */
    object MatchMaking : Server {
        val createGroup
            get() = server + "/client/matchmakings"

        val deleteGroupMatching
            get() = server + "/client/matchmakings"

        val deleteMatching
            get() = server + "/client/matchmakings"

        val getGroupInfoByGroupCode
            get() = server + "/client/groups"

        val getGroupInfoByUser
            get() = server + "/client/matchmakings"

        val getMatchingStatus
            get() = server + "/client/matchmakings"

        val joinGroup
            get() = server + "/client/matchmakings"

        val kickGroupUser
            get() = server + "/client/matchmakings"

        val leaveGroup
            get() = server + "/client/matchmakings"

        val requestGroupMatching
            get() = server + "/client/matchmakings"

        val requestMatchMaking
            get() = server + "/client/matchmakings"

        val updateGroupUser
            get() = server + "/client/matchmakings"
    }

    object Push : Server {
        val agreeV1Get
            get() = server + "/api/agree/v1/get.php"

        val agreeV1Set
            get() = server + "/api/agree/v1/set.php"

        val confirm
            get() = server + "/api/confirm.php"

        val sender
            get() = server + "/api/sender.php"

        val tokenReg
            get() = server + "/api/token_reg.php"

        val tokenUnreg
            get() = server + "/api/token_unreg.php"
    }

    object PushV4 : Server {
        val agreement
            get() = server + "/push/agreement"

        val agreementInfo
            get() = server + "/push/agreement/info"

        val fcmInfo
            get() = server + "/push/apps/fcm/info"

        val opens
            get() = server + "/push/opens"

        val senderId
            get() = server + "/push/apps/google/senderId"

        val tokens
            get() = server + "/push/2/tokens"
    }

    object WithHive : Server {
        /**
         * Adds the company segment only when Configuration.company is non-blank: company "c" gives
         * base + "/c/ask", and a blank company gives base + "/ask". It is read on every access.
         */
        val customerAsk
            get() = server + "${Configuration.company.takeIf { it.isNotBlank() }?.let { "/$it" } ?: ""}/ask"
    }

    object HiveStore : Server {
        val getCheckUrl
            get() = server + "/payment/order/get_check_url"

        val paymentOrder
            get() = server + "/payment/order"
    }

    /**
     * All ten getters return base + "/gateway.php".
     */
    object ActiveUser : Server {
        val agreement
            get() = server + "/gateway.php"

        val download
            get() = server + "/gateway.php"

        val getAgreement
            get() = server + "/gateway.php"

        val getConfig
            get() = server + "/gateway.php"

        val getDid
            get() = server + "/gateway.php"

        val getNotice
            get() = server + "/gateway.php"

        val getWhiteListDomainByActiveUser
            get() = server + "/gateway.php"

        val referrer
            get() = server + "/gateway.php"

        val sessionLog
            get() = server + "/gateway.php"

        val updateDid
            get() = server + "/gateway.php"
    }

    /**
     * responseUrl stays null until setAnalyticsUrl supplies "log_url"; while it is null,
     * analyticsLog is computed from this object's own base.
     */
    object Analytics : Server {
        private var responseUrl: String? = null

        /**
         * The setter takes a non-null String, so once an override is set it cannot be cleared back
         * to the computed default through this property. Before any override, base "B" gives
         * "B/v1/recv".
         */
        var analyticsLog: String
            get() = responseUrl ?: "$server/v1/recv"
            set(value) {
                responseUrl = value
            }
    }

    /**
     * Follows the same override pattern as Analytics with default path "/ccu3". Its base comes
     * from ActiveCcuHexUrl, separate from StandByCcu's, so the two defaults can differ although
     * the path is the same.
     */
    object ActiveCcu : Server {
        private var responseUrl: String? = null

        var ccu: String
            get() = responseUrl ?: "$server/ccu3"
            set(value) {
                responseUrl = value
            }
    }

    /**
     * Filled from "ccu_url_standby"; otherwise it works like ActiveCcu, with its own base and its
     * own override field.
     */
    object StandByCcu : Server {
        private var responseUrl: String? = null

        var ccu: String
            get() = responseUrl ?: "$server/ccu3"
            set(value) {
                responseUrl = value
            }
    }

    object Chatbot : Server {
        val chat
            get() = server + "/chat/cs"
    }

    // region HiveCommunity
    object CommunityWeb : Server {
        val view
            get() = server + "/login_webview"
    }
    // endregion

    // region HiveChat
    object HiveChat : Server {
        /**
         * channel and channelV2 differ only in the version segment, while user is the bare
         * "/client/v1" prefix under the same base.
         */
        val channel
            get() = server + "/client/v1/games"

        val channelV2
            get() = server + "/client/v2/games"

        val user
            get() = server + "/client/v1"
    }

    object HiveChatPlugin : Server {
        val like
            get() = server + "/plugin/client/like/v1/games"
    }
    // endregion

    // region ProfileEditor
    object ProfileApi : Server {
        val getPlayer
            get() = server + "/v4/profile/get-player"

        val profileGetUser
            get() = server + "/profile/get-user"

        val upload
            get() = server + "/v4/profile/upload"

        val uploadFile
            get() = server + "/v4/profile/upload-file"
    }

    object ProfileWeb : Server {
        val view
            get() = server + "/v4/view/profile/information"
    }

    // endregion

    object Fcm : Server {
        /**
         * Returns the decoded base text unchanged with no path added; with LOCAL_SERVER set, it
         * equals that property's value.
         */
        val apiKey
            get() = server
    }

    object AdultConfirm : Server {
        val adultCheck
            get() = "/api/call".adultConfirmServerUrl

        val adultConfirm
            get() = "/web/infoAuth".adultConfirmServerUrl

        val devicesActions
            get() = "/devices/actions".adultConfirmServerUrl

        val diHash
            get() = "/api/auth/di_hash".adultConfirmServerUrl

        val identityMobileRequest
            get() = "/auth/identity/mobile_request".adultConfirmServerUrl

        /**
         * Does the same prefixing as authUrl; the String type is inferred from server + this.
         */
        private val String.adultConfirmServerUrl
            get() = server + this
    }

    // region China
    object ChinaApi : Server {
        val chinaVerifyPhone
            get() = server + "/v4/china_verify_phone"

        val chinaVerifyPhoneConfirm
            get() = server + "/v4/china_verify_phone_confirm"

        val chinaVerifyPhoneSendCode
            get() = server + "/v4/china_verify_phone_send_code"

        val chinaVerifyRealName
            get() = server + "/v4/china_verify_realname"
    }

    /**
     * Each getter is the base plus a single path segment, with one segment per store.
     */
    object ChinaMarketCallbackUrl : Server {
        val oppo
            get() = server + "/oppo"

        val tencent
            get() = server + "/tencent"

        val vivo
            get() = server + "/vivo"

        val xiaomi
            get() = server + "/xiaomi"
    }
    // endregion

    object Funtap : Server {
        /**
         * The two endpoints sit under different prefixes, "/api/v1" and "/v2", on the same base.
         */
        val checkUserInfo
            get() = server + "/api/v1/user/profile"

        val updateUserInfo
            get() = server + "/v2/user/profile"
    }

    object Terms : Server {
        /**
         * Returns the base unchanged, with no path appended.
         */
        val deviceManagement
            get() = server
    }

    object MirrorDomain : Server {
        /**
         * getMirrorUrl parses this value as the mirror JSON whenever nothing has been stored
         * through setMirrorUrl, so the decoded text for this object is expected to be a JSON
         * object rather than an address.
         */
        val defaultMirrorDomain
            get() = server
    }

    object CustomerCenter : Server {
        /**
         * Adds only a trailing slash: base "B" gives "B/", and a failed lookup gives just "/".
         */
        val inquiry: String
            get() = "$server/"
    }
}
