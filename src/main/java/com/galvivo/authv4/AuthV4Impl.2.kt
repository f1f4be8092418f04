package com.galvivo.authv4

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.StringUtil
import com.galvivo.core.put
import com.galvivo.AuthV4
import com.galvivo.AuthV4.AuthV4CheckProviderListener
import com.galvivo.AuthV4.AuthV4ConnectListener
import com.galvivo.AuthV4.AuthV4DisconnectListener
import com.galvivo.AuthV4.AuthV4GetProfileListener
import com.galvivo.AuthV4.AuthV4ShowProfileListener
import com.galvivo.AuthV4.AuthV4SignInListener
import com.galvivo.AuthV4.PlayerInfo
import com.galvivo.AuthV4.ProfileInfo
import com.galvivo.AuthV4.ProviderInfo
import com.galvivo.AuthV4.ProviderType
import com.galvivo.AuthV4.TAG
import com.galvivo.HiveActivity
import com.galvivo.Push
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.push.PushImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Util
import kotlinx.coroutines.CancellableContinuation
import org.json.JSONArray
import org.json.JSONObject
import java.util.ArrayList
import kotlin.coroutines.resume

object AuthV4Impl : HiveAuthV4 {

    internal var isInProgressSign = false
    private var playerInfo: PlayerInfo? = null
    /**
     * Listener callbacks are posted through this handler so that callers receive them on the main
     * thread.
     */
    internal val mainLooperHandler = Handler(Looper.getMainLooper())

    internal fun internalShowProfile(
        fApiName: String,
        activity: Activity,
        playerInfo: PlayerInfo,
        targetPlayerId: Long,
        listener: AuthV4ShowProfileListener
    ) {
        val did = Property.INSTANCE.getValue(AuthV4Keys.DID)
        val hiveId = playerInfo.providerInfoData[ProviderType.HIVE]?.providerUserId
        val sessionKey = Property.INSTANCE.getValue(AuthV4Keys.HIVE_SESSION)

        val postJson = JSONObject()
        try {
            postJson.put(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
            postJson.put(HiveKeys.KEY_did, did)
            postJson.put(HiveKeys.KEY_sdk_version, "4.22.0.4")
            postJson.put(HiveKeys.KEY_os_version, Android.getOSVersion())
            postJson.put(HiveKeys.KEY_os_api_level, Android.getOSVersionCode().toString())
            postJson.put(HiveKeys.KEY_os, Platform.getPlatform())
            postJson.put(HiveKeys.KEY_device_model, Android.getDeviceModel())
            postJson.put(HiveKeys.KEY_country, Android.getCountry())
            postJson.put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            postJson.put(HiveKeys.KEY_player_id, playerInfo.playerId)
            postJson.put(HiveKeys.KEY_authorization, playerInfo.playerToken)
            postJson.put(HiveKeys.KEY_user_id, hiveId)
            postJson.put(HiveKeys.KEY_session_key, sessionKey)
            postJson.put(HiveKeys.KEY_is_ingame, "Y")
            postJson.put(HiveKeys.KEY_is_gpg_emulator, Android.isGPGEmulator)
        } catch (e: Exception) {
            val msg = "[showProfile] invalid post data. $e"
            LoggerImpl.w(TAG, msg)
            val resultAPI = ResultAPI(
                ResultAPI.INVALID_PARAM,
                ResultAPI.Code.AuthV4JsonException,
                msg
            )
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, resultAPI.toString())
                listener.onAuthV4ShowProfile(resultAPI)
            }
            return
        }

        val urlPostData = postJson.toString()

        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true) // ui 를 띄우기 전에 white background 로 깜빡임이 없도록 처리

        HiveUiActivity.launch(
            activity,
            intent,
            object : HiveUiActivity.HiveUiCallback {
                override fun onHiveUiStart(cont: CancellableContinuation<Boolean>) {
                    // The post data carries the player token and session key, so only its size is logged.
                    LoggerImpl.iL(TAG, "[ProfileUi Call] \n    targetPlayerId: $targetPlayerId, postData length: ${urlPostData.length} ")
                    LoggerImpl.iR(TAG, "[ProfileUi Call] ")
                    // The isActive guard makes sure the continuation is resumed at most once and
                    // never after cancellation.
                    if (cont.isActive) cont.resume(true)
                }

                // The cutout reset is posted separately, so it runs on the main looper before the
                // posted listener callback.
                override fun onHiveUiFinish(data: Uri) {
                    LoggerImpl.dL(TAG, "[ProfileUi.onFinish]: $data")
                    LoggerImpl.dR(TAG, "[ProfileUi.onFinish]")
                    mainLooperHandler.post {
                        Util.setCutout(activity, null)
                    }

                    // The finish result is always SUCCESS with AuthV4ProfileFinished, whatever the
                    // returned Uri holds.
                    onAuthV4ShowProfile(
                        ResultAPI(
                            ResultAPI.SUCCESS,
                            ResultAPI.Code.AuthV4ProfileFinished,
                            "Profile UI finished."
                        )
                    )
                }

                // Every profile UI outcome goes through here, so the API callback log and the
                // listener call always run on the main looper.
                fun onAuthV4ShowProfile(result: ResultAPI) {
                    mainLooperHandler.post {
                        LoggerImpl.iL(TAG, "[ProfileUi.Return] $result")
                        LoggerImpl.iR(TAG, "[ProfileUi.Return]")
                        LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
                        listener.onAuthV4ShowProfile(result)
                    }
                }

                override fun onHiveUiError(resultAPI: ResultAPI) {
                    LoggerImpl.dL(TAG, "[ProfileUi.onError] $resultAPI")
                    LoggerImpl.dR(TAG, "[ProfileUi.onError]")
                    mainLooperHandler.post {
                        Util.setCutout(activity, null)
                    }

                    onAuthV4ShowProfile(resultAPI)
                }
            }
        )
    }

    internal fun internalSignInGuest(
        fApiName: String,
        recaptchaToken: String?,
        listener: AuthV4SignInListener
    ) {
        LoggerImpl.i(TAG, "internalSignInGuest")
        val metaData = Configuration.getMetaData()
        if (metaData != null) {
            // a recaptcha token is required when the app is configured for it
            if ((metaData.opt("is_recaptcha") as? String) == "1" && recaptchaToken.isNullOrEmpty()) {
                // The sign-in flag is reset before returning, because no network call will finish
                // and clear it.
                isInProgressSign = false
                listener.onAuthV4SignIn(
                    ResultAPI(
                        ResultAPI.DEVELOPER_ERROR,
                        ResultAPI.Code.CommonLibraryMissing,
                        "HiveRecaptcha"
                    ),
                    null
                )
                return
            }
        }
        // All sign-in variants report through onSignInFinish, so results are handled in one place.
        AuthV4Network.signIn(recaptchaToken) { result, signedInPlayerInfo ->
            onSignInFinish(result, signedInPlayerInfo, fApiName, listener)
        }
    }

    private fun internalSignInPlayer(fApiName: String, listener: AuthV4SignInListener) {
        LoggerImpl.i(TAG, "internalSignInPlayer")
        val savedPlayerInfo =
            PlayerInfo.deserialize(Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE))
        // The stored value is cleared so the next attempt does not read the same unreadable data
        // again.
        if (savedPlayerInfo == null) {
            Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")
            Property.INSTANCE.writeProperties()
            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidSavedPlayerInfo,
                    "invalid param (not exist saved player info."
                ),
                null,
                fApiName,
                listener
            )
            return
        }
        AuthV4Network.signInPlayer(savedPlayerInfo) { result, signedInPlayerInfo ->
            onSignInFinish(result, signedInPlayerInfo, fApiName, listener)
        }
    }

    internal fun internalSignInProvider(
        provider: AuthV4ProviderAdapter,
        player: String?,
        fApiName: String,
        listener: AuthV4SignInListener
    ) {
        LoggerImpl.i(TAG, "internalSignInProvider")
        AuthV4Network.signInIdp(provider, player) { result, signedInPlayerInfo ->
            onSignInFinish(result, signedInPlayerInfo, fApiName, listener)
        }
    }

    internal fun onAgreementFail(resultAPI: ResultAPI) {
        LoggerImpl.i(TAG, "[Setup 6. Agreement Fail, Skip all processes remained]")
        onSetupFail(resultAPI)
    }

    private fun onAgreementFinish(
        agreementJsonArray: JSONArray,
        cont: CancellableContinuation<Boolean>
    ) {
        LoggerImpl.i(
            TAG,
            "[Setup. save privacy list (age_gate_u13) & initialize 3rd party tracker]"
        )

        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.AGREEMENT_POPUP)

        // term scheme 중 pirvacy_list 를 찾아서 기본 privacy_list 를 갱신한다.
        val text = ConfigurationImpl.getHiveCountry()
        var scheme: String? = null
        // The first "terms" entry whose country equals the Hive country wins, and any later
        // matches are ignored.
        for (index in 0 until agreementJsonArray.length()) {
            val agreementJson = agreementJsonArray.optJSONObject(index)
            if (agreementJson != null && agreementJson.optString("type") == "terms") {
                if (agreementJson.optString("country") == text) {
                    scheme = agreementJson.optString("scheme")
                    break
                }
            }
        }
        // With no matching terms scheme, ageGateU13 and the hardware id flags keep their previous
        // values.
        if (!scheme.isNullOrBlank()) {
            try {
                val schemeData = Uri.parse(scheme).getQueryParameter("agreement")
                val decoded = schemeData?.let { StringUtil.toBase64Decode(it.toByteArray(Charsets.UTF_8), 4) }
                val root = if (decoded != null) {
                    JSONObject(String(decoded, Charsets.UTF_8))
                } else {
                    // This is caught just below and only logged, so an agreement parameter that is
                    // missing or fails to decode leaves the current settings unchanged.
                    throw Exception("onAgreementFinish, Query Parameter 'agreement' is empty.")
                }
                LoggerImpl.dL(TAG, "[Setup. Agreement Scheme ($text) ] : \n${root.toString(4)}\n")
                LoggerImpl.dR(TAG, "[Setup. Agreement Scheme ($text) ]")
                val item = root.optJSONObject("item")
                // ageGateU13 is only ever set to true here and is never cleared by this method.
                if (item != null && item.optInt("age_gate_u13") == 1) {
                    ConfigurationImpl.ageGateU13 = true
                }
                if (item != null) {
                    // The flags are replaced only when privacy_list is present. Each key absent
                    // from it becomes false rather than keeping its old value.
                    item.optJSONObject("privacy_list")?.let {
                        Android.hwIds.put("androidId", it.optBoolean("androidId", false))
                        Android.hwIds.put("imei", it.optBoolean("imei", false))
                        Android.hwIds.put("advertisingId", it.optBoolean("advertisingId", false))
                        Android.hwIds.put(
                            "isLimitAdTracking",
                            it.optBoolean("isLimitAdTracking", false)
                        )
                        Android.hwIds.put("vendorId", it.optBoolean("vendorId", false))
                        Android.hwIds.put("deviceToken", it.optBoolean("deviceToken", false))
                        Android.hwIds.put("deviceModel", it.optBoolean("deviceModel", false))
                        Android.hwIds.put("mdn", it.optBoolean("mdn", false))
                        Android.hwIds.put("mcc", it.optBoolean("mcc", false))
                        Android.hwIds.put("mnc", it.optBoolean("mnc", false))

                        LoggerImpl.dL(TAG, "Setup. save privacy list : \n${Android.hwIds}")
                        LoggerImpl.dR(TAG, "Setup. save privacy list")
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w(
                    TAG,
                    "[Setup. onAgreementFinish exception]\n    Target Scheme : $scheme\n    $e\n"
                )
            }
        }

        // huiu is null only when the recent activity has no window or decor view. The listener
        // itself is installed on the UI thread.
        val huiu = HiveActivity.getRecentActivity().window?.decorView?.let { decorView ->
            HiveActivity.getRecentActivity().runOnUiThread {
                Util.setOnSystemUiVisibilityChangeListener(decorView)
            }
        }
        if (huiu == null) LoggerImpl.i(TAG, "setSystemUiVisibility is not call.")

        // The continuation is resumed whether or not the scheme parsed, so setup always proceeds
        // past the agreement step.
        if (cont.isActive) cont.resume(true)
    }

    private fun onAgreementNotShowFinish(cont: CancellableContinuation<Boolean>) {
        val lastIsSent = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        // A missing value or one that is not valid JSON gives an empty array, so onAgreementFinish
        // finds no scheme and only resumes.
        val agreementJsonArray = if (lastIsSent.isNullOrBlank()) {
            JSONArray()
        } else {
            try {
                JSONArray(lastIsSent)
            } catch (e: Exception) {
                JSONArray()
            }
        }
        onAgreementFinish(agreementJsonArray, cont)
    }

    internal fun onAgreementUiResult(
        agreementList: ArrayList<Agreement>?,
        cont: CancellableContinuation<Boolean>
    ) {
        val fApiName = "onAgreementResult"
        LoggerImpl.d(TAG, "[Setup. on agreement result & finish}")

        val lastIsSent = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_AGREED_DATA)
        val agreementJsonArray = if (lastIsSent.isNullOrBlank()) {
            JSONArray()
        } else {
            try {
                JSONArray(lastIsSent)
            } catch (e: Exception) {
                JSONArray()
            }
        }

        if (agreementList != null) {
            try {
                var needSave = false
                agreementList.forEach {
                    LoggerImpl.d(TAG, "[$fApiName] $it")

                    // Entries whose type and scheme are both blank are skipped entirely and do not
                    // trigger a save.
                    if (!it.type.isNullOrBlank() || !it.scheme.isNullOrBlank()) {
                        needSave = true

                        val postJson = JSONObject()
                        postJson.put(HiveKeys.KEY_type, it.type)
                        postJson.put(HiveKeys.KEY_scheme, it.scheme)
                        postJson.put(HiveKeys.KEY_app_version, Android.getAppVersion())
                        postJson.put(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                        postJson.put(HiveKeys.KEY_country, it.country)
                        postJson.put(HiveKeys.KEY_language, Android.getLanguage())
                        postJson.put(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())

                        var replaced = false
                        // Replacement rules: a "terms" entry replaces only the stored terms entry
                        // for the same country, and any other type replaces the first stored entry
                        // of that type. Otherwise it is appended. For example, stored [terms/KR]
                        // plus a new terms/US gives two entries, while a new terms/KR replaces the
                        // stored one.
                        for (index in 0 until agreementJsonArray.length()) {
                            val agreementJson = agreementJsonArray.optJSONObject(index)
                            if (agreementJson != null && agreementJson.optString("type") == it.type) {
                                if ("terms" == it.type) {
                                    if (agreementJson.optString("country") == it.country) {
                                        // 동일 국가 업데이트
                                        agreementJsonArray.put(index, postJson)
                                        replaced = true
                                        break
                                    }
                                } else {
                                    // term 의 서브가 아닌것들 무조건 업데이트.
                                    agreementJsonArray.put(index, postJson)
                                    replaced = true
                                    break
                                }
                            }
                        }
                        if (!replaced) {
                            // no matching entry: append
                            agreementJsonArray.put(postJson)
                        }

                        // This scheme parse has its own try, so a bad scheme is logged and the
                        // loop still goes on to save the remaining agreements.
                        try {
                            val schemeData = Uri.parse(it.scheme).getQueryParameter("agreement")
                            val decoded = schemeData?.let { data -> StringUtil.toBase64Decode(data.toByteArray(Charsets.UTF_8)) }
                            val root = if (decoded != null) {
                                JSONObject(String(decoded, Charsets.UTF_8))
                            } else {
                                null
                            }
                            if (root != null && root.has("item")) {
                                root.optJSONObject("item")?.let { item ->
                                    if (item.has("push")) {
                                        PushImpl.onAgreement(
                                            it.show,
                                            Push.RemotePush(
                                                item.optBoolean("push", false),
                                                item.optBoolean("night_push", false)
                                            )
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.i(TAG, "AUTHV4_AGREEMENT_REQUEST scheme parsing failed. - $e")
                        }
                    }
                }
                // needSave ensures an unchanged list loaded from storage is not rewritten and its
                // sent flags are not reset.
                if (agreementJsonArray.length() > 0 && needSave) {
                    // 동의창을 띄워서 얻은 걸로 무조건 전송을 복구하고, 저장한다.
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_DATA, agreementJsonArray.toString())
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_SENT_PLAYER_LIST, "")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT, "false")
                    Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_IS_SENT_BEFORE_LOGIN, "false")
                    Property.INSTANCE.writeProperties()
                    LoggerImpl.d(TAG, "AUTHV4_AGREEMENT_REQUEST added.")
                } else {
                    // 하나도 입력을 받지 않으면, 새로운 데이터를 보낼 필요 없다. save 하지 않는다.
                    LoggerImpl.w(
                        TAG,
                        "AUTHV4_AGREEMENT_REQUEST in $fApiName, agreement JsonArray length is ZERO"
                    )
                }
            } catch (e: Exception) {
                LoggerImpl.w(TAG, "AUTHV4_AGREEMENT_REQUEST exception in $fApiName: $e")
            }
        }

        // accept once 의 경우, 무시하고 넘어가도 또 띄우지 않는다. 저장한다.
        Property.INSTANCE.setValue(AuthV4Keys.AGREEMENT_AGREED_EVER, "true")
        Property.INSTANCE.writeProperties()
        onAgreementFinish(agreementJsonArray, cont)
    }

    internal fun onCheckProviderFinish(
        result: ResultAPI,
        providerInfo: ProviderInfo?,
        fApiName: String,
        listener: AuthV4CheckProviderListener?
    ) {
        LoggerImpl.i(TAG, "onConnectFinish - \nresult: $result\nproviderInfo: $providerInfo")
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
            listener?.onDeviceProviderInfo(result, providerInfo)
        }
    }

    internal fun onConnectFinish(
        connectResult: ResultAPI,
        conflictPlayer: PlayerInfo?,
        fApiName: String,
        listener: AuthV4ConnectListener?
    ) {
        LoggerImpl.iL(
            TAG,
            "onConnectFinish - \nresult: $connectResult\nconflictPlayer: $conflictPlayer"
        )
        // The second log line carries only the conflict player's id instead of the whole object.
        LoggerImpl.iR(
            TAG,
            "onConnectFinish - \nresult: $connectResult\n" +
                "conflictPlayer: ${conflictPlayer?.playerId}"
        )

        // The field is copied into a local so the null check and the use below see the same value.
        val signInPlayerInfo = playerInfo
        // On success with a signed-in player, the profile is fetched first and its result is
        // ignored. The listener always receives the original connect result and conflict player.
        if (connectResult.isSuccess && signInPlayerInfo != null) {
            getProfile(
                arrayListOf(signInPlayerInfo.playerId),
                object : AuthV4GetProfileListener {
                    override fun onAuthV4GetProfile(
                        result: ResultAPI,
                        profileInfoList: ArrayList<ProfileInfo>?
                    ) {
                        mainLooperHandler.post {
                            LoggerImpl.apiCallbackLog(TAG, fApiName, connectResult.toString())
                            listener?.onAuthV4Connect(connectResult, conflictPlayer)
                        }
                    }
                }
            )
        } else {
            mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(TAG, fApiName, connectResult.toString())
                listener?.onAuthV4Connect(connectResult, conflictPlayer)
            }
        }
    }

    internal fun onDisconnectFinish(
        result: ResultAPI,
        fApiName: String,
        listener: AuthV4DisconnectListener?
    ) {
        LoggerImpl.i(TAG, "onDisconnectFinish - \nresult: $result")
        mainLooperHandler.post {
            LoggerImpl.apiCallbackLog(TAG, fApiName, result.toString())
            listener?.onAuthV4Disconnect(result)
        }
    }
}
