/*
 * Public authentication facade. The AuthV4 object holds the data types exchanged with callers
 * (provider, player, profile, age and maintenance models), the listener interfaces that deliver
 * results, and static entry points. Nearly every entry point logs the call with LoggerImpl,
 * forwards to AuthV4Impl, then logs the return, so the facade keeps no state of its own besides
 * its tags. The nested Helper object does the same for game-service features, but routes each call
 * to AuthV4HelperLegacy or AuthV4HelperPlayGames, picked anew on every call from
 * com.galvivo.core.Configuration.googleLegacySupport. refreshAccessToken is the exception: it runs
 * AuthV4Account on a coroutine and reports back on the main thread.
 */
package com.galvivo

import android.content.pm.PackageManager
import com.galvivo.authv4.AuthV4Account
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.helper.AuthV4Helper
import com.galvivo.authv4.helper.AuthV4HelperLegacy
import com.galvivo.authv4.helper.AuthV4HelperPlayGames
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import java.io.Serializable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

object AuthV4 {
    /**
     * Tag passed to every LoggerImpl call in the outer object; code inside Helper uses Helper's
     * own TAG instead, because the nested property shadows this one.
     */
    @JvmStatic
    val TAG: String = "AuthV4"

    /**
     * value is the string name used by getProviderType and in logs, and index is a separate
     * numeric code. The indexes are not contiguous (13 and 17 are absent, and the list jumps to 98
     * and 99), so index must not be treated as an ordinal or an array position.
     */
    enum class ProviderType(val value: String, val index: Int) : Serializable {
        GUEST("GUEST", 0),
        HIVE("HIVE", 1),
        FACEBOOK("FACEBOOK", 2),
        GOOGLE("GOOGLE", 3),
        QQ("QQ", 4),
        WEIBO("WEIBO", 5),
        VK("VK", 6),
        WECHAT("WECHAT", 7),
        APPLE("APPLE", 8),
        SIGNIN_APPLE("SIGNIN_APPLE", 9),
        LINE("LINE", 10),
        TWITTER("TWITTER", 11),
        WEVERSE("WEVERSE", 12),
        GOOGLE_PLAY_GAMES("GOOGLE_PLAY_GAMES", 14),
        HUAWEI("HUAWEI", 15),
        FUNTAP("FUNTAP", 16),
        STEAM("STEAM", 18),
        X("X", 19),
        TELEGRAM("TELEGRAM", 20),
        XIAOMI("XIAOMI", 21),
        OPPO("OPPO", 22),
        VIVO("VIVO", 23),
        ANIMATE_GO("ANIMATE_GO", 24),
        DMM("DMM", 25),
        CUSTOM("CUSTOM", 98),
        AUTO("AUTO", 99);

        companion object {
            /**
             * Filled once when the companion is initialized, keyed by value. Every value equals
             * its entry name, so lookups are exact and case-sensitive: "GOOGLE" finds GOOGLE, but
             * "google" gives null.
             */
            private val map = HashMap<String, ProviderType>()

            init {
                for (provider in ProviderType.entries) map[provider.value] = provider
            }

            @JvmStatic
            fun getProviderType(key: String) : ProviderType? = map[key]

        }
    }

    enum class UserStatus(val value: Int) {
        VERIFIED(0),
        SUPERVISED(1),
        SUPERVISED_APPROVAL_PENDING(2),
        SUPERVISED_APPROVAL_DENIED(3),
        UNKNOWN(4),
        REQUIRED(5),
        DECLARED(6);

        companion object {
            /**
             * Linear scan over the seven entries. A code with no entry, such as 7 or -1, gives
             * null rather than UNKNOWN, so callers must handle null themselves.
             */
            fun getUserStatus(value: Int): UserStatus? {
                for (status in entries) {
                    if (status.value == value) return status
                }
                return null
            }
        }
    }

    class AgeRange : DataModel() {
        /**
         * Kept as the raw Int rather than a UserStatus, so it can hold codes that have no entry;
         * it starts at 4, the UNKNOWN code, and both age bounds start at -1 until they are filled
         * in.
         */
        var userStatus: Int = UserStatus.UNKNOWN.value
        var ageLower: Int = -1
        var ageUpper: Int = -1
        var mostRecentApprovalDate: String = ""
        var ageRangeId: String = ""
        /**
         * The status prints as name and code, e.g. UNKNOWN(4), or null(9) for a code without an
         * entry; ageRangeId is not part of the text.
         */
        override fun toString(): String {
            return "AgeRange(userStatus=${UserStatus.getUserStatus(userStatus)?.name}($userStatus), ageLower=$ageLower, ageUpper=$ageUpper, mostRecentApprovalDate=$mostRecentApprovalDate"
        }
    }

    /**
     * Every constructor sets both providerName and providerType. None sets providerEmail, which
     * stays empty unless assigned afterwards.
     */
    class ProviderInfo : DataModel, Serializable {
        companion object {
            /**
             * Fixed so that Java-serialized instances, such as those inside a serialized
             * PlayerInfo's maps, stay readable while the fields stay compatible; changing it makes
             * data serialized earlier unreadable.
             */
            private const val serialVersionUID: Long = 9834592837492
        }

        var providerName: String
        var providerType: ProviderType
        var providerUserId: String = ""
        var providerEmail: String = ""
        var providerAppId: String? = null

        /**
         * Both shorter type-based constructors funnel into the three-argument one, with an empty
         * user id and a null app id as defaults.
         */
        constructor(providerType: ProviderType) : this(providerType, "", null)

        constructor(providerType: ProviderType, providerUserId: String) : this(
            providerType,
            providerUserId,
            null
        )

        /**
         * providerName comes from the type's value, so GOOGLE yields providerName "GOOGLE" and the
         * two fields always agree on this path.
         */
        constructor(providerType: ProviderType, providerUserId: String, providerAppId: String?) : super() {
            this.providerName = providerType.value
            this.providerType = providerType
            this.providerUserId = providerUserId
            this.providerAppId = providerAppId
        }

        constructor(providerName: String, providerUserId: String) : this(
            providerName,
            providerUserId,
            null
        )

        /**
         * A name that matches a ProviderType value maps to that type, e.g. "HIVE" gives HIVE. Any
         * other name keeps its text but gets type CUSTOM, e.g. "MyIdp" gives providerName "MyIdp"
         * and providerType CUSTOM.
         */
        constructor(providerName: String, providerUserId: String, providerAppId: String?) : super() {
            this.providerName = providerName
            this.providerType = ProviderType.getProviderType(providerName) ?: ProviderType.CUSTOM
            this.providerUserId = providerUserId
            this.providerAppId = providerAppId
        }

        /**
         * Starts with a newline and indents each field, so the block nests under its map key when
         * PlayerInfo.toString appends it after "KEY : ".
         */
        override fun toString(): String {
            var sb = StringBuilder()
            sb.append("\n").append("      providerName: ").append(providerName).append("\n")
                .append("      providerType: ").append(providerType).append("\n")
                .append("      providerUserId: ").append(providerUserId).append("\n")
                .append("      providerAppId: ").append(providerAppId).append("\n")
                .append("      providerEmail: ").append(providerEmail).append("\n")
            return sb.toString()
        }
    }

    /**
     * Open so that PlayerInfo can extend it; with the no-argument constructor playerId stays 0 and
     * both strings stay empty.
     */
    open class ProfileInfo : DataModel, Serializable {
        companion object {
            private const val serialVersionUID: Long = 4839752348329
        }

        var playerName: String = ""
        var playerImageUrl: String = ""
        var playerId: Long = 0

        constructor() : super()

        constructor(playerId: Long, playerName: String, playerImageUrl: String) {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
        }

        override fun toString(): String {
            val sb = StringBuilder()
            // javaClass.simpleName gives the runtime class name, so a subclass that does not
            // override toString is labelled with its own name.
            sb.append(this.javaClass.simpleName).append(" =\n")
            sb.append("    playerId: ").append(playerId).append("\n")
            sb.append("    playerName: ").append(playerName).append("\n")
            sb.append("    playerImageUrl: ").append(playerImageUrl).append("\n\n")
            return sb.toString()
        }
    }

    class PlayerInfo : ProfileInfo, Serializable {
        companion object {
            private const val serialVersionUID: Long = 3738492374234

            /**
             * Reverses serialize. Null or blank input, any exception from Android.deserialize, and
             * an object of another type all give null, so a caller cannot tell these cases apart.
             */
            fun deserialize(hexString: String?) : PlayerInfo? {
                if (!hexString.isNullOrBlank()) {
                    try {
                        val deserializeObj = Android.deserialize(hexString)
                        if (deserializeObj is PlayerInfo) return deserializeObj
                    } catch (e: Exception) {
                        // 역직렬화에 실패하면 null을 반환합니다
                    }
                }
                return null
            }
        }

        var isNewUser: Boolean = false
        /**
         * No constructor sets accessToken or isNewUser; both keep their defaults until they are
         * assigned.
         */
        var accessToken: String = ""
        var playerToken: String = ""
        var did: String = ""
        var providerInfoData: HashMap<ProviderType, ProviderInfo> = HashMap()
        /**
         * Unlike providerInfoData, this map is keyed by a nullable String rather than by
         * ProviderType.
         */
        var customProviderInfoData: HashMap<String?, ProviderInfo> = HashMap()
        /**
         * True only when both provider maps are empty. playerId and the tokens are not checked, so
         * a freshly built PlayerInfo() counts as a guest.
         */
        val isGuest: Boolean
            get() {
                return providerInfoData.isEmpty() && customProviderInfoData.isEmpty()
            }

        constructor() : super()

        /**
         * The maps passed in are stored as the same objects, not copies, so later changes the
         * caller makes to them show up in this PlayerInfo.
         */
        constructor(
            playerId: Long,
            playerName: String,
            playerImageUrl: String,
            playerToken: String,
            did: String,
            providerInfoData: HashMap<ProviderType, ProviderInfo>,
            customProviderInfoData: HashMap<String?, ProviderInfo>
        ) {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
            this.playerToken = playerToken
            this.did = did
            this.providerInfoData = providerInfoData
            this.customProviderInfoData = customProviderInfoData
        }

        /**
         * Same as the seven-argument constructor, except that customProviderInfoData keeps the
         * fresh empty map from its initializer.
         */
        constructor(
            playerId: Long,
            playerName: String,
            playerImageUrl: String,
            playerToken: String,
            did: String,
            providerInfoData: HashMap<ProviderType, ProviderInfo>
        ) {
            this.playerId = playerId
            this.playerName = playerName
            this.playerImageUrl = playerImageUrl
            this.playerToken = playerToken
            this.did = did
            this.providerInfoData = providerInfoData
        }

        fun serialize(): String {
            // Gives "" when Android.serialize yields null. deserialize treats "" as blank and
            // returns null, so a failed serialization ends in null on the way back rather than in
            // an exception.
            return Android.serialize(this) ?: ""
        }

        /**
         * The text includes playerToken and did but not accessToken. Entries follow HashMap
         * iteration order, so providers can appear in any order between runs.
         */
        override fun toString(): String {
            val sb = StringBuilder(PlayerInfo::class.java.simpleName)
            sb.append(" =\n")
                .append("    playerId : ").append(playerId).append("\n")
                .append("    playerName : ").append(playerName).append("\n")
                .append("    playerImageUrl : ").append(playerImageUrl).append("\n")
                .append("    playerToken : ").append(playerToken).append("\n")
                .append("    did : ").append(did).append("\n")
                .append("    isNewUser : ").append(isNewUser).append("\n")
                .append("    providerInfoData : ").append("\n\n")

            val providerInfoIterator: MutableIterator<ProviderType> =
                providerInfoData.keys.iterator()
            while (providerInfoIterator.hasNext()) {
                val entry: ProviderType = providerInfoIterator.next()
                sb.append("    ").append(entry).append(" : ")
                sb.append(providerInfoData[entry]).append("\n")
            }
            sb.append("    customProviderInfoData : ").append("\n\n")
            val providerCustomInfoIterator: MutableIterator<String?> =
                customProviderInfoData.keys.iterator()
            while (providerCustomInfoIterator.hasNext()) {
                val entry: String? = providerCustomInfoIterator.next()
                sb.append("    ").append(entry).append(" : ")
                sb.append(customProviderInfoData[entry]).append("\n")
            }
            return sb.toString()
        }
    }

    enum class AuthV4MaintenanceActionType(val value: Int) {
        UNDEFINED(-1),
        TIMEOVER(0),
        OPEN_URL(1),
        EXIT(2),
        DONE(3);

        fun getStringValue(): String {
            // Returns the numeric code as text, e.g. EXIT gives "2".
            return value.toString()
        }

        companion object {
            @JvmStatic
            fun findValue(value: Int): AuthV4MaintenanceActionType? {
                // UNDEFINED(-1) has no branch, so -1 and every other code outside 0..3 give null;
                // a caller that wants UNDEFINED as a fallback must apply it itself.
                return when (value) {
                    0 -> TIMEOVER
                    1 -> OPEN_URL
                    2 -> EXIT
                    3 -> DONE
                    else -> null
                }
            }
        }
    }

    class AuthV4MaintenanceExtraButton(
        var action: AuthV4MaintenanceActionType, var url: String, var button: String
    )

    /**
     * All three constructors assign every lateinit field, so instances built here can be read,
     * toString included, without an uninitialized-property error. A subclass constructor that
     * skipped any of them would throw on the first read.
     */
    open class AuthV4MaintenanceInfo : DataModel {
        var type: Int = 0
        lateinit var title: String
        lateinit var message: String
        lateinit var button: String
        lateinit var action: AuthV4MaintenanceActionType
        lateinit var url: String
        var remainingTime: Int = 0
        lateinit var startDate: String
        lateinit var endDate: String
        var customerButton: String = ""
        var customerLink: String = ""
        var exButtons: List<AuthV4MaintenanceExtraButton>? = null

        /**
         * customerButton and customerLink stay empty, and exButtons stays null.
         */
        constructor(
            type: Int,
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String
        ) : super() {
            this.type = type
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
        }

        /**
         * Takes no type, so type keeps its default 0; exButtons stays null.
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String,
            customerButton: String,
            customerLink: String
        ) : super() {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
            this.customerButton = customerButton
            this.customerLink = customerLink
        }

        /**
         * Same as the first constructor plus exButtons; customerButton and customerLink stay
         * empty.
         */
        constructor(
            type: Int,
            title: String,
            message: String,
            button: String,
            action: AuthV4MaintenanceActionType,
            url: String,
            remainingTime: Int,
            startDate: String,
            endDate: String,
            exButtons: List<AuthV4MaintenanceExtraButton>
        ) : super() {
            this.type = type
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.startDate = startDate
            this.endDate = endDate
            this.exButtons = exButtons
        }

        override fun toString(): String {
            // exButtons is not part of the text.
            return "AuthV4MaintenanceInfo: \n" + "    type: " + type + "\n" + "    title: " + title + "\n"+ "    message: " + message + "\n" +
                    "    button: " + button + "\n" + "    action: " + action + "\n" + "    url: " + url + "\n" +
                    "    remainingTime: " + remainingTime + "\n" + "    startDate: " + startDate + "\n" +
                    "    endDate: " + endDate + "\n" + "    customerButton: " + customerButton + "\n" +
                    "    customerLink: " + customerLink + "\n\n"
        }
    }

    @get:JvmStatic
    val idpList: List<ProviderType>
        /**
         * 현재 디바이스에 연동된 ProviderType list를 반환합니다
         */
        get() {
            // This is a computed property, so every read calls AuthV4Impl.getIdpList again and
            // writes another pair of log lines.
            LoggerImpl.apiCalledLog(TAG, "")
            val result = AuthV4Impl.getIdpList()
            LoggerImpl.apiReturnLog(TAG, "getIDPList")
            return result
        }

    /**
     * 반환 값이 없는 SDK Setup API가 성공 했는지 여부를 확인하기 위해 콜백으로 사용됩니다
     */
    fun interface AuthV4SetupListener {
        fun onAuthV4Setup(
            result: ResultAPI,
            isAutoSignIn: Boolean,
            did: String?,
            providerTypeList: ArrayList<ProviderType>?
        )
    }

    @get:JvmStatic
    val isAutoSignIn: Boolean
        /**
         * 자동 로그인 여부를 반환합니다
         */
        get() {
            // Read from AuthV4Impl on each access and not cached, so two reads can differ if the
            // sign-in state changes between them.
            LoggerImpl.apiCalledLog(TAG, "")
            val isAutoSignIn = AuthV4Impl.isAutoSignIn
            LoggerImpl.apiReturnLog(
                TAG, "isAutoSignIn : $isAutoSignIn"
            )
            return isAutoSignIn
        }

    fun interface AuthV4GetProfileListener {
        fun onAuthV4GetProfile(result: ResultAPI, profileInfoList: ArrayList<ProfileInfo>?)
    }

    /**
     * 반환 값이 없을 때, 콜백을 닫기 위해서 사용됩니다
     */
    fun interface AuthV4DeletePlayerIdListener {
        fun onAuthV4DeletePlayerId(result: ResultAPI)
    }

    /**
     * HIVE provider가 연동되었는지 여부와 연동 정보를 반환합니다.
     */
    fun interface AuthV4CheckProviderListener {
        fun onDeviceProviderInfo(result: ResultAPI, providerInfo: ProviderInfo?)
    }

    /**
     * 유저에게 유지보수 메시지를 띄워주자 위해서 사용됩니다
     */
    fun interface AuthV4MaintenanceListener {
        fun onAuthV4Maintenance(
            result: ResultAPI, maintenanceInfo: ArrayList<AuthV4MaintenanceInfo>?
        )
    }

    /**
     * PlayerInfo 를 반환합니다
     */
    @get:JvmStatic
    val playerInfo: PlayerInfo?
        get() {
            // Every read asks AuthV4Impl again, so keep the returned object if several uses must
            // see the same player.
            LoggerImpl.apiCalledLog(TAG, "")
            // Only playerId is written to the info log by the next line; playerToken and did are
            // left out. The return log records only playerId, or null when there is no
            // player.
            val playerInfo = AuthV4Impl.getPlayerInfo()
            LoggerImpl.iL(TAG, "PlayerInfo : playerId=${playerInfo?.playerId}")
            LoggerImpl.apiReturnLog(
                TAG, "getPlayerInfo : ${playerInfo?.playerId}"
            )
            return playerInfo
        }

    /**
     * 프로바이더 친구와의 플랫폼 계정 연동을 확인하기 위해서 픨요한 내부 서버 유저 ID 리스트를 가져오는데 사용합니다
     */
    fun interface AuthV4ProviderFriendsListener {
        fun onGetProviderFriendsList(
            result: ResultAPI, providerType: ProviderType,
            providerUserIdList: Map<String, Long>?
        )
    }

    fun interface AuthV4SignInListener {
        fun onAuthV4SignIn(
            result: ResultAPI, playerInfo: PlayerInfo?
        )
    }

    /**
     * 계정 리스트를 반환하는데 사용됩니다
     */
    fun interface AuthV4PlayerIdListListener {
        /**
         * playerIdList is non-null, unlike the result data of several other listeners here.
         */
        fun onAuthV4GetPlayerIdList(result: ResultAPI, playerIdList: ArrayList<Long>)
    }

    fun interface AuthV4StorePlayerIdListener {
        fun onAuthV4StorePlayerId(result: ResultAPI)
    }


    @Deprecated("4.10.1")
    val ageGateU13: Boolean
        /**
         * 13세 미만임이 입력되었는지 여부를 반환합니다
         */
        get() {
            // The property has no @get:JvmStatic, unlike the other properties here, so Java
            // callers reach it through AuthV4.INSTANCE.
            LoggerImpl.apiCalledLog(TAG, "")
            // This reads Configuration in this package, not com.galvivo.core.Configuration, which
            // getHelper uses.
            val ageGateU13 = Configuration.getAgeGateU13()
            LoggerImpl.apiReturnLog(
                TAG, "getAgeGateU13 : $ageGateU13"
            )
            return ageGateU13
        }

    fun interface AuthV4ConnectListener {
        fun onAuthV4Connect(result: ResultAPI, conflictPlayer: PlayerInfo?)
    }

    /**
     * 반환 값이 없을 때, 콜백을 닫기 위해서 사용됩니다
     */
    fun interface AuthV4DisconnectListener {
        fun onAuthV4Disconnect(result: ResultAPI)
    }

    fun interface AuthV4RefreshAccessTokenListener {
        /**
         * accessToken is non-null: refreshAccessToken passes "" when the refresh fails.
         */
        fun onAuthV4RefreshAccessToken(resultApi: ResultAPI, accessToken: String)
    }

    fun interface AuthV4SetAutoLoginEnabledListener {
        fun onAuthV4SetAutoLoginEnabled(resultApi: ResultAPI, enabled: Boolean)
    }

    /**
     * 반환 값이 없을 때, 콜백을 닫기 위해서 사용됩니다
     */
    fun interface AuthV4ShowChatbotInquiryListener {
        fun onAuthV4ShowChatbotInquiry(result: ResultAPI)
    }

    fun interface AuthV4SignOutListener {
        fun onAuthV4SignOut(result: ResultAPI)
    }

    fun interface AuthV4AgeGateListener {
        fun onAuthV4AgeGate(result: ResultAPI, dateOfBirth: String?)
    }

    @Deprecated("25.7.0")
    fun interface AuthV4AdultConfirmListener {
        @Deprecated("25.7.0")
        fun onAuthV4AdultConfirm(result: ResultAPI)
    }

    fun interface AuthV4GetHashedDiListener {
        fun onAuthV4GetHashedDi(resultApi: ResultAPI, hashedDi: String)
    }

    /**
     * 에러 발생시 에러 코드, 메시지를 받를 곳입니다
     */
    fun interface AuthV4ShowMyInquiryListener {
        fun onAuthV4ShowMyInquiry(result: ResultAPI)
    }

    /**
     * 에러 발생시 에러 코드, 메시지를 받를 곳입니다
     */
    fun interface AuthV4ShowInquiryListener {
        fun onAuthV4ShowInquiry(result: ResultAPI)
    }

    /**
     * 반환 값이 없을 때, 콜백을 닫기 위해서 사용됩니다
     */
    fun interface AuthV4ResolveConflictListener {
        fun onAuthV4ResolveConflict(result: ResultAPI)
    }

    /**
     * 처리 결과를 반환하는 콜백 리스너 입니다
     */
    fun interface AuthV4ShowProfileListener {
        fun onAuthV4ShowProfile(result: ResultAPI)
    }

    class Identity : DataModel() {
        /**
         * All four fields default to empty strings and are never null, so check for an empty
         * string to tell whether a value is set.
         */
        var phoneCode: String = ""
        var phoneNumber: String = ""
        var dateOfBirth: String = ""
        var hashedDi: String = ""
    }

    fun interface AuthV4GetAgeRangeListener {
        /**
         * ageRange is non-null, so an implementation must supply an AgeRange object even when
         * result reports a failure.
         */
        fun onAuthV4GetAgeRange(result: ResultAPI, ageRange: AgeRange)
    }

    fun interface AuthV4ShowIdentityVerificationListener {
        fun onAuthV4ShowIdentityVerification(result: ResultAPI, identity: Identity)
    }

    /**
     * 반환 값이 없을 때, 콜백을 닫기 위해서 사용됩니다
     */
    fun interface AuthV4ShowTermsListener {
        fun onAuthV4ShowTerms(result: ResultAPI)
    }

    fun interface AuthV4ShowDeviceManagementListener {
        fun onAuthV4ShowDeviceManagement(result: ResultAPI)
    }

    // ////////////////// HELPER ///////////////////////////

    object Helper {
        /**
         * For the nested object this gives "Helper", and inside Helper it shadows AuthV4.TAG.
         */
        val TAG: String = Helper::class.java.simpleName

        @JvmStatic
        fun getIdpList(): ArrayList<ProviderType> {
            LoggerImpl.apiCalledLog(TAG, "")
            // Reads the outer idpList property, which logs on its own, then copies the list into a
            // new ArrayList. The caller may change the copy without affecting the list AuthV4Impl
            // returned.
            val result = AuthV4.idpList.toCollection(ArrayList())
            LoggerImpl.apiReturnLog(TAG, "getIDPList")
            return result
        }

        /**
         * 게임 상에서 어떤 프로바이더의 Account 인지를 선택할 수 있는 뷰를 노출한다.
         * @param listener
         */
        @JvmStatic
        fun showConflict(
            conflictData: ConflictSingleViewInfo, listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            // In this and every wrapper below, the return log is written when the helper call
            // returns, which need not be when the listener is invoked.
            getHelper().showConflict(conflictData, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * showConflict API를 사용하기 위한 Data 포맷이다.
         *
         */
        class ConflictSingleViewInfo(val playerId: Long) {
            /**
             * LinkedHashMap keeps insertion order, so keys come out in the order they were set.
             */
            private var playerData: MutableMap<String, Any> = LinkedHashMap()
            private var gameData: MutableMap<String, Any> = LinkedHashMap()

            /**
             * Writes only playerData, as the conflictSingleViewInfo object next to playerId.
             * gameData appears in it, under game_data, only if getPlayerData has run at least once
             * before this call.
             */
            fun ToJSONObject(): JSONObject {
                val JsonObj = JSONObject()
                return runCatching {
                    JsonObj.put("playerId", playerId)
                    val ConflictInfo = JSONObject()
                    for (key in playerData.keys) {
                        ConflictInfo.put(key, playerData[key])
                    }
                    JsonObj.put("conflictSingleViewInfo", ConflictInfo)
                    JsonObj
                }.getOrElse {
                    // 실패 시 빈 JSONObject를 반환합니다
                    JSONObject()
                }
            }
            /**
             * This getter has a side effect: it puts the current gameData map into playerData
             * under game_data, replacing any earlier entry. In this class it is the only method
             * that writes playerData, and it returns the mutable map itself.
             */
            fun getPlayerData(): MutableMap<String, Any> {
                playerData["game_data"] = gameData
                return playerData
            }

            fun setGameData(gameData: MutableMap<String, Any>) {
                // Replaces the map object. If getPlayerData ran earlier, playerData still holds
                // the old map until getPlayerData is called again.
                this.gameData = gameData
            }

            fun setValue(key: String, value: String) {
                gameData[key] = value
            }

            fun setValue(key: String, value: Double) {
                // Stored as text, e.g. 2.5 becomes "2.5", so every value set through setValue is a
                // String.
                setValue(key, value.toString())
            }

            fun setValue(key: String, value: Int) {
                // Same conversion for Int, e.g. 100 becomes "100".
                setValue(key, value.toString())
            }
        }

        /**
         * 상태에 대한 Listener
         */
        fun interface AuthV4HelperListener {
            fun onAuthV4Helper(result: ResultAPI, playerInfo: PlayerInfo?)
        }

        /**
         * googleLegacySupport 설정에 따라 Legacy 또는 PlayGames 헬퍼를 가져온다.
         * @return AuthV4Helper
         */
        private fun getHelper(): AuthV4Helper {
            // Checked on every call, so changing googleLegacySupport at runtime switches which
            // helper the next call reaches.
            return if (com.galvivo.core.Configuration.googleLegacySupport) {
                AuthV4HelperLegacy
            } else {
                AuthV4HelperPlayGames
            }
        }

        /**
         * 구글 리더보드 뷰를 노출합니다
         *
         * @param listener
         */
        @JvmStatic
        fun showLeaderboard(
            listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().showLeaderboard(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * 구글 업적을 시작할 수 있는 뷰를 노출합니다
         *
         * @param listener
         */
        @JvmStatic
        fun showAchievements(
            listener: AuthV4HelperListener?
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().showAchievements(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param providerType
         * @param listener
         */
        @JvmStatic
        fun connect(
            providerType: ProviderType, listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(
                TAG, String.format("listener = %s", listener)
            )
            getHelper().connect(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param providerType
         * @param listener
         */
        @JvmStatic
        fun disconnect(
            providerType: ProviderType, listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(
                TAG, String.format("listener = %s", listener)
            )
            getHelper().disconnect(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param listener
         */
        @JvmStatic
        fun signIn(
            listener: AuthV4HelperListener?
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().signIn(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun playerDelete(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().playerDelete(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        @JvmStatic
        fun resolveConflict(listener: AuthV4HelperListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().resolveConflict(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * 구글 업적을 증가시킵니다
         *
         * @param incrementalAchievementId Google play console에 등록된 업적 ID
         *
         * @param value 증가 단계
         */
        @JvmStatic
        fun achievementsIncrement(
            incrementalAchievementId: String,
            value: Int,
            listener: AuthV4HelperListener?
        ) {
            LoggerImpl.apiCalledLog(TAG, "$incrementalAchievementId, $value")
            getHelper().achievementsIncrement(
                incrementalAchievementId,
                value,
                listener
            )
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param achievementId Google play console에 등록된 업적 ID
         *
         */
        @JvmStatic
        fun achievementsReveal(achievementId: String) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            // Goes through the public two-argument overload with a null listener, so one call
            // writes two called logs and two return logs. The short overloads of
            // achievementsUnlock, leaderboardsSubmitScore and achievementsIncrement behave the
            // same way.
            AuthV4.Helper.achievementsReveal(achievementId, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param achievementId Google play console에 등록된 업적 ID
         * @param listener
         */
        @JvmStatic
        fun achievementsReveal(achievementId: String, listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            getHelper().achievementsReveal(achievementId, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * 구글 업적을 해금할 수 있는 시점에서 해금합니다
         *
         * @param achievementId Google play console에 등록된 업적 ID
         *
         */
        @JvmStatic
        fun achievementsUnlock(achievementId: String) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            achievementsUnlock(achievementId, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * 구글 업적을 해금할 수 있는 시점에서 해금합니다
         *
         * @param achievementId Google play console에 등록된 업적 ID
         * @param listener
         */
        @JvmStatic
        fun achievementsUnlock(achievementId: String, listener: AuthV4HelperListener?) {
            LoggerImpl.apiCalledLog(TAG, achievementId)
            getHelper().achievementsUnlock(achievementId, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * 구글 리더보드에 스코어를 제출합니다
         *
         * @param leaderboardId Google play console에 등록된 리더보드 ID
         * @param score 스코어
         */
        @JvmStatic
        fun leaderboardsSubmitScore(leaderboardId: String, score: Long) {
            LoggerImpl.apiCalledLog(TAG, leaderboardId)
            leaderboardsSubmitScore(leaderboardId, score, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * 구글 리더보드에 스코어를 제출합니다
         *
         * @param leaderboardId Google play console에 등록된 리더보드 ID
         * @param score 스코어
         * @param listener
         */
        @JvmStatic
        fun leaderboardsSubmitScore(
            leaderboardId: String,
            score: Long,
            listener: AuthV4HelperListener?
        ) {
            LoggerImpl.apiCalledLog(TAG, leaderboardId)
            // Only the leaderboard id is logged; score and listener are not.
            getHelper().leaderboardsSubmitScore(leaderboardId, score, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }


        /**
         * 구글 업적을 증가시킵니다
         *
         * @param incrementalAchievementId Google play console에 등록된 업적 ID
         *
         * @param value 증가 단계
         */
        @JvmStatic
        fun achievementsIncrement(incrementalAchievementId: String, value: Int) {
            LoggerImpl.apiCalledLog(TAG, "$incrementalAchievementId, $value")
            achievementsIncrement(
                incrementalAchievementId,
                value,
                null
            )
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param listener
         */
        @JvmStatic
        fun showConflict(
            listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().showConflict(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param listener
         */
        @JvmStatic
        fun signOut(
            listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().signOut(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * @param listener
         */
        @JvmStatic
        fun switchAccount(
            listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().switchAccount(listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }


        /**
         * @param listener
         */
        @JvmStatic
        fun syncAccount(
            providerType: ProviderType, listener: AuthV4HelperListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
            getHelper().syncAccount(providerType, listener)
            LoggerImpl.apiReturnLog(TAG, "")
        }

    }

    @JvmStatic
    fun setProviderChangedListener(listener: AuthV4CheckProviderListener?) {
        LoggerImpl.apiCalledLog(
            TAG, String.format("listener = %s", listener)
        )
        // The listener, null included, is passed to AuthV4Impl unchanged.
        AuthV4Impl.setProviderChangedListener(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun setup(listener: AuthV4SetupListener?) {
        // Unlike the other entry points, no call log is written before delegating; only the return
        // log is.
        AuthV4Impl.setup(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 기기에 저장된 플레이어 ID를 사용해서 바로 로그인을 시도합니다
     *
     * @param playerId: Long
     * @param useAutoSignIn: 자동로그인 여부
     * @param listener: AuthV4.AuthV4SignInListener
     */
    @JvmStatic
    fun signInWithStoredPlayerId(
        playerId: Long, useAutoSignIn: Boolean, listener: AuthV4SignInListener?
    ) {
        LoggerImpl.apiCalledLog(
            TAG,
            String.format(
                "playerId = %s, useAutoSignIn = %b, listener = %s", playerId, useAutoSignIn, listener
            )
        )
        AuthV4Impl.signInWithStoredPlayerId(playerId, useAutoSignIn, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param authKey: String
     * @param listener: AuthV4SignInListener
     */
    @JvmStatic
    fun signInWithAuthKey(authKey: String?, listener: AuthV4SignInListener?) {
        LoggerImpl.apiCalledLog(
            TAG, String.format("listener = %s", listener)
        )
        // authKey is left out of the call log; only the listener is written.
        AuthV4Impl.signInWithAuthKey(authKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param listener: AuthV4.AuthV4SignOutListener
     */
    @JvmStatic
    fun signOut(listener: AuthV4SignOutListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.signOut(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 플레이어 삭제를 합니다
     *
     * @param listener: AuthV4.AuthV4SignOutListener
     */
    @JvmStatic
    fun playerDelete(listener: AuthV4SignOutListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Reports through AuthV4SignOutListener rather than a listener type of its own.
        AuthV4Impl.playerDelete(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getProfile(playerIdList: ArrayList<Long>?, listener: AuthV4GetProfileListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // A null playerIdList is passed through as is; what it means is decided by AuthV4Impl.
        AuthV4Impl.getProfile(playerIdList, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun deleteStoredPlayerId(playerId: Long, listener: AuthV4DeletePlayerIdListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("playerId = %s, listener = %s", playerId, listener))
        AuthV4Impl.deleteStoredPlayerId(playerId, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Provider 연동 여부 확인을 위한 내부 서버 유저 ID 리스트를 가져옵니다
     *
     * @param providerType: ProviderType
     * @param listener: AuthV4.AuthV4ProviderFriendsListener
     */
    @JvmStatic
    fun getProviderFriendsList(
        providerType: ProviderType, listener: AuthV4ProviderFriendsListener?
    ) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.getProviderFriendsList(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 저장소에 저장되어 있는 플레이어 정보 리스트를 가져옵니다
     *
     * @param listener: AuthV4.AuthV4PlayerIdListListener
     */
    @JvmStatic
    fun getStoredPlayerIdList(listener: AuthV4PlayerIdListListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.getStoredPlayerIdList(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @kotlin.Deprecated("25.7.0")
    @JvmStatic
    fun showAdultConfirm(listener: AuthV4AdultConfirmListener?) {
        LoggerImpl.apiCalledLog(
            TAG, String.format("listener = %s", listener)
        )
        AuthV4Impl.showAdultConfirm(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showProfile(playerId: Long, listener: AuthV4ShowProfileListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("playerId = %s, listener = %s", playerId, listener))
        AuthV4Impl.showProfile(playerId, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 페이스북을 통해 요청 할 권한들을 리스트 형태로 입력합니다
     *
     * @param permission: 입력할 권한들의 리스트
     */
    @JvmStatic
    fun setFacebookPermission(permission: List<String>) {
        LoggerImpl.apiCalledLog(TAG, "")
        // The permission list itself is not logged.
        AuthV4Impl.setFacebookPermission(permission)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 개인정보취급방침 페이지를 보여줍니다
     *
     * @param listener: AuthV4.AuthV4ShowTermsListener
     */
    @JvmStatic
    fun showTerms(listener: AuthV4ShowTermsListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showTerms(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun setAutoLoginEnabled(enabled: Boolean, listener: AuthV4SetAutoLoginEnabledListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Only the listener is logged, not enabled.
        AuthV4Impl.setAutoLoginEnabled(enabled, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * AuthV4의 현재 로그인 상태에 대한 정책 동의 페이지 기록을 초기화합니다
     */
    @JvmStatic
    fun resetAgreement() {
        LoggerImpl.apiCalledLog(TAG, "")
        AuthV4Impl.resetAgreement()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun refreshAccessToken(listener: AuthV4RefreshAccessTokenListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Each call makes a new IO-dispatcher scope that is not kept or cancelled here. This
        // method therefore returns, and writes its return log, before the refresh finishes and
        // before the listener runs.
        CoroutineScope(Dispatchers.IO).launch {
            val apiResult = AuthV4Account.refreshWithResultApi()
            withContext(Dispatchers.Main) {
                // The listener runs on the main thread. On failure it gets "". On success it gets
                // AuthV4Account.accessToken, with null also turned into "", so an empty token
                // alone does not prove failure; check resultApi.isSuccess.
                listener.onAuthV4RefreshAccessToken(apiResult, if (apiResult.isSuccess) AuthV4Account.accessToken ?: "" else "")
            }
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun checkMaintenance(isShow: Boolean, listener: AuthV4MaintenanceListener?) {
        LoggerImpl.apiCalledLog(
            TAG, String.format("isShow = %b, listener = %s", isShow, listener)
        )
        AuthV4Impl.checkMaintenance(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun checkBlacklist(isShow: Boolean, listener: AuthV4MaintenanceListener?) {
        LoggerImpl.apiCalledLog(
            TAG, String.format("isShow = %b, listener = %s", isShow, listener)
        )
        // Shares AuthV4MaintenanceListener with checkMaintenance, so blacklist results also arrive
        // as a list of AuthV4MaintenanceInfo.
        AuthV4Impl.checkBlacklist(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun connect(
        providerType: ProviderType?, listener: AuthV4ConnectListener?
    ) {
        LoggerImpl.apiCalledLog(
            TAG, String.format(
                "ProviderType = $providerType, listener = $listener"
            )
        )
        AuthV4Impl.connect(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun connectWithAuthKey(authKey: String?, listener: AuthV4ConnectListener?) {
        // authKey is not logged.
        LoggerImpl.apiCalledLog(TAG, String.format("listener = $listener"))
        AuthV4Impl.connectWithAuthKey(authKey, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun disconnect(providerType: ProviderType?, listener: AuthV4DisconnectListener?) {
        LoggerImpl.apiCalledLog(
            TAG, String.format(
                "ProviderType = $providerType, listener = $listener"
            )
        )
        AuthV4Impl.disconnect(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun disconnectWithName(providerName: String?, listener: AuthV4DisconnectListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("providerName = " + providerName + ", listener = " + listener))
        // Calls the String overload of AuthV4Impl.disconnect with the name as given, instead of
        // converting it to a ProviderType first.
        AuthV4Impl.disconnect(providerName, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun checkProvider(
        providerType: ProviderType?, listener: AuthV4CheckProviderListener?
    ) {
        LoggerImpl.apiCalledLog(
            TAG, String.format(
                "ProviderType = $providerType, listener = $listener"
            )
        )
        AuthV4Impl.checkProvider(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getAgeRange(listener: AuthV4GetAgeRangeListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.getAgeRange(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getHashedDi(listener: AuthV4GetHashedDiListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.getHashedDi(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun checkAgeGate(useCloseButton: Boolean, listener: AuthV4AgeGateListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // useCloseButton is passed on but not logged.
        AuthV4Impl.checkAgeGate(useCloseButton, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @Throws(PackageManager.NameNotFoundException::class)
    @Deprecated("kotlin version")
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // This method has no @JvmStatic, and it declares PackageManager.NameNotFoundException, so
        // Java callers must catch or rethrow that exception.
        AuthV4Impl.requestPermissionViewData(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 본인 인증 화면을 보여주고 생년월일 정보를 저장합니다
     *
     * @param listener: AuthV4.AuthV4ShowIdentityVerificationListener
     */
    @JvmStatic
    fun showIdentityVerification(listener: AuthV4ShowIdentityVerificationListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showIdentityVerification(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showDeviceManagement(listener: AuthV4ShowDeviceManagementListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showDeviceManagement(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun signIn(providerType: ProviderType, listener: AuthV4SignInListener?) {
        // providerType is non-null by its type, so reading providerType.value for the log cannot
        // fail on null.
        LoggerImpl.apiCalledLog(TAG, String.format("ProviderType = %s, listener = %s", providerType.value, listener))
        AuthV4Impl.signIn(providerType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showSignIn(listener: AuthV4SignInListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showSignIn(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * @param description: String
     * @param listener: AuthV4.AuthV4GetAgeRangeListener
     */
    @JvmStatic
    fun showAgeRangeUpdatePermission(description: String, listener: AuthV4GetAgeRangeListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // description is passed on but not logged. The result arrives through the same
        // AuthV4GetAgeRangeListener used by getAgeRange.
        AuthV4Impl.showAgeRangeUpdatePermission(description, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showMyInquiry(listener: AuthV4ShowMyInquiryListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showMyInquiry(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun storeCurrentPlayerId(listener: AuthV4StorePlayerIdListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.storeCurrentPlayerId(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 과거 플레이어와 현재 플레이어에게 충돌이 생겼을 때, 현재 플레이어 기준으로 플레이어 정보를 처리합니다
     *
     * @param listener: AuthV4.AuthV4ResolveConflictListener
     */
    @JvmStatic
    fun resolveConflict(listener: AuthV4ResolveConflictListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.resolveConflict(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 과거 플레이어와 현재 플레이어 사이에 충돌이 생겼을 때, 선택할 UI를 보여줍니다
     *
     * @param currentPlayerData: Map<String, Object>
     * @param conflictPlayerData: Map<String, Object>
     *
     * @param listener: AuthV4.AuthV4SignInListener
     */
    @JvmStatic
    fun showConflictSelection(
        currentPlayerData: Map<String, Any>?,
        conflictPlayerData: Map<String, Any>?,
        listener: AuthV4SignInListener?
    ) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // Both maps may be null and are passed through unchanged.
        AuthV4Impl.showConflictSelection(currentPlayerData, conflictPlayerData, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 충돌된 플레이어 중 하나를 선택해서 로그인을 진행합니다
     *
     * @param selectedPlayerId: Long
     * @param listener: AuthV4.AuthV4SignInListener
     */
    @JvmStatic
    fun selectConflict(selectedPlayerId: Long, listener: AuthV4SignInListener?) {
        // The selected id is logged under the label PlayerInfo.
        LoggerImpl.apiCalledLog(
            TAG,
            String.format("PlayerInfo = %s, listener = %s", selectedPlayerId, listener)
        )
        AuthV4Impl.selectConflict(selectedPlayerId, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showInquiry(listener: AuthV4ShowInquiryListener?) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        AuthV4Impl.showInquiry(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showChatbotInquiry(
        additionalInfo: String, listener: AuthV4ShowChatbotInquiryListener?
    ) {
        LoggerImpl.apiCalledLog(TAG, String.format("listener = %s", listener))
        // additionalInfo is passed on but not logged.
        AuthV4Impl.showChatbotInquiry(additionalInfo, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }
}
