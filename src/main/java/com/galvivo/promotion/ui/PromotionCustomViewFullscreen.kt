/*
 * Shows a promotion URL in a full-screen web view with a bottom bar of back, forward, refresh and
 * close buttons. onCreateView inflates the layout, passes the URL to the inherited showWebView,
 * then wires the buttons. onCreateWebView looks up the web view and two progress bars for the
 * superclass. The buttons act on the inherited backUrlIndex and forwardUrlIndex. A history
 * listener stored in mWebViewHistoryListener enables or greys out the buttons from the web view's
 * back/forward list, using colours from the optional appearance in mWebViewInfo.
 */
package com.galvivo.promotion.ui

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.webkit.WebBackForwardList
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import com.galvivo.ui.Resource
import com.galvivo.ui.effect.setTouchEffect
import com.galvivo.core.webview.HiveWebView

class PromotionCustomViewFullscreen : PromotionView {
	internal lateinit var btnPrev: ImageView
	internal lateinit var btnNext: ImageView
	internal lateinit var btnRefresh: ImageView
	internal lateinit var btnClose: ImageView

	/**
	 * Assigned only in onCreateWebView; the button handlers and history listener dereference this
	 * lateinit field, so that method must have run before any tap or history check.
	 */
	private lateinit var myWebView: HiveWebView

	constructor(activity: Activity, url: String) : super(activity, url)

	constructor(
		activity: Activity,
		webViewInfo: WebViewInfo,
		showAlways: String
	) : super(activity, webViewInfo, showAlways)

	/**
	 * Binds the four bar buttons, tints and wires them only when an appearance exists, always sets
	 * their vector images, and installs the history listener last.
	 */
	private fun initButtons() {
		val bottomView =
			findViewById<View>(Resource.getViewId(mActivity, "promotion_customview_v2_bottom")) as LinearLayout

		val prevBtnId = Resource.getViewId(mActivity, "promotion_customview_v2_btn_prev")
		btnPrev = findViewById<View>(prevBtnId) as ImageView

		val nextBtnId = Resource.getViewId(mActivity, "promotion_customview_v2_btn_next")
		btnNext = findViewById<View>(nextBtnId) as ImageView

		val refreshBtnId = Resource.getViewId(mActivity, "promotion_customview_v2_btn_refresh")
		btnRefresh = findViewById<View>(refreshBtnId) as ImageView

		val closeBtnId = Resource.getViewId(mActivity, "promotion_customview_v2_btn_close")
		btnClose = findViewById<View>(closeBtnId) as ImageView

		// Without an appearance no tint and no touch handler is attached, so the buttons show
		// images but ignore taps; a malformed colour string makes Color.parseColor throw here.
		val appearance = mWebViewInfo.appearance
		if (appearance != null) {
			bottomView.setBackgroundColor(Color.parseColor(appearance.navbarColor))
			btnPrev.setColorFilter(Color.parseColor(appearance.frameColor))
			btnNext.setColorFilter(Color.parseColor(appearance.frameColor))
			btnRefresh.setColorFilter(Color.parseColor(appearance.frameColor))
			btnClose.setColorFilter(Color.parseColor(appearance.frameColor))

			btnPrev.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
				// An index of 0 means there is no page to step to, so the tap does nothing.
				if(backUrlIndex != 0)
					myWebView.goBackOrForward(backUrlIndex)
			}
			btnNext.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
				if(forwardUrlIndex != 0)
					myWebView.goBackOrForward(forwardUrlIndex)
			}
			btnRefresh.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
				myWebView.reload()
			}
			btnClose.setTouchEffect(changeColor = Color.parseColor(appearance.frameColor)) {
				// Drops the history listener before reporting the close, so later history checks
				// through that field find nothing to call.
				if (mWebViewHistoryListener != null) {
					mWebViewHistoryListener = null
				}

				if (buttonClickedListener != null) {
					buttonClickedListener!!.onClose()
				}
			}
		}

		val prevImgId = Resource.getDrawableId(mActivity, "promotion_customview_btn_prev_vector")
		btnPrev.setImageResource(prevImgId)

		val nextImgId = Resource.getDrawableId(mActivity, "promotion_customview_btn_next_vector")
		btnNext.setImageResource(nextImgId)

		val refreshImgId =
			Resource.getDrawableId(mActivity, "promotion_customview_btn_refresh_vector")
		btnRefresh.setImageResource(refreshImgId)

		val closeImgId = Resource.getDrawableId(mActivity, "promotion_customview_btn_close_vector")
		btnClose.setImageResource(closeImgId)

		// Empty history allows only refresh, the error page disables all three, otherwise back and
		// forward follow their indices and refresh stays on.
		mWebViewHistoryListener = object : PromotionWebViewHistoryListener {
			override fun checkHistoryAndUpdateButtons() {
				var history: WebBackForwardList
				history = myWebView.copyBackForwardList()
				if( history.size == 0 ) {
					this@PromotionCustomViewFullscreen.updateButtons(btnPrev, false)
					this@PromotionCustomViewFullscreen.updateButtons(btnNext, false)
					this@PromotionCustomViewFullscreen.updateButtons(btnRefresh, true)
					return
				} else {
					val item = history.getItemAtIndex(history.currentIndex)
					// Matched by substring, so any URL containing the error page name counts,
					// whatever surrounds it.
					if( item!= null && item.url.contains("hive_error_embed.html")) {
						this@PromotionCustomViewFullscreen.updateButtons(btnPrev, false)
						this@PromotionCustomViewFullscreen.updateButtons(btnNext, false)
						this@PromotionCustomViewFullscreen.updateButtons(btnRefresh, false)
						return
					}
				}


				if (backUrlIndex == 0) {
					this@PromotionCustomViewFullscreen.updateButtons(btnPrev, false)
				} else {
					this@PromotionCustomViewFullscreen.updateButtons(btnPrev, true)
				}
				if (forwardUrlIndex == 0) {
					this@PromotionCustomViewFullscreen.updateButtons(btnNext, false)
				} else {
					this@PromotionCustomViewFullscreen.updateButtons(btnNext, true)
				}
				this@PromotionCustomViewFullscreen.updateButtons(btnRefresh, true)
			}
		}
	}

	/**
	 * true enables the view and tints it frameColor, false disables it and tints it
	 * navbarButtonInactiveColor; the enabled state changes even without an appearance, only the
	 * tint is skipped.
	 */
	private fun updateButtons(view: ImageView, inActive: Boolean) {
		view.isEnabled = inActive
		if (mWebViewInfo.appearance == null) return
		if( inActive) {
			view.setColorFilter(Color.parseColor(mWebViewInfo.appearance?.frameColor))
		} else {
			view.setColorFilter(Color.parseColor(mWebViewInfo.appearance?.navbarButtonInactiveColor))
		}
	}

	override fun onCreateView(url: String) {
		mRoot = View.inflate(
			mActivity,
			Resource.getLayoutId(mActivity, "promotion_customview_v2_full"),
			this
		) as PromotionView

		showWebView(url)


		initButtons()
	}

	/**
	 * Resource ids are resolved by name at runtime; the progress bars go into inherited fields,
	 * and the web view is kept for the buttons and returned.
	 */
	override fun onCreateWebView(): HiveWebView {

		val webViewId = Resource.getViewId(mActivity, "promotion_customview_v2_webview")
		myWebView = findViewById<View>(webViewId) as HiveWebView

		val spinnerId = Resource.getViewId(mActivity, "promotion_view_spinner")
		promotion_view_spinner = findViewById<View>(spinnerId) as ProgressBar

		val loadingProgressId =
			Resource.getViewId(mActivity, "promotion_customview_v2_loadingbar")
		promotion_customview_loading_progress = findViewById<View>(loadingProgressId) as ProgressBar

		return myWebView
	}
}
