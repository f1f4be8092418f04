/*
 * Shows a full-screen dialog that hosts a web view for the customer inquiry, my-inquiry and
 * chatbot pages. When the dialog is shown, it POSTs a JSON body to the customer-center inquiry
 * URL. The body carries the account, language, theme and, for the chatbot, the caller's extra
 * payload. The nested web view client does three jobs: it locks portrait on chatbot chat pages,
 * handles c2shub links for picture capture and browser launch, and hands other non-http links to
 * external apps. Dismissing stops loading, restores the activity's orientation and reports a
 * canceled result to the listener on the main thread.
 */
package com.galvivo.authv4

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.content.ActivityNotFoundException
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.KeyEvent
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast

import androidx.core.widget.ContentLoadingProgressBar

import com.galvivo.core.HiveKeys
import com.galvivo.core.Scheme
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import com.galvivo.ResultAPI
import com.galvivo.base.Android
import com.galvivo.base.HivePicture
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveUserEngagement
import com.galvivo.service.R as R_2
import com.galvivo.social.HiveGraph
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.view.HiveAnimationButton
import com.galvivo.ui.webview.HiveWebView
import com.galvivo.ui.webview.HiveWebViewClient

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

/**
 * The show listener set in init relies on onCreate having already bound webView. Dialog calls
 * onCreate during show(), before the show listener fires.
 */
class AuthV4SocialDialog(
	private val activity: Activity,
	private val type: DialogType,
	private val listener: DismissListener?
) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar) {
	/**
	 * All three types load the same inquiry URL. Only MYINQUIRY adds an anchor to the body, and
	 * only CHATBOT can carry a chatbot payload.
	 */
	enum class DialogType(val value: String) {
		INQUIRY("inquiry"),
		MYINQUIRY("myinquiry"),
		CHATBOT("chatbot")
	}

	private val TAG = AuthV4SocialDialog::class.java.simpleName
	private lateinit var closeButton: HiveAnimationButton
	private lateinit var progressBar: ContentLoadingProgressBar
	private lateinit var webView: HiveWebView
	/**
	 * Replaced in onCreate with the activity's current requested orientation. It is restored on
	 * dismiss, and when a non-chat page starts while portrait is locked.
	 */
	private var originOrientation = ActivityInfo.SCREEN_ORIENTATION_SENSOR
	/**
	 * Set only by the secondary constructor, and only for CHATBOT. It stays null otherwise, so no
	 * chatbot key is sent.
	 */
	private var chatbotJsonString: String? = null

	init {
		setOnShowListener {
			when (type) {
				DialogType.INQUIRY, DialogType.MYINQUIRY, DialogType.CHATBOT -> loadUrlCI(UrlManager.CustomerCenter.inquiry)
			}
		}
	}

	/**
	 * additionalInfo is ignored for INQUIRY and MYINQUIRY.
	 */
	constructor(
		activity: Activity,
		type: DialogType,
		additionalInfo: String,
		listener: DismissListener?,
	) : this(activity = activity, type = type, listener = listener) {
		if (type == DialogType.CHATBOT) {
			this.chatbotJsonString = additionalInfo
		}
	}

	internal fun loadUrl(url: String) {
		LoggerImpl.d(TAG, "loadUrl() url = $url")
		// Posting queues the load on the web view's UI thread, so the picture callbacks can call
		// this from any thread.
		webView.post {
			webView.loadUrl(url)
		}
	}

	/**
	 * Customer Inquiry url 연결
	 *
	 * @param url Customer Inquiry url
	 */
	@Suppress("PrivatePropertyName")
	private fun loadUrlCI(url: String) {
		LoggerImpl.d(TAG, "loadUrlCI() url = $url")
		// The whole body is built inside the post, so account, language and theme are read when
		// the post runs, not when this method is called.
		webView.post {
			val jsonObject = JSONObject().apply {
				put(HiveKeys.KEY_vid, HiveLifecycle.getAccount().vid)
				put(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
				put(HiveKeys.KEY_cookies, JSONObject(HiveGraph.getDefaultData()))

				put(HiveKeys.KEY_game_language, ConfigurationImpl.hiveLanguage)
				put(HiveKeys.KEY_hive_theme, ConfigurationImpl.hiveTheme.value.lowercase(Locale.US))
				put(HiveKeys.KEY_is_gpg_emulator, Android.isGPGEmulator())
				if (type == DialogType.MYINQUIRY) {
					put(HiveKeys.KEY_anchor, "INQUIRIES")
				}
			}

			// additional info
			chatbotJsonString?.run {
				// For example, additionalInfo {"a":1} is sent as a param object, while "abc" fails
				// to parse and is sent as a string. The chatbot object is then put into the body
				// as a string, not as a nested object.
				val chatbotJSONObject = JSONObject().apply {
					put(HiveKeys.KEY_action, "click_chatbot")
					// An empty string, or one that does not parse as a JSON object, is sent as-is.
					if (length == 0) {
						put(HiveKeys.KEY_param, this@run)
					} else {
						try {
							put(HiveKeys.KEY_param, JSONObject(this@run))
						} catch (e: JSONException) {
							put(HiveKeys.KEY_param, this@run)
						}
					}
				}
				jsonObject.put(HiveKeys.KEY_chatbot, chatbotJSONObject.toString())
			}

			(HiveModuleManager.getHiveModule(HiveUserEngagement::class.java.name) as? HiveUserEngagement)?.let {
				it.appendEventQueryParameters(jsonObject)
			}

			// Kotlin's toByteArray uses UTF-8, which matches the web view's default encoding set
			// below.
			val postData = jsonObject.toString().toByteArray()
			webView.postUrlCI(url, postData)
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	private fun onCreateView() {
		closeButton = findViewById<HiveAnimationButton>(R_2.id.closeButton).apply {
			setOnClickedListener(object : HiveAnimationButton.OnClickedListener {
				override fun onClick() {
					dismiss()
				}
			})
		}

		progressBar = findViewById<ContentLoadingProgressBar>(R_2.id.progressBar).apply {
			hide()
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	private fun onCreateWebView() {
		webView = findViewById<HiveWebView>(R_2.id.webView).apply {
			this.webViewClient = AuthV4SocialWebViewClient()
			this.webChromeClient = object : WebChromeClient() {
				override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
					super.onConsoleMessage(consoleMessage)
					LoggerImpl.d(TAG, "ConsoleMessage message = ${consoleMessage?.message()}, line = ${consoleMessage?.lineNumber()}")
					// Returning true marks the message as handled, so the web view does not log it
					// itself; it only goes through LoggerImpl.
					return true // 콘솔로그 제거
				}
			}

			settings.apply {
				javaScriptEnabled = true
				javaScriptCanOpenWindowsAutomatically = true
				domStorageEnabled = true
				defaultTextEncodingName = "UTF-8"
				cacheMode = WebSettings.LOAD_NO_CACHE
			}
		}
	}

	private fun showToast(message: String?) {
		// Null or blank messages show nothing. runOnUiThread is needed because this is reached
		// from web view client callbacks.
		if (message.isNullOrBlank() == false) {
			activity.runOnUiThread {
				Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
			}
		}
	}

	override fun dismiss() {
		LoggerImpl.d(TAG, "dismiss()")
		// dismiss can run before onCreate has bound the web view, so the web view and orientation
		// steps are skipped in that case.
		if (::webView.isInitialized) {
			webView.stopLoading()
			activity.requestedOrientation = originOrientation
		}

		// The listener is called before the dialog actually closes. Every dismiss path reports
		// CANCELED, including the close button and the back key.
		Handler(Looper.getMainLooper()).post {
			listener?.onDismiss(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialHIVESocialDialogClosed, "User Cancel"))
			super.dismiss()
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		setContentView(R_2.layout.hive_authv4_social_dialog)
		originOrientation = activity.requestedOrientation
		onCreateView()
		onCreateWebView()
	}

	override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
		when (keyCode) {
			KeyEvent.KEYCODE_BACK -> {
				// Back first steps through the web view's history and closes the dialog only when
				// there is no page to go back to.
				if (webView.canGoBackOrForward(-1)) {
					webView.goBackOrForward(-1)
				} else {
					dismiss()
				}
				return true
			}
		}

		return super.onKeyDown(keyCode, event)
	}

	inner class AuthV4SocialWebViewClient : HiveWebViewClient() {
		private fun getUrlWithoutParameters(url: String): String {
			return with(Uri.parse(url)) {
				Uri.Builder()
					.scheme(scheme)
					.authority(authority)
					.path(path)
					.build()
					.toString()
			}
		}

		private fun handleGetPictureScheme(params: JSONObject) {
			LoggerImpl.d(TAG, "handleGetPictureScheme [$params]")
			// 입력된 파라미터 값은 아래와 같고, 해당 값을 HivePicture에 알맞게 변환한다.
			// type = gallery
			// maxLongSize = 500
			// outputFileType = JPEG
			// quality = 100
			val type = params.optString("type", "gallery")
			// Missing keys fall back to these defaults. Numeric values arrive as strings from the
			// query parser, and optInt converts them.
			val maxLongSize = params.optInt("maxLongSize", 500)
			val outputFileType = params.optString("outputFileType", "JPEG")
			val quality = params.optInt("quality", 100)
			// Any type other than camera or gallery does nothing, and the page gets no callback.
			if (type == "camera") {
				HivePicture.getPictureFromCamera(maxLongSize, outputFileType, quality, object : HivePicture.HivePictureResultListener {
					override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
						// The page gets the base64 string only on success. Otherwise, or when it
						// is null, it gets an empty string.
						loadUrl("javascript:window['native'].getPictureCallback('${base64encodeString?.run { if (result.isSuccess) this else "" } ?: ""}')")
					}
				})
			} else if (type == "gallery") {
				HivePicture.getPictureFromGallery(maxLongSize, outputFileType, quality, object : HivePicture.HivePictureResultListener {
					override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
						loadUrl("javascript:window['native'].getPictureCallback('${base64encodeString?.run { if (result.isSuccess) this else "" } ?: ""}')")
					}
				})
			}
		}

		private fun handleOpenBrowserScheme(params: JSONObject) {
			LoggerImpl.d(TAG, "handleOpenBrowserScheme [$params]")
			val targetUrl = params.optString("url")
			try {
				Intent(Intent.ACTION_VIEW).apply {
					data = Uri.parse(targetUrl)
					activity.startActivity(this)
				}
			} catch (e: ActivityNotFoundException) {
				showToast("Browser does not exist.")
			}
		}

		override fun onPageFinished(view: WebView, url: String) {
			super.onPageFinished(view, url)
			LoggerImpl.d(TAG, "AuthV4SocialWebViewClient onPageFinished url = $url")
			progressBar.hide()
		}

		override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) {
			super.onPageStarted(view, url, favicon)
			LoggerImpl.d(TAG, "AuthV4SocialWebViewClient onPageStarted url = $url")
			progressBar.show()

			// orientation
			if (getUrlWithoutParameters(url).contains(UrlManager.Chatbot.chat)) {
				activity.requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
			} else if (activity.requestedOrientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				activity.requestedOrientation = originOrientation
			}
		}

		override fun receivedErrorEvent(view: WebView, errorCode: Int, description: String?, failingUrl: String?) {
			LoggerImpl.d(TAG, "AuthV4SocialWebViewClient receivedErrorEvent error($errorCode):${description}}")
			showToast("Error : $description")
		}

		/**
		 * Returning false lets the web view load the URL itself. Returning true means the link was
		 * consumed here.
		 */
		override fun schemeEvent(view: WebView, scheme: Scheme): Boolean {
			try {
				LoggerImpl.d(TAG, "schemeEvent url = ${scheme.url}")

				// URI 파싱
				val uri = Uri.parse(scheme.url)
				val uriScheme = uri.scheme
				val query = uri.query
				LoggerImpl.d("schemeEvent uriScheme = $uriScheme, query = $query")

				// query 파싱
				val params = JSONObject()
				query?.run {
					if (isBlank() == false) {
						// For example, type=camera&quality=80 gives
						// {"type":"camera","quality":"80"}. Parts without "=" are dropped, a=b=c
						// gives a -> "b=c", and a repeated key keeps its last value.
						split("&".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray().forEach {
							val splits = it.split("=".toRegex(), 2).toTypedArray()
							if (splits.size == 2) {
								params.put(splits[0], splits[1])
							}
						}
					}
				}

				// scheme 분기 1단계 : http, https, 그외
				when (uriScheme) {
					"http", "https" -> {
						return false
					}

					"c2shub" -> {
						val host = uri.host
						val path = uri.path ?: ""
						LoggerImpl.d("schemeEvent host = $host, path = $path")

						// scheme 분기 2단계 : 호스트
						when (host) {
							"getpicture" -> {
								handleGetPictureScheme(params)
								return true
							}

							"openbrowser" -> {
								handleOpenBrowserScheme(params)
								return true
							}
						}
					}
				}

				// 여기까지 도달하면 외부 앱으로 동작하기 위한 부분
				try {
					Intent(Intent.ACTION_VIEW).apply {
						data = uri
						activity.startActivity(this)
					}
				} catch (e: ActivityNotFoundException) {
					e.printStackTrace()
					showToast("Application does not exist.")
				}
				return true
			} catch (e: Exception) {
				// Any parsing or handling failure gives the URL back to the web view to load.
				return false
			}
		}
	}

	/**
	 * Called once per dismiss call, on the main thread, always with a CANCELED result.
	 */
	interface DismissListener {
		fun onDismiss(result: ResultAPI)
	}
}
