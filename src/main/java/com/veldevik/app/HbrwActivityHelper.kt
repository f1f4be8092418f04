/*
 * Wraps the activity's runtime-permission and screen-capture flows in result launchers registered
 * once at construction, and initializes the scanner singleton at the same time. Each request
 * method moves to the UI thread and answers at once when access is already held. Otherwise it
 * stores a one-shot callback that the matching launcher result invokes and then clears.
 * Screen-capture results go straight to HbrwCapture, which starts recording on approval and
 * cancels otherwise.
 */
package com.veldevik.app

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import com.veldevik.os.HbrwCapture
import com.veldevik.os.HbrwScanner
import com.veldevik.util.HbrwLog

class HbrwActivityHelper(private val activity: HbrwActivity) {
    private val TAG = "HbrwHelper"

    private lateinit var storagePermissionLauncher: ActivityResultLauncher<String>
    /**
     * Holds the pending storage request's handler; only one is kept, so a second request made
     * before the result arrives replaces the first.
     */
    private var onStoragePermissionCallback: ((Boolean) -> Unit)? = null
    
    private lateinit var audioPermissionLauncher: ActivityResultLauncher<String>
    private var onAudioPermissionCallback: ((Boolean) -> Unit)? = null

    private lateinit var screenRecordingLauncher: ActivityResultLauncher<Intent>

    init {
        // AndroidX requires launchers to be registered before the activity reaches STARTED, so
        // this helper must be built early, for example in onCreate.
        registerLaunchers()
    }

    private fun registerLaunchers() {
        // Storage Permission Launcher
        storagePermissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                HbrwLog.d(TAG, "Storage permission granted")
                onStoragePermissionCallback?.invoke(true)
            } else {
                HbrwLog.e(TAG, "Storage permission denied")
                // After a denial, false here means the system will no longer show the prompt; this
                // branch only logs.
                if (!activity.shouldShowRequestPermissionRationale(
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    HbrwLog.e(TAG, "User checked 'Don't ask again'. directing to settings.")
                }
                onStoragePermissionCallback?.invoke(false)
            }
            // Cleared after each result so a stale handler cannot fire for a later request.
            onStoragePermissionCallback = null
        }

        // Audio Permission Launcher
        audioPermissionLauncher = activity.registerForActivityResult(
            ActivityResultContracts.RequestPermission()
        ) { isGranted: Boolean ->
            if (isGranted) {
                HbrwLog.d(TAG, "Audio permission granted")
                onAudioPermissionCallback?.invoke(true)
            } else {
                HbrwLog.e(TAG, "Audio permission denied")
                onAudioPermissionCallback?.invoke(false)
            }
            onAudioPermissionCallback = null
        }

        // Screen Recording Launcher
        screenRecordingLauncher = activity.registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result ->
            if (result.resultCode == Activity.RESULT_OK && result.data != null) {
                // Recording starts only when the result is OK and carries the consent intent; any
                // other result, such as a dismissed prompt, cancels.
                HbrwCapture.startRecordingInActivityResult(result.resultCode, result.data!!)
            } else {
                HbrwLog.d(TAG, "Screen capture permission denied")
                HbrwCapture.cancelRecording()
            }
        }

        // Runs once per helper, after all three launchers exist.
        HbrwScanner.getInstance().initialize(activity)
    }

    fun isPermissionGranted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    fun requestStoragePermission(onSuccess: () -> Unit, onFail: () -> Unit) {
        activity.runOnUiThread {
            // From API 29 onward WRITE_EXTERNAL_STORAGE is not requested, and success is reported
            // without any check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                onSuccess()
                return@runOnUiThread
            }

            if (isPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                onSuccess()
            } else {
                // Turns the Boolean grant result into a call to one of the two separate callbacks.
                onStoragePermissionCallback = { granted ->
                    if (granted) onSuccess() else onFail()
                }
                storagePermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            }
        }
    }

    fun requestAudioPermission(onComplete: (Boolean) -> Unit) {
        activity.runOnUiThread {
            if (isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                onComplete(true)
            } else {
                // Stored as-is, so onComplete receives the raw grant result.
                onAudioPermissionCallback = onComplete
                audioPermissionLauncher.launch(Manifest.permission.RECORD_AUDIO)
            }
        }
    }

    fun requestScreenRecording(intent: Intent) {
        activity.runOnUiThread {
            // The result comes back to the screenRecordingLauncher handler, which forwards it to
            // HbrwCapture.
            screenRecordingLauncher.launch(intent)
        }
    }
}
