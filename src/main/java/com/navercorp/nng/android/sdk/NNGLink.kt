/*
 * Acts as the single entry point for the SDK. initModule stores trimmed lounge credentials in
 * shared AppState, posts session setup to the main looper, sets up config, logging and helpers,
 * starts lifecycle tracking and then notifies the load listener. startBoard, startFeed, startHome
 * and startSorry share one pattern: a lambda that records the Activity in ActivityHolder and does
 * the launch is wrapped in RefreshResultAdapter and handed to NaverLoginHelper.refreshAccessToken
 * on a main-dispatcher coroutine. If no helper instance exists, they only write a log line. The
 * lifecycle tracker registers a MediaStore image observer in the foreground and removes it in the
 * background, with GalleryPicker.observer holding the current registration.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.util.Log
import android.util.Pair

import androidx.annotation.Keep

import com.navercorp.nng.android.sdk.api.entity.community.FeedId
import com.navercorp.nng.android.sdk.api.entity.community.GameIdParam
import com.navercorp.nng.android.sdk.api.service.nng.NNGBannerService
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService
import com.navercorp.nng.android.sdk.api.service.nng.NNGProfileService

import java.util.Objects

import kotlin.jvm.JvmStatic
import kotlin.jvm.internal.Ref

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import unnamed.*


/**
 * NNG 서비스 라이브러리 v1.3.8
 *
 */
@Keep
object NNGLink {
    private val logger = TagLogger("NNGLink")
    // Built once by initLifecycleTracker and reused afterwards, so later calls re-register this
    // same instance instead of creating new trackers.
    private var lifeCycleTracker: AppLifecycleTracker? = null

    /**
     * 라이브러리 초기화 함수
     *
     * @param context 실행되는 Activity
     * @param platformId 라운지 ID 값
     * @param clientId 클라이언트 ID
     * @param clientSecret 클라이언트 시크릿
     */
    @JvmStatic
    fun initModule(
        context: Activity,
        platformId: String,
        clientId: String,
        clientSecret: String
    ) {
        // ActivityHolder gets a main-looper handler and the initialized flag before the rest of
        // setup runs.
        ActivityHolder.uiHandler = Handler(Looper.getMainLooper())
        ActivityHolder.initialized = true
        // The application context, not the Activity, goes into shared state, so the stored
        // reference does not keep the Activity alive.
        val applicationContext: Context = context.applicationContext
        // All three inputs are trimmed, for example " abc " becomes "abc", and the trimmed values
        // are both stored and passed to SessionInitializer.
        val trimmedClientId = clientId.trim()
        val trimmedClientSecret = clientSecret.trim()
        val trimmedPlatformId = platformId.trim()
        AppState.appContext = applicationContext
        val loungeConfig = AppState.loungeConfig
        // The setting is stored under ProductRegion.NNG before isInitialized is set, and
        // checkInitialized reports exactly that flag.
        loungeConfig.settings.put(ProductRegion.NNG, LoungeSetting(trimmedPlatformId, trimmedClientId, trimmedClientSecret))
        loungeConfig.isInitialized = true
        val initCompleteCallback = InitCompleteCallback(3)
        val initContextCallback = GameUserLambda(applicationContext, 0)
        // Posting to the main looper defers session setup; when initModule runs on the main
        // thread, SessionInitializer executes only after this method returns.
        Handler(Looper.getMainLooper()).post(
            SessionInitializer(initCompleteCallback, initContextCallback, applicationContext, trimmedClientId, trimmedClientSecret)
        )
        NNGConfigWrapper.configuration("real")

        // Debug logging is switched off on every initModule call.
        TagLogger.DEBUG_ENABLED.set(false)
        ClientHelper.instance = ClientHelper(context.applicationContext)

        // The SIM country is read at init; getCountryCode repeats this read only while
        // checkInitialized is false.
        BannerUtils.readSimCountry(context.applicationContext)

        // lifecycle 설정
        initLifecycleTracker(context)

        // requireNonNull throws NullPointerException if the application context is null, instead
        // of giving the sender a null context.
        JackpotSenderHolder.sender = JackpotLogSender(Objects.requireNonNull(context.applicationContext))

        // thisSetting() is null-safe here, so the lounge_id value in the pair can be null.
        Analytics2.logEvent(TrackingEvent.INIT_TRACKING, Pair("lounge_id", loungeConfig.thisSetting()?.lounge))
        // The load listener runs on the main thread; if none was set, the safe call does nothing.
        LoginUtils.runOnMainThread { ActivityHolder.sdkLoadListener?.onSdkDidLoaded() }
        logger.logDebug("initialized success : ApiMode(${ApiConfig.apiMode}))")
    }

    /**
     * 라이브러리 기능 사용 유무 판별 함수
     *
     * @return sdk 사용 유무
     */
    @JvmStatic
    fun checkInitialized(): Boolean {
        return AppState.loungeConfig.isInitialized
    }

    /**
     * 라이브러리 해제 함수, 모든 SDK 기능 사용 종료 시 호출합니다.
     */
    @JvmStatic
    fun finishSdk() {
        // Unload work is handed to SdkUnloadAction with false and run through runOnMainThread.
        LoginUtils.runOnMainThread(SdkUnloadAction(false))
        logger.logDebug("call unloadSdk")
    }

    /**
     * 라이브러리 버전 명칭 반환 함수
     *
     * @return sdk 버전명칭
     */
    @JvmStatic
    val sdkVersionName: String
        get() = "1.3.8"

    /**
     * SDK 로드 상태를 전달받을 리스너 설정 함수
     *
     * @param listener 콜백 리스너
     */
    @JvmStatic
    fun setSdkLoadListener(listener: NNGCallbackListener) {
        // Only one listener is kept; a later call replaces the earlier one.
        ActivityHolder.sdkLoadListener = listener
    }

    /**
     * 게임 ID 등록 함수, 로그인 상태가 아니면 값을 보관해 둡니다.
     *
     * @param activity 실행하는 Activity
     * @param gameId 게임 ID 값
     */
    @JvmStatic
    fun putGameId(activity: Activity, gameId: String) {
        // The login state comes from stored tokens. It stays NEED_INIT unless both client id and
        // secret are non-empty. It then becomes OK when the access token is non-empty, else
        // NEED_REFRESH_TOKEN when the refresh token is non-empty, else NEED_LOGIN. Example: id and
        // secret set, empty access token, refresh "r" gives NEED_REFRESH_TOKEN.
        val clientId = TokenStore.getClientId()
        var loginState = LoginState.NEED_INIT
        if (clientId != null && clientId.length != 0) {
            val clientSecret = TokenStore.getClientSecret()
            if (clientSecret != null && clientSecret.length != 0) {
                val accessToken = TokenStore.getAccessToken()
                val refreshToken = TokenStore.getRefreshToken()
                loginState = if (accessToken != null && accessToken.length != 0) LoginState.OK
                else if (refreshToken != null && refreshToken.length != 0) LoginState.NEED_REFRESH_TOKEN
                else LoginState.NEED_LOGIN
            }
        }
        // Only the OK state sends the game id now; every other state keeps it in
        // AppState.compensationGameId, replacing any earlier pending id.
        if (LoginState.OK == loginState) {
            val loungeConfig = AppState.loungeConfig
            // Every ApiClient.create in this object is preceded by initializer.initialize().
            ApiClient.initializer.initialize()
            val call: ApiCaller<Void>? = (ApiClient.create(NNGProfileService) as NNGProfileService.ApiService)
                .postGameUser(loungeConfig.requireSetting().lounge, GameIdParam(gameId))
            // When postGameUser returns null, the game id is neither sent nor kept in
            // compensationGameId.
            if (call == null) {
                return
            }
            call.enqueue(SuccessCallback(), FailureCallback())
            return
        }
        AppState.compensationGameId = gameId
    }

    /**
     * 게시판 시작 함수
     *
     * @param context 실행되는 Activity
     * @param boardId 게시판 ID 값
     */
    @JvmStatic
    fun startBoard(context: Activity, boardId: Int) {
        // The lambda ignores its Boolean argument, so the board launch does not depend on that
        // value.
        val callback = { _: Boolean ->
            ActivityHolder.activity = context
            LoginUtils.runOnMainThread(StartBoardAction(context, boardId))
        }
        // Without a NaverLoginHelper instance the board is not opened; only a log line is written.
        val loginHelper = NaverLoginHelper.instance
        if (loginHelper != null) {
            val refreshCallback = RefreshResultAdapter(callback, 1)
            Log.d("TEST", "requestRefreshToken")
            // A new main-dispatcher scope is created per call; launch returns at once, so the
            // debug log below does not wait for the refresh.
            CoroutineScope(Dispatchers.Main).launch {
                loginHelper.refreshAccessToken(refreshCallback)
            }
            logger.logDebug("call startBoard")
            return
        }
        SdkLog.d("Not Initialized NaverLogin")
    }

    /**
     * 게시판 작성 시작 함수
     *
     * @param context 실행되는 Activity
     * @param boardId 작성할 게시판 ID 값
     * @param title 업로드 할 제목 값
     * @param content 업로드 할 텍스트 값
     * @param imageUri 업로드 할 이미지 값
     */
    @JvmStatic
    fun writeFeed(context: Activity, boardId: Int, title: String?, content: String?, imageUri: String?) {
        // A null title or content becomes an empty string, and a null imageUri becomes
        // Uri.parse(""), so ActivityLaunchAction always receives non-null values.
        val safeTitle = title ?: ""
        val safeContent = content ?: ""
        val safeImageUri = imageUri?.run { Uri.parse(this) } ?: Uri.parse("")

        // Unlike startBoard, this overload launches directly with no token refresh first.
        ActivityHolder.activity = context
        LoginUtils.runOnMainThread(ActivityLaunchAction(context, boardId, safeTitle, safeContent, safeImageUri))
    }

    /**
     * 게시판 작성 시작 함수
     *
     * @param context 실행되는 Activity
     */
    @JvmStatic
    fun writeFeed(context: Activity) {
        // This overload opens the login screen with 0 and null rather than a write screen.
        LoginUtils.openLoginScreen(context, 0, null)
    }

    /**
     * 피드 시작 함수
     *
     * @param context 실행되는 Activity
     * @param feedId 피드 아이디로 시작하기 위해 사용
     * @param isTempFeedId 기존 feedId 인지 tempFeedId 인지 구분하기 위해 사용
     */
    @JvmStatic
    fun startFeed(context: Activity, feedId: Long, isTempFeedId: Boolean) {
        // Both the launcher and the open task share one NngCategoryProvider through the Ref, so
        // they see the same instance.
        val callback = { _: Boolean ->
            ActivityHolder.activity = context
            val repositoryRef = Ref.ObjectRef<NngCategoryProvider>()
            repositoryRef.element = NngCategoryProvider()
            val feedDetailLauncher = OauthUrlLaunch(repositoryRef, context, feedId, false)
            val openFeedTask = OpenFeedTask(repositoryRef, feedId, context, feedDetailLauncher)
            if (isTempFeedId) {
                // 임시 피드 ID는 실제 피드 ID를 조회한 뒤 연다
                val repository = repositoryRef.element
                // A temporary id is first resolved through getFeedId; FeedIdCallback receives
                // openFeedTask to continue, and failures go to ErrorLogCallback. A null call skips
                // the request.
                ApiClient.initializer.initialize()
                val feedIdCall: ApiCaller<FeedId>? = (ApiClient.create(NNGCommunityService) as NNGCommunityService.ApiService)
                    .getFeedId(repository.settings.requireSetting().lounge, feedId)
                feedIdCall?.enqueue(FeedIdCallback(openFeedTask), ErrorLogCallback(1))
            } else {
                // A regular feed id is opened directly, with no network lookup.
                openFeedTask.invoke()
            }
        }
        val loginHelper = NaverLoginHelper.instance
        if (loginHelper != null) {
            val refreshCallback = RefreshResultAdapter(callback, 1)
            Log.d("TEST", "requestRefreshToken")
            CoroutineScope(Dispatchers.Main).launch {
                loginHelper.refreshAccessToken(refreshCallback)
            }
            logger.logDebug("call startFeed")
            return
        }
        SdkLog.d("Not Initialized NaverLogin")
    }

    /**
     * 홈하기 함수
     *
     * @param context 실행되는 Activity
     */
    @JvmStatic
    fun startHome(context: Activity) {
        // HomeLaunchAction gets the Activity and 0; the refresh flow below matches startBoard.
        val callback = { _: Boolean ->
            ActivityHolder.activity = context
            LoginUtils.runOnMainThread(HomeLaunchAction(context, 0))
        }
        val loginHelper = NaverLoginHelper.instance
        if (loginHelper != null) {
            val refreshCallback = RefreshResultAdapter(callback, 1)
            Log.d("TEST", "requestRefreshToken")
            CoroutineScope(Dispatchers.Main).launch {
                loginHelper.refreshAccessToken(refreshCallback)
            }
            logger.logDebug("call starthome")
            return
        }
        SdkLog.d("Not Initialized NaverLogin")
    }

    /**
     * 공지 함수
     *
     * @param context 실행되는 Activity
     */
    @JvmStatic
    fun startSorry(context: Activity) {
        // Sorry banners are fetched for the configured lounge, and the list goes to
        // BannerListCallback, which wraps SorryBannerHandler.
        val callback = { _: Boolean ->
            ActivityHolder.activity = context
            val bannerHandler = SorryBannerHandler(context, 0)
            val loungeConfig = AppState.loungeConfig
            ApiClient.initializer.initialize()
            (ApiClient.create(NNGBannerService) as NNGBannerService.ApiService)
                .getSorryBanners(loungeConfig.requireSetting().lounge)
                .enqueue(BannerListCallback(bannerHandler), BannerFailureCallback())
        }
        val loginHelper = NaverLoginHelper.instance
        if (loginHelper != null) {
            val refreshCallback = RefreshResultAdapter(callback, 1)
            Log.d("TEST", "requestRefreshToken")
            CoroutineScope(Dispatchers.Main).launch {
                loginHelper.refreshAccessToken(refreshCallback)
            }
            logger.logDebug("call startSorry")
            return
        }
        SdkLog.d("Not Initialized NaverLogin")
    }

    /**
     * 스크린샷 감지 기능 사용 여부 설정
     *
     * @param enable 사용 여부
     */
    @JvmStatic
    fun enableScreenShotDetector(enable: Boolean) {
        // This only sets the GalleryPicker.enabled flag; observer registration in the lifecycle
        // tracker does not check it in this method.
        GalleryPicker.enabled = enable
    }

    /**
     * 국가 코드 값을 반환합니다. 값이 없으면 빈 문자열을 반환합니다.
     *
     * @param context 실행하는 Activity
     *
     * @return String 국가 코드 값
     */
    @JvmStatic
    fun getCountryCode(context: Activity): String {
        // Before initialization the SIM country has not been read by initModule, so it is read
        // here first.
        if (!checkInitialized()) {
            BannerUtils.readSimCountry(context)
        }
        // getCountryCode is called twice; a null first result returns "", and orEmpty also turns a
        // null second result into "".
        if (BannerUtils.getCountryCode(context) == null) {
            return ""
        }
        return BannerUtils.getCountryCode(context).orEmpty()
    }

    /**
     * 로그아웃 함수
     *
     * @param context 실행하는 Activity
     */
    @JvmStatic
    fun logout(context: Activity) {
        // The Activity is recorded before logout runs, as with the screen-launching methods.
        ActivityHolder.activity = context
        Logout.runLogout(context)
    }

    /**
     * 앱의 foreground/background 전환을 추적하고 스크린샷 감지를 시작합니다.
     *
     * @param activity 실행되는 Activity
     */
    @JvmStatic
    fun initLifecycleTracker(activity: Activity) {
        // The anonymous tracker is built with the first Activity passed in and is never rebuilt.
        if (lifeCycleTracker == null) {
            lifeCycleTracker = object : AppLifecycleTracker(activity) {
                override fun onActivitySaveInstanceState(activity: Activity, argOutState: Bundle) {
                }

                // Foreground registration follows the same steps as the end of
                // initLifecycleTracker, registering only when no observer is held.
                override fun onForeground(activity: Activity?) {
                    if (activity != null) {
                        val picker = GalleryPicker(activity)
                        val pickerLogger = GalleryPicker.logger
                        pickerLogger.logDebug("screenshot detector start")
                        if (GalleryPicker.observer == null) {
                            pickerLogger.logDebug("screenshot detector register")
                            val contentResolver = activity.contentResolver
                            val handler = Handler(Looper.getMainLooper())
                            val observer = ScreenshotObserver(picker, handler)
                            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
                            GalleryPicker.observer = observer
                        }
                        LoginUtils.postDelayedOnUi(ForegroundResumeAction.instance)
                    }

                    // A pending ready popup is shown again after a delay when the app returns to
                    // the foreground.
                    if (ActivityHolder.readyPopup != null) {
                        LoginUtils.postDelayedOnUi(ReadyPopupShowAction.instance)
                    }
                }

                // Going to the background unregisters the observer and sets it to null, so the
                // next foreground creates and registers a fresh one. It also hides the screenshot
                // dialog and the ready popup.
                override fun onBackground(activity: Activity?) {
                    if (activity != null) {
                        val pickerLogger = GalleryPicker.logger
                        pickerLogger.logDebug("screenshot detector stop")
                        val observer = GalleryPicker.observer
                        if (observer != null) {
                            pickerLogger.logDebug("screenshot detector unregister")
                            activity.contentResolver.unregisterContentObserver(observer)
                        }
                        GalleryPicker.observer = null
                        GalleryPicker.screenshotDialog?.hide()
                    }

                    ActivityHolder.readyPopup?.hide()
                }
            }
        }

        // Unregistering before registering keeps a repeated call from adding the same tracker
        // twice.
        activity.application.unregisterActivityLifecycleCallbacks(lifeCycleTracker)
        activity.application.registerActivityLifecycleCallbacks(lifeCycleTracker)
        // The observer is registered right away for the current Activity, without waiting for an
        // onForeground event.
        val picker = GalleryPicker(activity)
        val pickerLogger = GalleryPicker.logger
        pickerLogger.logDebug("screenshot detector start")
        if (GalleryPicker.observer == null) {
            pickerLogger.logDebug("screenshot detector register")
            val contentResolver = activity.contentResolver
            val handler = Handler(Looper.getMainLooper())
            val observer = ScreenshotObserver(picker, handler)
            contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer)
            GalleryPicker.observer = observer
        }
    }
}
