package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.DialogInterface
import android.media.MediaScannerConnection
import android.provider.Settings
import android.util.Log
import android.util.SparseArray
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import kotlin.jvm.internal.Ref

/** A screen of the community SDK: a view that builds its content when attached. */
abstract class BaseSceneFragment : FrameLayout {
    constructor(context: Context) : super(context)
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    private var created = false

    abstract fun createView(inflater: LayoutInflater): View
    open fun onAttachCompleted() {}
    open fun onAttachCompletedResume() {}
    open fun onDetachStarted() {}
    open fun onDetachCompleted() {}
    open fun onStart() {}
    open fun onStop() {}
    open val anchorViewUsingByKeyboardDetector: View? get() = null
    abstract fun restorePendingResult(urlOrPendingResult: Any?)

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!created) {
            created = true
            createView(LayoutInflater.from(context))
            onAttachCompleted()
        }
        onStart()
        onAttachCompletedResume()
    }

    override fun onDetachedFromWindow() {
        onStop()
        onDetachStarted()
        super.onDetachedFromWindow()
        onDetachCompleted()
    }
}

interface PageEventListener {
    fun onPageStarted(view: WebView, url: String?)
    fun onPageFinished(view: WebView, url: String?)
    fun onReceivedError(view: WebView, errorCode: Int, hasError: Boolean)
}

/** A result kept for a screen until it can take it. */
class PendingResult(@JvmField val callback: () -> Unit)

/** What holds the current community page: it can close it or load another url in it. */
interface PageHost {
    fun closePage()
    fun loadUrl(url: String)
}

/** The dialog that shows a community web page ([WebViewFragment]). */
class WebPageDialog(activity: Activity, url: String) : Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen), PageHost {
    val fragment = WebViewFragment(activity).apply { firstLoadingUrl = url }

    init {
        setContentView(fragment, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        setOnDismissListener {
            if (ActivityHolder.listener === this) ActivityHolder.listener = null
            fragment.webView.destroy()
        }
    }

    override fun closePage() = dismiss()

    override fun loadUrl(url: String) = fragment.webView.loadUrl(url)
}

/** One url handler of the web page; [shouldOverrideUrl] says whether it takes the url. */
abstract class WebViewClientBase : WebViewClient() {
    open fun shouldOverrideUrl(url: String?): Boolean = false
}

/** Hands each url to the first handler that takes it, and page events to the fragment. */
class CompositeWebViewClient(var fragment: WebViewFragment) : WebViewClient() {
    val clients = ArrayList<WebViewClientBase>()

    fun addClient(client: WebViewClientBase) { clients.add(client) }

    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean =
        clients.firstOrNull { it.shouldOverrideUrl(url) }?.shouldOverrideUrlLoading(view, url) ?: false

    override fun onPageStarted(view: WebView, url: String?, favicon: Bitmap?) = fragment.onPageStarted(view, url)

    override fun onPageFinished(view: WebView, url: String?) = fragment.onPageFinished(view, url)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) {
        if (request.isForMainFrame) fragment.onReceivedError(view, error.errorCode, false)
    }
}

/** Handlers added by WebViewFragment whose handling is not in the tree: they take no url. */
class CookieWebViewClient(val fragment: WebViewFragment) : WebViewClientBase()
class NaverWebViewPlugin(val fragment: WebViewFragment) : WebViewClientBase()

/** Passes the page's file requests to the fragment's [FileChooser]. */
class ExtendedWebChromeClient : WebChromeClient() {
    var fragment: WebViewFragment? = null
    var activity: Activity? = null

    override fun onShowFileChooser(view: WebView, callback: ValueCallback<Array<Uri>>, params: FileChooserParams): Boolean {
        val chooser = fragment?.webViewFileUploader ?: return false
        chooser.uploadCallback = callback
        chooser.uploadFile(null, if (params.isCaptureEnabled) "camera" else null)
        return true
    }
}

/** The page's "NngSdk" script object: it turns pull-to-refresh on or off. */
class RefreshBridge(val swipeLayout: SwipeRefreshLayout) {
    @JavascriptInterface
    fun setRefreshEnabled(enabled: Boolean) { swipeLayout.post { swipeLayout.isEnabled = enabled } }
}

object AppInstallChecker {
    /** Whether the page can be given the signed-in user's token. */
    @JvmStatic fun isInstalled(activity: Activity): Boolean = LoginConfig.currentState() != LoginState.NEED_INIT
}

object ScriptFormatter {
    @JvmStatic fun format(vararg parts: String): String = parts.joinToString("")
}

object UrlLauncher {
    /** Opens a url outside the lounge in the SDK's in-app browser. */
    @JvmStatic fun openUrl(context: Activity, url: String) = openInAppBrowser(context, url)
}

object MessageNotifier {
    @JvmStatic fun show(message: String) = Toast.makeText(AppState.appContext, message, Toast.LENGTH_SHORT).show()
}

/** After a sign-in asked by the page, the page that asked is loaded again. */
class LoginCallback(val url: String, val context: Ref.ObjectRef<Context>) : (Boolean) -> Unit {
    override fun invoke(loggedIn: Boolean) { if (loggedIn) ActivityHolder.listener?.loadUrl(url) }
}

class LoginCallback3(val view: WebView, val context: Ref.ObjectRef<Activity>) : (Boolean) -> Unit {
    override fun invoke(loggedIn: Boolean) { if (loggedIn) view.reload() }
}

/** The Naver addresses that the login handler lets the page load; the lists were not in the tree. */
object Mixer {
    @JvmField val allowedHosts = emptyList<String>()
    @JvmField val allowedUrls = emptyList<String>()

    /** The SDK's confirm dialog: message, two buttons and their listeners. */
    @JvmStatic
    fun showConfirmDialog(activity: Activity, title: String?, message: String, positiveRes: Int, positive: DialogInterface.OnClickListener?,
                          negativeRes: Int, negative: DialogInterface.OnClickListener?, cancel: DialogInterface.OnCancelListener?,
                          dismiss: DialogInterface.OnDismissListener?, cancelable: Boolean) {
        AlertDialog.Builder(activity).setTitle(title).setMessage(message)
            .setPositiveButton(positiveRes, positive).setNegativeButton(negativeRes, negative)
            .setOnCancelListener(cancel).setOnDismissListener(dismiss).setCancelable(cancelable).show()
    }
}

typealias FileUploadCallback = ValueCallback<Uri>

enum class PermissionType(val permission: String) {
    CAMERA(android.Manifest.permission.CAMERA), MICROPHONE(android.Manifest.permission.RECORD_AUDIO)
}

object PermissionUtil {
    /** The callbacks of the permission requests in progress, by request code. */
    @JvmField val callbacks = SparseArray<Any>()

    @JvmStatic fun hasPermission(context: Context, type: PermissionType) = LoginUtils.hasPermission(context, type.permission)
}

/** A permission request of the SDK: its request code and the message shown when it is denied. */
interface PermissionRequest {
    fun requestCode(): Int
    fun messageResId(): Int
}

object PermissionRequests {
    @JvmField val requests = SparseArray<PermissionRequest>()
}

/** Denied: opens the app's settings, where the permission can be granted. */
class RetryPermissionClick(val activity: Activity) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        activity.startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", activity.packageName, null)))
    }
}

/** Denied for good: the request's callback learns it. */
class DenyClick(val request: PermissionRequest) : DialogInterface.OnClickListener {
    @Suppress("UNCHECKED_CAST")
    override fun onClick(dialog: DialogInterface, which: Int) {
        (PermissionUtil.callbacks.get(request.requestCode()) as? (Boolean) -> Unit)?.invoke(false)
        PermissionUtil.callbacks.remove(request.requestCode())
    }
}

class ScanCompletedListener : MediaScannerConnection.OnScanCompletedListener {
    override fun onScanCompleted(path: String?, uri: Uri?) { Log.d("WebViewFileUploader", "scanned $path") }
}

/** What a banner pager reports its pages to (the banner indicator). */
interface BannerPagerCallback
