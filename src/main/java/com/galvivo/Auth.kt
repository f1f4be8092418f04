package com.galvivo

import com.galvivo.auth.AuthImpl
import com.galvivo.base.Android
import com.galvivo.base.DataModel
import com.galvivo.logger.LoggerImpl
import com.galvivo.standalone.HiveLifecycle

@Suppress("unused")
object Auth {

    /**
     * The class's simple name, "Auth", tags every call and return log in this object.
     */
    val TAG = Auth::class.java.simpleName


    /**
     * 레거시 VID 를 변환합니다.
     * @param selectedVid 선택한 VID
     * @param listener 자동로그인 결과용 콜백
     */
    fun bindLogin(selectedVid: String, listener: AuthLoginListener) {
        // Only the listener is logged, so selectedVid does not appear in the call log.
        var logString = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)
        AuthImpl.bindLogin(selectedVid, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 서버 점검 여부를 확인하고 점검 이벤트를 전달합니다.
     * @param isShow LifeCycle 무시 할경우 true, 할경우는 false
     * @param listener 점검 여부를 콜백 받을 listener
     */
    fun checkMaintenance(isShow: Boolean, listener: AuthMaintenanceListener) {
        val logString = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)
        AuthImpl.checkMaintenance(isShow, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 초기화 시점부터 최종 로그인 된 사용자의 계정 정보를 획득합니다.
     * @return 계정 정보, 로그인 된 계정이 없을 경우 null
     */
    fun getAccount(): Account? {
        LoggerImpl.apiCalledLog(TAG, "")
        // Null when no account has logged in since initialization.
        val account = AuthImpl.getAccount()
        LoggerImpl.apiReturnLog(TAG, "Account : $account")
        return account
    }

    /**
     * LoginType 값을 바로 리턴
     * @return type 최종 로그인 타입
     */
    fun getLoginType(): LoginType? {
        LoggerImpl.apiCalledLog(TAG, "")
        val loginType = AuthImpl.loginType
        LoggerImpl.apiReturnLog(TAG, "LoginType : $loginType")
        return loginType
    }

    /**
     * 인증관련 모듈을 초기화 합니다.
     * @param listener 초기화된 결과를 수신할 리스너
     */
    fun initialize(listener: AuthInitializeListener) {
        // Only the return is logged for this call; no user engagement listener is passed.
        AuthImpl.initialize(listener, null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 로그인 요청
     * @param loginType 로그인 타입
     * @param listener 로그인 결과를 수신할 리스너
     */
    fun login(loginType: LoginType, listener: AuthLoginListener) {
        // Logs loginType.value, the lowercase string such as "account", not the enum name.
        val logString = "authType = ${loginType.value}, listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)
        AuthImpl.login(loginType, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 현재 로그인 되어 있는 계정에서 로그아웃 합니다.
     * @param listener 결과를 수신할 리스너
     */
    fun logout(listener: AuthLogoutListener) {
        val logString = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)

        AuthImpl.logout(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 권한 동의 UI 가 필요한 정보를 확인합니다.
     * @param listener 결과를 수신할 리스너
     */
    fun requestPermissionViewData(listener: Permission.PermissionViewDataListener) {
        val logString = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)
        AuthImpl.requestPermissionViewData(listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 게스트 VID 를 초기화합니다.
     */
    fun reset() {
        LoggerImpl.apiCalledLog(TAG, "")
        AuthImpl.reset()
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 계정 복구를 위하여 계정 세션을 설정합니다.
     * 계정 복구 : 단말기 변경 및 앱 초기화 등으로 VID 를 상실한 경우, 이전에 연동해둔 계정의 정보를 이용하여 데이터 복구
     * @return 설정 성공 여부
     */
    fun setEmergencyMode(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        val result = AuthImpl.setEmergencyMode()
        LoggerImpl.apiReturnLog(TAG, "result = $result")
        return result
    }

    /**
     * 계정 복구를 위한 계정 정보를 설정합니다.
     * 계정 복구 : 단말기 변경 및 앱 초기화 등으로 VID 를 상실한 경우, 이전에 연동해둔 계정의 정보를 이용하여 데이터 복구
     * @param uid 복구할 계정의 uid
     * @return 설정 성공 여부
     */
    fun setEmergencyModeWithUid(uid: String?): Boolean {
        // The uid goes into the log as given, and a null uid is passed on to AuthImpl unchanged.
        LoggerImpl.apiCalledLog(TAG, "uid = $uid")
        val result = AuthImpl.setEmergencyModeWithUid(uid)
        LoggerImpl.apiReturnLog(TAG, "result = $result")
        return result
    }

    /**
     * Facebook 로그인에 사용할 권한을 설정합니다.
     * @param permission 간편로그인에 필요한 Facebook Permission 값
     */
    fun setFacebookPermission(permission: MutableList<(String)>) {
        // The list is passed as given and the call is not logged.
        AuthImpl.setFacebookPermission(permission)
    }

    /**
     * 성인 확인/미성년자 확인 UI 를 호출합니다.
     * @param listener 결과를 수신할 리스너
     */
    fun showAdultConfirm(listener: AuthAdultConfirmListener) {
        val logString = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)
        // The UI call is handed to Android.runOnMainThread, so the return log below only marks the
        // handoff. The outcome arrives through the listener.
        Android.runOnMainThread(Runnable {
            AuthImpl.showAdultConfirm(listener)
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 로그인 선택 UI 를 호출합니다.
     * @param currentVidData 현재 최종 로그인 사용자 VID
     * @param usedVidData 이전 로그인 사용자 VID
     * @param listener 로그인 결과로 수신할 리스너
     */
    fun showLoginSelection(
        currentVidData: Map<String, Any>,
        usedVidData: Map<String, Any>,
        listener: AuthLoginListener
    ) {
        val logString = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)

        AuthImpl.showLoginSelection(currentVidData, usedVidData, listener)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * 약관동의 UI 를 호출합니다.
     * @param listener 결과를 수신할 리스너
     */
    fun showTerms(listener: AuthShowTermsListener) {
        val logString = "listener = $listener"
        LoggerImpl.apiCalledLog(TAG, logString)
        // As in showAdultConfirm, the terms UI is started through the main thread and its result
        // comes only through the listener.
        Android.runOnMainThread(Runnable {
            AuthImpl.showTerms(listener)
        })
        LoggerImpl.apiReturnLog(TAG, "")
    }


    //region Auth Callbacks

    interface AuthInitializeListener {
        /**
         * Auth 모듈 초기화를 진행한 결과를 전달합니다.
         * @param result 결과 코드
         * @param authInitResult 초기화 결과 세부 정보
         */
        fun onAuthInitialize(result: ResultAPI, authInitResult: AuthInitResult?)
    }

    interface AuthLoginListener {
        /**
         * 로그인 시도의 결과를 전달합니다. 로그인 선택 UI 호출(showLoginSelection)
         * 로그인 수행 (login) 의 결과를 수신합니다.
         * @param result 결과 코드
         * @param loginType 로그인 타입
         * @param currentAccount 현재 로그인 사용자 계정 정보
         * @param usedAccount 최종 로그인 사용자의 계정 정보
         */
        fun onAuthLogin(
            result: ResultAPI,
            loginType: LoginType?,
            currentAccount: Account?,
            usedAccount: Account?
        )
    }

    interface AuthLogoutListener {
        /**
         * 로그아웃 시도의 결과로 동작합니다.
         * @param result 결과 코드
         */
        fun onAuthLogout(result: ResultAPI)
    }

    interface AuthShowTermsListener {
        /**
         * 약관동의 UI 호출의 결과를 전달합니다.
         * @param result 결과 코드
         */
        fun onAuthShowTerms(result: ResultAPI)
    }

    interface AuthMaintenanceListener {
        fun onAuthMaintenance(result: ResultAPI, authMaintenanceInfo: AuthMaintenanceInfo?)
    }

    interface AuthAdultConfirmListener {
        /**
         * 성인 인증 시도의 결과로 동작합니다.
         * @param result 결과 코드
         */
        fun onAuthAdultConfirm(result: ResultAPI)
    }

    //endregion


    //region Auth Data Models

    /**
     * 계정 접근에 필요한 정보입니다. 해당 정보를 활용하여 게임서버에 계정 인증을 하거나 외부 회원 서버와 계정 연동이 가능합니다.
     * 생성자로 null 값이 설정되면 HiveSDK 내부에서 인증이 정상적으로 진행되지 않은 상태로 정상 동작하지 않으므로 null 을 설정하지 않도록 합니다.
     */
    open class Account : HiveLifecycle.HiveAccount {

        /** 정상 인증시 예약되어있는 정보  */
        override var accessToken: String? = null
        override var did: String? = null
        override var uid: String? = null
        override var uidSession: String? = null
        override var vid: String? = null

        /**
         * HiveAccount의 각 변수 값들에 대한 생성자들
         */
        constructor()

        /**
         * uidSession stays null with this constructor; use the five-argument form to set it.
         */
        constructor(vid: String?, uid: String?, did: String?, accessToken: String?) {
            this.vid = vid
            this.uid = uid
            this.did = did
            this.accessToken = accessToken
        }

        constructor(
            vid: String?,
            uid: String?,
            did: String?,
            accessToken: String?,
            uidSession: String?
        ) {
            this.vid = vid
            this.uid = uid
            this.did = did
            this.accessToken = accessToken
            this.uidSession = uidSession
        }
    }

    /**
     * Hive SDK 의 인증 모듈의 초기화 결과값입니다.
     */
    class AuthInitResult : DataModel {
        /**
         * With no arguments the result reads as not authorized, GUEST, no device ID and no PGS
         * link.
         */
        constructor() {
            loginType = LoginType.GUEST
        }

        constructor(
            isAuthorized: Boolean,
            loginType: LoginType,
            did: String?,
            isPGSLogin: Boolean,
            playerName: String?,
            playerId: String?
        ) {
            this.isAuthorized = isAuthorized
            this.loginType = loginType
            this.did = did
            this.isPGSLogin = isPGSLogin
            this.playerName = playerName
            this.playerId = playerId
        }

        /**
         * Sets only the device ID; isAuthorized stays false and loginType stays GUEST.
         */
        constructor(did: String?) {
            loginType = LoginType.GUEST
            this.did = did
        }

        /**
         * 현재 인증 여부
         */
        var isAuthorized = false
        /**
         * 현재 사용중인 계정의 계정 타입 정보
         */
        var loginType = LoginType.GUEST
        /**
         * 디바이스 ID
         */
        var did: String? = null
        /**
         * PGS 연동 상태일 때 true값이 설정됩니다.
         */
        var isPGSLogin = false
        /**
         * PGS 연동 상태일 때 PGS에서 사용하는 player name(id) 이 설정됩니다.
         */
        var playerName: String? = null
        /**
         * PGS 연동 상태일 때 PGS에서 사용하는 player ID가 설정됩니다.
         */
        var playerId: String? = null
    }

    /**
     * 로그인 시 요청한 타입 정보입니다.
     */
    @Suppress("unused")
    enum class LoginType(val value: String) {
        GUEST("guest"),
        ACCOUNT("account"),
        SELECT("select"),
        AUTO("auto");

        companion object {
            private val map = HashMap<String, LoginType>()
            /**
             * Looks up by the exact lowercase value string, so "guest" gives GUEST, while "GUEST"
             * or any unknown key gives null.
             */
            fun getLoginType(key: String): LoginType? {
                return map[key]
            }

            /**
             * Runs once when the companion is first used and fills the map from values(), so each
             * LoginType.value string maps back to its constant, e.g. "auto" to AUTO.
             */
            init {
                for (type in values()) {
                    map[type.value] = type
                }
            }
        }
    }

    class AuthMaintenanceExtraButton {
        var url = ""
        var button = ""
        var action: AuthMaintenanceActionType? = null

        /**
         * action stays null here, so callers reading it must allow for a button with no action.
         */
        constructor() {
            url = ""
            button = ""
        }

        constructor(action: AuthMaintenanceActionType, url: String, button: String) {
            this.action = action
            this.url = url
            this.button = button
        }
    }

    open class AuthMaintenanceInfo : DataModel {
        var title = ""
        var message = ""
        var button = ""
        var action: AuthMaintenanceActionType? = null
        var url = ""
        /**
         * Stays 0 unless a constructor or caller sets it.
         */
        var remainingTime = 0
        var customerButton = ""
        var customerLink = ""
        /**
         * Declared nullable but starts as "", so the value is null only if something assigns null.
         */
        var originResponse: String? = ""

        var type = 0
        var exButtons: List<AuthMaintenanceExtraButton>? = null

        constructor()
        /**
         * Fields not passed here keep their defaults: customerButton and customerLink "",
         * exButtons null, type 0 and originResponse "".
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
        }

        /**
         * exButtons stays null with this constructor, and type stays 0.
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int,
            customerButton: String,
            customerLink: String
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.customerButton = customerButton
            this.customerLink = customerLink
        }

        /**
         * customerButton and customerLink stay "" with this constructor.
         */
        constructor(
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int,
            exButtons: List<AuthMaintenanceExtraButton>
        ) {
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
        }

        /**
         * This is the only constructor that sets type and originResponse.
         */
        constructor(
            type: Int,
            title: String,
            message: String,
            button: String,
            action: AuthMaintenanceActionType,
            url: String,
            remainingTime: Int,
            exButtons: List<AuthMaintenanceExtraButton>,
            originResponse: String
        ) {
            this.type = type
            this.title = title
            this.message = message
            this.button = button
            this.action = action
            this.url = url
            this.remainingTime = remainingTime
            this.exButtons = exButtons
            this.originResponse = originResponse
        }
    }

    enum class AuthMaintenanceActionType(val value: Int) {
        UNDEFINED(-1), TIMEOVER(0), OPEN_URL(1), EXIT(2), DONE(3);

        /**
         * Gives the numeric code as text, e.g. OPEN_URL becomes "1" and UNDEFINED becomes "-1".
         */
        fun getStringValue(): String {
            return value.toString()
        }

        companion object {
            /**
             * Only 0 to 3 are mapped. Any other number, including -1, gives null rather than
             * UNDEFINED, so callers must handle null.
             */
            fun findValue(value: Int): AuthMaintenanceActionType? {
                when (value) {
                    0 -> return TIMEOVER
                    1 -> return OPEN_URL
                    2 -> return EXIT
                    3 -> return DONE
                }
                return null
            }
        }
    }

    //endregion
}
