/*
 * Acts as a LifecycleOwner whose registry follows the fragment's own create, start, resume, pause,
 * stop and destroy callbacks, and passes each callback on to the LifecycleObserverBridge entries
 * in listeners. ON_CREATE, ON_START and ON_RESUME reach the registry before the listeners run.
 * ON_PAUSE, ON_STOP and ON_DESTROY reach it after them. The fragment also completes a pending
 * file-chooser request: onActivityResult picks a result URI and hands it to whichever chooser
 * callback is set. onRequestPermissionsResult matches the request code against the registered
 * PermissionRequests and then runs the stored callback or shows a retry/deny dialog.
 */
package unnamed

import android.app.Activity
import android.app.Fragment
import android.content.Intent
import android.content.pm.PackageManager
import android.media.MediaScannerConnection
import android.media.MediaScannerConnection.OnScanCompletedListener
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import java.io.File

class ActivityResultFragment : Fragment(), LifecycleOwner {
    /**
     * The registry is returned by getLifecycle and advanced by each lifecycle override below.
     */
    val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * Set by other code before a chooser activity is started. It is consumed once in
     * onActivityResult.
     */
    var pendingFileChooser: FileChooser? = null
    /**
     * Bridges notified on every lifecycle callback. The list is cleared in onDestroy, so observers
     * do not carry over to a later instance.
     */
    val listeners = ArrayList<LifecycleObserverBridge>()

    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // The chooser is copied to a local so its callbacks stay reachable after the pending field
        // is nulled below.
        val chooser = pendingFileChooser
        if (chooser != null) {
            // The pending chooser is cleared on the fragment returned by
            // LoginUtils.getLifecycleFragment(), for any request code. The cast throws if that
            // fragment is of another type.
            val currFragment = LoginUtils.getLifecycleFragment() as ActivityResultFragment
            currFragment.pendingFileChooser = null

            // Only request code 128 delivers a result. Other codes drop the chooser without
            // calling its callbacks.
            if (requestCode == 128) {
                var returnUri: Uri? = null
                // returnUri stays null on cancel or when fallbackUsed is set, so the callback
                // below receives null.
                if (resultCode == Activity.RESULT_OK && !chooser.fallbackUsed) {
                    val cameraImagePath = chooser.cameraImagePath
                    // A non-empty camera path wins over the Intent's data. A null or empty path
                    // falls back to data.getData().
                    if (cameraImagePath != null && cameraImagePath.length > 0) {
                        val imageFile = File(chooser.cameraImagePath)

                        if (imageFile.exists()) {
                            returnUri = Uri.fromFile(imageFile)
                            val completedListener: OnScanCompletedListener = ScanCompletedListener()
                            val scannedFile = File(chooser.cameraImagePath)
                            if (scannedFile.exists()) {
                                // Asks the media scanner to index the captured file. The file's
                                // existence is checked again just before the scan.
                                MediaScannerConnection.scanFile(
                                    chooser.activity,
                                    arrayOf<String?>(scannedFile.absolutePath),
                                    null,
                                    completedListener
                                )
                            }
                        } else if (data != null) {
                            // The camera path is set but no file exists there, so the URI from the
                            // returned Intent is used.
                            returnUri = data.getData()
                        }
                    } else if (data != null) {
                        returnUri = data.getData()
                    }
                }

                // Only one callback is fed: filePathCallback takes a single URI and takes
                // precedence. uploadCallback takes an array, or null rather than an empty array
                // when no URI was found.
                val filePathCallback = chooser.filePathCallback
                if (filePathCallback != null) {
                    filePathCallback.onReceiveValue(returnUri)
                    chooser.filePathCallback = null
                } else {
                    val uploadCallback = chooser.uploadCallback
                    if (uploadCallback != null) {
                        uploadCallback.onReceiveValue(if (returnUri != null) arrayOf(returnUri) else null)
                        chooser.uploadCallback = null
                    }
                }

                // Reset so the next chooser request starts without the fallback mark.
                chooser.fallbackUsed = false
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        for (listener in listeners) {
            listener.onRefresh(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Bridges see the destroy before the registry does. The list is emptied last, so nothing
        // is notified after ON_DESTROY.
        for (listener in listeners) {
            listener.onAttach(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        listeners.clear()
    }

    override fun onPause() {
        super.onPause()
        for (listener in listeners) {
            listener.onDestroy(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // The registered requests are copied into a list before they are scanned for a matching
        // request code.
        val requests: MutableList<PermissionRequest> = ArrayList()
        for (i in 0 until PermissionRequests.requests.size()) {
            requests.add(PermissionRequests.requests.valueAt(i) as PermissionRequest)
        }

        for (request in requests) {
            if (requestCode == request.requestCode()) {
                // Throws if no activity is held at this point.
                val activity: Activity = ActivityHolder.activity!!

                // An empty grantResults array is treated as a denial and leads to the dialog
                // below.
                if (grantResults.size >= 1) {
                    var allGranted = true
                    for (grantResult in grantResults) {
                        if (grantResult != PackageManager.PERMISSION_GRANTED) {
                            allGranted = false
                            break
                        }
                    }

                    if (allGranted) {
                        // All permissions granted: a short toast from a string resource is shown.
                        Toast.makeText(activity, 2131821181, Toast.LENGTH_SHORT).show()

                        val callbacks = PermissionUtil.callbacks
                        // The stored callback is invoked with true and then removed, so it fires
                        // once per request code.
                        val callback = callbacks.get(requestCode) as Function1<Boolean, Unit>?
                        if (callback != null) {
                            callback.invoke(true)
                        }

                        callbacks.remove(requestCode)
                        return
                    }
                }

                // Denied path: the request is looked up again by requestCode. Its message resource
                // fills a confirm dialog whose buttons run RetryPermissionClick and DenyClick.
                val deniedRequest: PermissionRequest = PermissionRequests.requests.get(requestCode) as PermissionRequest
                val msgResId = deniedRequest.messageResId()
                val retryClick = RetryPermissionClick(activity)
                val cancelClick = DenyClick(deniedRequest)
                Mixer.showConfirmDialog(
                    activity,
                    null,
                    activity.getString(msgResId),
                    2131821155,
                    retryClick,
                    2131821152,
                    cancelClick,
                    null,
                    null,
                    false
                )
                return
            }
        }

        // Codes that match no registered request go to the default handling.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResume() {
        super.onResume()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        for (listener in listeners) {
            listener.onStop(this)
        }
    }

    override fun onStart() {
        super.onStart()
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
        for (listener in listeners) {
            listener.onDetach(this)
        }
    }

    override fun onStop() {
        super.onStop()
        for (listener in listeners) {
            listener.onStart(this)
        }
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    companion object {
        const val defaultValue: Int = 0
    }
}
