/*
 * Implements the promotion API as one shared object that fetches promotion data through
 * PromotionNetwork and opens the matching screen: HiveUiActivity lifecycles, NewsV2Activity,
 * PromotionDialog or the review dialogs. Outcomes go back to the caller's listener as a ResultAPI.
 * The mShowingPromotion flag lets only one promotion screen be claimed at a time, while
 * runningUpdate, waitingUpdate and waitingShow let a background data refresh hold back
 * showPromotion calls that arrive during it. Scheme URLs raised inside web views all enter through
 * processPromotionScheme, which picks a handler based on the scheme and on whether the news
 * activity is showing. Small persistent values live in Property and are written at once.
 */
package com.galvivo.promotion

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.annotation.WorkerThread
import com.bumptech.glide.Glide
import com.galvivo.HiveActivity
import com.galvivo.Promotion
import com.galvivo.ResultAPI
import com.galvivo.analytics.AnalyticsImpl
import com.galvivo.analytics.provider.AnalyticsProviderAdapter
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.core.startActivityCatching
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.ModuleCheckName
import com.galvivo.module.interfaces.HivePromotion
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.module.interfaces.promotion.GoogleInAppReview
import com.galvivo.platformhelper.InAppBrowser
import com.galvivo.platformhelper.InAppBrowserData
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.customreview.CustomReview
import com.galvivo.promotion.ui.customreview.PromotionCustomReview
import com.galvivo.promotion.ui.news.BannerList
import com.galvivo.promotion.ui.news.Navigation
import com.galvivo.promotion.ui.news.NewsV2Activity
import com.galvivo.protocol.promotionv2.Badge
import com.galvivo.protocol.promotionv2.Banner
import com.galvivo.protocol.promotionv2.Init
import com.galvivo.protocol.promotionv2.MoreGames
import com.galvivo.protocol.promotionv2.MoreGamesClick
import com.galvivo.protocol.promotionv2.Review
import com.galvivo.protocol.promotionv2.ReviewClick
import com.galvivo.protocol.promotionv2.UaSenderInfo
import com.galvivo.protocol.promotionv2.UaUser
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.galvivo.ui.Util
import com.galvivo.userengagement.DeferredDeeplinkActivity
import java.net.URLDecoder
import java.util.Calendar
import java.util.HashMap
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.ExceptionLogger
import com.bumptech.glide.load.engine.DiskCacheStrategy

/** @suppress */
object PromotionImpl : HivePromotion {

    private const val PROMOTION_DIALOG_FINISH_DELAY: Long = 100

    /**
     * Set to true by showHiveLegacyReview and showHiveCustomReview just before a review UI opens.
     * While it is true, both of them reject further calls with -3 PromotionAlreadyShowing. Within
     * this object it is only ever set to true, never cleared.
     */
    @JvmField
    internal var mShowingReview = false
    @JvmField
    internal var mShowingOfferwall = false
    @JvmField
    internal var mShowingExit = false

    /**
     * Kept as an AtomicBoolean so the news and notice path can claim the promotion slot with one
     * compareAndSet. The other show paths read it and then set it in two separate steps. It is set
     * to true before a promotion UI is launched, and this object resets it only when starting
     * NewsV2Activity fails.
     */
    @JvmField
    internal var mShowingPromotion = AtomicBoolean(false)
    /** The promotion flag as the dialog listeners and callbacks read and set it. */
    internal var mShowing: Boolean
        get() = mShowingPromotion.get()
        set(value) = mShowingPromotion.set(value)

    /**
     * True while an UpdatePromotionDataBlock coroutine is running. updatePromotionData flips it
     * with compareAndSet(false, true), so at most one block is started at a time. showPromotion
     * reads it to decide whether to queue the request instead of showing at once.
     */
    @JvmField
    internal var runningUpdate = AtomicBoolean(false)
    /**
     * Set to true on every updatePromotionData call, before the runningUpdate check. A refresh
     * asked for while another is still running is therefore recorded here, even though no second
     * block is launched.
     */
    @JvmField
    internal var waitingUpdate = AtomicBoolean(false)
    /**
     * Holds at most one deferred showPromotion Runnable. showPromotion only installs one through
     * compareAndSet(null, runnable), so while a Runnable is waiting, every later call during the
     * update is rejected with -3.
     */
    @JvmField
    internal var waitingShow = AtomicReference<Runnable?>(null)

    /**
     * The dialog that showCustomContentsDialog builds for DIRECT custom contents. The scheme
     * handlers (closeView, showFrameView, showNewFullScreenView), processInterworkScheme and
     * onConfigurationChanged reach it only through null-safe calls, so while it is null they do
     * nothing.
     */
    @JvmField
    internal var mPromotionDialog: PromotionDialog? = null
    /**
     * Assigned in the dialog branch of showCustomContents before the dialog is scheduled.
     * needDialogClosed forwards to whatever is stored here.
     */
    var mPromotionDialogListener: PromotionDialog.PromotionDialogListener? = null
    var mPromotionDialogOfferwallListener: PromotionDialog.PromotionDialogListener? = null
    /**
     * One half of a two-flag gate: requestLogin sends the login request only while both this flag
     * and progressedLogin are true.
     */
    @JvmField
    internal var progressedCpi = false
    internal var progressedLogin = false
    /**
     * Looked up once from HiveModuleManager on first use, and the result is cached even when it is
     * null, so a user engagement module registered after that first use is not seen. Every method
     * that delegates here falls back to false, a CommonUnknown result or a no-op when the module
     * is absent.
     */
    private val userEngagement: HiveUserEngagement? by lazy {
        HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement
    }

    init {
        // The created instance is not stored; whatever it does happens in its constructor, the
        // first time this object is accessed.
        PromotionModuleLifecycle()
    }

    /**
     * Sends the user's exit choice as a more-games click. The outcome is only logged; no caller is
     * notified.
     */
    internal fun logExit(userSelected: String) {
        PromotionNetwork.moreGamesClick(userSelected) { click: MoreGamesClick ->
            if (click.response.isFailure) {
                LoggerImpl.w("[Promotion::logExit] request failed")
            } else {
                LoggerImpl.i("[Promotion::logExit] success")
            }
        }
    }
    /**
     * Sends the user's review choice as a review click. As in logExit, success or failure is only
     * logged.
     */
    internal fun logReview(userSelected: String) {
        PromotionNetwork.reviewClick(userSelected) { click: ReviewClick ->
            if (click.response.isFailure) {
                LoggerImpl.w("[Promotion::logReview] request failed")
            } else {
                LoggerImpl.i("[Promotion::logReview] success")
            }
        }
    }

    override fun setEngagementReady(bEnabled: Boolean): ResultAPI {
        val api = userEngagement?.setEngagementReady(bEnabled)
        // Returns the engagement module's result, or CommonUnknown with a message when the module
        // is missing or gives back null.
        return api ?: return ResultAPI(
            ResultAPI.Code.CommonUnknown,
            "UserEngagement NOT Plugged in."
        )
    }

    override fun setEngagementListener(listener: Promotion.EngagementListener?) {
        // A null listener is ignored rather than forwarded, so passing null does not clear a
        // listener that was set before. A non-null one is wrapped in EngagementListenerAdapter
        // before being handed over.
        listener?.let { userEngagement?.setEngagementListener(EngagementListenerAdapter(it)) }
    }

    override fun processUri(uri: String): Boolean {
        LoggerImpl.apiCalledLog(Promotion.TAG, uri)
        // Without the engagement module the URI is reported as not processed (false); the result
        // is also logged on return.
        val processUri = userEngagement?.processUri(uri) ?: false
        LoggerImpl.apiReturnLog(Promotion.TAG, processUri.toString())
        return processUri
    }

    override fun needDialogClosed(resultAPI: ResultAPI?) {
        // The argument is not passed on; the stored dialog listener always receives a new default
        // ResultAPI, and nothing happens when no listener is stored.
        mPromotionDialogListener?.needDialogClosed(ResultAPI())
    }

    fun consumeCoupon(couponCode: String, listener: HiveUserEngagement.CouponListener) {
        // The current additional info string is attached to the coupon request. When the
        // engagement module is absent nothing is sent and the listener is never called.
        userEngagement?.consumeCoupon(couponCode, getAdditionalInfo(), listener)
    }

    private fun showCustomContentsDialog(
        webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>,
        promotionDialogListener: PromotionDialog.PromotionDialogListener,
        response: Init
    ) {
        // The Promotion style is applied to the recent activity's theme before the dialog is
        // built, so that the dialog's views are inflated with it. The call posted from
        // showCustomContents runs this on the main thread.
        HiveActivity.recentActivity.theme.applyStyle(
            Resource.getHiveStyleId(
                HiveActivity.recentActivity,
                "Promotion"
            ), true
        )
        // The dialog is built as forced. Scheme URLs from its pages go to processPromotionScheme,
        // post data comes from generatePromotionViewPostData, and the don't-show-again period is
        // taken from the init response. It is stored in mPromotionDialog before show(), so scheme
        // handlers that run while it is visible can reach it.
        mPromotionDialog = PromotionDialog.Builder(
            HiveActivity.recentActivity,
            convertWebViewInfoList(webViewInfoList),
            promotionDialogListener
        )
            .setForced(true)
            .setSchemeEventFunc { scheme: Scheme -> processPromotionScheme(scheme) }
            .setGeneratePostDataFunc { webViewInfo: PromotionView.WebViewInfo, isForced: String ->
                generatePromotionViewPostData(webViewInfo, isForced)
            }
            .setPromotionWebChromeClient(PromotionWebChromeClient())
            .setBannerDontShowAgainPeriod(response.response.dontShowAgainPeriod)
            .build()
        mPromotionDialog?.show()
    }

    override fun newsV2IsShow(): Boolean {
        return com.galvivo.promotion.ui.news.NewsV2Activity.isShow
    }

    override fun newsV2ShowOfferwall(): Boolean {
        // Returns false when no NewsV2Activity instance exists; otherwise it reports whatever that
        // activity's showOfferwall returns.
        return com.galvivo.promotion.ui.news.NewsV2Activity.instance?.showOfferwall() ?: false
    }

    override fun newsV2Finish() {
        com.galvivo.promotion.ui.news.NewsV2Activity.instance?.finish()
    }

    override fun requestCompanion(parameterJson: JSONObject, listener: ((ResultAPI) -> Unit)?) {
        // Sends a COMPANION init carrying the caller's parameter JSON. The outcome is checked in
        // order: success first, then a transport failure (-5 PromotionNetworkError with the whole
        // response text), and anything else as a server failure (-8 PromotionServerResponseError
        // with the result message). The listener is called directly from the init callback.
        PromotionNetwork.init(
            null,
            Promotion.PromotionWebviewType.COMPANION,
            true,
            false,
            parameterJson
        ) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            val result: ResultAPI = when {
                response.response.isSuccess -> {
                    LoggerImpl.v("[Promotion::apiInit/userengagement_companion] response success")
                    ResultAPI()
                }
                response.response.result.isFailure -> {
                    LoggerImpl.w("[Promotion::apiInit/userengagement_companion] request failed")
                    ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionNetworkError,
                        response.toString()
                    )
                }
                else -> {
                    LoggerImpl.w("[Promotion::apiInit/userengagement_companion] response failed")
                    ResultAPI(
                        -8,
                        ResultAPI.Code.PromotionServerResponseError,
                        response.response.resultMessage
                    )
                }
            }
            listener?.invoke(result)
        }
    }

    override fun requestDownloadInfo(authType: String?, isAgreementDetermineBaseAccount: Boolean) {
        // Starts a RequestDownloadInfoBlock on the IO dispatcher in a new CoroutineScope that is
        // not held anywhere. The call returns at once, and the caller gets no result or completion
        // signal.
        CoroutineScope(Dispatchers.IO).launch(block = RequestDownloadInfoBlock(isAgreementDetermineBaseAccount, authType))
    }

    internal fun requestIncreaseCount(supportType: PromotionNetwork.IncreaseCountSupportType) {
        LoggerImpl.d("requestIncreaseCount, type : ${supportType.value}")
        // Sends the increase-count request for the given support type; nothing is returned or
        // reported.
        PromotionNetwork.increaseCount(supportType)
    }

    internal fun setLoggedIn(loggedIn: Boolean) {
        // Records the login state and then retries the login request. Login is sent only when
        // progressedCpi is also true, so whichever of the two flags becomes true last triggers it;
        // each later call made while both are still true sends it again.
        progressedLogin = loggedIn
        requestLogin()
    }

    fun requestLogin() {
        if (progressedCpi && progressedLogin) {
            PromotionNetwork.login(ConfigurationImpl.isAgreementDetermineBaseAccount)
        }
    }

    override fun getVersionInfo(): Map<String, String> {
        val versionInfo = HashMap<String, String>()
        // The map holds exactly one entry, keyed by ModuleCheckName.hive_Promotion.
        versionInfo[ModuleCheckName.hive_Promotion] = "26.6.0"
        return versionInfo
    }

    fun initialize() {
        // Checks the saved-today state first, then starts two independent init requests, OFFERWALL
        // and BANNER_DETAIL. The order in which their callbacks arrive is not fixed.
        PromotionDialog.checkSavedToday()
        PromotionNetwork.init(null, Promotion.PromotionWebviewType.OFFERWALL, true) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            if (response.response.isFailure) {
                LoggerImpl.w("[Promotion::initialize] request failed")
                return@init
            }
            LoggerImpl.i("[Promotion::initialize] success")
            // Only the first WebViewInfo is examined, and an empty list is skipped.
            if (data.isNotEmpty() && data[0].typeWebView == Promotion.PromotionWebviewType.OFFERWALL.value) {
                Property.INSTANCE.setValue("promotion.offerwall_state", data[0].state.toString())
                Property.INSTANCE.writeProperties()
            }
        }
        PromotionNetwork.init(null, Promotion.PromotionWebviewType.BANNER_DETAIL, true, true) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            if (response.response.isFailure) {
                LoggerImpl.wL("[Promotion::initialize] promotion banner detail request failed : ${response.response}")
                LoggerImpl.wR("[Promotion::initialize] promotion banner detail request failed")
                return@init
            }
            LoggerImpl.i("[Promotion::initialize] promotion banner detail success")
            // The banner images are warmed into the disk cache, and the download statistics are
            // logged as the preloads finish.
            response.response.imageList?.let {
                loadImageOnDiskCacheAndSendLog(it)
            }
            // Builds a JSON array of pid and open-count pairs from the locally stored counts.
            // Empty pids are skipped and an empty count becomes "0". For example, a list ["a", ""]
            // where "a" has a stored count of "3" yields [{"pid":"a","count":"3"}]. A JSON error
            // on one pid is logged and only that pid is dropped.
            val activateCrossPidList = response.response.activateCrossPidList
            if (activateCrossPidList != null) {
                val pidOpenInfo = JSONArray()
                for (i in 0 until activateCrossPidList.length()) {
                    val pid = activateCrossPidList.optString(i)
                    if (pid.isNotEmpty()) {
                        var pidOpenCount = PromotionDialog.getPidOpenCountString(pid)
                        try {
                            val pidOpenJson = JSONObject()
                            pidOpenJson.put("pid", pid)
                            if (pidOpenCount.isEmpty()) {
                                pidOpenCount = "0"
                            }
                            pidOpenJson.put("count", pidOpenCount)
                            pidOpenInfo.put(pidOpenJson)
                        } catch (e: Exception) {
                            LoggerImpl.w("[Promotion::initialize] exception: ${e.message}")
                        }
                    }
                }
                // The whole array replaces the stored value, but only when the response carries
                // the list; otherwise the earlier stored value is kept.
                Property.INSTANCE.setValue("promotion.pid_open_info", pidOpenInfo.toString())
                Property.INSTANCE.writeProperties()
            }
        }
    }

    fun onNetworkAvailable(isAvailable: Boolean) {
        // Only an event that turns the network on does anything, and the refresh is skipped once
        // navigation data has already been loaded.
        if (isAvailable) {
            // handle promotion navigation data
            if (NewsV2Activity.navigation == null) {
                updatePromotionData()
            }
        }
    }

    internal fun isUpdatedDownloadInfo(): Boolean {
        // Returns true when no version has been stored, when the stored value differs from the
        // current app version code, or when reading the version code throws. For example, a stored
        // "105" against version code 106 gives true. saveDownloadInfoVersion records the current
        // code, after which this returns false until the app version changes.
        val versionInfo = Property.INSTANCE.getValue("promotion.download_info_version")
        if (versionInfo != null) {
            return try {
                versionInfo != Android.appVersionCode.toString()
            } catch (e: Exception) {
                e.printStackTrace()
                true
            }
        }
        return true
    }

    override fun setAcquisitionAchieved() {
        // A signed-out session sends nothing. Otherwise a marker property, whose stored value
        // equals its own key, records one successful companion init. Once it is present, every
        // later call is skipped. A failed request writes no marker, so the next call tries again.
        if (HiveLifecycle.isSignOut()) {
            return
        }
        val sendCompanionLog = Property.INSTANCE.getValue("promotion.is_companion_sended")
        if (sendCompanionLog != null) {
            if (sendCompanionLog == "promotion.is_companion_sended") {
                LoggerImpl.i("[Promotion] sendCompanion log exist : skip sending..")
                return
            }
        }
        PromotionNetwork.init(null, Promotion.PromotionWebviewType.COMPANION, true) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            if (response.response.isFailure) {
                LoggerImpl.w("[Promotion::apiInit] request failed")
                return@init
            }
            LoggerImpl.i("[Promotion::apiInit] response success")
            Property.INSTANCE.setValue("promotion.is_companion_sended", "promotion.is_companion_sended")
            Property.INSTANCE.writeProperties()
        }
    }

    private fun onInternalShowPromotionInit(callMethodName: String, listener: Promotion.PromotionViewListener?, close: Boolean, type: Promotion.PromotionWebviewType, response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo>) {
        // Checks run in a fixed order: transport failure (-5), server failure (-8), a promotion
        // already showing (-3), and empty data, which is reported as a success with CLOSED. The
        // showing check is repeated here because the request was asynchronous and another screen
        // may have opened meanwhile. Only when all checks pass is the flag set and
        // PromotionLifecycle launched with the data, the close flag and the listener.
        when {
            response.response.result.isFailure -> {
                LoggerImpl.w("[Promotion::showPromotion] request failed")
                LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, response.response.result.toString())
                listener?.onPromotionView(
                    ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionNetworkError
                    ),
                    Promotion.PromotionViewResultType.CLOSED
                )
            }
            response.response.isFailure -> {
                LoggerImpl.w("[Promotion::showPromotion] response failed")
                val api = ResultAPI(
                    -8,
                    ResultAPI.Code.PromotionServerResponseError,
                    response.response.resultMessage
                )
                LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
                listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            }
            else -> {
                LoggerImpl.d("[Promotion::showPromotion] response success")
                if (mShowingPromotion.get()) {
                    val reason = "Duplicated Call of : $callMethodName"
                    val api = ResultAPI(
                        -3,
                        ResultAPI.Code.PromotionAlreadyShowing,
                        reason
                    )
                    listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                } else if (data.isEmpty()) {
                    LoggerImpl.d("[Promotion::showPromotion] WebViewInfo is null or empty.")
                    listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                } else {
                    mShowingPromotion.set(true)
                    val extras = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
                    HiveUiActivity.launch(
                        HiveActivity.recentActivity,
                        extras,
                        PromotionLifecycle(data, close, callMethodName, type, listener)
                    )
                }
            }
        }
    }

    private fun internalShowReview(response: Review, listener: Promotion.PromotionViewListener? = null) {
        LoggerImpl.i("[Promotion] Call internalShowReview")
        val callMethodName = LoggerImpl.getCallMethodName(2)

        when {
            // Any state other than 1 means no review should be shown. The caller still gets
            // Success with the message "CLOSE" and the CLOSED result type.
            response.response.state != 1 -> {
                LoggerImpl.w("[Promotion::showReview] response state is not 1(true)")
                val api = ResultAPI(ResultAPI.Code.Success, "CLOSE")
                LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
                listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            }
            // A useCustomReview value of 0 selects the legacy review; any other value goes to the
            // custom review.
            response.response.useCustomReview == 0 -> {
                showHiveLegacyReview(response, listener)
            }
            else -> {
                showHiveCustomReview(response, listener)
            }
        }
    }

    private fun showHiveLegacyReview(response: Review, listener: Promotion.PromotionViewListener? = null) {
        val callMethodName = LoggerImpl.getCallMethodName(2)

        // All three fields (URL, title and message) must be non-blank. The non-short-circuit or
        // evaluates each of them, and any blank one reports -8 PromotionInvalidResponseData
        // together with the response text.
        if (response.response.url.isBlank() or response.response.labelTitle.isBlank() or response.response.labelMsg.isBlank()) {
            LoggerImpl.w("[Promotion::showReview] response data error")
            val api = ResultAPI(
                -8,
                ResultAPI.Code.PromotionInvalidResponseData,
                response.toString()
            )
            LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
        } else if (mShowingReview) {
            val reason = "Duplicated Call of : $callMethodName"
            val api = ResultAPI(
                -3,
                ResultAPI.Code.PromotionAlreadyShowing,
                reason
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
        } else {
            // The review flag is raised before the launch, so a second call made while the review
            // lifecycle starts is rejected with -3.
            mShowingReview = true
            val extras = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
            HiveUiActivity.launch(
                HiveActivity.recentActivity,
                extras,
                LegacyReviewLifecycle(response, callMethodName, listener)
            )
        }
    }

    private fun showHiveCustomReview(response: Review, listener: Promotion.PromotionViewListener? = null) {
        val customReview = response.response.customReview
        // A missing custom review block and a block without a review button URL are both treated
        // as invalid data (-8). The other custom fields may be null and are passed on as they are.
        if (customReview?.reviewButtonUrl == null) {
            LoggerImpl.w("[Promotion::showReview] showHiveCustomReview response data error")
            val api = ResultAPI(
                -8,
                ResultAPI.Code.PromotionInvalidResponseData,
                response.toString()
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
        } else if (mShowingReview) {
            val reason = "Duplicated Call of : " + LoggerImpl.getCallMethodName(2)
            val api = ResultAPI(
                -3,
                ResultAPI.Code.PromotionAlreadyShowing,
                reason
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
        } else {
            mShowingReview = true
            val customReviewData = CustomReview(
                customReview.title,
                customReview.msg,
                customReview.portImage,
                customReview.landImage,
                customReview.imageAlignmentRight == 1,
                customReview.customButtonMsg,
                customReview.customButtonUrl,
                customReview.reviewButtonMsg,
                customReview.reviewButtonUrl
            )
            PromotionCustomReview(HiveActivity.recentActivity, customReviewData)
                .show(HiveCustomReviewListener(listener, response, customReview, customReview))
        }
    }

    // private
    private fun runNativeReview(response: Review) {
        // A failed review response is only logged; this path has no listener to report to.
        if (response.response.isFailure) {
            LoggerImpl.w("[Promotion::showNativeReview] response is failed")
            return
        }
        val market = response.response.market
        // The in-app review flow is used only when the market is "google" or "google_vn" and Play
        // services are available. In every other case the Hive review dialog is shown through
        // internalShowReview, without a listener.
        val isGoogle = "google" == market || "google_vn" == market
        val isEnable = Android.isGooglePlayServicesAvailable(HiveActivity.recentActivity, false)
        if (isGoogle && isEnable) {
            val inAppReview = HiveModuleManager.getHiveModule(
                GoogleInAppReview::class.java.name
            ) as? GoogleInAppReview
            // When the in-app review module is not registered, only a warning is logged, and no
            // Hive review is shown in its place.
            if (inAppReview != null) {
                inAppReview.launchReviewFlow(HiveActivity.recentActivity)
                AnalyticsImpl.sendStandardEvent(
                    AnalyticsProviderAdapter.StandardEventType.REVIEW,
                    mapOf(HiveKeys.KEY_category.value to "hive_native_review_request")
                )
            } else {
                LoggerImpl.w("[Promotion::showNativeReview] ::Extension_Google_Base is not included.")
            }
        } else {
            internalShowReview(response)
        }
    }

    private fun showEngagementErrorDialog() {
        // The error screen runs inside HiveUiActivity with the Promotion child style, like the
        // other launched screens.
        val extras = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
        HiveUiActivity.launch(
            HiveActivity.recentActivity,
            extras,
            EngagementErrorLifecycle()
        )
    }

    private fun loadImageOnDiskCache(url: String) {
        // Blank URLs are skipped with a warning. Otherwise the original image bytes are preloaded
        // into Glide's disk cache only (DiskCacheStrategy.DATA with the memory cache skipped), so
        // a later load can read them from disk.
        if (url.isBlank()) {
            LoggerImpl.w("[Promotion::loadImageOnDiskCache] url is empty.")
            return
        }
        Glide.with(HiveActivity.recentActivity)
            .load(url)
            .skipMemoryCache(true)
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .listener(ImageDiskCacheListener(url)).preload()
    }

    private fun loadImageOnDiskCacheAndSendLog(array: JSONArray) {
        if (array.length() == 0) {
            LoggerImpl.w("[Promotion::loadImageOnDiskCacheAndSendLog] array is empty.")
            return
        }
        // Shared state for every request in this batch. The two counters are atomic because the
        // Glide listener callbacks may run on different threads. requestCount and the nanoTime
        // start value are handed to each ImageDownloadLogListener along with the counters.
        val startTime: Long = System.nanoTime()
        val cacheCount = AtomicInteger(0)
        val requestCount = array.length()
        val completeCount = AtomicInteger(0)
        (0 until requestCount).forEach {
            // optString returns an empty string for a missing or null entry, and that string is
            // still handed to Glide.
            val imageUrl = array.optString(it)
            Glide.with(HiveActivity.recentActivity).load(imageUrl).skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)
                .listener(
                    ImageDownloadLogListener(imageUrl, cacheCount, requestCount, startTime, completeCount)
                ).preload()
        }
    }

    fun saveForceTime(key: String) {
        // The stored key is "offauto" followed by the given key, and the value is today's string
        // from getTodayYearMonthDate. getForceTime reads "offauto" plus "news" or "notice", so
        // only those keys suppress the forced news or notice screen for the rest of the day.
        val value: String = getTodayYearMonthDate()
        Property.INSTANCE.setValue("offauto$key", value)
        LoggerImpl.i("[Promotion] saveForceTime key: offauto$key, value: $value")
        Property.INSTANCE.writeProperties()
    }

    // resumes with the preload result once every banner image request has finished
    internal suspend fun preLoadImageBannerList(bannerList: BannerList): Boolean =
        suspendCancellableCoroutine { continuation ->
            val total = bannerList.bannerList.size
            // Counts finished requests across every BannerPreloadListener, which also receives the
            // total and the continuation; resuming the coroutine is left to that listener.
            val count = AtomicInteger(0)
            // An empty banner list resumes with false at once, and the loop below then does
            // nothing. The isActive check keeps the continuation from being resumed after it has
            // been cancelled.
            if (total == 0 && continuation.isActive) {
                continuation.resume(false)
            }
            for (banner in bannerList.bannerList) {
                val loader = Glide.with(HiveActivity.recentActivity).load(banner.image)
                loader.skipMemoryCache(true).diskCacheStrategy(DiskCacheStrategy.DATA)
                    .listener(BannerPreloadListener(banner, count, total, continuation)).preload()
            }
        }

    /**
     * Starts disk-cache preloads for the gift box icon and for three icon variants of each menu.
     * Menus without an icon are skipped. The preloads are not awaited.
     */
    private fun preLoadImageNavigation(navigation: Navigation) {
        loadImageOnDiskCache(navigation.giftBoxIconUrl)
        for (menu in navigation.menuList) {
            val icon = menu.icon
            if (icon != null) {
                loadImageOnDiskCache(icon.offDark)
                loadImageOnDiskCache(icon.offLight)
                loadImageOnDiskCache(icon.onLightDark)
            }
        }
    }

    @WorkerThread
    private suspend fun requestBannerList(menuList: ArrayList<PromotionNetwork.Menu>) {
        // An empty menu list returns before the download list is cleared, so a previous run's
        // entries are kept in that case.
        if (menuList.isEmpty()) {
            LoggerImpl.d("[Promotion::requestBannerList] menuList is empty")
            return
        }
        NewsV2Activity.downloadBannerList.clear()
        for (menu in menuList) {
            // Only menus whose contents area is "native" and accept is "banner" get a banner list.
            // The requests run one after another, and each waits for its images to preload before
            // the next menu is requested. The entries in bannerLists are overwritten by menu id
            // and never cleared here.
            if (menu.contents?.area == "native" && menu.contents?.accept == "banner") {
                LoggerImpl.d("[Promotion::requestBannerList] Request bannerList menu data: $menu")
                val bannerListResponse = PromotionNetwork.bannerList(menu.promotionType, menu.bannerType)
                LoggerImpl.d("[Promotion] requestBannerList response ${menu.id}")
                val bannerList = BannerList(bannerListResponse.response.contentJSONObject)
                NewsV2Activity.bannerLists.put(menu.id, bannerList)
                preLoadImageBannerList(bannerList)
            }
        }
    }

    @WorkerThread
    internal suspend fun requestNavigation() {
        // Runs on a worker thread because the navigation request and the later banner requests are
        // made synchronously.
        val navigationResponse = PromotionNetwork.navigation().response
        if (navigationResponse.isFailure) {
            // On failure, every key of every error object is appended as "{key, value}" on its own
            // line; for example, errors [{"code":1}] produce "{code, 1}". The result is logged at
            // debug level, and the stored navigation is left unchanged.
            val message = StringBuilder()
                    .append("[requestNavigation response] isFailure errors =\n")
            val errors = navigationResponse.errors
            if (errors != null) {
                val errorLength = errors.length()
                (0 until errorLength).forEach { i ->
                    val jsonObjectAtIndex = errors.optJSONObject(i)
                    if (jsonObjectAtIndex != null) {
                        val iterator = jsonObjectAtIndex.keys()
                        while (iterator.hasNext()) {
                            val key = iterator.next()
                            message.append("{$key, ${jsonObjectAtIndex.opt(key)}}\n")
                        }
                    }
                }
            }
            LoggerImpl.d(Promotion.TAG, message.toString())
            return
        }
        val resultObject = navigationResponse.resultObject ?: return
        try {
            val navigation = Navigation(resultObject)
            // The navigation is stored before the menus are parsed, so a JSON error in a menu
            // entry still leaves it set, and onNetworkAvailable will not refresh again.
            NewsV2Activity.navigation = navigation

            preLoadImageNavigation(navigation)

            val menuList: ArrayList<PromotionNetwork.Menu> = ArrayList()
            val jsonArrayMenu: JSONArray? = resultObject.optJSONArray("menu_list")
            if (jsonArrayMenu != null) {
                val menuLength = jsonArrayMenu.length()
                (0 until menuLength).forEach { j ->
                    menuList.add(PromotionNetwork.Menu(jsonArrayMenu.getJSONObject(j)))
                }
            }
            // The menu migration runs on the Default dispatcher and must finish before the banner
            // lists are requested. Any exception in these steps is printed and swallowed.
            withContext(Dispatchers.Default) { NavigationMenuMigration(menuList).migrate() }
            requestBannerList(menuList)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun updatePromotionData() {
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.w("[Promotion] updatePromotionData() - SDK is not initialized.")
            return
        }
        // The request is recorded even when an update is already running. The compareAndSet
        // launches a new UpdatePromotionDataBlock only when none is running.
        waitingUpdate.set(true)
        if (runningUpdate.compareAndSet(false, true)) {
            CoroutineScope(Dispatchers.Default).launch(block = UpdatePromotionDataBlock())
        }
    }

    override fun showPromotion(promotionViewType: Promotion.PromotionViewType, isForced: Boolean, menu: String, listener: Promotion.PromotionViewListener?) {
        // The public overload passes no gift pid list, so for news and notice the list is read
        // from the additional info.
        showPromotion(promotionViewType, isForced, menu, null, listener)
    }

    internal fun showPromotion(
        viewType: Promotion.PromotionViewType,
        close: Boolean,
        arguments: String?,
        giftPidList: ArrayList<Int>? = null,
        listener: Promotion.PromotionViewListener?
    ) {

        // While a data update runs, the request is deferred as a Runnable instead of being shown.
        // The listener hears nothing until that Runnable runs, after which internalShowPromotion
        // reports as usual.
        if (runningUpdate.get()) {
            // queue the request until the running data update has finished
            val runnable = Runnable {
                internalShowPromotion(viewType, close, arguments, giftPidList, listener)
            }

            // The compareAndSet succeeds only when no Runnable is waiting. If it fails and a
            // Runnable is present, this call is rejected with -3 and returns. If the slot was
            // emptied between the two reads, the loop tries again.
            while (!waitingShow.compareAndSet(null, runnable)) {
                waitingShow.get()?.let {
                    val reason = "Promotion.showPromotion(PromotionViewType: ${viewType.name}) has already been called during update data."
                    LoggerImpl.i(reason)
                    val api = ResultAPI(
                        -3,
                        ResultAPI.Code.PromotionAlreadyShowing,
                        reason
                    )
                    listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                    return
                }
            }

            return
        }

        internalShowPromotion(viewType, close, arguments, giftPidList, listener)
    }

    private fun internalShowPromotion(viewType: Promotion.PromotionViewType, close: Boolean, arguments: String?, giftPidList: ArrayList<Int>? = null, listener: Promotion.PromotionViewListener?) {
        // The caller name is captured here so that the asynchronous init callback can log it.
        val callMethodName = LoggerImpl.getCallMethodName(2)

        // Without SDK setup, the listener gets -7 PromotionNotInitialized and no request is sent.
        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onPromotionView(
                ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""),
                Promotion.PromotionViewResultType.CLOSED
            )
            return
        }

        if (mShowingPromotion.get()) {
            LoggerImpl.w("[Promotion::showPromotion] already in progress")
            val api = ResultAPI(
                -3,
                ResultAPI.Code.PromotionAlreadyShowing,
                "[Promotion::showPromotion] already in progress"
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        val type: Promotion.PromotionWebviewType
        // Both banner types always use needClose = false. NEWS and NOTICE pass the caller's close
        // flag through. Each branch also picks the web view type used for the init request.
        val needClose: Boolean = when (viewType) {
            Promotion.PromotionViewType.BANNER -> {
                type = Promotion.PromotionWebviewType.BANNER_DETAIL
                false
            }
            Promotion.PromotionViewType.NEWS -> {
                type = Promotion.PromotionWebviewType.NEWS
                close
            }
            Promotion.PromotionViewType.NOTICE -> {
                type = Promotion.PromotionWebviewType.NOTICE
                close
            }
            Promotion.PromotionViewType.BANNERLEGACY -> {
                type = Promotion.PromotionWebviewType.BANNER
                false
            }
        }
        when (viewType) {
            Promotion.PromotionViewType.NEWS, Promotion.PromotionViewType.NOTICE -> {
                val navigation = NewsV2Activity.navigation
                if (navigation == null) {
                    LoggerImpl.i("[Promotion] Navigation data is not set")
                    val api = ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionInvalidResponseData
                    )
                    listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                    return
                }

                // A null menu list does not match this size check, so it goes on; only a list with
                // zero entries is rejected with -6.
                if (navigation.menuList?.size == 0) {
                    LoggerImpl.i("[Promotion] Navigation's menu list is empty")
                    val api = ResultAPI(
                        -6,
                        ResultAPI.Code.PromotionShowDialogFail
                    )
                    listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                    return
                }

                val todayYearMonthDate: String = getTodayYearMonthDate()
                // A non-forced news or notice call is closed quietly, with success and CLOSED,
                // when today's string matches the saved force-off value. Forced calls always
                // continue.
                if (!close && todayYearMonthDate == getForceTime(viewType)) {
                    LoggerImpl.i("[Promotion] News ui is closed. because force button is checked")
                    listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
                    return
                }

                // The slot is claimed atomically, so two concurrent calls cannot both open the
                // news activity; the loser gets -3 in the else branch.
                if (mShowingPromotion.compareAndSet(false, true)) {
                    LoggerImpl.i("Call Promotion.showPromotion(PromotionViewType: ${viewType.name})")
                    // Everything the news activity needs (post data, listeners, scheme handling
                    // and web chrome client) is put into NewsV2Activity's shared fields before the
                    // activity starts.
                    NewsV2Activity.basePostData = PromotionNetwork.putPromotionBasePostData(JSONObject())
                    NewsV2Activity.forceListener = ForceListenerImpl(viewType)
                    val listenerRef = Ref.ObjectRef<Promotion.PromotionViewListener?>()
                    listenerRef.element = listener
                    NewsV2Activity.buttonClickedListener = BannerClickListener(listenerRef)
                    NewsV2Activity.menuListener = MenuListenerImpl()
                    // Without an explicit list, gift pids are read from the "complete" array of
                    // the additional info JSON. For example, {"complete":[3,5]} gives [3, 5]. A
                    // parse failure or a missing array gives an empty list.
                    val tempGiftPidList = if (giftPidList == null) {
                        val temp = arrayListOf<Int>()
                        runCatching {
                            val calendar = JSONObject(PromotionNetwork.additionalInfo).optJSONArray("complete")
                            if (calendar != null) {
                                (0 until calendar.length()).forEach { i ->
                                    temp.add(calendar.optInt(i))
                                }
                            }
                        }
                        temp
                    } else {
                        giftPidList
                    }
                    NewsV2Activity.giftPidList = tempGiftPidList
                    NewsV2Activity.schemeEventFunc = { scheme: Scheme -> processPromotionScheme(scheme) }
                    NewsV2Activity.promotionWebChromeClient = PromotionWebChromeClient()

                    val intent = Intent(HiveActivity.recentActivity, NewsV2Activity::class.java)
                    val bundle = Bundle()
                    bundle.putParcelable(
                        "data",
                        NewsV2Activity.Data(
                            needClose,
                            if (viewType == Promotion.PromotionViewType.NOTICE) "notice" else "news",
                            arguments,
                            Util.isPortrait(HiveActivity.recentActivity)
                        )
                    )
                    intent.putExtra("bundle", bundle)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)

                    val context = HiveActivity.recentActivity
                    var isError = false
                    // A failed startActivity releases the slot and reports -8
                    // PromotionShowDialogFail. Success is reported as OPENED straight away, once
                    // the start call returns.
                    runCatching {
                        context.startActivity(intent)
                    }.onFailure {
                        isError = true
                    }

                    if (isError) {
                        mShowingPromotion.set(false)
                        val api = ResultAPI(
                            -8,
                            ResultAPI.Code.PromotionShowDialogFail
                        )
                        listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                    } else {
                        listener?.onPromotionView(
                            ResultAPI(),
                            Promotion.PromotionViewResultType.OPENED
                        )
                    }
                } else {
                    val reason = "Already call Promotion.showPromotion(PromotionViewType: ${viewType.name})".also {
                        LoggerImpl.i(it)
                    }
                    val api = ResultAPI(
                        -3,
                        ResultAPI.Code.PromotionAlreadyShowing,
                        reason
                    )
                    listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
                    return
                }
            }
            else -> {
                // The banner types use the init request. Its callback receives needClose, which is
                // always false for banners, while the request itself is sent with the caller's
                // close flag.
                PromotionNetwork.init(
                    null,
                    type,
                    close
                ) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
                    onInternalShowPromotionInit(
                        callMethodName,
                        listener,
                        needClose,
                        type,
                        response,
                        resultCode,
                        data
                    )
                }
            }
        }

        // The funnel log is sent after both news outcomes and after the banner request has been
        // started. It is skipped by every early return above, including the already-showing
        // rejection.
        AnalyticsImpl.sendUserEntryFunnelsLogs(AnalyticsImpl.FunnelsTrack.PROMOTION_BANNER)
    }

    override fun getAppInvitationData(
        inviteUserInfo: String?,
        listener: Promotion.AppInvitationDataListener?
    ) {
        val callMethodName = LoggerImpl.getCallMethodName(2)
        when {
            // A null listener only logs a warning, and no request is made.
            listener == null -> LoggerImpl.w("[Promotion] getAppInvitationData listener is null")
            !HiveLifecycle.isSdkSetup() -> listener.onAppInvitationData(
                ResultAPI(
                    -7,
                    ResultAPI.Code.PromotionNotInitialized, ""
                ),
                null
            )
            else -> PromotionNetwork.uaUser(inviteUserInfo) { response: UaUser, data: Promotion.AppInvitationData? ->
                if (response.response.isFailure) {
                    LoggerImpl.w("[Promotion::Promotion] request failed")
                    val result = ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionNetworkError,
                        response.response.toString()
                    )
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, result.toString())
                    listener.onAppInvitationData(result, null)
                } else {
                    LoggerImpl.i("[Promotion::getAppInvitationData] acquisition network success")
                    val result = ResultAPI(
                        ResultAPI.Code.Success,
                        response.response.resultMessage
                    )
                    LoggerImpl.dL("[Promotion::getAppInvitationData] result : $result, AppInvitationData : $data")
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, result.toString())
                    listener.onAppInvitationData(result, data)
                }
            }
        }
    }

    override fun getAppInvitationData(listener: Promotion.AppInvitationDataListener?) {
        getAppInvitationData(null, listener)
    }

    override fun getAppInvitationSenderInfo(listener: Promotion.AppInvitationSenderInfoListener?) {
        val callMethodName = LoggerImpl.getCallMethodName(2)
        when {
            // As in getAppInvitationData, a null listener stops the call before any request is
            // sent.
            listener == null -> LoggerImpl.w("[Promotion::getAppInvitationSenderInfo] listener is null")
            !HiveLifecycle.isSdkSetup() -> {
                LoggerImpl.w("[Promotion::getAppInvitationSenderInfo] Setup HIVE module first")
                listener.onAppInvitationSenderInfo(
                    ResultAPI(
                        -7,
                        ResultAPI.Code.PromotionNotInitialized, ""
                    ),
                    null
                )
            }
            else -> PromotionNetwork.uaSenderInfo { response: UaSenderInfo, data: Promotion.AppInvitationSenderInfo? ->
                if (response.response.isFailure) {
                    LoggerImpl.w("[Promotion::getAppInvitationSenderInfo] request failed")
                    val result = ResultAPI(
                        -8,
                        ResultAPI.Code.PromotionServerResponseError,
                        response.response.toString()
                    )
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, result.toString())
                    listener.onAppInvitationSenderInfo(result, data)
                } else {
                    LoggerImpl.i("[Promotion::getAppInvitationSenderInfo] acquisition network success")
                    val result = ResultAPI(
                        ResultAPI.Code.Success,
                        response.response.resultMessage
                    )
                    LoggerImpl.dL("[Promotion::getAppInvitationSenderInfo] result : $result, AppInvitationSenderInfo : $data")
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, result.toString())
                    listener.onAppInvitationSenderInfo(result, data)
                }
            }
        }
    }

    override fun getBadgeInfo(listener: Promotion.PromotionBadgeInfoListener?) {
        val callMethodName = LoggerImpl.getCallMethodName(2)

        if (!HiveLifecycle.isSdkSetup()) {
            val api = ResultAPI(
                -7,
                ResultAPI.Code.PromotionNotInitialized, ""
            )
            listener?.onReceiveInfo(api, null)
            return
        }

        // The two failure results are delivered directly on the callback's thread, while the
        // success result is posted to the main looper.
        PromotionNetwork.badge { response: Badge ->
            val badgeList: ArrayList<Promotion.PromotionBadge> = ArrayList()

            when {
                response.response.result.isFailure -> {
                    LoggerImpl.w("[Promotion::getBadgeInfo] request failed")
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, response.response.result.toString())
                    listener?.onReceiveInfo(
                        ResultAPI(
                            -5,
                            ResultAPI.Code.PromotionNetworkError
                        ),
                        null
                    )
                    return@badge
                }
                response.response.isFailure -> {
                    LoggerImpl.w("[Promotion::getBadgeInfo] response failed")

                    val api = ResultAPI(-8,
                        ResultAPI.Code.PromotionServerResponseError,
                        response.response.toString())

                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
                    listener?.onReceiveInfo(api, null)
                    return@badge
                }
                else -> {
                    LoggerImpl.i("[Promotion::getBadgeInfo] success")

                    response.response.badgeJsonArray?.let {
                        for (i in 0 until it.length()) {
                            val jsonObject = it.optJSONObject(i) ?: continue
                            // An entry is dropped when it is not an object, has an unknown target,
                            // or has a blank contentsKey or badgeType. For example,
                            // {"target":"news","contentsKey":"k","badgeType":""} is skipped, while
                            // a non-blank badgeType would add a NEWS badge.
                            val target: Promotion.PromotionBadgeTarget = when (jsonObject.optString("target")) {
                                "news" -> Promotion.PromotionBadgeTarget.NEWS
                                "notice" -> Promotion.PromotionBadgeTarget.NOTICE
                                "customboard" -> Promotion.PromotionBadgeTarget.CUSTOMBOARD
                                "customview" -> Promotion.PromotionBadgeTarget.CUSTOMVIEW
                                else -> continue
                            }
                            val contentsKey: String = jsonObject.optString("contentsKey").takeIf { key ->
                                key.isNotBlank()
                            } ?: continue
                            val badgeType: String = jsonObject.optString("badgeType").takeIf { type ->
                                type.isNotBlank()
                            } ?: continue

                            val badge = Promotion.PromotionBadge(target, contentsKey, badgeType)
                            badgeList.add(badge)
                        }
                    }

                    val api = ResultAPI()
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
                    Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(api, badgeList) }
                }
            }
        }
    }

    override fun getBannerInfo(campaignType: Promotion.PromotionCampaignType, bannerType: Promotion.PromotionBannerType, listener: Promotion.PromotionBannerInfoListener?) {
        // Passes the enum values on as strings, so both overloads share one code path.
        getBannerInfoString(campaignType.value, bannerType.value, listener)
    }

    override fun getBannerInfoString(campaignType: String, bannerType: String, listener: Promotion.PromotionBannerInfoListener?) {
        val callMethodName = LoggerImpl.getCallMethodName(2)
        if (!HiveLifecycle.isSdkSetup()) {
            val api = ResultAPI(
                -7,
                ResultAPI.Code.PromotionNotInitialized, ""
            )
            listener?.onReceiveInfo(api, null)
            return
        }

        PromotionNetwork.banner(campaignType, bannerType) { response: Banner, bannerList ->
            val api: ResultAPI
            // Every outcome, failure or success, is posted to the main looper, and the callback
            // log is written after posting. A transport failure gives -5 and a server failure -8,
            // both with a null list.
            if (response.response.result.isFailure) {
                api = ResultAPI(-5, ResultAPI.Code.PromotionNetworkError)
                LoggerImpl.w("[Promotion::banner] request failed : ${response.response.result}")
                Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(api, null) }
            } else if (response.response.isFailure) {
                api = ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError)
                LoggerImpl.wL("[Promotion::banner] response failed : ${response.response}")
                LoggerImpl.wR("[Promotion::banner] response failed")
                Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(api, null) }
            } else {
                api = ResultAPI()
                LoggerImpl.i("[Promotion::banner] success")
                Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(api, bannerList) }
            }

            LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
        }
    }

    fun convertWebViewInfoList(webViewInfoList: ArrayList<PromotionNetwork.WebViewInfo>): ArrayList<PromotionView.WebViewInfo> {
        val ret: ArrayList<PromotionView.WebViewInfo> = ArrayList()
        // Each entry is rebuilt from its origin JSON, and the order of the list is kept.
        for (webViewInfo in webViewInfoList) {
            ret.add(PromotionView.WebViewInfo(webViewInfo.originJson))
        }
        return ret
    }

    fun generatePromotionViewPostData(webViewInfo: PromotionView.WebViewInfo, isForced: String): String {
        val promotionBasePostData = PromotionNetwork.putPromotionBasePostData(JSONObject())
        try {
            val dataPromotionJsonObj = JSONObject()
            dataPromotionJsonObj.put("content_key", webViewInfo.contentKey)
            dataPromotionJsonObj.put("pid", webViewInfo.pid)
            dataPromotionJsonObj.put("type_webview", webViewInfo.typeWebView)
            // Any forced value other than exactly "on" or "off" is sent as "off"; for example,
            // "ON" or an empty string both become "off".
            if (isForced == "on" || isForced == "off") {
                dataPromotionJsonObj.put("forced", isForced)
            } else {
                dataPromotionJsonObj.put("forced", "off")
            }
            // The promotion fields are nested under the promotion key of the base post data. A
            // JSONException is printed, and the base data built so far is still returned.
            promotionBasePostData.put(HiveKeys.KEY_promotion, dataPromotionJsonObj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The built object is handed to appendEventQueryParameters. When that yields null, or the
        // module is absent, the built object is sent as it is.
        val additionalInfo: JSONObject? = userEngagement?.appendEventQueryParameters(promotionBasePostData)
        return if (additionalInfo != null) {
            additionalInfo.toString()
        } else {
            promotionBasePostData.toString()
        }
    }

    private fun processInterworkScheme(scheme: Scheme) {
        LoggerImpl.i("[Promotion] Call processInterworkScheme()")
        try {
            val userEngagement = userEngagement
            // An invalid event, or a missing module, opens the engagement error screen. An
            // exception thrown during validation returns without any screen.
            if (userEngagement == null || !userEngagement.isEventValid(scheme.url)) {
                LoggerImpl.d("[Promotion] UserEngagementEvent is not valid")
                showEngagementErrorDialog()
                return
            }
        } catch (e: Exception) {
            LoggerImpl.d("[Promotion] UserEngagementEvent is not valid \n error: ${e.message}")
            return
        }

        // A fresh module lookup is used for the readiness check. When the module is not ready, the
        // scheme is dropped without any dialog.
        val userEngagementModule = HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement
        if (userEngagementModule == null || !userEngagementModule.isReadyToProcess()) {
            LoggerImpl.d("[Promotion] UserEngagement is not ready")
            return
        }

        // All promotion dialog views are closed before the URI is handed over, even for offerwall
        // requests.
        mPromotionDialog?.closeViewAll()

        val interworkApi = scheme.path?.let {
            HiveUserEngagement.InterworkApi.getInterworkApi(it)
        }

        // offerwall requests keep the news screen open
        interworkApi?.let {
            // A path that maps to no known interwork API, or a scheme without a path, falls
            // through to the elvis branch, which finishes the news activity.
            when (it) {
                HiveUserEngagement.InterworkApi.OFFERWALLSHOW,
                HiveUserEngagement.InterworkApi.PROMOTIONOFFERWALL -> Unit
                else -> NewsV2Activity.instance?.finish()
            }
        } ?: NewsV2Activity.instance?.finish()

        // The URI is processed on a later main-looper turn, after the current scheme handling has
        // returned.
        Handler(Looper.getMainLooper()).post { processUri(scheme.url) }
    }

    internal fun saveDownloadInfoVersion() {
        try {
            // A failure to read the version code is printed, and the properties are still written
            // afterwards.
            Property.INSTANCE.setValue(
                "promotion.download_info_version",
                Android.appVersionCode.toString()
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Property.INSTANCE.writeProperties()
    }

    override fun getOfferwallState(): Promotion.OfferwallState {
        // A value that was never stored reads as "" and maps to UNKNOWN.
        val value = Property.INSTANCE.getValue("promotion.offerwall_state", "")
        return when (value) {
            "0" -> Promotion.OfferwallState.DISABLED
            "1" -> Promotion.OfferwallState.ENABLED
            else -> Promotion.OfferwallState.UNKNOWN
        }
    }

    override fun showReview(listener: Promotion.PromotionViewListener?) {
        val callMethodName = LoggerImpl.getCallMethodName(2)

        if (!HiveLifecycle.isSdkSetup()) {
            val api = ResultAPI(
                -7,
                ResultAPI.Code.PromotionNotInitialized, ""
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        // Only a transport failure is handled here. A server-side failure goes on to
        // internalShowReview, where any state other than 1 is closed.
        PromotionNetwork.review { response: Review ->
            if (response.response.result.isFailure) {
                LoggerImpl.w("[Promotion::showReview] request failed")
                LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, response.response.result.toString())
                listener?.onPromotionView(
                    ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionNetworkError
                    ),
                    Promotion.PromotionViewResultType.CLOSED
                )
            } else {
                LoggerImpl.i("[Promotion::showReview] request success")
                internalShowReview(response, listener)
            }
        }
    }

    fun getForceTime(viewType: Promotion.PromotionViewType): String? {
        // Only NEWS and NOTICE have a name. Any other type reads the bare "offauto" key, which
        // saveForceTime writes only when its key is empty.
        val name = when (viewType) {
            Promotion.PromotionViewType.NEWS -> {
                "news"
            }
            Promotion.PromotionViewType.NOTICE -> {
                "notice"
            }
            else -> ""
        }
        val value: String? = Property.INSTANCE.getValue(("offauto$name"), "")
        LoggerImpl.i("[Promotion] getForceTime value: $value")
        return value
    }

    private fun getTodayYearMonthDate(): String {
        // Concatenates, without padding or separators, the year, the zero-based Calendar month, a
        // literal "1" and the day of the month. The string is only compared for equality with a
        // value made by this same function.
        return StringBuilder().also {
            it.append(Calendar.getInstance().get(Calendar.YEAR) + 0)
            it.append(Calendar.getInstance().get(Calendar.MONTH))
            it.append("1")
            it.append(Calendar.getInstance().get(Calendar.DATE))
        }.toString()
    }

    override fun getAdditionalInfo(): String {
        return PromotionNetwork.additionalInfo
    }

    override fun setAdditionalInfo(additionalInfo: String?) {
        // A null value is stored as an empty string, so getAdditionalInfo returns "" rather than
        // null.
        PromotionNetwork.additionalInfo = additionalInfo ?: ""
    }

    fun processPromotionScheme(scheme: Scheme): Boolean {
        LoggerImpl.dL("[Promotion::schemeEvent] url : $scheme")
        LoggerImpl.dR("[Promotion::schemeEvent]")
        // Returns whether the scheme was handled, and false for any unknown scheme.
        // "hivepromotion" and "c2smercury" go to the news handler while the news activity is
        // showing, and to the promotion dialog handler otherwise.
        when (scheme.scheme) {
            "hivesocial" -> {
                return handleHiveSocialScheme(scheme)
            }
            "intent", "interwork" -> {
                processInterworkScheme(scheme)
                return true
            }
            "hivepromotion", "c2smercury" -> {
                return if (NewsV2Activity.isShow) {
                    handleNewsNativeScheme(scheme)
                } else {
                    handlePromotionViewNativeScheme(scheme)
                }
            }
            else -> return false
        }
    }

    private fun handleHiveSocialScheme(scheme: Scheme): Boolean {
        LoggerImpl.i("[Promotion] Call handleHiveSocialScheme(host = ${scheme.host})")
        // Only the "sharesns" host is handled. The title defaults to "", and the URL is UTF-8
        // decoded, staying "" when it is missing or cannot be decoded. If both end up empty,
        // showUAShare reports PromotionShareFailed to the listener.
        if (scheme.host == "sharesns") {
            val title = scheme.parameter["title"] ?: ""
            var url = ""
            val encodedUrl = scheme.parameter["url"]
            if (encodedUrl != null) {
                try {
                    url = URLDecoder.decode(encodedUrl, Charsets.UTF_8.name())
                } catch (e: Exception) {
                    LoggerImpl.d("[Promotion] handleHiveSocialScheme handle \"sharesns\"\n exception: ${e.message}")
                }
            } else {
                LoggerImpl.d("[Promotion] handleHiveSocialScheme handle url is null")
            }
            showUAShare(title, url, false, SocialSchemeShareListener())
            return true
        }
        return false
    }

    private fun handleNewsNativeScheme(scheme: Scheme): Boolean {
        LoggerImpl.i("[Promotion] Call handleNewsNativeScheme()")
        when (scheme.host) {
            "windowopen" -> {
                NewsV2Activity.instance?.addView(scheme)
                return true
            }
            "inappbrowser" -> {
                val url = scheme.parameter["url"] ?: ""
                // The news activity is finished only after the URL decodes and close is "1". A
                // decode failure still returns true, so the scheme counts as consumed without a
                // browser being opened.
                if (url.isNotBlank()) {
                    val decodedUrl = try {
                        URLDecoder.decode(url, "UTF-8").also {
                            if (scheme.parameter["close"] == "1") {
                                NewsV2Activity.instance?.finish()
                            }
                        }
                    } catch (e: Exception) {
                        LoggerImpl.e("[Promotion] InAppBrowser URL decode failed: ${e.message}")
                        return true
                    }
                    val data = InAppBrowserData(decodedUrl, true)
                    InAppBrowser.show(HiveCoreInitializer.initContext, data, InAppBrowserLogListener())
                    return true
                }
                LoggerImpl.d("[Promotion] InAppBrowser invalid scheme url")
                return true
            }
            "close" -> {
                NewsV2Activity.instance?.finish()
                return true
            }
        }
        // Any other host is not handled here; for "hivepromotion" and "c2smercury", this value
        // becomes processPromotionScheme's return value.
        return false
    }

    private fun handlePromotionViewNativeScheme(scheme: Scheme): Boolean {
        LoggerImpl.i("[Promotion] Call handlePromotionViewNativeScheme()")
        Uri.parse(scheme.url).query
        // A scheme without a host is not handled.
        val host = scheme.host ?: return false
        var value = ""
        when (host) {
            "offauto" -> {
                val typeWebView = scheme.parameter["type_webview"]
                val pid = scheme.parameter["pid"]?.toInt()
                // Both the web view type and the pid are needed to memorize the off-auto choice
                // and close the view. When either is missing, the scheme is still consumed (true).
                // An exception while memorizing returns false.
                if (typeWebView != null && typeWebView.isNotBlank() && pid != null) {
                    LoggerImpl.i("[Promotion] shouldOverrideUrlLoading : host is [offauto]. query is $typeWebView & $pid")
                    return try {
                        PromotionDialog.memorizeOffAutoParams(typeWebView, pid)
                        mPromotionDialog?.closeView()
                        true
                    } catch (e: Exception) {
                        e.printStackTrace()
                        false
                    }
                }
                return true
            }
            "goback" -> {
                mPromotionDialog?.closeView(host)
                return true
            }
            "gobrowser" -> {
                // The URL is opened as given, without decoding. close=1 closes the dialog after
                // the browser has been started.
                val url = scheme.parameter["url"]
                if (url != null) {
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(url)
                    mPromotionDialog?.activity?.startActivityCatching(intent)
                    if (scheme.parameter["close"] == "1") {
                        mPromotionDialog?.closeView()
                    }
                }
                return true
            }
            "close" -> {
                mPromotionDialog?.closeView()
                return true
            }
            "frame" -> {
                scheme.parameter["url"]?.let {
                    mPromotionDialog?.showFrameView(it)
                }
                return true
            }
            "fullscreen" -> {
                // The display orientation defaults to "" when it is absent.
                scheme.parameter["display_orientation"]?.let { value = it }
                scheme.parameter["url"]?.let {
                    mPromotionDialog?.showNewFullScreenView(it, value)
                }
                return true
            }
            "inappbrowser" -> {
                scheme.parameter["url"]?.let { value = it }
                // Same flow as the news handler's in-app browser branch, except that close=1
                // closes the promotion dialog instead of the news activity.
                if (value.isNotBlank()) {
                    val decodedUrl = try {
                        URLDecoder.decode(value, "UTF-8").also {
                            if (scheme.parameter["close"] == "1") {
                                mPromotionDialog?.closeView()
                            }
                        }
                    } catch (e: Exception) {
                        LoggerImpl.e("[Promotion] InAppBrowser URL decode failed: ${e.message}")
                        return true
                    }
                    val data = InAppBrowserData(decodedUrl, true)
                    InAppBrowser.show(HiveCoreInitializer.initContext, data, InAppBrowserLogListener())
                    return true
                }
                LoggerImpl.d("[Promotion] InAppBrowser invalid scheme url")
                return true
            }
            "showOfferwall" -> {
                // The dialog is closed first, and the offerwall is then requested as a new
                // promotion with its own view listener.
                mPromotionDialog?.closeView()
                showOfferwall(NativeSchemeViewListener())
                return true
            }
            "windowopen" -> {
                val parameter = scheme.parameter
                // Only the external type is handled: the URL is UTF-8 decoded and opened with
                // ACTION_VIEW. Every other type is still consumed (true) without any action.
                if ((parameter["type"] ?: "") == "external") {
                    parameter["url"]?.let { value = it }
                    if (value.isNotBlank()) {
                        value = URLDecoder.decode(value, "UTF-8")
                    }
                    val intent = Intent(Intent.ACTION_VIEW)
                    intent.data = Uri.parse(value)
                    HiveActivity.recentActivity.startActivityCatching(intent)
                }
                return true
            }
            else -> return false
        }
    }

    override fun showNews(
        menu: String,
        giftPidList: ArrayList<Int>?,
        listener: Promotion.PromotionViewListener?
    ) {
        // News is always opened as forced, so the force-off date check is skipped and needClose is
        // true.
        showPromotion(Promotion.PromotionViewType.NEWS, true, menu, giftPidList, listener)
    }

    override fun showOfferwall(listener: Promotion.PromotionViewListener?) {
        val callMethodName = LoggerImpl.getCallMethodName(2)
        if (!HiveLifecycle.isSdkSetup()) {
            val api = ResultAPI(
                -7,
                ResultAPI.Code.PromotionNotInitialized, ""
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        // The init result is handled by OfferwallInitHandler, which receives the caller name and
        // the listener.
        PromotionNetwork.init(null, Promotion.PromotionWebviewType.OFFERWALL, true, callback = OfferwallInitHandler(callMethodName, listener))
    }

    override fun showExit(listener: Promotion.PromotionViewListener?) {
        val callMethodName: String = LoggerImpl.getCallMethodName(2)
        // This call has no SDK setup check, and only a transport failure is checked, so any server
        // response goes on to the exit dialog (ShowExitCallback).
        PromotionNetwork.moreGames(ShowExitCallback(callMethodName, listener))
    }

    override fun showNativeReview() {
        // This call takes no listener, so a missing SDK setup and any later failure are only
        // logged.
        LoggerImpl.i("[Promotion] Call showNativeReview")
        if (!HiveLifecycle.isSdkSetup()) {
            LoggerImpl.d("[Promotion::showNativeReview] is not initialize")
            return
        }

        PromotionNetwork.review { response: Review ->
            runNativeReview(response)
        }
    }

    override fun showUAShare(inviteMessage: String, inviteLink: String, isIdentifier: Boolean, listener: Promotion.PromotionShareListener?) {
        // Sharing is refused only when both the message and the link are empty; either one alone
        // is enough to launch the share screen.
        if (inviteMessage.isEmpty() && inviteLink.isEmpty()) {
            listener?.onPromotionShare(ResultAPI(-1, ResultAPI.Code.PromotionShareFailed))
            return
        }
        val extras = Intent().putExtra("hive_ui_activity_child_style", "Promotion")
        HiveUiActivity.launch(
            HiveActivity.recentActivity,
            extras,
            UAShareLifecycle(inviteMessage, inviteLink, isIdentifier, listener)
        )
    }

    override fun showCustomContents(promotionCustomType: Promotion.PromotionCustomType, contentKey: String, isHiveUiActivity: Boolean, listener: Promotion.PromotionViewListener?)  {
        val callMethodName = LoggerImpl.getCallMethodName(2)

        if (!HiveLifecycle.isSdkSetup()) {
            val api = ResultAPI(
                -7,
                ResultAPI.Code.PromotionNotInitialized, ""
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        // A blank content key returns without calling the listener at all.
        if (contentKey.isNullOrBlank()) {
            LoggerImpl.w("[Promotion::showCustomContents] request failed : content_key is empty")
            return
        }

        if (mShowingPromotion.get()) {
            LoggerImpl.w("[Promotion::showCustomContents] already in progress")
            val api = ResultAPI(
                -3,
                ResultAPI.Code.PromotionAlreadyShowing,
                "[Promotion::showCustomContents] already in progress"
            )
            listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            return
        }

        val type: Promotion.PromotionWebviewType

        // For BOARD and VIEW, the content request is memorized with the badge manager before the
        // request is sent, whatever its outcome. SPOT and DIRECT only pick the type.
        when (promotionCustomType) {
            Promotion.PromotionCustomType.BOARD -> {
                type = Promotion.PromotionWebviewType.CUSTOM_BOARD
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.CUSTOMBOARD, contentKey)
            }
            Promotion.PromotionCustomType.VIEW -> {
                type = Promotion.PromotionWebviewType.CUSTOM_VIEW
                PromotionBadgeManager.memorizeContentsRequest(Promotion.PromotionBadgeTarget.CUSTOMVIEW, contentKey)
            }
            Promotion.PromotionCustomType.SPOT -> {
                type = Promotion.PromotionWebviewType.SPOT
            }
            Promotion.PromotionCustomType.DIRECT -> {
                type = Promotion.PromotionWebviewType.DIRECT
            }
        }

        PromotionNetwork.init(contentKey, type, true
        ) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            if (response.response.result.isFailure) {
                LoggerImpl.w("[Promotion::showCustomContents] request failed")
                LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, response.response.result.toString())
                listener?.onPromotionView(
                    ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionNetworkError
                    ),
                    Promotion.PromotionViewResultType.CLOSED
                )
            } else if (response.response.isFailure) {
                LoggerImpl.w("[Promotion::showCustomContents] response failed")
                val api = ResultAPI(
                    -8,
                    ResultAPI.Code.PromotionServerResponseError,
                    response.response.resultMessage
                )
                LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
                listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            } else if (data.isEmpty()) {
                LoggerImpl.i("[Promotion::showCustomContents] response success. WebViewInfo is null or empty.")
                listener?.onPromotionView(ResultAPI(), Promotion.PromotionViewResultType.CLOSED)
            } else if (mShowingPromotion.get()) {
                LoggerImpl.w("[Promotion::showCustomContents] Already showing")
                val api = ResultAPI(
                    -3,
                    ResultAPI.Code.PromotionAlreadyShowing,
                    "API Call Duplicated : $callMethodName"
                )
                listener?.onPromotionView(api, Promotion.PromotionViewResultType.CLOSED)
            } else {
                LoggerImpl.i("[Promotion::showCustomContents] success")
                mShowingPromotion.set(true)
                // Every type except DIRECT runs in HiveUiActivity. DIRECT uses HiveUiActivity only
                // when the caller asks for it, and otherwise shows a PromotionDialog on the recent
                // activity.
                val shouldUseHiveActivity = isHiveUiActivity || promotionCustomType != Promotion.PromotionCustomType.DIRECT

                if (shouldUseHiveActivity) {
                    val extras = Intent().apply {
                        // Only the first entry's appearance type is checked: "fullscreen" and
                        // "classic" ask HiveUiActivity for a clear background.
                        when (data[0].appearance?.type) {
                            "fullscreen",
                            "classic" -> {
                                putExtra("hive_ui_clear_background", true)
                            }
                        }

                        putExtra("hive_ui_activity_child_style", "Promotion")
                    }
                    HiveUiActivity.launch(
                        HiveActivity.recentActivity,
                        extras,
                        CustomContentsLifecycle(data, callMethodName, listener)
                    )
                } else {
                    val dialogListener = CustomContentsDialogListener(callMethodName, listener)
                    // The listener is stored before the dialog is scheduled, so needDialogClosed
                    // can reach it as soon as the dialog appears.
                    mPromotionDialogListener = dialogListener

                    Android.runOnMainThread {
                        showCustomContentsDialog(data, dialogListener, response)
                    }
                }
            }
        }
    }

    override fun getViewInfo(
        promotionCustomType: Promotion.PromotionCustomType,
        contentKey: String,
        listener: Promotion.PromotionViewInfoListener?
    ) {
        val callMethodName = LoggerImpl.getCallMethodName(2)

        if (!HiveLifecycle.isSdkSetup()) {
            val api = ResultAPI(
                -7,
                ResultAPI.Code.PromotionNotInitialized, ""
            )
            listener?.onReceiveInfo(api, null)
            return
        }

        val type: Promotion.PromotionWebviewType

        // Unlike showCustomContents, this maps the type without memorizing anything with the badge
        // manager and without checking whether a promotion is showing.
        when (promotionCustomType) {
            Promotion.PromotionCustomType.BOARD -> {
                type = Promotion.PromotionWebviewType.CUSTOM_BOARD
            }
            Promotion.PromotionCustomType.VIEW -> {
                type = Promotion.PromotionWebviewType.CUSTOM_VIEW
            }
            Promotion.PromotionCustomType.SPOT -> {
                type = Promotion.PromotionWebviewType.SPOT
            }
            Promotion.PromotionCustomType.DIRECT -> {
                type = Promotion.PromotionWebviewType.DIRECT
            }
        }

        PromotionNetwork.init(contentKey, type, true
        ) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            when {
                response.response.result.isFailure -> {
                    LoggerImpl.w("[Promotion::getViewInfo] request failed")
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, response.response.result.toString())
                    listener?.onReceiveInfo(ResultAPI(
                        -5,
                        ResultAPI.Code.PromotionNetworkError
                    ), null)
                }
                response.response.isFailure -> {
                    LoggerImpl.w("[Promotion::getViewInfo] response failed")
                    val api = ResultAPI(
                        -8,
                        ResultAPI.Code.PromotionServerResponseError
                    )
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())
                    listener?.onReceiveInfo(api, null)
                }
                else -> {
                    LoggerImpl.i("[Promotion::getViewInfo] success")

                    val viewInfo: ArrayList<Promotion.PromotionViewInfo> = ArrayList()
                    // Each entry gets a URL and a post string built from the base post data, with
                    // its content key, pid, type and forced = "on". The success result is posted
                    // to the main looper.
                    for (webViewInfo in data) {
                        val dataPromotion = JSONObject()
                        dataPromotion.put(HiveKeys.KEY_content_key, webViewInfo.contentKey)
                        dataPromotion.put(HiveKeys.KEY_pid, webViewInfo.pid)
                        dataPromotion.put(HiveKeys.KEY_type_webview, webViewInfo.typeWebView)
                        dataPromotion.put(HiveKeys.KEY_forced, "on")

                        val jsonObject = PromotionNetwork.putPromotionBasePostData(JSONObject())
                        jsonObject.put(HiveKeys.KEY_promotion, dataPromotion)
                        viewInfo.add(Promotion.PromotionViewInfo(webViewInfo.url, jsonObject.toString()))
                    }

                    val api = ResultAPI(
                        ResultAPI.Code.Success,
                        response.response.resultMessage
                    )
                    LoggerImpl.apiCallbackLog(Promotion.TAG, callMethodName, api.toString())

                    Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(api, viewInfo) }
                }
            }
        }
    }

    fun getViewInfoWithViewTypeForMercury(
        mercuryViewID: Int,
        promotionViewType: Promotion.PromotionViewType,
        isForced: Boolean,
        listener: Promotion.PromotionViewInfoWithJSONListener?) {

        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onReceiveInfo(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""),
                null)
            return
        }

        val type: Promotion.PromotionWebviewType

        // The view types map to web view types the same way as in internalShowPromotion. isForced
        // goes both to the init request and to the forced flag of the combined post data.
        when (promotionViewType) {
            Promotion.PromotionViewType.NEWS -> type = Promotion.PromotionWebviewType.NEWS
            Promotion.PromotionViewType.NOTICE -> type = Promotion.PromotionWebviewType.NOTICE
            Promotion.PromotionViewType.BANNER -> type = Promotion.PromotionWebviewType.BANNER_DETAIL
            Promotion.PromotionViewType.BANNERLEGACY -> type = Promotion.PromotionWebviewType.BANNER
        }

        PromotionNetwork.init(null, type, isForced) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            when {
                response.response.result.isFailure -> {
                    LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] request failed")
                    val api = ResultAPI(-5,
                        ResultAPI.Code.PromotionNetworkError)
                    listener?.onReceiveInfo(api, null)
                }
                response.response.isFailure -> {
                    LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] response failed")
                    val api = ResultAPI(-8,
                        ResultAPI.Code.PromotionServerResponseError)
                    listener?.onReceiveInfo(api, null)
                }
                else -> {
                    LoggerImpl.i("[Promotion::getViewInfoWithViewTypeForMercuryModule] success")
                    val resultJson = combineViewInfoForMercury(isForced, mercuryViewID, response, resultCode, data)

                    val api = ResultAPI(ResultAPI.Code.Success, response.response.resultMessage)
                    Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(api, resultJson) }
                }
            }
        }
    }

    fun getViewInfoWithCustomTypeForMercury(
        mercuryViewID: Int,
        promotionCustomType: Promotion.PromotionCustomType,
        content_key: String,
        listener: Promotion.PromotionViewInfoWithJSONListener?) {
        val methodName = LoggerImpl.getCallMethodName(2)

        if (!HiveLifecycle.isSdkSetup()) {
            listener?.onReceiveInfo(ResultAPI(-7, ResultAPI.Code.PromotionNotInitialized, ""), null)
            return
        }
        val type: Promotion.PromotionWebviewType

        // Custom contents are always requested and combined as forced. Failures are delivered on
        // the callback thread, while success is posted to the main looper.
        when (promotionCustomType) {
            Promotion.PromotionCustomType.BOARD -> type = Promotion.PromotionWebviewType.CUSTOM_BOARD
            Promotion.PromotionCustomType.VIEW -> type = Promotion.PromotionWebviewType.CUSTOM_VIEW
            Promotion.PromotionCustomType.DIRECT -> type = Promotion.PromotionWebviewType.DIRECT
            Promotion.PromotionCustomType.SPOT -> type = Promotion.PromotionWebviewType.SPOT
        }

        PromotionNetwork.init(content_key, type, true) { response: Init, resultCode: Int, data: ArrayList<PromotionNetwork.WebViewInfo> ->
            when {
                response.response.result.isFailure -> {
                    LoggerImpl.w("[Promotion::getViewInfoWithCustomTypeForMercuryModule] request failed")
                    LoggerImpl.apiCallbackLog(Promotion.TAG, methodName, response.response.result.toString())
                    listener?.onReceiveInfo(ResultAPI(-5, ResultAPI.Code.PromotionNetworkError), null)
                }
                response.response.isFailure -> {
                    LoggerImpl.w("[Promotion::getViewInfoWithCustomTypeForMercuryModule] response failed")
                    val api = ResultAPI(-8, ResultAPI.Code.PromotionServerResponseError)
                    LoggerImpl.apiCallbackLog(Promotion.TAG, methodName, api.toString())
                    listener?.onReceiveInfo(api, null)
                }
                else -> {
                    LoggerImpl.i("[Promotion::getViewInfoWithCustomTypeForMercuryModule] success")
                    val resultJson = combineViewInfoForMercury(true, mercuryViewID, response, resultCode, data)

                    val api = ResultAPI(ResultAPI.Code.Success, response.response.resultMessage)
                    LoggerImpl.apiCallbackLog(Promotion.TAG, methodName, api.toString())
                    Handler(Looper.getMainLooper()).post { listener?.onReceiveInfo(api, resultJson) }
                }
            }
        }
    }

    private fun combineViewInfoForMercury(
        forced: Boolean,
        mercuryViewID: Int,
        response: Init,
        resultCode: Int,
        data: ArrayList<PromotionNetwork.WebViewInfo>
    ): JSONObject {
        LoggerImpl.i("[Promotion::combineViewInfoForMercury]")

        val resultJson = JSONObject()
        val viewInfoJson = JSONObject()
        val originJson = JSONObject()

        val webviewJsonArray = JSONArray()
        // Every entry's origin JSON goes into the webview array, but url and postString are taken
        // only from the first entry that supplies them. For an empty list, those two keys are
        // absent.
        for (webViewInfo in data) {
            try {
                webviewJsonArray.put(webViewInfo.originJson)

                if (!viewInfoJson.has("url")) {
                    viewInfoJson.put("url", webViewInfo.url)
                }
                if (!viewInfoJson.has("postString")) {
                    val promotionPostData = JSONObject().apply {
                        put(HiveKeys.KEY_content_key, webViewInfo.contentKey)
                        put(HiveKeys.KEY_pid, webViewInfo.pid)
                        put(HiveKeys.KEY_type_webview, webViewInfo.typeWebView)
                        put(HiveKeys.KEY_forced, if (forced) "on" else "off")
                    }
                    val postString = PromotionNetwork.putPromotionBasePostData(JSONObject())

                    postString.put(HiveKeys.KEY_promotion, promotionPostData)
                    viewInfoJson.put("postString", postString.toString())
                }
            } catch (e: Exception) {
                ExceptionLogger.log("[Promotion::combineViewInfoForMercury] viewInfoJson exception : ", e, LoggerImpl)
            }
        }

        try {
            originJson.put("webview", webviewJsonArray)
            // The count field is filled from the init callback's resultCode argument.
            originJson.put("count", resultCode)

            originJson.put("result_code", response.response.resultCode)
            originJson.put("result_message", response.response.resultMessage)
            originJson.put("use_cutout", response.response.useCutout)


            // The result has the shape {"customviewinfo":{"url", "postString", "origin":{webview,
            // count, result_code, result_message, use_cutout}, "showtype"}}, where showtype is the
            // view ID as a string. A JSON error is logged, and the object built so far is
            // returned.
            viewInfoJson.put("origin", originJson)
            viewInfoJson.put("showtype", mercuryViewID.toString())
            resultJson.put("customviewinfo", viewInfoJson)
            LoggerImpl.iL("[Promotion::combineViewInfoForMercury] resultJson : $resultJson")
            LoggerImpl.iR("[Promotion::combineViewInfoForMercury] resultJson")
        } catch (e: Exception) {
            ExceptionLogger.log("[Promotion::combineViewInfoForMercury] resultJson exception : ", e, LoggerImpl)
        }

        return resultJson
    }

    internal fun isSentCpiPlayerId(playerId: String?): Boolean {
        // A null player ID is never counted as sent. The stored list is a JSON array string; a
        // missing or unparsable list is treated as empty.
        if (playerId != null) {
            runCatching {
                val playerIdList = Property.INSTANCE.getValue("promotion.sent_cpi_player_id_list")
                val jsonArray = playerIdList?.let { list ->
                    runCatching {
                        JSONArray(list)
                    }.onFailure {
                        LoggerImpl.w("[Promotion] is - load cpi player list failure. : $it")
                    }.getOrNull()
                } ?: JSONArray()

                (0 until jsonArray.length()).forEach {
                    // Because forEach is inline, this return leaves isSentCpiPlayerId itself with
                    // true. Any exception inside the runCatching block is swallowed, and the
                    // result is false.
                    if (jsonArray.get(it) == playerId) {
                        return true
                    }
                }
            }
        }

        return false
    }

    internal fun saveSentCpiPlayerId(playerId: String?) {
        // The ID is appended without checking for duplicates. An unparsable stored list is
        // replaced by a new array that holds only this ID; for example, a corrupt value followed
        // by saving "p1" stores ["p1"].
        if (playerId == null) {
            return
        }

        runCatching {
            val playerIdList = Property.INSTANCE.getValue("promotion.sent_cpi_player_id_list")
            val jsonArray = playerIdList?.let { list ->
                runCatching {
                    JSONArray(list)
                }.onFailure {
                    LoggerImpl.w("[Promotion] save - load cpi player list failure. : $it")
                }.getOrNull()
            } ?: JSONArray()
            jsonArray.put(playerId)

            Property.INSTANCE.setValue("promotion.sent_cpi_player_id_list", jsonArray.toString())
            Property.INSTANCE.writeProperties()
        }
    }

    fun onConfigurationChanged(activity: Activity, newConfig: Configuration) {
        // The change is forwarded only when the dialog is hosted by an activity other than
        // HiveUiActivity. With no dialog, only a debug line is logged.
        mPromotionDialog?.let {
            if (it.activity is HiveUiActivity) {
                LoggerImpl.d("[Promotion] onConfigurationChanged() mPromotionDialog's activity is HiveUiActivity")
                Unit
            } else {
                LoggerImpl.d("[Promotion] onConfigurationChanged() mPromotionDialog's activity is HiveActivity")
                mPromotionDialog?.onConfigurationChanged()
            }
        } ?: LoggerImpl.d("[Promotion] onConfigurationChanged() mPromotionDialog is null")
    }

    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        LoggerImpl.i("[PrommotionImple] onActivityResult")
    }

    internal fun getDeferredDeeplinkInfo(): String? {
        // Any exception is logged and turned into an empty string. Otherwise the stored preference
        // value is returned as read.
        return try {
            LoggerImpl.d("getDeferredDeeplinkInfo")
            DeferredDeeplinkActivity.getSharedPreferencesData(HiveCoreInitializer.initContext, "deferred_deeplink_info")
        } catch (e: Exception) {
            LoggerImpl.d("getDeferredDeeplinkInfo exception : $e")
            ""
        }
    }

    internal fun removeDeferredDeeplinkInfo() {
        // Failures while removing the stored deferred deep link are logged and not rethrown.
        try {
            LoggerImpl.d("removeDeferredDeeplinkInfo")
            DeferredDeeplinkActivity.removeSharedPreferencesData(HiveCoreInitializer.initContext, "deferred_deeplink_info")
        } catch (e: Exception) {
            LoggerImpl.d("removeDeferredDeeplinkInfo exception : $e")
        }
    }

    /**
     * Routes web page file-chooser requests to HivePicture. Returning true tells the WebView that
     * the callback passed in will be answered; that callback is handed to
     * PromotionChromeClientFileChooserListener.
     */
    class PromotionWebChromeClient : WebChromeClient() {
        override fun onShowFileChooser(view: WebView, filePath: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
            LoggerImpl.d("[PromotionChromeClient] Call PromotionChromeClient.onShowFileChooser()")
            HivePicture.getPictureFromChooser(PromotionChromeClientFileChooserListener(filePath))
            return true
        }
    }
}
