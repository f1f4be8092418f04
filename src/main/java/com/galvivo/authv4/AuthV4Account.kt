/*
 * A singleton OAuth token holder that keeps the signed-in player's tokens and player info in
 * memory and mirrors them into Property.INSTANCE key/value storage, calling writeProperties after
 * each change. On first access it rebuilds the per-player cache from the string stored under
 * STORED_PLAYER_INFOS. Assigning playerInfo pushes a freshly built HiveAccount to HiveLifecycle.
 * refreshWithResultApi sends a refresh_token grant and, on success, hands the new pair to
 * writeToken. loadToken restores the saved pair into memory.
 */
package com.galvivo.authv4

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderHive
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.OauthToken
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.OauthToken as authv4_OauthToken
import com.galvivo.standalone.HiveLifecycle
import java.io.Serializable
import unnamed.ServiceLocator

object AuthV4Account : OauthToken(), Serializable {
    private const val serialVersionUID: Long = 34827623457863L

    private const val CLIENT_ACCESS_TOKEN = "authv4.client_access_token"
    private const val CLIENT_REFRESH_TOKEN = "authv4.client_refresh_token"
    private const val ENABLE_AUTO_LOGIN = "authv4.enable_auto_login"
    private const val PLAYER_INFO_SERIALIZE = "authv4.player_info_json"
    private const val STORED_PLAYER_INFOS = "authv4.stored_player_infos"

    /**
     * Held in memory only; writeAutoLoginEnabled persists it as "1" or "0", and writePlayerInfo
     * saves the player info to storage only while this is true.
     */
    var enableAutoLogin: Boolean = true

    /**
     * Keys are player ids as decimal strings and values are PlayerInfo.serialize() output; the map
     * is persisted as its own toString form.
     */
    var storedPlayerInfos: HashMap<String, String> = HashMap()
        private set

    /**
     * Reverses HashMap.toString, so "{12=a, 34=b}" yields 12 to a and 34 to b; "{}" or a blank
     * string yields an empty map.
     */
    private fun parseStringToMap(input: String): HashMap<String, String> {
        // 중괄호 제거
        val str = input.removePrefix("{").removeSuffix("}")
        if (str.isBlank()) {
            return HashMap()
        }

        // 각 항목 분리
        val entries = str.split(", ")

        // Map으로 변환
        val result = entries.associate {
            val (key, value) = it.split("=")
            key to value
        }

        return HashMap(result)
    }

    /**
     * Returns the singleton so that Java deserialization does not produce a second instance.
     */
    private fun readResolve(): Any {
        return AuthV4Account
    }

    var playerInfo: AuthV4.PlayerInfo? = null
        /**
         * Every assignment, including null from memoryReset or removePlayerInfo, rebuilds the
         * HiveAccount and hands it to HiveLifecycle.
         */
        private set(value) {
            field = value
            HiveLifecycle.setAccount(toHiveAccount())
        }

    /**
     * Only refreshes an entry that is already in the list; a player not yet listed is added only
     * by calling writePlayerInfoList directly.
     */
    private fun updatePlayerInfoList() {
        playerInfo?.let {
            if (!AuthV4Account.accountPlayerIdList.contains(it.playerId)) {
                return
            }
            writePlayerInfoList()
        }
    }

    /**
     * Builds a new list from the map keys on each read, so changing it does not touch
     * storedPlayerInfos.
     */
    val accountPlayerIdList: ArrayList<Long>
        get() {
            val playerIdList = ArrayList<Long>(storedPlayerInfos.size)
            for (keyPlayerId in storedPlayerInfos.entries) {
                playerIdList.add(keyPlayerId.key.toLong())
            }
            return ArrayList(playerIdList)
        }

    /**
     * Fills the in-memory tokens from storage; refreshWithResultApi sends the in-memory refresh
     * token, so this or writeToken must run before it.
     */
    fun loadToken() {
        val p = Property.INSTANCE
        accessToken = p.getValue(CLIENT_ACCESS_TOKEN)
        refreshToken = p.getValue(CLIENT_REFRESH_TOKEN)
    }

    /**
     * Clears memory only; the stored tokens and player info stay for the next loadToken.
     */
    fun memoryReset() {
        playerInfo = null
        accessToken = null
        refreshToken = null
    }

    fun readOfflineSignInFinish(): String? {
        return Property.INSTANCE.getValue("authv4.sign_in_finish", "")
    }

    fun readPlayerInfo(): AuthV4.PlayerInfo? {
        val p = Property.INSTANCE

        // When the stored value does not deserialize, the entry is removed and flushed, and the
        // in-memory playerInfo is returned instead.
        val pInfo = AuthV4.PlayerInfo.deserialize(p.getValue(PLAYER_INFO_SERIALIZE))
        if (pInfo == null) {
            p.removeValue(PLAYER_INFO_SERIALIZE) // 캐시 데이터 삭제
            p.writeProperties()
        }
        return pInfo ?: playerInfo
    }

    fun readPlayerInfoList(playerId: Long): AuthV4.PlayerInfo? {
        val p = Property.INSTANCE

        // A bad entry is dropped from the map and the whole map is rewritten to storage.
        val pInfo = AuthV4.PlayerInfo.deserialize(storedPlayerInfos[playerId.toString()])
        if (pInfo == null) {
            storedPlayerInfos.remove(playerId.toString())
            p.setValue(STORED_PLAYER_INFOS, storedPlayerInfos.toString())
            p.writeProperties()
        }
        return pInfo
    }

    /**
     * Runs on first access to the object; without a stored value the map stays empty.
     */
    init {
        val p = Property.INSTANCE

        val storedPlayerInfo = p.getValue(STORED_PLAYER_INFOS)
        if (storedPlayerInfo != null) {
            storedPlayerInfos = parseStringToMap(storedPlayerInfo)
        }
    }

    override fun refresh(): Boolean {
        return refreshWithResultApi().isSuccess
    }

    fun refreshWithResultApi(): ResultAPI {
        LoggerImpl.d("[AuthV4Account] refresh()")

        val did = HiveLifecycle.getDid()
        val clientId = Configuration.getPrimaryClientId()

        val protocol = Protocol { ServiceLocator.createInstance(authv4_OauthToken::class.java, null, null) }
        // Automatic token refresh is switched off for this request, since it is itself the refresh
        // call.
        protocol.setAutoRefreshOauthToken(false)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_grant_type, "refresh_token")
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_client_id, clientId)
        protocol.setParam(HiveKeys.KEY_refresh_token, refreshToken)

        val request: authv4_OauthToken = protocol.request() as authv4_OauthToken
        val result = request.response
        val resultApi = AuthV4Network.toResultAPI(result)

        // On failure the tokens in memory and storage stay as they were and only a warning is
        // logged.
        if (resultApi.isSuccess) {
            playerInfo?.accessToken = result.accessToken
            writeToken(result.accessToken, result.refreshToken)

            LoggerImpl.d("[AuthV4Account] refresh() success.")
        } else {
            LoggerImpl.w("[AuthV4Account] refresh() failed: $resultApi\n")
        }
        return resultApi
    }

    fun removePlayerInfo() {
        playerInfo = null

        val p = Property.INSTANCE
        p.removeValue(PLAYER_INFO_SERIALIZE)
        p.writeProperties()
    }

    fun removePlayerInfoList(playerId: Long) {
        val p = Property.INSTANCE

        storedPlayerInfos.remove(playerId.toString())

        p.setValue(STORED_PLAYER_INFOS, storedPlayerInfos.toString())
        p.writeProperties()
    }

    /**
     * Unlike memoryReset, this also deletes both stored tokens.
     */
    fun removeToken() {
        LoggerImpl.d("[AuthV4Account] Remove OAuthToken")
        accessToken = null
        refreshToken = null

        val p = Property.INSTANCE
        p.removeValue(CLIENT_ACCESS_TOKEN)
        p.removeValue(CLIENT_REFRESH_TOKEN)
        p.writeProperties()
    }

    fun resetEnableAutoLogin() {
        enableAutoLogin = true
        writeAutoLoginEnabled()
    }

    /**
     * Only a stored "0" counts as disabled; a missing value counts as enabled.
     */
    fun savedAutoLoginEnabled(): Boolean {
        val p = Property.INSTANCE
        val autoLoginString: String? = p.getValue(ENABLE_AUTO_LOGIN)

        return autoLoginString != "0"
    }

    /**
     * Without playerInfo only vidType is set. A playerId of 0 gives a null vid, and uid comes only
     * from the HIVE provider entry; a blank uid clears both uid and uidSession.
     */
    fun toHiveAccount(): HiveLifecycle.HiveAccount {
        val a = HiveLifecycle.HiveAccount()
        a.vidType = "v4"

        playerInfo?.let {
            a.vid = if (it.playerId == 0L) null else it.playerId.toString()
            a.vidSession = it.playerToken
            a.oauthToken = this
            a.did = HiveLifecycle.getDid()

            it.providerInfoData[AuthV4.ProviderType.HIVE]?.let { ahi ->
                a.uid = ahi.providerUserId
                a.uidSession = AuthV4ProviderHive.userToken
            }

            if (a.uid.isNullOrBlank()) {
                a.uid = null
                a.uidSession = null
            }
        }

        return a
    }

    fun writeAutoLoginEnabled() {
        val p = Property.INSTANCE
        p.setValue(ENABLE_AUTO_LOGIN, if (enableAutoLogin) "1" else "0")
        p.writeProperties()
    }

    fun writeOfflineSignInFinish(playerId: String) {
        val p = Property.INSTANCE
        p.setValue("authv4.sign_in_finish", playerId)
        p.writeProperties()
    }

    /**
     * The in-memory assignment comes first, so HiveLifecycle is updated even when auto login is
     * off and nothing is written to storage.
     */
    fun writePlayerInfo(playerInfo: AuthV4.PlayerInfo) {
        AuthV4Account.playerInfo = playerInfo

        if (enableAutoLogin) {
            val p = Property.INSTANCE
            p.setValue(PLAYER_INFO_SERIALIZE, playerInfo.serialize())
            p.writeProperties()
        }

        val p = Property.INSTANCE
        updatePlayerInfoList()
    }

    /**
     * Returns false when no player is set; otherwise inserts or overwrites that player's entry and
     * returns the result of writeProperties.
     */
    fun writePlayerInfoList(): Boolean {
        if (playerInfo == null) {
            return false
        }

        val p = Property.INSTANCE

        storedPlayerInfos[playerInfo?.playerId.toString()] = playerInfo!!.serialize()
        p.setValue(STORED_PLAYER_INFOS, storedPlayerInfos.toString())

        return p.writeProperties()
    }

    /**
     * Sets the in-memory pair and persists both values in one flush.
     */
    fun writeToken(accessToken: String, refreshToken: String) {
        LoggerImpl.d("[AuthV4Account] Write OAuthToken")
        this.accessToken = accessToken
        this.refreshToken = refreshToken

        val p = Property.INSTANCE
        p.setValue(CLIENT_ACCESS_TOKEN, accessToken)
        p.setValue(CLIENT_REFRESH_TOKEN, refreshToken)
        p.writeProperties()
    }
}
