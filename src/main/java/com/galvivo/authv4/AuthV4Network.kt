/*
 * Builds and sends the AuthV4 requests for provisioning, sign-in, provider linking, profiles and
 * membership, and turns each server reply into a ResultAPI plus parsed player, provider or
 * maintenance data. Every request follows the same path. A typed Protocol is filled with app,
 * device and locale parameters, and calls made for a signed-in player add the player id, an
 * Authorization header and AuthV4Account as the OAuth token source. The request is then sent
 * either as a suspend call or with a completion lambda, and a private helper or inline block maps
 * the response through toResultAPI before the caller's callback gets it. All toResultAPI overloads
 * feed one table that sorts server result codes by their thousands digit. Shared state lives in
 * the Property store, which holds the agreed-terms data and cached provision responses for offline
 * mode, and in noticePopupSettleBillReqResult, which remembers which notice types were already
 * reported.
 */
package com.galvivo.authv4

import android.util.Base64
import com.galvivo.AuthV4
import com.galvivo.Const
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsReferrerSender
import com.galvivo.auth.MaintenanceDialog
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.configuration.ModuleChecker
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.core.Platform
import com.galvivo.core.Result
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.authv4.AuthIdp
import com.galvivo.protocol.authv4.AuthIdpToken
import com.galvivo.protocol.authv4.Blacklist
import com.galvivo.protocol.authv4.Connect
import com.galvivo.protocol.authv4.CustomAuthConnect
import com.galvivo.protocol.authv4.CustomAuthSignInIdp
import com.galvivo.protocol.authv4.Disconnect
import com.galvivo.protocol.authv4.GetIdpUid
import com.galvivo.protocol.authv4.GetPolicy
import com.galvivo.protocol.authv4.Idp
import com.galvivo.protocol.authv4.IsGamerId
import com.galvivo.protocol.authv4.OauthToken
import com.galvivo.protocol.authv4.PlayerDelete
import com.galvivo.protocol.authv4.SelectIdp
import com.galvivo.protocol.authv4.SignIn
import com.galvivo.protocol.authv4.SignInIdp
import com.galvivo.protocol.authv4.SignInPlayer
import com.galvivo.protocol.authv4.SignOut
import com.galvivo.protocol.membership.GetSession
import com.galvivo.protocol.profileapi.GetPlayer
import com.galvivo.protocol.profileapi.Upload
import com.galvivo.protocol.profileapi.UploadFile
import com.galvivo.protocol.provision.AddDownload
import com.galvivo.protocol.provision.AddSetInfo
import com.galvivo.protocol.provision.AgreementDetermineBasePlayer
import com.galvivo.protocol.provision.GetAgreement
import com.galvivo.protocol.provision.GetBlockedCountry
import com.galvivo.protocol.provision.GetMaintenance
import com.galvivo.protocol.provision.Integration
import com.galvivo.protocol.provision.MetadataInitInteraction
import com.galvivo.protocol.provision.NoticePopupSettleBill
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.util.TimeZone
import java.util.concurrent.CountDownLatch
import org.json.JSONArray
import org.json.JSONObject
import com.galvivo.authv4.provider.AuthV4ProviderGooglePlayGames
import com.galvivo.core.Crypto
import kotlin.coroutines.resume
import kotlinx.coroutines.suspendCancellableCoroutine

/**
 * Every request parameter is read when the request is built, not cached, so a change to the did or
 * ConfigurationImpl values takes effect on the next call.
 */
object AuthV4Network {

    // noticePopupSettleBill() 호출 성공 여부 저장 <타입, Result> (세션 내)
    val noticePopupSettleBillReqResult = mutableMapOf(1 to false, 2 to false, 3 to false, 4 to false)

    /**
     * Used by the callback-style wrappers that start their own CoroutineScope, so their callbacks
     * run on an IO worker thread, not on the main thread.
     */
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO

    /**
     * Groups the provisioning calls made around app start and terms agreement. Most return a
     * Triple whose third element is the list of maintenance notices parsed from the response; the
     * list is empty when there are none or when the call did not succeed.
     */
    object Provision {
        /**
         * Sends the device and app registration, with the agreed-terms data and install data when
         * available. When offline mode is on and the network is unreachable, it falls back to the
         * cached integration response, and it caches every successful response for that fallback.
         * It returns the mapped result, the Protocol (whose response may now hold cached data) and
         * the maintenance notices.
         */
        internal suspend fun integration(): Triple<ResultAPI, Integration, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
            val authV4Protocol = Protocol<Integration>()
            val did = HiveLifecycle.getDid()
            // This is the offset in milliseconds of the default time zone at this instant,
            // including daylight saving. For example, UTC+9 gives 32,400,000, which is sent below
            // as 32400 seconds.
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val osVersionCode = Android.getOSVersionCode()

            var agreementData: JSONArray? = null
            // Agreement data is attached only while this property does not say it was already sent
            // before login. A missing property defaults to "false", so by default the data is
            // sent. A stored string that cannot be parsed is logged, and the field then goes out
            // as JSON null.
            if (!Property.INSTANCE.getValue("authv4.agreement_is_sent_before_login", "false").toBoolean()) {
                val agreedDataString = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
                agreedDataString?.let {
                    if (it.isNotBlank()) {
                        try {
                            agreementData = JSONArray(it)
                        } catch (e: Exception) {
                            LoggerImpl.w("agreed data parse exception: $e")
                        }
                    }
                }
            }

            var downloadData: JSONObject? = null
            val referrer = AnalyticsReferrerSender.referrer
            // Install data is built only when checkDownload(false) allows it. Any exception while
            // assembling it leaves downloadData null, which is sent as JSON null instead of
            // stopping the request.
            if((AuthV4Verifier.checkDownload(false))) {
                try {
                    downloadData = JSONObject().apply {
                        put(HiveKeys.KEY_referrer, referrer)
                        put(HiveKeys.KEY_is_hack, AuthV4Verifier.isRooting)
                        put(HiveKeys.KEY_emulator, AuthV4Verifier.emulator)
                        put(HiveKeys.KEY_module_version, JSONObject().apply {
                            put(HiveKeys.KEY_hivev4, Const.HIVE_SDK_VERSION)
                            put(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)
                            put(HiveKeys.KEY_build_time, Configuration.sdkBuildTime)
                            put(HiveKeys.KEY_track, Configuration.trackVersion)
                            // Adds the versions of the other modules to the same module_version
                            // object, after the core version fields.
                            ModuleChecker.includeJsonDataHiveModuleVersionInfo(this)
                        })
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // Parameter errors are logged and swallowed, so the request is still sent with
            // whatever parameters were set before the failure.
            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_did, did)
                authV4Protocol.setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                authV4Protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
                authV4Protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                // An OS version code of 0 is sent as JSON null instead of the number 0.
                authV4Protocol.setParam(HiveKeys.KEY_os_api_level, if (osVersionCode == 0) JSONObject.NULL else osVersionCode)
                authV4Protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
                authV4Protocol.setParam(HiveKeys.KEY_advertising_id, Android.getAdvertisingId())
                authV4Protocol.setParam(HiveKeys.KEY_is_limit_ad_tracking, Android.isLimitAdTracking())
                authV4Protocol.setParam(HiveKeys.KEY_android_id, Android.getAndroidId())
                authV4Protocol.setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                // Integer division gives whole seconds, and zones west of UTC give negative
                // values; for example, UTC-5 gives -18000.
                authV4Protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)

                authV4Protocol.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
                authV4Protocol.setParam(HiveKeys.KEY_download, downloadData ?: JSONObject.NULL)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                authV4Protocol.setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] integration Exception: $e")
            }
            // network request
            val integration = authV4Protocol.request()
            // result data checking
            var resultApi = toResultAPI(integration.response)
            // Stays empty unless the success branch below finds and parses notices.
            var maintenanceInfoList : ArrayList<AuthV4.AuthV4MaintenanceInfo> = ArrayList()

            // Offline Mode 사용 성공
            if (integration.response.result.code == Result.Code.NotConnected && Configuration.isOfflineMode) {
                runCatching {
                    Property.INSTANCE
                        .getValue("authv4.provision_integration_data")
                        ?.let { data ->
                            val jsonData = JSONObject(data)

                            LoggerImpl.d("[AuthV4Network] integration Activate Offline Mode.")
                            // A default ResultAPI counts as success here, so the success branch
                            // below runs against the response as it stands after setData.
                            resultApi = ResultAPI()
                            integration.response.setData(jsonData)
                        }
                }
            }

            // result 값 성공에 data parsing 성공시 data field 값 재설정 진행
            if (resultApi.isSuccess) {
                // Any exception here changes a success into AuthV4InvalidResponseData. The
                // maintenance list keeps whatever was assigned before the exception.
                try {
                    integration.response.maintenanceInfoJSONArray?.let {
                        maintenanceInfoList = getMaintenanceInfoList(integration.response, it)
                    }

                    // required field
                    integration.response.dataJSONObject?.let {
                        // The data is stored and flushed at once, so a later start without network
                        // can replay this response through the offline fallback above.
                        Property.INSTANCE.setValue("authv4.provision_integration_data", it.toString())
                        Property.INSTANCE.writeProperties()
                    }
                }  catch (e: Exception) {
                    val debugMessage = "[AuthV4Network] integration response Exception: $e, \n${integration.response}"
                    LoggerImpl.wL(debugMessage)
                    LoggerImpl.wR("[AuthV4Network] integration response Exception: $e")
                    resultApi = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid integration data: $debugMessage")
                }
            }

            return Triple(resultApi, integration, maintenanceInfoList)
        }

        /**
         * Callback form of the suspend overload below. Each call starts a new coroutine on
         * Dispatchers.IO, invokes the callback there, and leaves out the maintenance list.
         */
        fun getMetadataInitInteraction(forceReload: Boolean = false, callback: (ResultAPI, MetadataInitInteraction) -> Unit) {
            CoroutineScope(ioDispatcher).launch {
                val (resultApi, metaDataInitInteraction, _) = getMetadataInitInteraction(forceReload)
                callback(resultApi, metaDataInitInteraction)
            }
        }

        // offline mode 세팅값 처리
        internal suspend fun getMetadataInitInteraction(forceReload: Boolean = false): Triple<ResultAPI, MetadataInitInteraction, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
            // Uses the same cached-fallback pattern as integration, under the key
            // authv4.provision_metadata. forceReload true turns the fallback off, so a network
            // failure is reported even when cached metadata exists. On success the data is also
            // passed to Configuration.setMetaData, so later readers of Configuration see it
            // without the returned Triple.
            val authV4Protocol = Protocol<MetadataInitInteraction>()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // This is wall-clock milliseconds plus the zone offset, so the timestamp below is
            // local time counted as epoch seconds, not plain UTC epoch seconds. For example, 12:00
            // UTC in a UTC+9 zone is sent as the epoch second of 21:00 UTC.
            val epochTime = System.currentTimeMillis() + offset

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
                authV4Protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                authV4Protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                authV4Protocol.setParam(HiveKeys.KEY_device_country, Android.getCountry())
                authV4Protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                authV4Protocol.setParam(HiveKeys.KEY_timestamp, epochTime / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                authV4Protocol.setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)

            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getMetadataInitInteraction Exception: $e")
            }

            // network request
            val metaDataInitInteraction = authV4Protocol.request()

            // result data checking
            var resultApi = toResultAPI(metaDataInitInteraction.response)
            var maintenanceInfoList : ArrayList<AuthV4.AuthV4MaintenanceInfo> = ArrayList()

            // Result.Code가 NotConnected이고 offline mode인 경우 로컬 데이터 사용
            if (metaDataInitInteraction.response.result.code == Result.Code.NotConnected && Configuration.isOfflineMode && forceReload.not()) {
                // Errors in the cached-data parse are dropped by runCatching, leaving the
                // NotConnected failure as the result.
                kotlin.runCatching {
                    val offlineProvision =  Property.INSTANCE.getValue("authv4.provision_metadata")
                    if (offlineProvision != null) {
                        val jsonData = JSONObject(offlineProvision)

                        // Offline Mode 사용 성공
                        LoggerImpl.d("[AuthV4Network] getMetadataInitInteraction Activate Offline Mode.")
                        resultApi = ResultAPI()
                        metaDataInitInteraction.response.setData(jsonData)
                    }
                }
            }

            // 필수 데이터 셋팅
            if (resultApi.isSuccess) {
                try {

                    metaDataInitInteraction.response.maintenanceInfoJSONArray?.let {
                        maintenanceInfoList = getMaintenanceInfoList(metaDataInitInteraction.response, it)
                    }

                    metaDataInitInteraction.response.dataJSONObject?.let{
                        Property.INSTANCE.setValue("authv4.provision_metadata", it.toString())
                        Property.INSTANCE.writeProperties()
                        // This runs after the property write, so if setMetaData throws, the cache
                        // is already updated but the result becomes AuthV4InvalidResponseData.
                        Configuration.setMetaData(it)
                    }

                } catch (e: Exception) {
                    val debugMessage = "ResponseProvisionGetMetaData maintenance Exception: $e, \n${metaDataInitInteraction.response}"
                    LoggerImpl.wL(debugMessage)
                    LoggerImpl.wR("ResponseProvisionGetMetaData maintenance Exception: $e")
                    resultApi = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4InvalidResponseData,
                        "invalid GetMetaData data: $debugMessage"
                    )
                }
            }
            return Triple(resultApi, metaDataInitInteraction, maintenanceInfoList)
        }

        /**
         * Maintenance check with a callback only. Unlike the suspend provisioning calls it has no
         * offline fallback, and the callback receives an empty list whenever the result is not a
         * success.
         */
        internal fun getMaintenance(
            callback: (ResultAPI, GetMaintenance, ArrayList<AuthV4.AuthV4MaintenanceInfo>) -> Unit) {
            val authV4Protocol = Protocol<GetMaintenance>()
            val did = HiveLifecycle.getDid()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // Uses the same local-shifted timestamp as getMetadataInitInteraction.
            val epochTime = System.currentTimeMillis() + offset

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_did, did)
                authV4Protocol.setParam(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
                authV4Protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                authV4Protocol.setParam(HiveKeys.KEY_language, Android.getLanguage())
                authV4Protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                authV4Protocol.setParam(HiveKeys.KEY_timestamp, epochTime / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)

            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getMaintenance Exception: $e")
            }

            // network request
            authV4Protocol.request { getMaintenance ->
                var resultApi = toResultAPI(getMaintenance.response)
                var maintenanceInfoList : ArrayList<AuthV4.AuthV4MaintenanceInfo> = ArrayList()

                if (resultApi.isSuccess) {
                    try {
                        getMaintenance.response.maintenanceInfoJSONArray?.let {
                            maintenanceInfoList = getMaintenanceInfoList(getMaintenance.response, it)
                        }
                    } catch (e: Exception) {
                        val debugMessage = "ResponseProvisionMaintenance Exception: $e, \n$this"
                        LoggerImpl.w(debugMessage)
                        resultApi = ResultAPI(
                            -8,
                            ResultAPI.Code.AuthV4InvalidResponseData,
                            "invalid Maintenance data: $debugMessage"
                        )
                    }
                }

                // Called from the request's completion lambda with the mapped result, the protocol
                // and the parsed notices.
                callback(resultApi, getMaintenance, maintenanceInfoList)
            }
        }

        /**
         * Only prepares the request and returns it without sending it; the caller decides when to
         * call request on it. Unlike integration, os_api_level is sent as the raw code even when
         * it is 0, and no checkDownload gate is applied.
         */
        internal fun addDownload(): Protocol<AddDownload> {
            val authV4Protocol = Protocol<AddDownload>()
            val did = HiveLifecycle.getDid()
            val referrer = AnalyticsReferrerSender.referrer

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_did, did)
                authV4Protocol.setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
                authV4Protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                authV4Protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                authV4Protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
                authV4Protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                authV4Protocol.setParam(HiveKeys.KEY_language, Android.getLanguage())
                authV4Protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                authV4Protocol.setParam(HiveKeys.KEY_referrer, referrer)

                val moduleVersion = JSONObject()
                moduleVersion.put(HiveKeys.KEY_hivev4, Const.HIVE_SDK_VERSION)
                moduleVersion.put(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)
                moduleVersion.put(HiveKeys.KEY_build_time, Configuration.sdkBuildTime)
                moduleVersion.put(HiveKeys.KEY_track, Configuration.trackVersion)
                ModuleChecker.includeJsonDataHiveModuleVersionInfo(moduleVersion)
                authV4Protocol.setParam(HiveKeys.KEY_module_version, moduleVersion)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] addDownload Exception: $e")
            }

            return authV4Protocol
        }

        /**
         * Sends the stored agreement data for a player who is already known. The device and
         * download fields are set to JSON null on purpose. Only the mapped ResultAPI is returned,
         * so any response data is dropped.
         */
        internal suspend fun addSetInfo(playerInfo: AuthV4.PlayerInfo): ResultAPI {
            val authV4Protocol = Protocol<AddSetInfo>()
            val did = HiveLifecycle.getDid()

            var agreementData: JSONArray? = null
            val agreedDataString = Property.INSTANCE.getValue("authv4.agreement_agreed_data")

            agreedDataString?.let {
                if (it.isNotBlank()) {
                    try {
                        agreementData = JSONArray(it)
                    } catch (e: Exception) {
                        LoggerImpl.w("agreed data parse exception: $e")
                    }
                }
            }

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_did, did)
                authV4Protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                authV4Protocol.setParam(HiveKeys.KEY_device, JSONObject.NULL)
                authV4Protocol.setParam(HiveKeys.KEY_download, JSONObject.NULL)
                authV4Protocol.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                authV4Protocol.setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] addSetInfo Exception: $e")
            }

            // network request
            val resultData = authV4Protocol.request()

            // result data checking
            var resultApi = toResultAPI(resultData.response)
            return resultApi  // ResultAPI 결과만 유효
        }

        /**
         * Reports a settle-bill notice popup once per type. Types outside 1 to 4, and types
         * already reported successfully, return a default success without any network call. A
         * caller therefore cannot tell a skipped call from a sent one by the result.
         */
        internal fun noticePopupSettleBill(noticeType: Int): ResultAPI {
            if (noticeType !in 1..4) {
                // 범위:1~4 외 값은 무시하고 result.true 리턴
                LoggerImpl.d("[AuthV4Network] noticePopupSettleBill, out of range value(noticeType:${noticeType}")
                return ResultAPI()
            } else if (noticePopupSettleBillReqResult.getValue(noticeType)) {
                // 범위:1~4 기 성공 리턴값 사용, result.true 리턴
                LoggerImpl.d("[AuthV4Network] noticePopupSettleBill, already requested(noticeType:${noticeType}")
                return ResultAPI()
            }

            val authV4Protocol = Protocol<NoticePopupSettleBill>().apply {
                // retryNetwork is cleared on this protocol only; the other requests in this object
                // keep the Protocol default.
                retryNetwork = false
            }
            val playerInfo = AuthV4Account.readPlayerInfo()
            // A null or empty did becomes the string "0", and a missing player becomes player id 0
            // below, so this request can go out before sign-in.
            val did = HiveLifecycle.getDid().orEmpty().takeIf { it.isNotEmpty() } ?: "0"
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            val epochTime = System.currentTimeMillis() + offset
            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                if(playerInfo != null){
                    authV4Protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                }else{
                    authV4Protocol.setParam(HiveKeys.KEY_player_id, 0)
                }
                authV4Protocol.setParam(HiveKeys.KEY_did, did)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)

                authV4Protocol.setParam(HiveKeys.KEY_notice_type, noticeType)
                authV4Protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                authV4Protocol.setParam(HiveKeys.KEY_interface_version, Configuration.interfaceVersion)
                authV4Protocol.setParam(HiveKeys.KEY_app_version, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_app_version_display, Android.getAppVersion())
                authV4Protocol.setParam(HiveKeys.KEY_server_id, ConfigurationImpl.serverId)
                authV4Protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
                authV4Protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                authV4Protocol.setParam(HiveKeys.KEY_timestamp, epochTime / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_analytics_id, Configuration.analyticsId)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] noticePopupSettleBill Exception: $e")
            }
            // network request
            val resultData = authV4Protocol.request()
            // result data checking
            val resultApi = toResultAPI(resultData.response)

            if (resultApi.isSuccess) {
                // result 성공시 noticeType 에 따른 결과 해당 항목 인덱스 값 처리
                noticePopupSettleBillReqResult[noticeType] = true
                LoggerImpl.d("[AuthV4Network] noticePopupSettleBill, noticeType($noticeType) set true")
            }

            return resultApi
        }

        /**
         * AuthV4 약관동의 초기정보 세팅용 호출 api
         */
        internal suspend fun getAgreement(): Triple<ResultAPI, GetAgreement, ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
            // Agreement data is sent whenever it is stored, regardless of the sent-before-login
            // flag that integration checks.
            val authV4Protocol = Protocol<GetAgreement>()
            val did = HiveLifecycle.getDid()

            var agreementData: JSONArray? = null
            val agreedDataString = Property.INSTANCE.getValue("authv4.agreement_agreed_data")

            agreedDataString?.let {
                if (it.isNotBlank()) {
                    try {
                        agreementData = JSONArray(it)
                    } catch (e: Exception) {
                        LoggerImpl.w("[AuthV4Network] getAgreement agreed data parse exception: $e")
                    }
                }
            }

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_did, did)

                val mdn = Android.internalGetMobileDeviceNumber()
                // True only when the internally read number is non-null and not blank. The mdn
                // value itself is read through getMobileDeviceNumber.
                authV4Protocol.setParam(HiveKeys.KEY_is_exist_mdn, mdn.isNullOrBlank().not())
                authV4Protocol.setParam(HiveKeys.KEY_mdn, Android.getMobileDeviceNumber())
                authV4Protocol.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                authV4Protocol.setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)

            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getAgreement Exception: $e")
            }

            // network request
            val resultData = authV4Protocol.request()

            // result data checking
            var resultApi = toResultAPI(resultData.response)
            var maintenanceInfoList : ArrayList<AuthV4.AuthV4MaintenanceInfo> = ArrayList()

            // required field
            if (resultApi.isSuccess) {
                // Notices are read from maintenanceInfoJsonArray on this response type, and parse
                // failures turn the success into AuthV4InvalidResponseData.
                try {
                    resultData.response.maintenanceInfoJsonArray?.let {
                        maintenanceInfoList = getMaintenanceInfoList(resultData.response, it)
                    }
                } catch (e: Exception) {
                    val debugMessage = "[AuthV4Network] getAgreement response Exception: $e, \n${resultData.response}"
                    LoggerImpl.wL(debugMessage)
                    LoggerImpl.wR("[AuthV4Network] getAgreement response Exception: $e")
                    resultApi = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid GetAgreement data: $debugMessage")
                }
            }

            return Triple(resultApi, resultData, maintenanceInfoList)
        }

        /**
         * AuthV4 약관동의 후 유저가 속할 base 결정을 위한 정보 업데이트를 위한 호출.
         */
        internal suspend fun agreementDetermineBasePlayer(playerInfo: AuthV4.PlayerInfo): Pair<ResultAPI, AgreementDetermineBasePlayer> {
            // Authenticated call: besides the player id it carries the player token as the
            // Authorization header and AuthV4Account as the OAuth token source. No maintenance
            // parsing is done; the Pair holds only the mapped result and the raw protocol.
            val authV4Protocol = Protocol<AgreementDetermineBasePlayer>()
            val did = HiveLifecycle.getDid()
            var agreementData: JSONArray? = null
            val agreedDataString = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
            agreedDataString?.let {
                if (it.isNotBlank()) {
                    try {
                        agreementData = JSONArray(it)
                    } catch (e: Exception) {
                        LoggerImpl.w("[AuthV4Network] agreementDetermineBasePlayer agreed data parse exception: $e")
                    }
                }
            }

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_did, did)

                authV4Protocol.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
                authV4Protocol.setParam(HiveKeys.KEY_hive_theme, Configuration.hiveTheme.lowerCaseValue)

                authV4Protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                authV4Protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                authV4Protocol.setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] agreementDetermineBasePlayer Exception: $e")
            }

            val determineBasePlayer = authV4Protocol.request()
            return Pair(toResultAPI(determineBasePlayer.response), determineBasePlayer)
        }

        /**
         * Sends only the app id, the time fields and the certification key, with no device or
         * player data. Maintenance notices are parsed only on success.
         */
        internal suspend fun getBlockedCountry(): Triple<ResultAPI, GetBlockedCountry, java.util.ArrayList<AuthV4.AuthV4MaintenanceInfo>> {
            val authV4Protocol = Protocol<GetBlockedCountry>()
            val offset = TimeZone.getDefault().getOffset(System.currentTimeMillis())
            // Uses the same local-shifted timestamp as getMetadataInitInteraction.
            val epochTime = System.currentTimeMillis() + offset

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_timestamp, epochTime / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_timezone_offset, offset / 1000)
                authV4Protocol.setParam(HiveKeys.KEY_hive_certification_key, ConfigurationImpl.hiveCertificationKey)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getMaintenance Exception: $e")
            }

            // network request
            val getBlockedCountry = authV4Protocol.request()

            // result data checking
            var resultApi = toResultAPI(getBlockedCountry.response)
            var maintenanceInfoList : ArrayList<AuthV4.AuthV4MaintenanceInfo> = ArrayList()

            if (resultApi.isSuccess) {
                try {
                    getBlockedCountry.response.maintenanceInfoJSONArray?.let {
                        maintenanceInfoList = getMaintenanceInfoList(getBlockedCountry.response, it)
                    }
                } catch (e: Exception) {
                    val debugMessage = "ResponseProvisionGetBlockedCountry Exception: $e, \n${getBlockedCountry.response}"
                    LoggerImpl.wL(debugMessage)
                    LoggerImpl.wR("ResponseProvisionGetBlockedCountry Exception: $e")
                    resultApi = ResultAPI(
                        -8,
                        ResultAPI.Code.AuthV4InvalidResponseData,
                        "invalid GetBlockedCountry data: $debugMessage"
                    )
                }
            }

            return Triple(resultApi, getBlockedCountry, maintenanceInfoList)
        }
    }

    /**
     * Profile calls for a signed-in player. Both uploads authenticate with the player token header
     * plus AuthV4Account, and both hand the mapped result and the raw protocol to the callback.
     */
    object ProfileApi {

        /**
         *  AuthV4의 프로파일 정보 업데이트 API
         */
        internal fun upload(playerInfo: AuthV4.PlayerInfo, providerName: String, profileImageUrl: String, profileName: String,
                            callback: (ResultAPI, Upload) -> Unit) {
            // Sends a profile image URL and a profile name for the given provider id.
            val authV4Protocol = Protocol<Upload>()

            val did = HiveLifecycle.getDid()

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_did, did)
                authV4Protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                authV4Protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                authV4Protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                authV4Protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
                authV4Protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
                authV4Protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                authV4Protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                authV4Protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                authV4Protocol.setParam(HiveKeys.KEY_idp_id, providerName)
                authV4Protocol.setParam(HiveKeys.KEY_profile_img, profileImageUrl)
                authV4Protocol.setParam(HiveKeys.KEY_profile_name, profileName)

                authV4Protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                authV4Protocol.setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[ProfileNetwork] upload Exception: $e")
            }

            authV4Protocol.request {
                callback(toResultAPI(it.response), it)
            }
        }

        internal fun uploadFile(playerInfo: AuthV4.PlayerInfo, providerName: String, profileImageData: ByteArray, profileName: String,
                                callback: (ResultAPI, UploadFile) -> Unit) {
            val authV4Protocol = Protocol<UploadFile>()

            val did = HiveLifecycle.getDid()

            // Android Base64.CRLF without NO_WRAP gives standard Base64 split into 76-character
            // lines ending in CR LF, so image_data contains line breaks.
            val imageData = Base64.encodeToString(profileImageData, Base64.CRLF)

            try {
                authV4Protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                authV4Protocol.setParam(HiveKeys.KEY_did, did)
                authV4Protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                authV4Protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                authV4Protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                authV4Protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
                authV4Protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
                authV4Protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                authV4Protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                authV4Protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                authV4Protocol.setParam(HiveKeys.KEY_idp_id, providerName)
                authV4Protocol.setParam(HiveKeys.KEY_image_data, imageData)
                authV4Protocol.setParam(HiveKeys.KEY_profile_name, "")

                authV4Protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                authV4Protocol.setOauthToken(AuthV4Account)
            } catch (e: Exception) {
                LoggerImpl.w("[ProfileNetwork] uploadFile Exception: $e")
            }

            authV4Protocol.request {
                callback(toResultAPI(it.response), it)
            }
        }

        /**
         * Looks up profiles for several players in one request; the ids are sent as a JSON array
         * under player_id, in list order. The callback gets null when the response is not a
         * success, and a list that may be empty otherwise.
         */
        internal fun getPlayer(playerIdList: ArrayList<Long>, callback: (ResultAPI, ArrayList<AuthV4.ProfileInfo>?) -> Unit) {
            val profileNetworkProtocol = Protocol<GetPlayer>()
            val playerIds = JSONArray()
            try {
                for (playerId in playerIdList) {
                    playerIds.put(playerId)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }

            try {
                profileNetworkProtocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                profileNetworkProtocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                profileNetworkProtocol.setParam(HiveKeys.KEY_player_id, playerIds)
            } catch (e: Exception) {
                LoggerImpl.w("[ProfileNetwork] getPlayer Exception: $e")
            }

            // The profile list is built from the response before the result is mapped, and both go
            // to the callback together.
            profileNetworkProtocol.request {
                val playerList = getPlayerLambda(it)
                callback(toResultAPI(it.response), playerList)
            }

        }
    }

    object Membership {
        /**
         * The player's Hive membership session, which the inquiry, chatbot and profile pages post.
         */
        internal fun getSession(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, GetSession, String, String) -> Unit) {
            // The player token goes in the body as player_token, not as an Authorization header,
            // and no OAuth token source is set.
            val membershipProtocol = Protocol<GetSession>()
            try {
                membershipProtocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                membershipProtocol.setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
                membershipProtocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                membershipProtocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                membershipProtocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                membershipProtocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
                membershipProtocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
                membershipProtocol.setParam(HiveKeys.KEY_country, Android.getCountry())
                membershipProtocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                membershipProtocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                membershipProtocol.setParam(HiveKeys.KEY_player_token, playerInfo.playerToken)
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getSession Exception: $e")
            }

            // The adapter turns the raw response into the four-argument callback; the two String
            // values come from it.
            membershipProtocol.request(GetSessionCallbackAdapter(callback))
        }
    }

    /**
     * These small adapters let each request's completion lambda just forward the raw response.
     * They map it with toResultAPI and pass the response object on unchanged.
     */
    private fun getPolicyLambda(function: (ResultAPI, GetPolicy) -> Unit, it: GetPolicy) {
        function(toResultAPI(it.response), it)
    }

    /**
     * The blacklist notice is derived from the same response even when the result is a failure. It
     * is null when getBlacklistData finds no blacklist data.
     */
    private fun blacklistLambda(function: (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit, it: Blacklist) {
        val maintenanceInfo = getBlacklistData(it.response)
        function(toResultAPI(it.response), it, maintenanceInfo)
    }

    /**
     * Passes back the player that issued selectIdp, not the conflicting one.
     */
    private fun selectIdpLambda(function: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit, playerInfo: AuthV4.PlayerInfo, it: SelectIdp) {
        function(toResultAPI(it.response), it, playerInfo)
    }

    /**
     * Only an AuthV4ConflictPlayer result is parsed. The response data then describes the player
     * that already holds the custom auth key, and that player and the key are handed to the
     * callback so the caller can resolve the conflict. Every other result passes null for both.
     */
    private fun customAuthConnectLambda(function: (ResultAPI, CustomAuthConnect, AuthV4.PlayerInfo?, String?) -> Unit, it: CustomAuthConnect) {
        var playerInfo: AuthV4.PlayerInfo? = null
        var key: String? = null

        var resultApi = toResultAPI(it.response)
        if (resultApi.code == ResultAPI.Code.AuthV4ConflictPlayer) {
            try {
                val data = it.response.data
                if (data != null) {
                    val info = AuthV4.PlayerInfo()
                    // The key is read before the other fields. If a later field is missing, the
                    // callback still gets the key, but playerInfo is null and the result becomes
                    // AuthV4ConflictPlayerHandlingFail.
                    key = data.getString("custom_auth_key")
                    info.playerId = data.getLong("player_id")
                    val idpUid = data.getString("idp_user_id")
                    val idpId = data.getString("idp_id")

                    (AuthV4.ProviderType.getProviderType(idpId))?.let { idpType ->
                        info.providerInfoData[idpType] = AuthV4.ProviderInfo(idpType, idpUid)
                    } ?: run {
                        // An idp_id that getProviderType does not recognise is kept as a custom
                        // provider only when it is not blank; a blank one is not recorded at all.
                        if (idpId.isNotBlank()) {
                            info.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, idpUid)
                        }
                    }
                    playerInfo = info
                }
            } catch (e: Exception) {
                val debugMessage = "ResponseCustomAuthConnect Exception: $e\n$it"
                LoggerImpl.w(debugMessage)
                LoggerImpl.wR("ResponseCustomAuthConnect Exception: $e")
                playerInfo = null
                resultApi = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4ConflictPlayerHandlingFail,
                    "invalid CONFLICT_PLAYER data: $debugMessage"
                )
            }
        }
        function(resultApi, it, playerInfo, key)
    }

    /**
     * Builds a PlayerInfo only when the network call, the server result and the presence of a data
     * field all succeed. Parse failures are only logged, and the mapped result stays as it was.
     * The partly filled PlayerInfo is still passed, and the scalar arguments keep their defaults
     * of 0 or empty string for anything not yet read.
     */
    private fun getAuthIdpLambda(function: (ResultAPI, Long, String, String, AuthV4.PlayerInfo?) -> Unit, it: AuthIdp) {
        var playerId: Long = 0
        var playerToken = ""
        var userId = ""
        var idpId = ""
        var playerInfo: AuthV4.PlayerInfo? = null

        val resultApi = toResultAPI(it.response)
        if (it.response.result.isSuccess && it.response.isSuccess && it.response.contentJSONObject.has("data")) {
            val info = AuthV4.PlayerInfo()
            playerInfo = info
            try {
                LoggerImpl.i("[AuthV4Network] getAuthIdp, response - set playerId userId idpId")

                val data = it.response.data
                if (data != null) {
                    playerId = data.getLong(HiveKeys.KEY_player_id.value)
                    userId = data.getString(HiveKeys.KEY_idp_user_id.value)
                    idpId = data.getString(HiveKeys.KEY_idp_id.value)
                }

                info.playerId = playerId
                // A missing Authorization response header stops parsing here. By then playerId is
                // set on info, but the token and the provider entry are not.
                playerToken = it.response.header["Authorization"] ?: throw Exception("player token is empty")
                info.playerToken = playerToken

                val did = HiveLifecycle.getDid() ?: ""
                info.did = did

                // Any idp id for which getProviderType returns null is stored as a custom
                // provider. There is no blank check here, unlike in customAuthConnectLambda.
                val idpType = AuthV4.ProviderType.getProviderType(idpId)
                idpType?.let { provider ->
                    info.providerInfoData[provider] = AuthV4.ProviderInfo(provider, userId)
                } ?: run {
                    info.customProviderInfoData[idpId] = AuthV4.ProviderInfo(idpId, userId)
                }
            } catch (e: Exception) {
                LoggerImpl.w("[AuthV4Network] getAuthIdp response Exception: $e")
            }
        }
        function(resultApi, playerId, userId, idpId, playerInfo)
    }

    private fun disconnectLambda(function: (ResultAPI, Disconnect) -> Unit, it: Disconnect) {
        function(toResultAPI(it.response), it)
    }

    private fun playerDeleteLambda(function: (ResultAPI, PlayerDelete) -> Unit, it: PlayerDelete) {
        function(toResultAPI(it.response), it)
    }

    private fun signOutLambda(function: (ResultAPI, SignOut?) -> Unit, it: SignOut) {
        function(toResultAPI(it.response), it)
    }

    /**
     * Exchanges the authorization code from sign-in for access and refresh tokens, sending the
     * PKCE verifier that matches the challenge sent with that sign-in. Automatic OAuth token
     * refresh is switched off for this request. Parameters are set without a try block, so an
     * exception there reaches the caller; in signInIdp that ends as AuthV4InvalidResponseData. The
     * raw response is returned, and the caller maps it.
     */
    internal suspend fun oauthToken(code: String, verifier: String): OauthToken.OauthTokenResponse {
        val did = HiveLifecycle.getDid()
        val clientId = Configuration.primaryClientId

        val protocol = Protocol<OauthToken>()

        protocol.setAutoRefreshOauthToken(false)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_grant_type, "authorization_code")
        protocol.setParam(HiveKeys.KEY_idp_code, code)
        protocol.setParam(HiveKeys.KEY_code_verifier, verifier)
        protocol.setParam(HiveKeys.KEY_did, did)
        protocol.setParam(HiveKeys.KEY_client_id, clientId)

        return protocol.request().response
    }

    /**
     * Fetches the provider list for this app and device. The returned list keeps only ids that
     * getProviderType recognises, in response order. Unknown ids are skipped without a log, and
     * malformed entries are logged and skipped. The list is filled only when response.isSuccess is
     * true, while the ResultAPI is mapped separately, so a success result can come with an empty
     * list.
     */
    internal suspend fun idp(): Triple<ResultAPI, Idp, ArrayList<AuthV4.ProviderType>> {
        val protocol = Protocol<Idp>()
        val did = HiveLifecycle.getDid()

        var agreementData: JSONArray? = null
        val agreedDataString = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
        agreedDataString?.let {
            if (it.isNotBlank()) {
                try {
                    agreementData = JSONArray(it)
                } catch (e: Exception) {
                    LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                }
            }
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] idp Exception: $e")
        }

        val res = protocol.request()
        val providerList = ArrayList<AuthV4.ProviderType>()
        if (res.response.isSuccess) {
            res.response.data?.let {
                for (ii in 0 until it.length()) {
                    try {
                        val idpId = it.getJSONObject(ii).getString("idp_id")
                        AuthV4.ProviderType.getProviderType(idpId)?.let {
                            providerList.add(it)
                        }
                    } catch (e: Exception) {
                        LoggerImpl.w("invalid provider info. : $it")
                    }
                }
            }
        }
        return Triple(toResultAPI(res.response), res, providerList)
    }

    // api 호출 후 콜백부분 처리, IsGamerId는 result API와 Response를 담은 Class
    private fun isGamerIdLambda(function: (ResultAPI, Boolean, signature: String?, url: String?) -> Unit, response: IsGamerId) {
        // hasGamerId becomes true only when the network call and the server both succeed and both
        // signature and url are not blank. A success that lacks either value is changed to
        // AuthV4InvalidResponseData with hasGamerId false. Signature and url are passed on in
        // every case, even after a failure.
        var hasGamerId = false
        var resultApi = toResultAPI(response.response)

        if(response.response.result.isSuccess && response.response.isSuccess){
            if (response.response.signature.isNotBlank() && response.response.url.isNotBlank()) {
                hasGamerId = true
            } else {
                resultApi = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData)
            }
        }
        function(resultApi, hasGamerId, response.response.signature, response.response.url)
    }

    // gamerID 감별 Api
    private fun isGamerId(idpId: String?, idpUserId: String?, customAuthKey: String?,
                          callback: (ResultAPI, Boolean, String?, String?) -> Unit) {
        // Null or blank identifiers are left out of the request. The provider overload therefore
        // sends idp_id and idp_user_id, while the custom-auth overload sends only custom_auth_key.
        val protocol = Protocol<IsGamerId>()
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
            if (idpId.isNullOrBlank().not()) {
                protocol.setParam(HiveKeys.KEY_idp_id, idpId)
            }
            if (idpUserId.isNullOrBlank().not()) {
                protocol.setParam(HiveKeys.KEY_idp_user_id, idpUserId)
            }
            if (customAuthKey.isNullOrBlank().not()){
                protocol.setParam(HiveKeys.KEY_custom_auth_key, customAuthKey)
            }
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] isGamerId Exception: $e")
        }
        protocol.request{
            isGamerIdLambda(callback, it)
        }
    }

    // api 호출에 필요한 값을 받아와 전달해줌, callback으로 ResultAPI와 signature값, url값 전달
    internal fun isGamerId(provider: AuthV4ProviderAdapter,
                           callback: (ResultAPI, Boolean, String?, String?) -> Unit) {
        // Uses the adapter's provider type value and current user id; no custom auth key is sent.
        isGamerId(provider.idpType.value, provider.userId, null, callback)
    }

    internal fun isGamerId(customAuthKey: String,
                           callback: (ResultAPI, Boolean, String?, String?) -> Unit) {
        isGamerId(null, null, customAuthKey, callback)
    }

    // gamerID 웹뷰 호출시 전달할 post data 구성
    internal fun getGamerIdWebViewPostData(idpUserId: String, signature: String): JSONObject {
        // os is the literal "A" here, not Platform.getPlatform(). idp_user_id is left out when
        // blank, and signature is always included.
        val postData = JSONObject().putCI()
        val did = HiveLifecycle.getDid()
        postData.put(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        postData.put(HiveKeys.KEY_did, did)
        postData.put(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
        postData.put(HiveKeys.KEY_os_version, Android.getOSVersion())
        postData.put(HiveKeys.KEY_os, "A")
        postData.put(HiveKeys.KEY_device_model, Android.getDeviceModel())
        postData.put(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
        postData.put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
        if (idpUserId.isNotBlank()) {
            postData.put(HiveKeys.KEY_idp_user_id, idpUserId)
        }
        postData.put(HiveKeys.KEY_signature, signature)
        return postData
    }

    // blacklist에 대한 maintenance 혹은 app store 이동을 위해 data 파싱
    internal fun getBlacklistData(response: com.galvivo.protocol.authv4.AuthV4.AuthV4Response): AuthV4.AuthV4MaintenanceInfo? {
        // Returns null when setBlacklistData reports false; otherwise the response's block fields
        // become the notice. An action that findValue does not recognise becomes EXIT, and the
        // start and end dates are empty strings.
        return if (response.setBlacklistData()) {
            AuthV4.AuthV4MaintenanceInfo(response.blockTitle, response.blockMsg, response.blockButton,
                AuthV4.AuthV4MaintenanceActionType.findValue(response.blockAction) ?: AuthV4.AuthV4MaintenanceActionType.EXIT, response.blockUrl,
                response.remainingTime, "", "", response.blockCustomerButton, response.blockCustomerLink)
        } else {
            null
        }
    }

    /**
     * When the response carries no blacklist data, the listener is called at once with a default
     * success result and null info, and no UI is shown. Otherwise the dialog is shown in a
     * separate UI activity started from HiveActivity.recentActivity, and the listener and the
     * original result are handed to BlacklistDialogLifecycle.
     */
    internal fun showBlacklistDialog(response: com.galvivo.protocol.authv4.AuthV4.AuthV4Response, resultApi: ResultAPI,
                                     listener: AuthV4.AuthV4MaintenanceListener) {
        val maintenanceInfo = getBlacklistData(response)
        if (maintenanceInfo == null) {
            listener.onAuthV4Maintenance(ResultAPI(), null)
            return
        }

        val maintenanceModel = AuthV4Impl.getMaintenanceModel(maintenanceInfo, response.blockHtmlMsg,
            MaintenanceDialog.MaintenanceDialogType.BLACKLIST)
        // 블랙리스트 다이얼로그는 별도 UI Activity 에서 표시
        HiveUiActivity.launch(HiveActivity.recentActivity, BlacklistDialogLifecycle(maintenanceModel, maintenanceInfo, listener, resultApi))
    }

    /**
     * Turns each JSON object in the maintenance array into an AuthV4MaintenanceInfo, in array
     * order. Elements that are not objects are skipped. Missing fields fall back to 0 from optInt
     * and an empty string from optString, and an action that findValue does not recognise becomes
     * DONE. Only a non-empty button_list adds extra buttons; an absent, null, non-array or empty
     * one gives a notice without them. An exception in one entry drops only that entry.
     */
    internal fun getMaintenanceInfoList(response: com.galvivo.protocol.provision.Provision.ProvisionResponse, maintenanceInfoJSONArray: JSONArray): ArrayList<AuthV4.AuthV4MaintenanceInfo> {
        val mintenanceList = ArrayList<AuthV4.AuthV4MaintenanceInfo>()
        for (i in 0 until maintenanceInfoJSONArray.length()) {
            val maintenanceInfo = maintenanceInfoJSONArray.optJSONObject(i) ?: continue
            try {
                val type = maintenanceInfo.optInt("type")
                val title = maintenanceInfo.optString("title")
                val msg = maintenanceInfo.optString("message")
                val btn = maintenanceInfo.optString("button")
                val actionType = AuthV4.AuthV4MaintenanceActionType.findValue(maintenanceInfo.optInt("action")) ?: AuthV4.AuthV4MaintenanceActionType.DONE
                val actionUrl = maintenanceInfo.optString("url")
                val remainingTime = maintenanceInfo.optInt("remaining_time")
                val startData = maintenanceInfo.optString("start_date")
                val endData = maintenanceInfo.optString("end_date")

                if (!maintenanceInfo.isNull("button_list")) {
                    val extraButtonArray = maintenanceInfo.optJSONArray("button_list")
                    if(extraButtonArray != null){
                        if(extraButtonArray.length() >= 1){
                            val extraButtonList = arrayListOf<AuthV4.AuthV4MaintenanceExtraButton>()
                            // 버튼 파싱 실패시 해당 점검 정보는 추가하지 않음
                            for(j in 0 until extraButtonArray.length()){
                                val extraButtonObject = extraButtonArray.getJSONObject(j) ?: continue
                                val actionTypeExtra = AuthV4.AuthV4MaintenanceActionType.findValue(extraButtonObject.optInt("action")) ?: AuthV4.AuthV4MaintenanceActionType.DONE
                                val actionUrlExtra = extraButtonObject.optString("url")
                                val btnExtra = extraButtonObject.optString("button")
                                extraButtonList.add(AuthV4.AuthV4MaintenanceExtraButton(actionTypeExtra, actionUrlExtra, btnExtra))
                            }

                            mintenanceList.add(AuthV4.AuthV4MaintenanceInfo(type, title, msg, btn, actionType, actionUrl, remainingTime, startData, endData, extraButtonList))
                        }
                        else {
                            mintenanceList.add(AuthV4.AuthV4MaintenanceInfo(type, title, msg, btn, actionType, actionUrl, remainingTime, startData, endData))
                        }
                    }
                    else {
                        mintenanceList.add(AuthV4.AuthV4MaintenanceInfo(type, title, msg, btn, actionType, actionUrl, remainingTime, startData, endData))
                    }
                }
                else {
                    mintenanceList.add(AuthV4.AuthV4MaintenanceInfo(type, title, msg, btn, actionType, actionUrl, remainingTime, startData, endData))
                }
            } catch (e: Exception) {
                LoggerImpl.w("ResponseProvisionMaintenance data exception: $e")
            }
        }

        return mintenanceList
    }

    // 호출 결과값 처리를 위한 부분, result와 result code에 따른 ResultApi을 반환
    internal fun toResultAPI(response: com.galvivo.protocol.authv4.AuthV4.AuthV4Response): ResultAPI {
        return toResultAPI(response.result, response.resultCode, response.resultMsg)
    }

    /**
     * All four overloads read the same three fields from their response types and share the
     * private mapping below.
     */
    internal fun toResultAPI(response: com.galvivo.protocol.provision.Provision.ProvisionResponse): ResultAPI {
        return toResultAPI(response.result, response.resultCode, response.resultMsg)
    }

    internal fun toResultAPI(response: com.galvivo.protocol.profileapi.ProfileApi.ProfileApiResponse): ResultAPI {
        return toResultAPI(response.result, response.resultCode, response.resultMsg)
    }

    internal fun toResultAPI(response: com.galvivo.protocol.membership.Membership.MembershipResponse): ResultAPI {
        return toResultAPI(response.result, response.resultCode, response.resultMsg)
    }

    /**
     * A failed network result takes priority over any server code and becomes AuthV4NetworkError
     * with the network message. Otherwise the server code is sorted by its thousands digit through
     * integer division, and specific codes are picked out within each group. For example, 2100 /
     * 1000 = 2 selects the 2xxx group, where 2100 maps to RealNameVerification, while 2500 falls
     * to that group's else branch and becomes AuthV4UserInBlacklist.
     */
    private fun toResultAPI(coreResult: Result, resultCode: Int, resultMsg: String): ResultAPI {
        // network result
        if (coreResult.isFailure) {
            return ResultAPI(-5, ResultAPI.Code.AuthV4NetworkError, coreResult.message)
        }
        // server response result
        val rawMessage = "$resultMsg($resultCode)"
        // Kotlin integer division truncates toward zero, so every code from -999 to 999 falls in
        // group 0, where only 0 itself is a success; -1 becomes AuthV4ServerResponseError. Codes
        // in the 3xxx and 5xxx ranges, and codes of 10000 and above, reach the final else branch.
        return when (resultCode / 1000) {
            0 -> {
                when (resultCode) {
                    0 -> ResultAPI(0, ResultAPI.Code.Success, rawMessage)
                    else -> ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, rawMessage)
                }
            }
            1 -> {
                when (resultCode) {
                    // In the 1xxx group only 1002 and 1006 are singled out. Every other 1xxx code,
                    // such as 1001, becomes AuthV4AlreadyAuthorized with 20 as the first argument.
                    1002 -> ResultAPI(-11, ResultAPI.Code.AuthV4ConflictPlayer, rawMessage)
                    // authV4 엔드유저 로그아웃 시도 차단 에러
                    1006 -> ResultAPI(-8, ResultAPI.Code.AuthV4SignOutNotAllowGuestLogout, rawMessage)
                    else -> ResultAPI(20, ResultAPI.Code.AuthV4AlreadyAuthorized, rawMessage)
                }
            }
            2 -> {
                when (resultCode) {
                    // 2004, and 8005 and 9001 further down, map to Success even though they are
                    // not 0. 2100 and 2300 also carry 0 as the first argument but report their own
                    // Code.
                    2004 -> ResultAPI(0, ResultAPI.Code.Success, rawMessage)
                    2100 -> ResultAPI(0, ResultAPI.Code.RealNameVerification, rawMessage)
                    2300 -> ResultAPI(0, ResultAPI.Code.RefundUser, rawMessage)
                    // 2400 and 2403 share AuthV4InvalidParam with 2401, 2402, 2404 and 2405, but
                    // they carry -13 instead of -1 as the first argument.
                    2400, 2403 -> ResultAPI(-13, ResultAPI.Code.AuthV4InvalidParam, rawMessage)
                    2401, 2402, 2404, 2405 -> ResultAPI(-1, ResultAPI.Code.AuthV4InvalidParam, rawMessage)
                    else -> ResultAPI(-12, ResultAPI.Code.AuthV4UserInBlacklist, rawMessage)
                }
            }
            4 -> {
                when (resultCode) {
                    4002 -> ResultAPI(-1, ResultAPI.Code.AuthV4InvalidCertification, rawMessage)
                    else -> ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, rawMessage)
                }
            }
            6 -> {
                when (resultCode) {
                    6003 -> ResultAPI(-8, ResultAPI.Code.AuthV4ServiceShutdown, rawMessage)
                    else -> ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, rawMessage)
                }
            }
            7 -> {
                // Every 7xxx code is treated as an invalid session.
                when (resultCode) {
                    else -> ResultAPI(-9, ResultAPI.Code.AuthV4InvalidSession, rawMessage)
                }
            }
            8 -> {
                when (resultCode) {
                    8005 -> ResultAPI(0, ResultAPI.Code.Success, rawMessage)
                    else -> ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, rawMessage)
                }
            }
            9 -> {
                when (resultCode) {
                    9001 -> ResultAPI(0, ResultAPI.Code.Success, rawMessage)
                    else -> ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, rawMessage)
                }
            }
            else -> ResultAPI(-8, ResultAPI.Code.AuthV4ServerResponseError, rawMessage)
        }
    }

    /**
     * Asks the server about the given provider user id for this provider, authenticated as the
     * given player with the token header and AuthV4Account. The callback receives a map from idp
     * user id to player id.
     */
    internal fun getIdpUid(playerInfo: AuthV4.PlayerInfo, provideName: AuthV4.ProviderType, idpUserId: String,
                           callback: (ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit){
        val getIdpUidProtocol = Protocol<GetIdpUid>()

        val did = HiveLifecycle.getDid()
        try {
            getIdpUidProtocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            getIdpUidProtocol.setParam(HiveKeys.KEY_did, did)
            getIdpUidProtocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
            getIdpUidProtocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            getIdpUidProtocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            getIdpUidProtocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            getIdpUidProtocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            getIdpUidProtocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            getIdpUidProtocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            getIdpUidProtocol.setParam(HiveKeys.KEY_idp_id, provideName.value)
            getIdpUidProtocol.setParam(HiveKeys.KEY_idp_user_id, idpUserId)
            getIdpUidProtocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
            getIdpUidProtocol.setOauthToken(AuthV4Account)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] getIdpUid Exception: $e")
        }

        getIdpUidProtocol.request {
            getIdpUidLambda(callback, it)
        }
    }

    private fun getIdpUidLambda(function: (ResultAPI, GetIdpUid, HashMap<String, Long>) -> Unit, getIdpUid: GetIdpUid) {

        // Each data entry adds one idp_user_id to player_id pair. A later entry with the same idp
        // user id overwrites the earlier one, and entries missing either field are logged and
        // skipped. Null data gives an empty map with the success result unchanged, and any failure
        // result also gives an empty map.
        var resultApi = toResultAPI(getIdpUid.response)
        val idpProviderResult = HashMap<String, Long>()

        if (resultApi.isSuccess) {
            try {
                LoggerImpl.d("ResponseProviderFriendsList  Enter isSuccess")
                getIdpUid.response.data?.let {
                    for (i in 0 until it.length()) {
                        try {
                            val tmpData = it.getJSONObject(i)
                            LoggerImpl.dL(AuthV4.TAG, "Put Before Map<String, Long> UID-PID . : $tmpData")
                            idpProviderResult.put(
                                tmpData.getString("idp_user_id"), tmpData.getLong("player_id")
                            )
                        } catch (e: Exception) {
                            LoggerImpl.wL(AuthV4.TAG, "Fail?? Put Map<String, Long> UID-PID . : $it")
                            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
                        }
                    }
                } ?: run {
                    LoggerImpl.w("ResponseProviderFriendsList  data NULL ......")
                }
            } catch (e: Exception) {
                val debugMessage = "ResponseProviderFriendsList Exception: $e\n${getIdpUid.response}"
                LoggerImpl.wL(debugMessage)
                LoggerImpl.wR(null, "ResponseProviderFriendsList Exception: $e")
                resultApi = ResultAPI(
                    -8,
                    ResultAPI.Code.AuthV4InvalidResponseData,
                    "invalid ProviderFriendsList data: $debugMessage"
                )
            } finally {
                LoggerImpl.d(AuthV4.TAG, "mapIdpFromProviderUid finally Result ::::: $idpProviderResult")
            }
        }

        function(resultApi, getIdpUid, idpProviderResult)
    }

    object GetIdpUidCountDown {
        var loopLatch: CountDownLatch? = null
    }

    /**
     * Returns null when the response is not a success, and an empty list when it is a success but
     * data is null. Otherwise it returns one ProfileInfo for each entry that has a player_id;
     * entries without one are skipped. A missing profile name or image becomes an empty string
     * through optString.
     */
    private fun getPlayerLambda(it: GetPlayer): ArrayList<AuthV4.ProfileInfo>? {
        var playerList: ArrayList<AuthV4.ProfileInfo>? = null

        if (it.response.isSuccess) {
            playerList = arrayListOf()
            it.response.data?.let {
                for (i in 0 until it.length()) {
                    val profileInfo = AuthV4.ProfileInfo()
                    try {
                        val data = it.getJSONObject(i)
                        var playerId = data.getLong("player_id")
                        profileInfo.playerId = playerId

                        var playerName = data.optString("profile_name")
                        profileInfo.playerName = playerName

                        var playerImg = data.optString("profile_img")
                        profileInfo.playerImageUrl = playerImg

                        playerList.add(profileInfo)
                    } catch (e: Exception) {
                        LoggerImpl.w("invalid profile info. : $it")
                    }
                }
            }
        }
        return playerList
    }

    /**
     * Works both before and after sign-in. With a null player, no player id, Authorization header
     * or OAuth token source is attached.
     */
    internal fun blacklist(
        playerInfo: AuthV4.PlayerInfo?,
        callback: (ResultAPI, Blacklist, AuthV4.AuthV4MaintenanceInfo?) -> Unit
    ) {
        val protocol = Protocol<Blacklist>()
        val did = HiveLifecycle.getDid()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

            playerInfo?.let {
                protocol.setParam(HiveKeys.KEY_player_id, it.playerId)
                protocol.setHeader(HiveKeys.KEY_Authorization, it.playerToken)
                protocol.setOauthToken(AuthV4Account)
            }
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] blacklist Exception: $e")
        }

        protocol.request {
            blacklistLambda(callback, it)
        }
    }

    /**
     * Links a provider to the signed-in player. Each call starts a new coroutine on
     * Dispatchers.IO, and the callback runs there. AuthV4IdpTokenUtil.setIdpToken is given the
     * adapter and this same protocol. Any exception, including one thrown by the callback itself,
     * is caught and logged; if it happens before the response arrives, the callback is never
     * invoked.
     */
    internal fun connect(playerInfo: AuthV4.PlayerInfo, idpAdapter: AuthV4ProviderAdapter, callback: (ResultAPI, Connect, AuthV4.PlayerInfo) -> Unit) {
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                try {
                    with(Protocol<Connect>()) {
                        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                        setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
                        setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                        setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                        setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                        setParam(HiveKeys.KEY_os, Platform.getPlatform())
                        setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
                        setParam(HiveKeys.KEY_country, Android.getCountry())
                        setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)

                        setParam(HiveKeys.KEY_idp_id, idpAdapter.idpType.value)
                        AuthV4IdpTokenUtil.setIdpToken(idpAdapter, this)
                        setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
                        setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
                        setOauthToken(AuthV4Account)
                        // with returns its block's last value, so the configured protocol itself
                        // is what the following request call runs on.
                        this
                    }.request().let {
                        callback(AuthV4Network.toResultAPI(it.response), it, playerInfo)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] connect Exception: $e")
                }
            }
        }
    }

    /**
     * Unlinks the given provider from the player. The provider is identified by its name, user id
     * and provider app id.
     */
    internal fun disconnect(playerInfo: AuthV4.PlayerInfo, providerInfo: AuthV4.ProviderInfo, callback: (ResultAPI, Disconnect) -> Unit) {
        val protocol = Protocol<Disconnect>()

        val did = HiveLifecycle.getDid()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_id, providerInfo.providerName)
            protocol.setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_idp_appid, providerInfo.providerAppId)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
            protocol.setOauthToken(AuthV4Account)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] disconnect Exception: $e")
        }

        protocol.request {
            disconnectLambda(callback, it)
        }
    }

    /**
     * Unlike most calls here, parameters are set without a try block and the app id is read from
     * Configuration.appId. An exception while building the request therefore reaches the caller,
     * and no callback is made.
     */
    internal fun playerDelete(playerInfo: AuthV4.PlayerInfo, callback: (ResultAPI, PlayerDelete) -> Unit) {
        val protocol = Protocol<PlayerDelete>()
        protocol.setParam(HiveKeys.KEY_appid, Configuration.appId)
        protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
        protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
        protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
        protocol.setOauthToken(AuthV4Account)

        protocol.request {
            playerDeleteLambda(callback, it)
        }
    }

    /**
     * Resolves a provider conflict. The current player's id goes at the top level, and the
     * conflicting player's id, together with the contested provider's name and user id, goes into
     * the nested player object. The callback receives playerInfo, the player who made the call.
     */
    internal fun selectIdp(playerInfo: AuthV4.PlayerInfo, conflictPlayer: AuthV4.PlayerInfo, providerInfo: AuthV4.ProviderInfo,
                           callback: (ResultAPI, SelectIdp, AuthV4.PlayerInfo) -> Unit) {
        val protocol = Protocol<SelectIdp>()

        val did = HiveLifecycle.getDid()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_id, providerInfo.providerName)
            protocol.setParam(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)

            // 충돌 플레이어 정보
            val conflictPlayerData = JSONObject()
            conflictPlayerData.put(HiveKeys.KEY_player_id, conflictPlayer.playerId)
            conflictPlayerData.put(HiveKeys.KEY_idp_id, providerInfo.providerName)
            conflictPlayerData.put(HiveKeys.KEY_idp_user_id, providerInfo.providerUserId)
            protocol.setParam(HiveKeys.KEY_player, conflictPlayerData)

            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
            protocol.setOauthToken(AuthV4Account)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] selectIdp Exception: $e")
        }

        protocol.request {
            selectIdpLambda(callback, playerInfo, it)
        }
    }

    internal fun signOut(playerInfo: AuthV4.PlayerInfo?, callback: (ResultAPI, SignOut?) -> Unit) {
        val protocol = Protocol<SignOut>()
        val did = HiveLifecycle.getDid()

        // A null player or an empty player token ends the call at once with AuthV4InvalidSession
        // (-9) and a null SignOut; no request is sent.
        if (playerInfo == null) {
            LoggerImpl.d("[AuthV4Network] signOut, playerInfo is null")
            callback(ResultAPI(-9, ResultAPI.Code.AuthV4InvalidSession, "playerInfo is null"), null)
            return
        } else if (playerInfo.playerToken.isEmpty()) {
            LoggerImpl.d("[AuthV4Network] signOut, playerToken is empty")
            callback(ResultAPI(-9, ResultAPI.Code.AuthV4InvalidSession, "playerToken is empty"), null)
            return
        }

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
            protocol.setOauthToken(AuthV4Account)

        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] signOut Exception: $e")
        }

        protocol.request {
            signOutLambda(callback, it)
        }
    }

    /**
     * Sign-in with a provider: PKCE, then the token exchange at oauth/token. The callback gets the
     * refresh token when the exchange succeeded.
     */
    internal suspend fun signInIdp(
        provider: AuthV4ProviderAdapter,
        player: String,
        callback: (ResultAPI, SignInIdp, AuthV4.PlayerInfo?, String?) -> Unit
    ) {
        val protocol = Protocol<SignInIdp>()
        val did = HiveLifecycle.getDid()

        var agreementData: JSONArray? = null
        val agreedDataValue = Property.INSTANCE.getValue("authv4.agreement_agreed_data")
        // A blank stored string is skipped and a parse error is logged; both leave agreement as
        // JSON null.
        try {
            agreedDataValue
                ?.takeIf { it.isNotBlank() }
                ?.let { agreementData = JSONArray(it) }
        } catch (e: Exception) {
            LoggerImpl.w(AuthV4.TAG, "agreed data parse exception: $e")
        }

        // PKCE: the verifier is kept for oauth/token, the challenge goes with the sign-in request
        val codeVerifier = Crypto.generateCodeVerifier()
        val codeChallenge = Crypto.generateCodeChallenge(codeVerifier)

        // All parameter errors, including any from the Google lookup below, are logged with
        // LoggerImpl.e, and the request is still sent with what was set.
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.getAppId())
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.getHiveLanguage())
            protocol.setParam(HiveKeys.KEY_idp_id, provider.idpType.value)
            protocol.setParam(HiveKeys.KEY_idp_user_id, provider.userId)
            protocol.setParam(HiveKeys.KEY_idp_token, provider.userToken)
            protocol.setParam(HiveKeys.KEY_idp_code, provider.userCode)
            protocol.setParam(HiveKeys.KEY_idp_appid, provider.idpAppId)
            protocol.setParam(HiveKeys.KEY_agreement, agreementData ?: JSONObject.NULL)
            protocol.setParam(HiveKeys.KEY_player, player)

            // Applies only to Google with googleLegacySupport on. The coroutine suspends until
            // AuthV4ProviderGooglePlayGames.getPlayerId calls back, and harbor_idp_id is added
            // only when that lookup succeeded with a non-blank id. The continuation is resumed
            // only inside that callback, so sign-in waits for as long as the lookup takes.
            if (provider.idpType === AuthV4.ProviderType.GOOGLE && Configuration.googleLegacySupport) {
                suspendCancellableCoroutine<Unit> { continuation ->
                    AuthV4ProviderGooglePlayGames.getPlayerId { ret, playersId, _ ->
                        if (ret.isSuccess && !playersId.isNullOrBlank()) {
                            protocol.setParam(HiveKeys.KEY_harbor_idp_id, playersId)
                        }
                        continuation.resume(Unit)
                    }
                }
            }

            // idpGetEmailState is sent as the string "Y" or "N".
            protocol.setParam(HiveKeys.KEY_is_email, if (provider.idpGetEmailState) "Y" else "N")
            protocol.setParam(HiveKeys.KEY_client_id, Configuration.getPrimaryClientId())
            // The challenge is declared as S256, so the server can later check the verifier passed
            // to oauthToken against this challenge.
            protocol.setParam(HiveKeys.KEY_code_challenge, codeChallenge)
            protocol.setParam(HiveKeys.KEY_code_challenge_method, "S256")
        } catch (e: Exception) {
            LoggerImpl.e("[AuthV4Network] signInIdp Exception: $e")
        }

        val response = protocol.request()
        var result = toResultAPI(response.response)
        var playerInfo: AuthV4.PlayerInfo? = null
        var refreshToken: String? = null

        // Only a successful server response is parsed. A failure keeps the mapped result and
        // passes null for both the player and the refresh token.
        if (response.response.isSuccess) {
            playerInfo = AuthV4.PlayerInfo()
            try {
                // getLong throws when player_id is absent, and a null data object is turned into
                // an exception too, so both cases end as AuthV4InvalidResponseData below.
                playerInfo.playerId = response.response.data?.getLong("player_id")
                    ?: throw Exception("player id is empty")

                val token = response.response.header["Authorization"] as String?
                    ?: throw Exception("player token is empty")

                playerInfo.playerToken = token
                playerInfo.did = HiveLifecycle.getDid() ?: ""
                // isNewUser defaults to false when the field or the data object is missing.
                playerInfo.isNewUser = (response.response.data?.optBoolean("is_new_user") ?: false)

                val lastUserId = response.response.data?.getString("idp_user_id")
                    ?: throw Exception("invalid provider user id.")
                val lastIdpTypeValue = response.response.data?.getString("idp_id")
                    ?: throw Exception("invalid provider type.")
                val lastType = AuthV4.ProviderType.getProviderType(lastIdpTypeValue)
                val lastIdpEmail = response.response.data?.optString("idp_email") ?: ""

                // The provider just used is recorded first, with its email. A type that
                // getProviderType does not know goes into customProviderInfoData without an email.
                if (lastType != null) {
                    playerInfo.providerInfoData[lastType] = AuthV4.ProviderInfo(lastType, lastUserId).apply {
                        providerEmail = lastIdpEmail
                    }
                } else {
                    playerInfo.customProviderInfoData[lastIdpTypeValue] = AuthV4.ProviderInfo(lastIdpTypeValue, lastUserId)
                }

                // The list holds every provider linked to the player. GUEST and AUTO entries, and
                // user ids that are blank or "-1", are skipped. A list entry of the last-used type
                // replaces the record made above and copies the same email, so the email is kept;
                // for example, a list entry for the GOOGLE type just used keeps its providerEmail.
                // Malformed entries are logged together with the whole array and skipped.
                val providerInfoArray = response.response.list
                if (providerInfoArray != null) {
                    for (i in 0 until providerInfoArray.length()) {
                        try {
                            val providerInfoJson = providerInfoArray.getJSONObject(i)
                            val userId = providerInfoJson.getString("idp_user_id")
                            val idpTypeValue = providerInfoJson.getString("idp_id")
                            val type = AuthV4.ProviderType.getProviderType(idpTypeValue)

                            if (type != AuthV4.ProviderType.GUEST && type != AuthV4.ProviderType.AUTO) {
                                if (userId.isNotBlank() && userId != "-1") {
                                    if (type != null) {
                                        playerInfo.providerInfoData[type] = AuthV4.ProviderInfo(type, userId).apply {
                                            if (type == lastType) {
                                                providerEmail = lastIdpEmail
                                            }
                                        }
                                    } else if (idpTypeValue.isNotBlank()) {
                                        playerInfo.customProviderInfoData[idpTypeValue] = AuthV4.ProviderInfo(idpTypeValue, userId)
                                    }
                                }
                            }
                        } catch (e: Exception) {
                            LoggerImpl.w("invalid provider info. : ${providerInfoArray.toString(4)}")
                        }
                    }
                }

                // Call oauth/token to exchange authorization code for access token
                val authorizationCode = response.response.authorizationCode
                // Runs on the same coroutine after the sign-in response. A token failure replaces
                // the sign-in result with the token result and drops the player, so a PlayerInfo
                // is passed on only when this exchange succeeded.
                val oauthTokenResponse = oauthToken(authorizationCode, codeVerifier)
                val tokenResult = toResultAPI(oauthTokenResponse)
                if (tokenResult.isSuccess) {
                    playerInfo.accessToken = oauthTokenResponse.accessToken
                    // The refresh token is not stored on PlayerInfo; it reaches the caller only as
                    // the callback's last argument.
                    refreshToken = oauthTokenResponse.refreshToken
                } else {
                    LoggerImpl.w("[AuthV4Network] signInIdp - oauth/token failed: $tokenResult")
                    result = tokenResult
                    playerInfo = null
                }
            } catch (e: Exception) {
                val extInfo = "ResponseAuthSignInIdp Exception: $e\n$response"
                LoggerImpl.wL(extInfo)
                LoggerImpl.wR("ResponseAuthSignInIdp Exception: $e")
                // Any parse or exchange exception gives AuthV4InvalidResponseData with the
                // response appended, and the player is dropped.
                result = ResultAPI(-8, ResultAPI.Code.AuthV4InvalidResponseData, "invalid player data. $extInfo")
                playerInfo = null
            }
        }

        LoggerImpl.d(AuthV4.TAG, "[Provider ${provider.idpType}] signInIdp done - playerId=${playerInfo?.playerId}, isNewUser=${playerInfo?.isNewUser}, result=$result")
        // Called once on every path that returns from request(); an exception thrown by request()
        // itself reaches the caller instead.
        callback(result, response, playerInfo, refreshToken)
    }

    internal fun customAuthSignInIdp(
        authKey: String,
        player: String,
        callback: (ResultAPI, CustomAuthSignInIdp, AuthV4.PlayerInfo?, String?) -> Unit
    ) {
        // Signs in with a custom auth key on a new coroutine on Dispatchers.IO.
        // CustomAuthSignInIdpHandler wraps the callback and is applied to the finished protocol,
        // so turning the response into a PlayerInfo happens there. No Authorization header is set,
        // only the OAuth token source. Exceptions are logged, and the callback may then not run.
        CoroutineScope(ioDispatcher).launch {
            withContext(ioDispatcher) {
                try {
                    Protocol<CustomAuthSignInIdp>().apply {
                        setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
                        setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
                        setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
                        setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
                        setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
                        setParam(HiveKeys.KEY_os, Platform.getPlatform())
                        setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
                        setParam(HiveKeys.KEY_country, Android.getCountry())
                        setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
                        setParam(HiveKeys.KEY_custom_auth_key, authKey)
                        setParam(HiveKeys.KEY_player, player)
                        setParam(HiveKeys.KEY_analytics_id, Configuration.analyticsId)
                        setOauthToken(AuthV4Account)
                    }.request().let {
                        CustomAuthSignInIdpHandler(callback)(it)
                    }
                } catch (e: Exception) {
                    LoggerImpl.w("[AuthV4Network] customAuthSignInIdp Exception: $e")
                }
            }
        }
    }

    /**
     * Fetches the policy of the given type for the player, authenticated with the player token
     * header and AuthV4Account.
     */
    internal fun getPolicy(playerInfo: AuthV4.PlayerInfo, policyType: String, callback: (ResultAPI, GetPolicy) -> Unit) {
        val getPolicyProtocol = Protocol<GetPolicy>()
        try {
            getPolicyProtocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            getPolicyProtocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            getPolicyProtocol.setParam(HiveKeys.KEY_policy_type, policyType)
            getPolicyProtocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
            getPolicyProtocol.setOauthToken(AuthV4Account)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] getPolicy Exception: $e")
        }

        getPolicyProtocol.request {
            getPolicyLambda(callback, it)
        }
    }

    /**
     * Exchanges a provider authorization code for that provider's user id and token through the
     * server. sdk_version comes from Configuration.sdkVersion here, not from
     * Const.HIVE_SDK_VERSION.
     */
    fun getAuthIdpToken(idpType: AuthV4.ProviderType, code: String, redirectUri: String?, callback: (ResultAPI, String, String) -> Unit) {
        val protocol = Protocol<AuthIdpToken>()
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
            protocol.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_code, code)
            protocol.setParam(HiveKeys.KEY_idp_id, idpType.value)
            protocol.setParam(HiveKeys.KEY_redirect_uri, redirectUri)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] getAuthIdpToken Exception: $e")
        }

        protocol.request {
            getAuthIdpTokenLambda(callback, it)
        }
    }

    /**
     * Signs in with a provider user id and token obtained by the caller. getAuthIdpLambda turns
     * the response into the player id, user id, idp id and PlayerInfo that reach the callback.
     */
    internal fun getAuthIdp(idpType: AuthV4.ProviderType, userId: String, token: String, player: String,
                            callback: (ResultAPI, Long, String, String, AuthV4.PlayerInfo?) -> Unit) {
        val protocol = Protocol<AuthIdp>()
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
            protocol.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_user_id, userId)
            protocol.setParam(HiveKeys.KEY_idp_id, AuthV4.ProviderType.SIGNIN_APPLE.value)
            protocol.setParam(HiveKeys.KEY_idp_token, token)
            protocol.setParam(HiveKeys.KEY_player, player)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] getAuthIdp Exception: $e")
        }

        protocol.request {
            getAuthIdpLambda(callback, it)
        }
    }

    /**
     * Links a custom auth key to the signed-in player. A conflict with another player is reported
     * through customAuthConnectLambda, with that player and the key. hive_country is sent here
     * instead of the device country.
     */
    internal fun customAuthConnect(playerInfo: AuthV4.PlayerInfo, key: String,
                                   callback: (ResultAPI, CustomAuthConnect, AuthV4.PlayerInfo?, String?) -> Unit) {
        val protocol = Protocol<CustomAuthConnect>()

        val did = HiveLifecycle.getDid()
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, did)
            protocol.setParam(HiveKeys.KEY_sdk_version, Const.HIVE_SDK_VERSION)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os_api_level, Android.getOSVersionCode())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_device_model, Android.getDeviceModel())
            protocol.setParam(HiveKeys.KEY_hive_country, ConfigurationImpl.hiveCountry)
            protocol.setParam(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_player_id, playerInfo.playerId)
            protocol.setParam(HiveKeys.KEY_custom_auth_key, key)
            protocol.setHeader(HiveKeys.KEY_Authorization, playerInfo.playerToken)
            protocol.setOauthToken(AuthV4Account)
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] customAuthConnect Exception: $e")
        }

        protocol.request {
            customAuthConnectLambda(callback, it)
        }
    }

    // token request result callback
    private fun getAuthIdpTokenLambda(function: (ResultAPI, String, String) -> Unit, it: AuthIdpToken) {
        // A null user id or token becomes an empty string, so callers cannot tell a missing value
        // from an empty one. The user id is written only by the dL call; the dR call logs the
        // result alone.
        val resultApi = toResultAPI(it.response)
        val userId = it.response.idpUserId ?: ""
        val token = it.response.idpToken ?: ""

        LoggerImpl.dL("[AuthV4Network] getAuthIdpToken : $resultApi\n    $userId")
        LoggerImpl.dR("[AuthV4Network] getAuthIdpToken : $resultApi")
        function(resultApi, userId, token)
    }

    /**
     * OAuth token을 받아온다.
     */
    fun getAnimateGoToken(code: String, codeVerifier: String, redirectUri: String?, callback: (AnimateGoTokenResult) -> Unit) {
        // Uses the authorization code grant with the PKCE verifier; no refresh token is sent.
        requestAnimateGoToken("authorization_code", code, codeVerifier, null, redirectUri, callback)
    }

    /**
     * OAuth token을 갱신한다.
     */
    fun refreshAnimateGoToken(refreshToken: String, callback: (AnimateGoTokenResult) -> Unit) {
        // Uses the refresh grant: only the refresh token is sent, with no code, verifier or
        // redirect URI.
        requestAnimateGoToken("refresh_token", null, null, refreshToken, null, callback)
    }

    /**
     * Shared builder for both grants. Null arguments are left out of the request entirely rather
     * than sent as null, and idp_id is always ANIMATE_GO's value. The result is built in the
     * completion lambda, with empty strings for a missing user id or tokens; the expiry is passed
     * on as the response gives it.
     */
    private fun requestAnimateGoToken(grantType: String, code: String?,
                                      codeVerifier: String?, refreshToken: String?, redirectUri: String?,
                                      callback: (AnimateGoTokenResult) -> Unit) {

        val protocol = Protocol<AuthIdpToken>()
        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.getDid())
            protocol.setParam(HiveKeys.KEY_sdk_version, Configuration.sdkVersion)
            protocol.setParam(HiveKeys.KEY_os_version, Android.getOSVersion())
            protocol.setParam(HiveKeys.KEY_os, Platform.getPlatform())
            protocol.setParam(HiveKeys.KEY_country, Android.getCountry())
            protocol.setParam(HiveKeys.KEY_gameLanguage, ConfigurationImpl.hiveLanguage)
            protocol.setParam(HiveKeys.KEY_idp_id, AuthV4.ProviderType.ANIMATE_GO.value)
            protocol.setParam(HiveKeys.KEY_grant_type, grantType)
            code?.let { protocol.setParam(HiveKeys.KEY_idp_code, it) }
            codeVerifier?.let { protocol.setParam(HiveKeys.KEY_code_verifier, it) }
            refreshToken?.let { protocol.setParam(HiveKeys.KEY_refresh_token, it) }
            redirectUri?.let { protocol.setParam(HiveKeys.KEY_redirect_uri, it) }
        } catch (e: Exception) {
            LoggerImpl.w("[AuthV4Network] requestAnimateGoToken Exception: $e")
        }

        protocol.request {
            val resultApi = toResultAPI(it.response)
            val token = AnimateGoTokenResult(
                resultApi,
                it.response.idpUserId ?: "",
                it.response.idpToken ?: "",
                it.response.idpRefreshToken ?: "",
                it.response.idpTokenExpireIn
            )
            LoggerImpl.dL("[AuthV4Network] requestAnimateGoToken($grantType) : $resultApi\n    ${token.userId}")
            LoggerImpl.dR("[AuthV4Network] requestAnimateGoToken($grantType) : $resultApi")
            callback(token)
        }
    }

    /**
     * A plain holder given to both grant callbacks. Its strings are never null, and an empty
     * string means the value was absent, so resultApi has to be checked before the tokens are
     * used.
     */
    data class AnimateGoTokenResult(
        val resultApi: ResultAPI,
        val userId: String,
        val accessToken: String,
        val refreshToken: String,
        val accessTokenExpireIn: Int
    )


}
