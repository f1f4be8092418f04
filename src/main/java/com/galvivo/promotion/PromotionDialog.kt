/*
 * Shows promotion web views one after another in a translucent, full-screen dialog that cannot be
 * cancelled. Entries are taken off the front of webViewInfoList. Each one becomes a PromotionView
 * chosen by its appearance type or style, and that view is placed in mMainLayout. Builder fills in
 * the optional callbacks before show(). show() builds the first view, and each close through
 * closeView() clears the layout and builds the next. When no entry is left, or an entry is
 * invalid, the listener's needDialogClosed is called. The companion stores per-day "offauto"
 * markers, don't-show-again pid lists and open counts in Property under fixed keys. Because
 * entries are removed in place, the list the caller passes in is drained.
 */
package com.galvivo.promotion

import android.app.Activity
import android.app.Dialog
import android.view.View
import android.webkit.WebChromeClient
import android.widget.FrameLayout

import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.core.Logger
import com.galvivo.core.Scheme
import com.galvivo.logger.LoggerImpl
import com.galvivo.promotion.ui.PromotionCustomViewBanner
import com.galvivo.promotion.ui.PromotionCustomViewFullscreen
import com.galvivo.promotion.ui.PromotionView
import com.galvivo.promotion.ui.PromotionViewBanner
import com.galvivo.promotion.ui.PromotionViewExternalBrowser
import com.galvivo.promotion.ui.PromotionViewFrame
import com.galvivo.promotion.ui.PromotionViewFullscreen
import com.galvivo.promotion.ui.PromotionViewImageBanner
import com.galvivo.promotion.ui.PromotionViewInAppBrowser
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.Resource
import com.galvivo.ui.Util

import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

import org.json.JSONArray
import org.json.JSONObject

/**
 * PromotionView 들을 순서대로 보여주는 dialog.
 */
class PromotionDialog private constructor(
    val activity: Activity,
    val webViewInfoList: ArrayList<PromotionView.WebViewInfo>,
    val listener: PromotionDialogListener
) : Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar) {
    /**
     * When true, an entry already marked for today is still shown unless its typeWebView is
     * "spot". The flag also reaches the view constructors and generatePostDataFunc as "on" or
     * "off".
     */
    var isForced = false

    /**
     * May stay uninitialized. Every use first checks isInitialized, so setting it through Builder
     * is optional.
     */
    lateinit var schemeEventFunc: (Scheme) -> Boolean
    /**
     * Called with the current entry and "on"/"off". Its result becomes the view's post data, but
     * only for views built in createPromotionView.
     */
    lateinit var generatePostDataFunc: (PromotionView.WebViewInfo, String) -> String
    /**
     * Attached only to PromotionViewImageBanner instances, and it may stay null.
     */
    var promotionViewImageBannerListener: PromotionViewImageBanner.PromotionViewImageBannerListener? = null

    /**
     * Passed to every view this dialog creates, even when it is null.
     */
    var promotionWebChromeClient: WebChromeClient? = null

    /**
     * Stored as the click period in days for banner don't-show-again data. Values outside 1..7,
     * including this default of -1, are recorded as 1 day.
     */
    var bannerDontShowAgainPeriod: Int = -1
    /**
     * Holds the views currently shown. onBackPressed treats the last child as the top one.
     */
    var mMainLayout: FrameLayout

    /**
     * needDialogClosed has two overloads. closeView uses the one with a scheme only when it was
     * given a non-empty scheme.
     */
    interface PromotionDialogListener {
        /**
         * 재생이 시작되는 시점에 호출된다.
         * @param result 재생 시작 결과.
         */
        fun onPlaybackStart(result: ResultAPI)

        /**
         * 재생이 끝나는 시점에 호출된다.
         * @param result 재생 종료 결과.
         */
        fun onPlaybackFinish(result: ResultAPI)

        /**
         * Dialog 가 닫혀야 할 시점에 호출된다.
         * @param result 이때까지의 API 결과값.
         */
        fun needDialogClosed(result: ResultAPI)

        /**
         * Dialog 가 닫혀야 할 시점에 호출된다.
         * @param result 이때까지의 API 결과값.
         * @param scheme Event 정보가 들어있다.
         */
        fun needDialogClosed(result: ResultAPI, scheme: String)

        /**
         * Dialog 가 화면에 보여질 때 호출된다.
         */
        fun onDialogShow()
    }

    /**
     * The dialog is built in the property initializer, so its init block (content view, system UI)
     * runs when the Builder is created, not in build(). Each setter changes that same instance,
     * and build() returns it every time.
     */
    class Builder constructor(
        activity: Activity,
        webViewInfoList: ArrayList<PromotionView.WebViewInfo>,
        listener: PromotionDialogListener
    ) {
        var promotionDialog: PromotionDialog = PromotionDialog(activity, webViewInfoList, listener)

        fun setForced(forced: Boolean): Builder {
            promotionDialog.isForced = forced
            return this
        }

        fun setSchemeEventFunc(schemeEventFunc: (Scheme) -> Boolean): Builder {
            promotionDialog.schemeEventFunc = schemeEventFunc
            return this
        }

        fun setGeneratePostDataFunc(generatePostDataFunc: (PromotionView.WebViewInfo, String) -> String): Builder {
            promotionDialog.generatePostDataFunc = generatePostDataFunc
            return this
        }

        fun setBannerDontShowAgainPeriod(day: Int): Builder {
            promotionDialog.bannerDontShowAgainPeriod = day
            return this
        }

        fun setImageBannerListener(listener: PromotionViewImageBanner.PromotionViewImageBannerListener): Builder {
            promotionDialog.promotionViewImageBannerListener = listener
            return this
        }

        fun setPromotionWebChromeClient(promotionWebChromeClient: WebChromeClient): Builder {
            promotionDialog.promotionWebChromeClient = promotionWebChromeClient
            return this
        }

        fun build(): PromotionDialog {
            return promotionDialog
        }
    }

    init {
        // With cancelable false, the default Dialog back handling does not cancel, so back presses
        // are handled only by onBackPressed below.
        setCancelable(false)

        // Layout and view ids are looked up by resource name at runtime through Resource.
        val contentView = Resource.getLayoutId(context, "promotion_dialog")
        setContentView(contentView)
        mMainLayout = findViewById(Resource.getViewId(activity, "promotion_dialog"))

        // Called again in onWindowFocusChanged, because the system UI comes back when focus
        // returns.
        Util.hideSystemUI(window)
    }

    /**
     * 리스트에서 다음 PromotionView 인스턴스를 생성해 반환한다.
     * 잘못된 응답이 있으면 needDialogClosed 를 호출하고 null 을 반환한다.
     *
     * @return PromotionView 인스턴스, 남은 것이 없으면 null.
     */
    private fun createPromotionView(): PromotionView? {
        LoggerImpl.i(TAG, "Call createPromotionView()")
        // Taken before the loop and used only in the callback log for an invalid entry.
        val callMethodName = LoggerImpl.getCallMethodName(2)

        var promotionView: PromotionView? = null
        // Worked out once per call and compared with each entry's stored offauto value.
        val toDay = getTodayYearMonthDate()

        var response: PromotionView.WebViewInfo
        // Removes entries until one produces a view or the list is empty. Every continue leaves
        // promotionView null, so the loop goes on, and skipped entries are gone for good.
        while (webViewInfoList.isNotEmpty() && promotionView == null) {
            response = webViewInfoList[0]
            webViewInfoList.removeAt(0)

            val style = response.appearance?.type
            // An entry needs a non-blank url, plus a non-blank style or appearance type. For
            // example, url "x" with style "" and no appearance is rejected.
            if (response.url.isBlank() || (response.style.isBlank() && style.isNullOrBlank())) {
                LoggerImpl.w(TAG, "[Mercury::show] responseInit error : $response")
                // Entries after the invalid one stay in the list. The -8 code and the response
                // text go to the listener.
                val resultAPI = ResultAPI(-8, ResultAPI.Code.PromotionInvalidResponseData, "$response")

                LoggerImpl.apiCallbackLog(TAG, callMethodName, resultAPI.toString())
                listener.needDialogClosed(resultAPI)
                return null
            }
            // 오늘 이미 본 webview 는 강제 노출이 아니거나 spot 이면 건너뛴다.
            if (toDay == getOffAutoParams(response.typeWebView, response.pid)) {
                // Example: a forced banner seen today is still shown, while a forced spot or any
                // unforced entry is skipped.
                LoggerImpl.i(TAG, "getOffAutoParams says you have already seen this webview.")
                if (isForced) {
                    if (response.typeWebView == "spot") {
                        continue
                    }
                } else {
                    continue
                }
            }

            // When appearance is present, only appearance.type decides the view and response.style
            // is ignored. Otherwise the plain style string is matched.
            promotionView = if (response.appearance != null) {
                if (style == null) {
                    continue
                }

                // Maps appearance types: "frame" gives a custom banner, "fullscreen" a custom
                // fullscreen, and "classic" the plain fullscreen view. The browser types open the
                // url, and unknown types skip the entry.
                when (style) {
                    "frame" -> PromotionCustomViewBanner(
                        activity,
                        response,
                        if (isForced) {
                            "on"
                        } else {
                            "off"
                        }
                    )
                    "fullscreen" -> PromotionCustomViewFullscreen(
                        activity,
                        response,
                        if (isForced) {
                            "on"
                        } else {
                            "off"
                        }
                    )
                    "classic" -> PromotionViewFullscreen(
                        activity,
                        response,
                        if (isForced) {
                            "on"
                        } else {
                            "off"
                        }
                    )
                    "inappbrowser" -> PromotionViewInAppBrowser(activity, response.url)
                    "external" -> PromotionViewExternalBrowser(activity, response.url)
                    else -> {
                        continue
                    }
                }
            } else {
                // Matches the plain style string. Here "frame" is a PromotionViewFrame with only
                // the url, unlike the appearance branch.
                when (response.style) {
                    "fullscreen" -> PromotionViewFullscreen(
                        activity,
                        response,
                        if (isForced) {
                            "on"
                        } else {
                            "off"
                        }
                    )
                    "frame" -> PromotionViewFrame(activity, response.url)
                    "banner" -> {
                        // A web banner is used when webBanner.use is 1 or there is no
                        // bannerDetail. Otherwise an image banner is built, and the image-banner
                        // listener is attached to it.
                        val bannerView = if (response.webBanner?.use == 1 || response.bannerDetail == null) {
                            PromotionViewBanner(
                                activity,
                                response,
                                if (isForced) {
                                    "on"
                                } else {
                                    "off"
                                },
                                bannerDontShowAgainPeriod
                            )
                        } else {
                            PromotionViewImageBanner(
                                activity,
                                response,
                                if (isForced) {
                                    "on"
                                } else {
                                    "off"
                                },
                                bannerDontShowAgainPeriod
                            ).apply {
                                setOnPromotionViewImageBannerListener(this@PromotionDialog.promotionViewImageBannerListener)
                            }
                        }

                        // The open count for a cross campaign goes up each time its banner view is
                        // created here, before the view is shown.
                        if (response.typeCamp == "cross") {
                            savePidOpenInfoJsonString(response.pid.toString())
                        }

                        bannerView
                    }
                    "inappbrowser" -> PromotionViewInAppBrowser(activity, response.url)
                    "external" -> PromotionViewExternalBrowser(activity, response.url)
                    else -> {
                        continue
                    }
                }
            }

            // Wires the new view. onClose moves to the next entry through closeView, and onForce
            // saves today's marker and the don't-show-again data.
            promotionView?.let { promotionView ->
                if (this::schemeEventFunc.isInitialized) {
                    promotionView.setSchemeEventFunc(schemeEventFunc)
                }
                if (this::generatePostDataFunc.isInitialized) {
                    promotionView.setMPostdata(generatePostDataFunc(response, if (isForced) "on" else "off"))
                }
                promotionView.setPromotionWebChromeClient(promotionWebChromeClient)
                promotionView.setOnButtonClickedListener(
                    object : PromotionView.ButtonClickedListener {
                        override fun onClose() {
                            closeView()
                        }

                        /**
                         * @param type clickType ("banner", "spot", "news")
                         */
                        override fun onForce(type: String, pid: Int) {
                            // Saves today's marker, so getOffAutoParams matches this entry for the
                            // rest of the day.
                            memorizeOffAutoParams(type, pid)

                            if (type == "banner") {
                                // Banners go to the period list with bannerDontShowAgainPeriod.
                                // Spots go to the daily list, which checkSavedToday clears when
                                // the day changes. "news" only gets the marker.
                                saveDontShowAgainPeriodDataList(pid.toString(), bannerDontShowAgainPeriod)
                            } else if (type == "spot") {
                                saveDontShowAgainPidList(pid.toString())
                            }
                        }
                    }
                )
            }
        }
        return promotionView
    }

    /**
     * Used for views requested directly. onForce does nothing here, so no don't-show-again data is
     * saved, and no post data is set.
     */
    private fun internalShowPromotionView(promotionView: PromotionView) {
        promotionView.setOnButtonClickedListener(object : PromotionView.ButtonClickedListener {
            override fun onClose() {
                closeView()
            }

            override fun onForce(type: String, pid: Int) {
                // nothing to do
            }
        })
        if (this::schemeEventFunc.isInitialized) {
            promotionView.setSchemeEventFunc(schemeEventFunc)
        }
        promotionView.setPromotionWebChromeClient(promotionWebChromeClient)
        promotionView.show()
        // The cast means every PromotionView must be a View, or a ClassCastException is thrown.
        mMainLayout.addView(promotionView as View)
    }

    override fun onBackPressed() {
        // The top child's web view goes back in its history when it can. Otherwise that child is
        // removed, and once the layout is empty, closeView loads the next entry or reports the
        // close.
        if (mMainLayout.childCount > 0) {
            mMainLayout.getChildAt(mMainLayout.childCount - 1)?.let { child ->
                (child as PromotionView).webView.run {
                    if (canGoBack()) {
                        LoggerImpl.d(TAG, "webview can go back")
                        goBack()
                    } else {
                        LoggerImpl.d(TAG, "webview can not go back")
                        mMainLayout.removeViewAt(mMainLayout.childCount - 1)
                    }
                }
            }

            if (mMainLayout.childCount == 0) {
                closeView()
            }

            (activity as? HiveUiActivity)?.unlockOrientation()
        }

        // Because the dialog is not cancelable, this base call does not dismiss it.
        super.onBackPressed()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            Util.hideSystemUI(window)
        }
    }

    override fun show() {
        LoggerImpl.i(TAG, "Call show()")
        val view = createPromotionView()
        if (view != null) {
            // An image banner adds itself to the layout, and the layout is then hidden. This class
            // does not make it visible again itself.
            if (view is PromotionViewImageBanner) {
                view.addViewSelf(mMainLayout)

                mMainLayout.visibility = View.INVISIBLE
            }

            view.show()
            mMainLayout.addView(view as View)

            // The view was just added, so a non-zero count shows the dialog and tells the
            // listener. A null view at the start closes the dialog through the listener without
            // ever showing it.
            if (mMainLayout.childCount != 0) {
                super.show()
                listener.onDialogShow()
            } else {
                listener.needDialogClosed(ResultAPI())
            }
        } else {
            listener.needDialogClosed(ResultAPI())
        }
    }

    @JvmOverloads
    fun closeView(scheme: String? = "") {
        // Clearing first also removes views added by showNewFullScreenView or showFrameView before
        // the next entry is built.
        mMainLayout.removeAllViews()

        val view = createPromotionView()
        if (view != null) {
            view.show()
            mMainLayout.addView(view as View)
        } else {
            // The scheme is used only when no entry is left. If a next view exists, the scheme is
            // dropped.
            if (scheme.isNullOrEmpty().not()) {
                listener.needDialogClosed(ResultAPI(), scheme!!)
            } else {
                listener.needDialogClosed(ResultAPI())
            }
        }
    }

    /**
     * Takes no arguments, so it is not the Dialog override and must be called by the owner. Views
     * other than the two browser types rebuild their content.
     */
    fun onConfigurationChanged() {
        LoggerImpl.i(TAG, "Call onConfigurationChanged()")

        for (i in 0 until mMainLayout.childCount) {
            val view = mMainLayout.getChildAt(i)
            if (view !is PromotionViewInAppBrowser && view !is PromotionViewExternalBrowser) {
                (view as PromotionView).reCreate()
            }
        }
    }

    /**
     * Entries still in the list are left unused, and the listener is told to close right away.
     */
    fun closeViewAll() {
        mMainLayout.removeAllViews()
        listener.needDialogClosed(ResultAPI())
    }

    /**
     * Replaces whatever is showing. clickType is passed through to the fullscreen view.
     */
    fun showNewFullScreenView(url: String, clickType: String) {
        mMainLayout.removeAllViews()

        val promotionView = PromotionViewFullscreen(activity, url, clickType)
        internalShowPromotionView(promotionView)
    }

    fun showFrameView(url: String) {
        mMainLayout.removeAllViews()

        val promotionView = PromotionViewFrame(activity, url)
        internalShowPromotionView(promotionView)
    }

    /**
     * 재생 시작 결과를 listener 에 전달한다.
     *
     * @param result 재생 시작 결과.
     */
    fun onPlaybackStart(result: ResultAPI) {
        // Only passes the result on, with no change to the dialog's own state.
        this.listener.onPlaybackStart(result)
    }

    /**
     * 재생 종료 결과를 listener 에 전달한다.
     *
     * @param result 재생 종료 결과.
     */
    fun onPlaybackFinish(result: ResultAPI) {
        this.listener.onPlaybackFinish(result)
    }

    /**
     * Dialog 를 닫는다.
     */
    fun dismissMercury() {
        // Only dismisses the dialog and does not call the listener.
        dismiss()
    }

    /**
     * Dialog 를 닫는다.
     */
    fun dismissOfferwall() {
        // Same as dismissMercury: it dismisses the dialog without calling the listener.
        dismiss()
    }

    companion object {
        val TAG: String = "PromotionDialog"

        /**
         * Joins the year, the zero-based Calendar.MONTH, a literal "1" and the day of month, with
         * no padding. For example, month index 0 and day 12 add "0112" after the year. The result
         * is only compared for equality with values this class stored.
         */
        private fun getTodayYearMonthDate(): String {
            return "" + Calendar.getInstance().get(Calendar.YEAR) + Calendar.getInstance().get(Calendar.MONTH) + "1" +
                Calendar.getInstance().get(Calendar.DAY_OF_MONTH)
        }

        /**
         * The key is "offauto" + type + pid, holding today's string. "news" always uses pid 0, so
         * one marker covers every news entry. Other types store nothing but still write
         * properties.
         */
        fun memorizeOffAutoParams(typeWebView: String, pidParam: Int) {
            var pid = pidParam
            val toDay = getTodayYearMonthDate()

            when (typeWebView) {
                "banner", "spot" -> Property.INSTANCE.setValue("offauto" + typeWebView + pid, toDay)
                "news" -> {
                    Property.INSTANCE.setValue("offauto" + typeWebView + "0", toDay)
                    // Set to 0 only so the log line below shows the pid actually used in the key.
                    pid = 0
                }
            }
            LoggerImpl.i(TAG, "memorizeOffAutoParams. typeWebView : $typeWebView, pid : $pid, today : $toDay")

            Property.INSTANCE.writeProperties()
        }

        /**
         * Reads the same keys memorizeOffAutoParams writes. An unknown type or a missing value
         * gives "", which never equals today's string, so such entries are never skipped as seen.
         */
        fun getOffAutoParams(typeWebView: String, pid: Int): String {
            when (typeWebView) {
                "news" -> return Property.INSTANCE.getValue("offauto" + typeWebView + "0") ?: ""
                "banner", "spot" -> return Property.INSTANCE.getValue("offauto" + typeWebView + pid) ?: ""
            }
            return ""
        }

        /**
         * Runs its work once per day change. It clears the daily spot pid list, prunes the period
         * list, then stores today's string so later calls that day do nothing.
         */
        fun checkSavedToday() {
            val savedToday: String = Property.INSTANCE.getValue("promotion.dont_show_pid_list_saved_date", "")
            val today = getTodayYearMonthDate()

            LoggerImpl.i("checkSavedToday, savedToday : $savedToday, today : $today")
            if (savedToday != today) {
                Property.INSTANCE.removeValue("promotion.dont_show_again_click_pid")
                checkDontShowAgainPeriodData()
                Property.INSTANCE.setValue("promotion.dont_show_pid_list_saved_date", today)
                Property.INSTANCE.writeProperties()
            }
        }

        fun getDontShowAgainPidListFromType(webViewTypeValue: String, contentsKey: String?): JSONArray {
            // Banners, banner details and spots whose contentsKey is "ad" in any letter case read
            // pids from the period list. Every other type reads the daily list.
            return when (webViewTypeValue) {
                "banner" -> getDontShowAgainPeriodPidList()
                "banner_detail" -> getDontShowAgainPeriodPidList()
                "spot" -> if (!contentsKey.isNullOrEmpty() && contentsKey.lowercase(Locale.US) == "ad") {
                    getDontShowAgainPeriodPidList()
                } else {
                    getDontShowAgainPidList()
                }
                else -> getDontShowAgainPidList()
            }
        }

        /**
         * Rewrites the period list, keeping only entries that are still in their don't-show
         * window. If the stored value cannot be parsed, the exception is logged and the value is
         * left as it was.
         */
        private fun checkDontShowAgainPeriodData() {
            Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data", "").run {
                if (isNotEmpty() == true) {
                    try {
                        val toReturnArray = JSONArray()
                        val todayYearDoy = getYearAndDayOfYearFromMilliseconds(System.currentTimeMillis())

                        JSONArray(this).run {
                            val length = length()

                            for (i in 0 until length) {
                                // A missing period reads as 0, so an entry without it is dropped
                                // unless its click date is later than today.
                                val maxDontShowDay = getJSONObject(i).optInt("period")
                                val clickDateInMillis = getJSONObject(i).optLong("clickDate")
                                val clickDateYearDoy = getYearAndDayOfYearFromMilliseconds(clickDateInMillis)

                                // 기간이 지나지 않은 항목만 남긴다.
                                if (todayYearDoy.first <= clickDateYearDoy.first) {
                                    if (todayYearDoy.second - clickDateYearDoy.second < maxDontShowDay) {
                                        toReturnArray.put(getJSONObject(i))
                                    }
                                }
                            }
                        }

                        Property.INSTANCE.setValue("promotion.dont_show_again_click_period_data", toReturnArray.toString())
                        Property.INSTANCE.writeProperties()
                    } catch (e: Exception) {
                        LoggerImpl.i("checkDontShowAgainPeriodData, exception : $e")
                    }
                }
            }
        }

        /**
         * An unparsable stored value is deleted and written out, then an empty array is returned.
         */
        fun getPidOpenInfo(): JSONArray {
            val savedPidOpenInfoString = Property.INSTANCE.getValue("promotion.pid_open_info", "")
            if (savedPidOpenInfoString.isEmpty()) {
                return JSONArray()
            }

            return try {
                JSONArray(savedPidOpenInfoString)
            } catch (exception: Exception) {
                Property.INSTANCE.removeValue("promotion.pid_open_info")
                Property.INSTANCE.writeProperties()
                JSONArray()
            }
        }

        /**
         * Returns the count string of the first entry whose pid matches. It returns "" when
         * nothing is stored, no entry matches, or parsing fails.
         */
        fun getPidOpenCountString(pid: String): String {
            val savedPidOpenInfoString = Property.INSTANCE.getValue("promotion.pid_open_info", "")
            if (savedPidOpenInfoString.isEmpty()) {
                return ""
            }

            val runCatching = runCatching {
                val savedPidOpenInfo = JSONArray(savedPidOpenInfoString)
                repeat(savedPidOpenInfo.length()) {
                    val infoJSONObject = savedPidOpenInfo.optJSONObject(it)
                    if (infoJSONObject != null) {
                        if (infoJSONObject.optString("pid") == pid) {
                            // repeat and runCatching are inline, so this return leaves
                            // getPidOpenCountString itself.
                            return infoJSONObject.optString("count")
                        }
                    }
                }
                savedPidOpenInfo
            }
            runCatching.exceptionOrNull()?.let {
                Logger.w("getPidOpenCountString failed: $it")
            }
            return ""
        }

        /**
         * Adds one to the count of an existing pid, or appends {"pid", "count":"1"}. Counts are
         * stored as strings and read back with optInt. For example, "2" becomes "3".
         */
        private fun savePidOpenInfoJsonString(pid: String) {
            val savedPidOpenInfoString = Property.INSTANCE.getValue("promotion.pid_open_info", "")
            // Assigned on every path before it is saved, including the reset to an empty array
            // after a parse failure.
            lateinit var savedPidOpenInfo: JSONArray

            if (savedPidOpenInfoString.isEmpty()) {
                savedPidOpenInfo = JSONArray()
                val infoJSONObject = JSONObject()

                val runCatching = runCatching {
                    infoJSONObject.run {
                        put("pid", pid)
                        put("count", "1")
                        savedPidOpenInfo.put(this)
                    }
                }
                if (runCatching.isFailure) {
                    runCatching.exceptionOrNull()?.let {
                        Logger.w("savePidOpenInfoJsonString savedPidOpenInfoString.isEmpty() failed: $it")
                    }
                }
            } else {
                var isMatching = false
                val runCatching = runCatching {
                    savedPidOpenInfo = JSONArray(savedPidOpenInfoString)
                    for (i in 0 until savedPidOpenInfo.length()) {
                        val infoJSONObject = savedPidOpenInfo.optJSONObject(i)
                        if (infoJSONObject != null) {
                            if (infoJSONObject.optString("pid") == pid) {
                                infoJSONObject.put("count", (infoJSONObject.optInt("count") + 1).toString())
                                isMatching = true
                                break
                            }
                        }
                    }
                }

                if (runCatching.isFailure) {
                    runCatching.exceptionOrNull()?.let {
                        Logger.w("savePidOpenInfoJsonString failed: $it")
                    }
                    // After a parse failure the old history is thrown away, and the array ends up
                    // holding only this pid.
                    savedPidOpenInfo = JSONArray()
                }

                if (isMatching.not()) {
                    val finalSavedPidOpenInfo = savedPidOpenInfo
                    val infoJSONObject = JSONObject()

                    val runCatching1 = runCatching {
                        infoJSONObject.run {
                            put("pid", pid)
                            put("count", "1")
                            finalSavedPidOpenInfo.put(this)
                        }
                    }
                    if (runCatching1.isFailure) {
                        runCatching1.exceptionOrNull()?.let {
                            Logger.w("savePidOpenInfoJsonString isMatching.not() failed: $it")
                        }
                    }
                }
            }
            Property.INSTANCE.setValue("promotion.pid_open_info", savedPidOpenInfo.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * Appends the pid without checking whether it is already there, so duplicates can pile up.
         * If the stored value cannot be parsed, an empty array is stored and this pid is lost as
         * well.
         */
        private fun saveDontShowAgainPidList(pid: String) {
            val savedDontShowAgainPidList = Property.INSTANCE.getValue("promotion.dont_show_again_click_pid", "")
            val savedPidList = try {
                if (savedDontShowAgainPidList.isNotEmpty() == true) {
                    JSONArray(savedDontShowAgainPidList).put(pid)
                } else {
                    JSONArray().put(pid)
                }
            } catch (e: Exception) {
                JSONArray()
            }

            Property.INSTANCE.setValue("promotion.dont_show_again_click_pid", savedPidList.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * A corrupt stored value is removed and an empty array is returned.
         */
        private fun getDontShowAgainPidList(): JSONArray {
            Property.INSTANCE.getValue("promotion.dont_show_again_click_pid", "").let {
                return when {
                    it.isNotEmpty() -> {
                        try {
                            JSONArray(it)
                        } catch (e: Exception) {
                            Property.INSTANCE.removeValue("promotion.dont_show_again_click_pid")
                            Property.INSTANCE.writeProperties()
                            JSONArray()
                        }
                    }
                    else -> {
                        JSONArray()
                    }
                }
            }
        }

        /**
         * Each click adds {"pid", "period", "clickDate"} to the period list. The period is limited
         * to 1..7 days, so 10 or -1 are stored as 1. clickDate is the current time in milliseconds
         * and is read by checkDontShowAgainPeriodData.
         */
        private fun saveDontShowAgainPeriodDataList(spotClickInfoJsonString: String, dontShowAgainPeriod: Int) {
            val savedDontShowAgainPeriodDataList = Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data", "")

            fun getClickedDataJsonObject(): JSONObject {
                val jObj = JSONObject()
                jObj.put("pid", spotClickInfoJsonString)

                when (dontShowAgainPeriod) {
                    in 1..7 -> {
                        jObj.put("period", dontShowAgainPeriod)
                    }
                    else -> {
                        jObj.put("period", 1)
                    }
                }
                jObj.put("clickDate", System.currentTimeMillis())
                return jObj
            }

            val savedPidList = try {
                if (savedDontShowAgainPeriodDataList.isNotEmpty() == true) {
                    JSONArray(savedDontShowAgainPeriodDataList).put(getClickedDataJsonObject())
                } else {
                    JSONArray().put(getClickedDataJsonObject())
                }
            } catch (e: Exception) {
                // On a parse failure the whole list, including the new click, is replaced by an
                // empty array.
                JSONArray()
            }

            Property.INSTANCE.setValue("promotion.dont_show_again_click_period_data", savedPidList.toString())
            Property.INSTANCE.writeProperties()
        }

        /**
         * Collects the "pid" of every period entry, keeping duplicates. Any element that is not an
         * object throws inside the try, so the whole call returns an empty array.
         */
        private fun getDontShowAgainPeriodPidList(): JSONArray {
            Property.INSTANCE.getValue("promotion.dont_show_again_click_period_data", "").let {
                when {
                    it.isNotEmpty() -> {
                        return try {
                            JSONArray().run pids@{
                                JSONArray(it).run {
                                    val length = length()
                                    for (i in 0 until length) {
                                        this@pids.put(optJSONObject(i).optString("pid"))
                                    }
                                }

                                this
                            }
                        } catch (e: Exception) {
                            JSONArray()
                        }
                    }
                    else -> {
                        return JSONArray()
                    }
                }
            }
        }

        /**
         * Returns the year and the day of year for the instant in the default time zone. These are
         * the values the period pruning compares.
         */
        private fun getYearAndDayOfYearFromMilliseconds(milliseconds: Long): Pair<Int, Int> {
            return Calendar.getInstance().run {
                timeInMillis = milliseconds
                Pair(get(Calendar.YEAR), get(Calendar.DAY_OF_YEAR))
            }
        }
    }
}
