/*
 * Shows a full-screen in-app browser whose whole view tree is built in code during onCreate: a
 * vertical LinearLayout holds a close button, a thin progress bar and a WebView, and sits inside a
 * RelativeLayout root. The page to show comes from the launching intent's "URL" extra. Page and
 * chrome callbacks go to clients that are given this activity. Pause, resume and destroy are
 * forwarded to the WebView. Sizing goes through dpToPx, so ClientHelper must be initialized before
 * this activity starts, or onCreate throws.
 */
package com.navercorp.nng.android.sdk

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import unnamed.BrowserChromeClient
import unnamed.BrowserLayoutListener
import unnamed.BrowserPageClient
import unnamed.ClientHelper
import com.veldevik.games.dv.R

class InAppBrowserActivity : Activity(), View.OnClickListener  {
    lateinit var mWholeView: LinearLayout
    lateinit var mWebView: WebView
    lateinit var mWebviewProgressbar: ProgressBar
    lateinit var mImgCloseButton: ImageView

    // CurrentScreen 이 초기화되지 않았으면 예외를 던진다
    internal fun dpToPx(dp: Float): Int {
        // ClientHelper.instance is nullable, and the Elvis throw makes every dp conversion, and so
        // onCreate itself, fail fast when the module is not set up.
        val screen = ClientHelper.instance
            ?: throw IllegalStateException("Not Initialized. Call NNGLink.initModule() first")
        return screen.dpToPx(dp)
    }

    /**
     * Only the close button registers this listener, so any click here ends the activity.
     */
    override fun onClick(v: View) {
        finish()
    }



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This must run before the setContentView call at the end of onCreate, because the
        // framework rejects window feature requests made after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE); // remove title bar


        mWebviewProgressbar = ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal)

        // The height of 5 is in raw pixels, not dp, so the bar's thickness varies with screen
        // density.
        val progressParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 5)
        mWebviewProgressbar.layoutParams = progressParams

        mWebviewProgressbar.visibility = View.GONE
        // A maximum of 100 matches the 0–100 scale WebView uses to report page load progress.
        mWebviewProgressbar.max = 100

        mWebView = WebView(this)

        // A weight of 1.0 lets the WebView take whatever height the close button and progress bar
        // leave in the vertical parent.
        mWebView.layoutParams = LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f)

        mWebView.settings.domStorageEnabled = true
        mWebView.settings.javaScriptEnabled = true
        // Strips the " wv" token that Android WebView puts in its user agent, so pages receive the
        // string without that marker.
        mWebView.settings.userAgentString = mWebView.settings.userAgentString.replace(" wv", "")
        mWebView.setVerticalScrollbarOverlay(true)
        mWebView.setHorizontalScrollbarOverlay(true)
        mWebView.webViewClient = BrowserPageClient(this)
        mWebView.webChromeClient = BrowserChromeClient(this)
        mWebView.settings.setSupportZoom(true)
        mWebView.settings.builtInZoomControls = true
        mWebView.settings.displayZoomControls = false
        mWebView.settings.loadWithOverviewMode = true
        mWebView.settings.useWideViewPort = true
        mWebView.settings.javaScriptEnabled = true
        mWebView.settings.allowUniversalAccessFromFileURLs = false
        mWebView.settings.allowFileAccessFromFileURLs = false
        mWebView.settings.databaseEnabled = true
        mWebView.settings.domStorageEnabled = true

        mImgCloseButton = ImageView(this)
        // The button is 46×47 dp, so 8 dp of horizontal and 8.5 dp of vertical padding leave a
        // 30×30 dp square for the icon.
        mImgCloseButton.setPadding(dpToPx(8f), dpToPx(8.5f), dpToPx(8f), dpToPx(8.5f))
        mImgCloseButton.setImageResource(R.drawable.icon_nng_sdk_browser_close)
        val closeParams = RelativeLayout.LayoutParams(dpToPx(46f), dpToPx(47f))
        mImgCloseButton.layoutParams = closeParams
        mImgCloseButton.setClickable(true)
        mImgCloseButton.setOnClickListener(this)

        mWholeView = LinearLayout(this)
        mWholeView.layoutParams =
            RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        mWholeView.orientation = LinearLayout.VERTICAL
        mWholeView.background = mWholeView.context.resources.getDrawable(R.color.nng_sdk_inapp_browser_background_color)
        // The order of addView calls fixes the top-to-bottom order: close button, then progress
        // bar, then WebView.
        mWholeView.addView(mImgCloseButton)

        mWholeView.addView(mWebviewProgressbar)
        mWholeView.addView(mWebView)

        val mainParams = RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)
        val wholeContainer = RelativeLayout(this)
        wholeContainer.layoutParams = mainParams

        wholeContainer.addView(mWholeView)

        setContentView(wholeContainer)

        // 전달받은 URL 로드
        val url = intent.getStringExtra("URL")
        // If the extra is missing, an empty string is loaded instead of a null URL.
        mWebView.loadUrl(url ?: "")

        mWholeView.viewTreeObserver.addOnGlobalLayoutListener(BrowserLayoutListener(mWholeView))
    }



    override fun onDestroy() {
        super.onDestroy()
        mWebView.stopLoading()

        // The WebView is taken out of the view tree before destroy() so the release happens on a
        // detached view.
        val parent = (mWebView as View).parent
        (parent as ViewGroup).removeView(mWebView)
        mWholeView.removeView(mWebView)

        mWebView.removeAllViews()
        mWebView.destroy()

    }

    override fun onPause() {
        super.onPause()
        mWebView.onPause()
    }

    override fun onResume() {
        super.onResume()
        // resumeTimers acts on every WebView in the process, not only this one, while onPause
        // above pauses only this view.
        mWebView.resumeTimers()
        mWebView.onResume()
    }

    companion object {
        const val DEFAULT_FLAG: Int = 0x00000000
    }
}
