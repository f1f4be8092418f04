package com.galvivo.authv4

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.os.Parcel
import android.os.Parcelable
import com.galvivo.AuthV4
import com.galvivo.AuthV4.TAG
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.base.DataModel
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.module.interfaces.HiveAuthV4
import com.galvivo.ui.HiveUiActivity
import java.util.HashMap

/**
 * A single shared object holds the setup and progress flags. One isInProgressSign flag guards
 * sign-in, auth-key sign-in, sign-out and disconnect alike, so only one of them can run at a time.
 */
object AuthV4Impl: HiveAuthV4 {
    internal var isSetup = false
    internal var isInProgressSign = false
    internal var isInProgressTerms = false

    /**
     * Results that must reach the listener on the main thread are posted through this handler.
     */
    internal val mainLooperHandler = Handler(Looper.getMainLooper())

    private var playerInfo: AuthV4.PlayerInfo? = null

    fun showTerms(listener: AuthV4.AuthV4ShowTermsListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[showTerms] AuthV4ShowTermsListener is null")
            return
        }

        if (!isSetup) {
            val message = "[showTerms] Need AuthV4 setup first."
            LoggerImpl.w(TAG, message)

            val result =
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, message)

            mainLooperHandler.post {
                listener.onAuthV4ShowTerms(result)
            }

            return
        }

        // This rejection is delivered directly on the calling thread. The not-setup rejection
        // above is posted to the main looper instead.
        if (isInProgressTerms) {
            val message = "[showTerms] is in progress."
            LoggerImpl.w(TAG, message)

            val result =
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message)
            listener.onAuthV4ShowTerms(result)

            return
        }
        // The flag is cleared only inside the launch callback. Until that callback runs, every
        // later showTerms call gets IN_PROGRESS.
        isInProgressTerms = true

        // A missing review URL falls back to an empty string rather than failing the call.
        val url = Property.INSTANCE.getValue(AuthV4Keys.AGREEMENT_REVIEW_URL) ?: ""

        LoggerImpl.d(TAG, "[showTerms] reviewUrl: $url")

        // A null activity means the UI could not be launched. That case is reported as
        // AuthV4TermsError.
        val callback = { activity: HiveUiActivity? ->
            if (activity != null) {
                activity.showWeb(url)

                val message = "[showTerms] start"
                LoggerImpl.d(TAG, message)

                val result =
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, message)
                // Success is reported as soon as showWeb has been called, not when the terms page
                // is closed.
                listener.onAuthV4ShowTerms(result)
            } else {
                val message = "[showTerms] cannot show terms"
                LoggerImpl.e(TAG, message)

                val result =
                    ResultAPI(ResultAPI.ERROR, ResultAPI.Code.AuthV4TermsError, message)
                listener.onAuthV4ShowTerms(result)
            }

            isInProgressTerms = false
        }

        HiveUiActivity.launch(HiveActivity.recentActivity, callback)
    }

    fun onStart(activity: Activity) {
    }

    fun onStop(activity: Activity) {
    }

    @Synchronized
    fun signIn(
        providerType: AuthV4.ProviderType,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        // A null web token means the guest path requests a reCAPTCHA token first, when one can be
        // obtained.
        signIn(providerType, null, listener)
    }

    @Synchronized
    fun signIn(
        providerType: AuthV4.ProviderType,
        tokenFromWeb: String?,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        // The caller's method name is captured once and passed to every finish handler for this
        // call.
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[SignIn] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val message = "[SignIn] Need AuthV4 setup first"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE,
                    ResultAPI.Code.AuthV4NotInitialized,
                    message
                ), null, fApiName, listener
            )
            return
        }

        if (isInProgressSign) {
            val message = "[SignIn] Sign is already in progress"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                null,
                fApiName,
                listener
            )
            return
        }

        val playerInfoString = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val deserialize = AuthV4.PlayerInfo.deserialize(playerInfoString)
        // The session rules form a two-way matrix. AUTO requires a stored session, and every other
        // provider type requires that none is stored. Both rejections happen before
        // isInProgressSign is set.
        if (deserialize != null && providerType != AuthV4.ProviderType.AUTO) {
            val message = "[SignIn] Exist remain session. please SignOut first."
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4SessionExist,
                    message
                ), null, fApiName, listener
            )
            return
        } else if (deserialize == null && providerType == AuthV4.ProviderType.AUTO) {
            val message = "[SignIn] Does not exist remain session. please SignIn Provider."
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4SessionNotExist,
                    message
                ), null, fApiName, listener
            )
            return
        }

        // The flag is set only after every rejection above. It is not cleared anywhere in this
        // method.
        isInProgressSign = true

        when (providerType) {
            AuthV4.ProviderType.AUTO -> {
                internalSignInPlayer(fApiName, listener)
            }

            AuthV4.ProviderType.GUEST -> {
                // A blank web token counts as absent and triggers the reCAPTCHA path.
                if (tokenFromWeb.isNullOrBlank()) {
                    // Without a web token, a reCAPTCHA token is requested first when the Google module is present.
                    val hiveModule = HiveModuleManager.getHiveModule(GoogleBase::class.java.name)
                    // The result is the value returned by executeRecaptcha. It is null when no
                    // module is registered under GoogleBase's name or the module is not a
                    // GoogleBase. In that case, guest sign-in proceeds below without a token.
                    val result = (hiveModule as? GoogleBase)?.let {
                        it.executeRecaptcha(object : GoogleBase.Callback {
                            override fun onSuccess(token: String?) {
                                LoggerImpl.i(
                                    TAG,
                                    "[reCAPTCHA] reCAPTCHA is success."
                                )
                                // The token may be null even on success. It is passed through
                                // unchanged.
                                internalSignInGuest(fApiName, token, listener)
                            }

                            override fun onError(message: String?) {
                                LoggerImpl.w(TAG, "[reCAPTCHA] $message")

                                // A reCAPTCHA failure is reported as CANCEL with
                                // AuthV4RecapchaError, not as ERROR. Guest sign-in is not
                                // attempted.
                                val result = ResultAPI(
                                    ResultAPI.CANCEL,
                                    ResultAPI.Code.AuthV4RecapchaError,
                                    "[reCAPTCHA] $message"
                                )
                                onSignInFinish(result, null, fApiName, listener)
                            }
                        })
                    }

                    if (result == null) {
                        internalSignInGuest(fApiName, null, listener)

                        LoggerImpl.w(TAG, "[reCAPTCHA] Google Provider is null.")
                    }
                } else {
                    LoggerImpl.d(TAG, "[reCAPTCHA] Exist reCAPTCHA web token.")

                    internalSignInGuest(fApiName, tokenFromWeb, listener)
                }
            }

            // This explicit list and the else branch do the same thing. Any provider type other
            // than AUTO and GUEST reaches signInProvider.
            AuthV4.ProviderType.APPLE,
            AuthV4.ProviderType.GOOGLE,
            AuthV4.ProviderType.FACEBOOK,
            AuthV4.ProviderType.VK,
            AuthV4.ProviderType.WECHAT,
            AuthV4.ProviderType.QQ,
            AuthV4.ProviderType.HIVE,
            AuthV4.ProviderType.SIGNIN_APPLE,
            AuthV4.ProviderType.HUAWEI,
            AuthV4.ProviderType.WEIBO -> {
                signInProvider(fApiName, providerType, listener)
            }

            else -> {
                signInProvider(fApiName, providerType, listener)
            }
        }
    }

    @Synchronized
    fun signInWithAuthKey(
        authKey: String?,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[signInWithAuthKey] AuthV4SignInListener is null")
            return
        }

        if (!isSetup) {
            val message = "[signInWithAuthKey] Need AuthV4 setup first"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized,
                    message
                ), null, fApiName, listener
            )
            return
        }

        if (isInProgressSign) {
            val message = "[signInWithAuthKey] Sign is already in progress"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                null,
                fApiName,
                listener
            )
            return
        }

        // The auth key is checked after the in-progress check but before the stored session is
        // examined.
        if (authKey.isNullOrBlank()) {
            val message = "[signInWithAuthKey] this AUTH KEY is invalid. : $authKey"
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(
                    ResultAPI.INVALID_PARAM,
                    ResultAPI.Code.AuthV4InvalidParam,
                    message
                ), null, fApiName, listener
            )
            return
        }

        val playerInfoString = Property.INSTANCE.getValue(AuthV4Keys.PLAYER_INFO_SERIALIZE)
        val deserialize = AuthV4.PlayerInfo.deserialize(playerInfoString)
        if (deserialize != null) {
            val message = "[signInWithAuthKey] Exist remain session. please SignOut first."
            LoggerImpl.w(TAG, message)

            onSignInFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4SessionExist, message),
                null,
                fApiName,
                listener
            )
            return
        }

        isInProgressSign = true

        // The earlier blank check lets authKey be passed as non-null here.
        processGamerId(authKey, fApiName, listener)
    }

    /**
     * Sign-in by auth key takes two network steps. isGamerId turns the key into a response, and
     * that response is then posted to the inline data URL as a WEB provider request.
     */
    private fun processGamerId(
        authKey: String,
        fApiName: String,
        listener: AuthV4.AuthV4SignInListener?
    ) {
        LoggerImpl.i(TAG, "processGamerId(authKey)")

        AuthV4Network.isGamerId(authKey, object : AuthV4Network.Callback {
            override fun onSuccess(response: String?) {
                LoggerImpl.i(TAG, "[processGamerId] success")
                LoggerImpl.v(TAG, "[response] $response")

                // A blank first-step response is treated as an authentication failure, and the
                // data step is skipped.
                if (response.isNullOrBlank()) {
                    LoggerImpl.w(TAG, "[response] Authentication failed.")

                    onSignInFinish(
                        ResultAPI(
                            ResultAPI.ERROR,
                            ResultAPI.Code.AuthV4AuthenticationFailed, "Authentication failed."
                        ), null, fApiName, listener
                    )
                    return
                }

                // The data request always goes to the KR data domain.
                val inlineDataUrl = "$DOMAIN_DATA_KR/$DATA_URL_CMD_INLINE"

                AuthV4Network.processData(
                    inlineDataUrl,
                    response,
                    AuthV4.ProviderType.WEB,
                    object : AuthV4Network.Callback {
                        private fun onHandleError(code: Int, message: String?) {
                            when (code) {
                                ResponseCode.DATA_USER_INFORMATION_INVALID -> {
                                    LoggerImpl.w(TAG, "[response] not match gamerId and Idfa")

                                    onSignInFinish(
                                        ResultAPI(
                                            ResultAPI.ERROR,
                                            ResultAPI.Code.AuthV4AllmostMatchGamerId,
                                            "not match gamerId and Idfa"
                                        ), null, fApiName, listener
                                    )
                                }
                                else -> {
                                    LoggerImpl.w(
                                        TAG,
                                        "[DATA] Unknown data result. code: $code, message: $message"
                                    )

                                    onSignInFinish(
                                        ResultAPI(
                                            ResultAPI.ERROR,
                                            ResultAPI.Code.AuthV4UnknownAuthKey,
                                            "Unknown data result. code: $code, message: $message"
                                        ), null, fApiName, listener
                                    )
                                }
                            }
                        }

                        override fun onSuccess(response: String?) {
                            val deserialize: AuthV4.PlayerInfo? =
                                AuthV4.PlayerInfo.deserialize(response)
                            // Only a response that both deserializes and passes validation() is
                            // accepted. The raw response string is persisted first, then held in
                            // memory, and only then is the listener told of success.
                            if (deserialize?.validation() == true) {
                                LoggerImpl.i(TAG, "[DATA] success")

                                Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, response)
                                setPlayerInfo(deserialize)

                                onSignInFinish(
                                    ResultAPI(
                                        ResultAPI.SUCCESS,
                                        ResultAPI.Code.Success,
                                        "Success auth"
                                    ), deserialize, fApiName, listener
                                )
                                return
                            }

                            // A response that is not valid player data is treated as an error
                            // body. The body counts as an error only when it has both "code" and
                            // "message". The code is read as a Long and narrowed to Int so it can
                            // share the mapping used for network errors.
                            val jsonObject = response?.toJsonObject()

                            if (jsonObject?.containsKey("code") == true && jsonObject.containsKey("message")) {
                                onHandleError(
                                    (jsonObject["code"] as Long).toInt(),
                                    jsonObject["message"] as String
                                )
                            } else {
                                LoggerImpl.w(
                                    TAG,
                                    "[DATA] Unknown data result. information: $deserialize"
                                )

                                onSignInFinish(
                                    ResultAPI(
                                        ResultAPI.ERROR,
                                        ResultAPI.Code.AuthV4UnknownDataResult,
                                        "Unknown data result. information: $deserialize"
                                    ), null, fApiName, listener
                                )
                            }
                        }

                        // Network-level errors from the data step go through the same mapping as
                        // error bodies. An unmapped code becomes AuthV4UnknownAuthKey.
                        override fun onError(code: Int, message: String?) {
                            LoggerImpl.w(TAG, "[DATA] Error. code: $code, message: $message")

                            onHandleError(code, message)
                        }
                    })
            }

            // Only three codes get their own result code. For any other code, the listener gets a
            // fixed "Authentication failed." message, and the server message is only logged.
            override fun onError(code: Int, message: String?) {
                when (code) {
                    ResponseCode.NOT_EXIST_GAMER_ID -> {
                        LoggerImpl.w(TAG, "[response] NOT_EXIST_GAMER_ID")

                        onSignInFinish(ResultAPI(ResultAPI.ERROR, ResultAPI.Code.AuthV4NotExistGamerId, message), null, fApiName, listener)
                    }

                    ResponseCode.NOT_EXIST_AUTHKEY -> {
                        LoggerImpl.w(TAG, "[response] NOT_EXIST_AUTHKEY")

                        onSignInFinish(ResultAPI(ResultAPI.ERROR, ResultAPI.Code.AuthV4NotExistAuthkey, message), null, fApiName, listener)
                    }

                    ResponseCode.MAINTENANCE -> {
                        LoggerImpl.w(TAG, "[response] MAINTENANCE")

                        onSignInFinish(ResultAPI(ResultAPI.ERROR, ResultAPI.Code.AuthV4Maintenance, message), null, fApiName, listener)
                    }

                    else -> {
                        val callMessage = "Authentication failed."
                        LoggerImpl.w(TAG, "[response] $callMessage code: $code, message: $message")

                        onSignInFinish(ResultAPI(ResultAPI.ERROR, ResultAPI.Code.AuthV4AuthenticationFailed, callMessage), null, fApiName, listener)
                    }
                }
            }
        })
    }

    @Synchronized
    fun signOut(listener: AuthV4.AuthV4SignOutListener?) {
        val fApiName = LoggerImpl.getCallMethodName(2)

        if (listener == null) {
            LoggerImpl.e(TAG, "[signOut] AuthV4SignOutListener is null")
            return
        }

        if (!isSetup) {
            val message = "[signOut] Need AuthV4 setup first"
            LoggerImpl.w(TAG, message)

            onSignOutFinish(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, message),
                fApiName,
                listener)
            return
        }

        if (isInProgressSign) {
            val message = "[signOut] Sign is already in progress"
            LoggerImpl.w(TAG, message)

            onSignOutFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                fApiName,
                listener)
            return
        }

        isInProgressSign = true

        // The session is cleared in memory and in the stored property, and writeProperties runs,
        // all before provider logout starts. The local session is therefore gone whatever the
        // providers report.
        setPlayerInfo(null)
        Property.INSTANCE.setValue(AuthV4Keys.PLAYER_INFO_SERIALIZE, "")

        Property.INSTANCE.writeProperties()

        AuthV4ProviderAdapter.allLogout(object : com.galvivo.int.listener.OnResultListener<ISignProvider.SignOutListener> {
            // The provider logout result is ignored here. This callback always reports SUCCESS to
            // the listener.
            override fun onFinish(result: ResultAPI?, isNotifyListener: Boolean) {
                LoggerImpl.d(
                    TAG,
                    "[SignOut] Sign out success."
                )
                val resultAPI = ResultAPI(
                    ResultAPI.SUCCESS,
                    ResultAPI.Code.Success,
                    "Sign out success."
                )
                onSignOutFinish(resultAPI, fApiName, listener)
            }
        })
    }

    @Synchronized
    fun disconnect(
        displayProviderName: String?,
        listener: AuthV4.AuthV4DisconnectListener?
    ) {
        val fApiName = LoggerImpl.getCallMethodName(2)
        // The player is captured once at entry. The same snapshot is used for the sign-in check,
        // the provider lookup and the network call.
        val authV4Player = playerInfo

        if (listener == null) {
            LoggerImpl.e(
                TAG,
                "[disconnect] AuthV4DisconnectListener is null."
            )

            return
        }

        if (!isSetup) {
            val message = "[disconnect] Need AuthV4 setup first."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.NEED_INITIALIZE, ResultAPI.Code.AuthV4NotInitialized, message),
                fApiName,
                listener
            )

            return
        }

        // The checks run in a fixed order: listener, setup, provider name, in-progress, then
        // signed-in. The first failing check decides the result code.
        if (displayProviderName.isNullOrBlank()) {
            val message = "[disconnect] ProviderType is null."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4InvalidProviderType, message),
                fApiName,
                listener
            )

            return
        }

        if (isInProgressSign) {
            val message = "[disconnect] Sign is already in progress."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.IN_PROGRESS, ResultAPI.Code.AuthV4InProgress, message),
                fApiName,
                listener
            )

            return
        }

        if (authV4Player == null) {
            val message = "[disconnect] Need sign in first."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.INVALID_SESSION, ResultAPI.Code.AuthV4NeedSignIn, message),
                fApiName,
                listener
            )

            return
        }

        // A name that maps to a built-in ProviderType is looked up by type. Any other name is
        // treated as a custom provider key.
        val providerType: AuthV4.ProviderType? = AuthV4.ProviderType.getProviderType(displayProviderName)

        val providerInfo: AuthV4.ProviderInfo? = if (providerType != null) {
            authV4Player.providerInfoData[providerType]
        } else {
            authV4Player.customProviderInfoData[displayProviderName]
        }

        // A provider with no info on the current player is rejected locally, and no network call
        // is made.
        if (providerInfo == null) {
            val message = "[disconnect] this provider type is already disconnected, connect first."
            LoggerImpl.w(TAG, message)

            onDisconnectFinish(
                ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4ProviderAlreadyDisconnected, message),
                fApiName,
                listener
            )

            return
        }

        // The flag is set only after all local checks have passed.
        isInProgressSign = true
        val callback = object: AuthV4Network.Callback {
            override fun onSuccess(response: String?) {
                LoggerImpl.d(
                    TAG,
                    "[disconnect] displayProviderName. $displayProviderName"
                )

                val message = "[disconnect] Success provider : $displayProviderName disconnect."
                onDisconnectFinish(
                    ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success, message),
                    fApiName,
                    listener
                )
            }

            // Every failure branch, including the generic one, reports INVALID_PARAM. Only the
            // result code tells the cases apart.
            override fun onError(code: Int, message: String?) {
                val fMessage: String
                when (code) {
                    ResponseCode.CONNECTION_MAIN -> {
                        LoggerImpl.i(
                            TAG,
                            "[disconnect] ${AuthV4Keys.CONNECTION_MAIN}"
                        )

                        fMessage = "The replacement provider have disconnect status, change provider."

                        onDisconnectFinish(
                            ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4MainDisconnect, fMessage),
                            fApiName,
                            listener
                        )
                    }

                    ResponseCode.CANNOT_CHANGE_TOTAL_DISCONNECT -> {
                        LoggerImpl.i(
                            TAG,
                            "[disconnect] ${AuthV4Keys.CANNOT_CHANGE_TOTAL_DISCONNECT}"
                        )

                        fMessage = "The user have total disconnect status, cannot disconnect provider."

                        onDisconnectFinish(
                            ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4TotalDisconnected, fMessage),
                            fApiName,
                            listener
                        )
                    }

                    else -> {
                        LoggerImpl.w(TAG, "[disconnect] Failed disconnect. $message")

                        fMessage = "Failed disconnect. message : $message"

                        onDisconnectFinish(
                            ResultAPI(ResultAPI.INVALID_PARAM, ResultAPI.Code.AuthV4DisconnectError, fMessage),
                            fApiName,
                            listener
                        )
                    }
                }
            }
        }

        AuthV4Network.disconnect(authV4Player, providerInfo, callback)
    }

    /**
     * Only the fields written in writeToParcel survive parcelling. parameter and agreementExUrl
     * are neither written nor read, so they are null after a round trip. They are also left out of
     * toString.
     */
    class Agreement : DataModel, Parcelable {
        var did: String? = null
        var country: String? = null
        var show: Boolean = false
        var VIEWMODE: ViewMode? = null
        var type: String? = null
        var url: String? = null
        var groupCode: String? = null
        var version: Int = 0
        var reviewUrl: String? = null
        var scheme: String? = null
        var parameter: MutableMap<String, String>? = null
        var agreementExUrl: String? = null

        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?
                    , url: String?, groupCode: String?, version: Int, reviewUrl: String?, scheme: String?)
                : super() {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version
            this.reviewUrl = reviewUrl
            this.scheme = scheme
        }

        constructor(did: String?, country: String?, show: Boolean, VIEWMODE: ViewMode, type: String?
                    , url: String?, groupCode: String?, version: Int, reviewUrl: String?, scheme: String?
                    , agreementExUrl: String?) : super() {
            this.did = did
            this.country = country
            this.show = show
            this.VIEWMODE = VIEWMODE
            this.type = type
            this.url = url
            this.groupCode = groupCode
            this.version = version
            this.reviewUrl = reviewUrl
            this.scheme = scheme
            this.agreementExUrl = agreementExUrl
        }

        override fun toString(): String {
            return "Agreement : \n" +
                    "  did: $did\n" +
                    "  country: $country\n" +
                    "  show: $show\n" +
                    "  VIEWMODE: $VIEWMODE\n" +
                    "  type: $type\n" +
                    "  url: $url\n" +
                    "  groupCode: $groupCode\n" +
                    "  version: $version\n" +
                    "  reviewUrl: $reviewUrl\n" +
                    "  scheme: $scheme\n"
        }

        enum class ViewMode(val value: String) {
            REQUIRE("require"),
            OPTION("option");

            companion object {
                /**
                 * The map is filled once, when the companion is initialised, from all enum values.
                 */
                private val map = HashMap<String, ViewMode>()
                init {
                    values().forEach {
                        map[it.value] = it
                    }
                }

                /**
                 * Lookup is by the lowercase wire value, for example "require" maps to REQUIRE.
                 * Any other key, including null, yields null.
                 */
                fun getViewMode(key: String?): ViewMode? = map[key]
            }
        }

        constructor(parcel: Parcel) : super() {
            readFromParcel(parcel)
        }

        /**
         * 0 means the parcelled form carries no file descriptors.
         */
        override fun describeContents(): Int {
            return 0
        }

        /**
         * Fields must be read in exactly the order writeToParcel writes them, because a Parcel has
         * no field names. Adding a field means changing both methods at the same position.
         */
        private fun readFromParcel(parcel: Parcel) {
            did = parcel.readString()
            country = parcel.readString()
            // show travels as an Int. Only 1 reads back as true.
            show = parcel.readInt() == 1
            // A null or unrecognised value reads back as a null VIEWMODE, even though both
            // constructors take a non-null ViewMode.
            VIEWMODE = ViewMode.getViewMode(parcel.readString())
            type = parcel.readString()
            url = parcel.readString()
            groupCode = parcel.readString()
            version = parcel.readInt()
            reviewUrl = parcel.readString()
            scheme = parcel.readString()
        }

        override fun writeToParcel(dest: Parcel, flags: Int) {
            dest.writeString(did)
            dest.writeString(country)
            dest.writeInt(if (show) 1 else 0)
            dest.writeString(VIEWMODE?.value)
            dest.writeString(type)
            dest.writeString(url)
            dest.writeString(groupCode)
            dest.writeInt(version)
            dest.writeString(reviewUrl)
            dest.writeString(scheme)
        }

        /**
         * Naming the companion CREATOR exposes the static CREATOR field that Parcelable requires
         * for reconstruction.
         */
        companion object CREATOR : Parcelable.Creator<Agreement> {
            override fun createFromParcel(parcel: Parcel): Agreement {
                return Agreement(parcel)
            }

            override fun newArray(size: Int): Array<Agreement?> {
                return arrayOfNulls(size)
            }
        }
    }
}
