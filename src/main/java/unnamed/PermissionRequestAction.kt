/*
 * A zero-argument function whose behavior is chosen by kind. Kind 0 opens a notice page in the
 * shared web view dialog and shows the dialog if it is hidden and has a window. Kind 1 passes the
 * view argument to a ViewHandler. Any other kind runs a storage-read permission flow for a gallery
 * picker and a uri. If permission is held, that flow calls the result lambda with true at once;
 * otherwise it stores the lambda under request code 103, then either requests permission or shows
 * a rationale dialog.
 */
package unnamed

import android.app.Activity
import android.app.Fragment
import android.net.Uri
import android.view.View
import androidx.core.app.ActivityCompat
import com.navercorp.nng.android.sdk.ui.WebViewFragment
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.Lambda

class PermissionRequestAction(private val kind: Int, private val target: Any?, private val argument: Any?) :
    Lambda<Any?>(0), Function0<Any?> {

    override fun invoke(): Any {
        when (kind) {
            0 -> {
                val fragment = target as WebViewFragment
                val notice = Notice(argument as NoticeSource)
                val dialog = ActivityHolder.webViewDialog
                // When no dialog is held, kind 0 does nothing.
                if (dialog != null) {
                    dialog.controller.open(WebViewPageAction(fragment, notice, dialog))
                    if (!dialog.isShowing && dialog.window != null) {
                        dialog.show()
                    }
                }
            }
            1 -> {
                (target as ViewHandler).handle(argument as View)
            }
            else -> {
                val array = PermissionUtil.pendingRequests
                val galleryPicker = target as GalleryPicker
                val activity: Activity = galleryPicker.activity
                val uri = argument as Uri

                val resultLambda = ResultLambda(galleryPicker, uri)

                val permissionsReq = StoragePermission.STORAGE_READ
                if (PermissionUtil.isGranted(activity, permissionsReq)) {
                    resultLambda.invoke(true)
                } else {
                    // The lambda is stored under 103 before any request, so that the result for
                    // that code can find it later.
                    array.put(103, resultLambda)
                    var showRationale = false
                    // A single permission that needs a rationale is enough to show the explanation
                    // dialog instead of requesting.
                    for (str in permissionsReq.permissions()) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(activity, str)) {
                            showRationale = true
                            break
                        }
                    }
                    if (!showRationale) {
                        RequestCodes.pendingPermissions.put(103, permissionsReq)
                        // If no lifecycle fragment exists, one is installed on the main thread
                        // with a callback for the same permission set; otherwise the fragment
                        // requests directly with code 103.
                        val frag: Fragment? = LoginUtils.getLifecycleFragment()
                        if (frag == null) {
                            val resultLambda = PermissionCallback(permissionsReq, 1)
                            ActivityHolder.activity = activity
                            LoginUtils.runOnMainThread(LifecycleFragmentInstaller(activity, resultLambda))
                        } else {
                            frag.requestPermissions(permissionsReq.permissions(), 103)
                        }
                    } else {
                        // The rationale dialog offers a settings action and a cancel action, and
                        // both receive the permission set.
                        DialogUtils.showConfirmDialog(activity, null, activity.getString(R.string.request_storage_permission_reason_for_upload_images),
                            R.string.action_setting, SettingsClickListener(activity, permissionsReq), R.string.action_cancel,
                            CancelClickListener(permissionsReq), null, null, false)
                    }
                }
            }
        }
        // Every kind returns Unit.
        return Unit
    }
}
