/*
 * Shows a web page inside a framed banner with back, forward, refresh and close buttons tinted
 * from the banner data's colours. The constructor copies the data into fields, builds a
 * WebViewClient and a WebChromeClient, and hands the URL, post data and both clients to
 * initialize. onCreateView later inflates the layout, finds the web view, progress bars and
 * buttons, and registers a back-press handler. Page callbacks drive the spinner and loading bar,
 * swap in a local error page on failure, and recompute which navigation buttons are enabled from
 * the web view's history after each finished page. Closing is reported through the optional
 * listener, from the close button and from back presses with no history left.
 */
package com.galvivo.ui.common.view

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.net.Uri
import android.os.Build
import android.view.View
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebHistoryItem
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import androidx.activity.ComponentActivity
import androidx.activity.OnBackPressedCallback
import androidx.annotation.RequiresApi
import com.galvivo.core.Configuration
import com.galvivo.core.Logger
import com.galvivo.core.OauthToken
import com.galvivo.core.Scheme
import com.galvivo.ui.webview.HiveWebViewClient
import com.galvivo.core.webview.SchemeHandler
import com.galvivo.ui.Resource
import com.galvivo.ui.common.model.HiveCustomViewBannerData
import com.galvivo.ui.common.model.OnClosedListener
import com.galvivo.ui.effect.setTouchEffect

class HiveCustomViewBanner(
    activity: Activity,
    data: HiveCustomViewBannerData,
    private val listener: OnClosedListener?
) : HiveView(activity) {
    private val appearance: ViewAppearance
    private val url: String
    private val postData: String
    private val token: OauthToken
    private val schemeHandler: SchemeHandler?
    private val chromeClient: WebChromeClient?

    private lateinit var btnPrev: ImageView
    private lateinit var btnNext: ImageView
    private lateinit var btnRefresh: ImageView
    private lateinit var btnClose: ImageView
    private lateinit var spinnerProgressBar: ProgressBar
    private lateinit var loadingProgressBar: ProgressBar

    /**
     * Each colour goes through Color.parseColor, which throws IllegalArgumentException for text it
     * cannot parse; a form such as "#1A2B3C" works. frameColor tints the frame and enabled
     * buttons, navbarColor fills the bottom bar, and navbarButtonInactiveColor tints disabled
     * buttons.
     */
    data class ViewAppearance(
        val frameColor: String,
        val navbarColor: String,
        val navbarButtonInactiveColor: String
    )

    /**
     * Property initialisers and init blocks run in declaration order, so these fields are set
     * before mWebViewClient, mChromeClient and the second init block read them.
     */
    init {
        appearance = data.appearance
        url = data.url
        postData = data.postData
        token = data.token
        schemeHandler = data.schemeHandler
        chromeClient = data.chromeClient
    }

    /**
     * The callback is tied to the activity's lifecycle, so it is dropped when the activity is
     * destroyed. It is created enabled and stays so: each back press first steps back in the web
     * view's history. Only when no step back is possible does it ask the listener to close; with a
     * null listener the press does nothing.
     */
    private fun onBackPressed(activity: ComponentActivity) {
        activity.onBackPressedDispatcher.addCallback(
            activity,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    if (webView.canGoBack()) {
                        Logger.d("[HiveCustomViewBanner] onBackPressed goBack()")
                        webView.goBack()
                    } else {
                        Logger.d("[HiveCustomViewBanner] onBackPressed activity finish()")
                        listener?.onClosed()
                    }
                }
            }
        )
    }

    /**
     * Must run before any page callback touches the buttons or progress bars, since those lateinit
     * fields are set only here and in initButtons. The back handler is registered only for a
     * ComponentActivity; other activities get no back handling from this view.
     */
    override fun onCreateView(activity: Activity) {
        mRoot = View.inflate(
            activity,
            Resource.getLayoutId(activity, "promotion_customview_v2_banner"),
            this
        ) as HiveView
        webView = findViewById(Resource.getViewId(activity, "promotion_customview_v2_webview"))
        spinnerProgressBar = findViewById(Resource.getViewId(activity, "promotion_view_spinner"))
        loadingProgressBar =
            findViewById(Resource.getViewId(activity, "promotion_customview_v2_loadingbar"))

        initButtons()

        if (activity is ComponentActivity) {
            onBackPressed(activity)
        }
    }

    /**
     * Declared after the first init block and before the second, so it already exists when
     * initialize receives it.
     */
    private val mWebViewClient: HiveWebViewClient = object : HiveWebViewClient() {
        // Returns true only when a scheme handler was supplied and it reports handling the URI; a
        // null handler makes every scheme event return false.
        override fun schemeEvent(view: WebView, scheme: Scheme): Boolean =
            schemeHandler?.handle(view, Uri.parse(scheme.url)) == true

        override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
            // bringToFront keeps the spinner above the web view while the page loads.
            spinnerProgressBar.bringToFront()
            spinnerProgressBar.visibility = VISIBLE
        }

        override fun onPageFinished(view: WebView, url: String) {
            spinnerProgressBar.visibility = GONE
            // Button states are recomputed after every finished page, including the local error
            // page.
            checkHistoryAndUpdateButton()
        }

        override fun receivedErrorEvent(
            view: WebView,
            errorCode: Int,
            description: String?,
            failingUrl: String?
        ) {
            showErrorPage(view)
        }

        // Stops the failing load and replaces it with a bundled error page, passing the game
        // language as the lang query parameter. The page's URL contains hive_error_embed.html,
        // which is how checkHistoryAndUpdateButton recognises it and disables navigation.
        private fun showErrorPage(view: WebView?) {
            view?.stopLoading()
            val lang = Configuration.getGameLanguage()
            view?.loadUrl("file:///android_res/raw/hive_error_embed.html?lang=$lang")
        }
    }

    private val mChromeClient: WebChromeClient = object : WebChromeClient() {
        // Both bars get the same 0–100 value. The loading bar hides once progress reaches 100 and
        // reappears for any lower value: 40 shows it, 100 hides it.
        override fun onProgressChanged(view: WebView, newProgress: Int) {
            spinnerProgressBar.progress = newProgress
            loadingProgressBar.progress = newProgress
            if (newProgress >= 100) {
                loadingProgressBar.visibility = INVISIBLE
            } else {
                loadingProgressBar.visibility = VISIBLE
            }
        }

        @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            // Delegates file picking to the client from the banner data when one exists; otherwise
            // the default WebChromeClient behaviour applies, which returns false and shows no
            // chooser.
            return if (chromeClient != null) {
                chromeClient.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            } else {
                super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }

    /**
     * Runs after both clients are built; placed above them it would pass them uninitialised.
     */
    init {
        initialize(activity, url, postData, mWebViewClient, mChromeClient)
    }

    /**
     * The tint shows the state as well as isEnabled does.
     */
    private fun updateButtons(view: ImageView, isEnabled: Boolean) {
        view.isEnabled = isEnabled
        if (isEnabled) {
            view.setColorFilter(Color.parseColor(appearance.frameColor))
        } else {
            view.setColorFilter(Color.parseColor(appearance.navbarButtonInactiveColor))
        }
    }

    /**
     * Three cases: an empty history disables prev and next but leaves refresh on. The error page
     * disables all three, refresh included. Any other page enables prev or next only when
     * getBackUrlIndex or getForwardUrlIndex returns a non-zero step count; a forward index of 0,
     * for example, leaves next disabled.
     */
    private fun checkHistoryAndUpdateButton() {
        val history = webView.copyBackForwardList()
        val size = history.size
        // 히스토리가 없는 경우
        if (size == 0) {
            updateButtons(btnPrev, false)
            updateButtons(btnNext, false)
            updateButtons(btnRefresh, true)
            return
        }
        // 에러 페이지인 경우 비활성화
        val currentItem: WebHistoryItem? = history.getItemAtIndex(history.currentIndex)
        if (currentItem?.url?.contains("hive_error_embed.html") == true) {
            updateButtons(btnPrev, false)
            updateButtons(btnNext, false)
            updateButtons(btnRefresh, false)
        } else {
            // A non-zero value is the same step count the buttons pass to goBackOrForward, so the
            // enabled state matches what a tap would do.
            val backUrlIndex = getBackUrlIndex()
            updateButtons(btnPrev, backUrlIndex != 0)
            val forwardUrlIndex = getForwardUrlIndex()
            updateButtons(btnNext, forwardUrlIndex != 0)
            updateButtons(btnRefresh, true)
        }
    }

    private fun initButtons() {
        val bottomView = findViewById<LinearLayout>(
            Resource.getViewId(activity, "promotion_customview_v2_bottom")
        )
        val bgView = findViewById<LinearLayout>(
            Resource.getViewId(activity, "promotion_customview_v2_bg")
        )

        btnPrev = findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_prev"))
        btnNext = findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_next"))
        btnRefresh =
            findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_refresh"))
        btnClose = findViewById(Resource.getViewId(activity, "promotion_customview_v2_btn_close"))

        // Assumes the bg layout's current background is a GradientDrawable; any other drawable
        // throws ClassCastException. Setting the colour on it, rather than replacing the
        // background, keeps the drawable's shape.
        val gradientDrawable: GradientDrawable = bgView.background.current as GradientDrawable
        gradientDrawable.setColor(Color.parseColor(appearance.frameColor))
        bottomView.setBackgroundColor(Color.parseColor(appearance.navbarColor))
        btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
        btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
        btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
        btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

        btnPrev.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor)
        ) {
            // Taps re-query the history rather than trusting the button state, and do nothing when
            // the step count is zero.
            val backUrlIndex = getBackUrlIndex()
            if (backUrlIndex != 0) {
                webView.goBackOrForward(backUrlIndex)
            }
        }
        btnNext.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor)
        ) {
            val forwardUrlIndex = getForwardUrlIndex()
            if (forwardUrlIndex != 0) {
                webView.goBackOrForward(forwardUrlIndex)
            }
        }
        btnRefresh.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor)
        ) {
            webView.reload()
        }
        btnClose.setTouchEffect(
            changeColor = Color.parseColor(appearance.frameColor)
        ) {
            // Closing is left to the listener; without one the button has no effect.
            listener?.onClosed()
        }

        // Icons are resolved by name through Resource at runtime.
        btnPrev.setImageResource(
            Resource.getDrawableId(
                activity,
                "promotion_customview_btn_prev_vector"
            )
        )
        btnNext.setImageResource(
            Resource.getDrawableId(
                activity,
                "promotion_customview_btn_next_vector"
            )
        )
        btnRefresh.setImageResource(
            Resource.getDrawableId(
                activity,
                "promotion_customview_btn_refresh_vector"
            )
        )
        btnClose.setImageResource(
            Resource.getDrawableId(
                activity,
                "promotion_customview_btn_close_vector"
            )
        )
    }
}
