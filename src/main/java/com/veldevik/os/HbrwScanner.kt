/*
 * Runs a barcode scan through the journeyapps ScanContract and reports the result to a
 * caller-supplied (status, payload) callback. initialize() must first run on a ComponentActivity
 * to register the launcher. scan() then stores the callback, checks camera availability and
 * permission, and launches HbrwCaptureActivity. The result returns through onScanResult, which
 * sends "success" with the scanned text, or else the current permission status with an error JSON.
 * One shared instance holds a single callback, so a later scan() call redirects where an earlier
 * scan's result goes.
 */
package com.veldevik.os

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import com.veldevik.ErrorCode
import com.veldevik.HbrwSDK
import com.veldevik.util.HbrwJsonHelper
import com.journeyapps.barcodescanner.ScanContract
import com.journeyapps.barcodescanner.ScanIntentResult
import com.journeyapps.barcodescanner.ScanOptions

class HbrwScanner private constructor()
{
    companion object
    {
        @Volatile
        private var instance: HbrwScanner? = null

        fun getInstance(): HbrwScanner
        {
            return instance ?: synchronized(this) {
                instance ?: HbrwScanner().also { instance = it }
            }
        }

        private fun onScanResult(scanner: HbrwScanner, result: ScanIntentResult)
        {
            var json: String? = null

            when
            {
                // With result.contents null, the first argument is the permission status rather than "fail",
                // and the second is an error JSON. It is -7302 for the missing-permission extra,
                // otherwise -7301.
                result.contents == null ->
                {
                    if (result.originalIntent == null)
                    {
                        json = HbrwJsonHelper.makeJsonObject(-7301, "cancelled.").toString()
                    } else if (result.originalIntent.hasExtra("MISSING_CAMERA_PERMISSION"))
                    {
                        json = HbrwJsonHelper.makeJsonObject(ErrorCode.SCANNER.MISSING_PERMISSION, "missing camera permission.").toString()
                    }
                    else
                    {
                        json = HbrwJsonHelper.makeJsonObject(-7301, "unknown.").toString()
                    }

                    if (json == null)
                    {
                        json = HbrwJsonHelper.makeJsonObject(-7301, "cancelled.").toString()
                    }
                    // getPermissionStatus is evaluated when the result arrives, so it reflects any
                    // permission granted during the scan.
                    scanner.mCallback?.invoke(scanner.getPermissionStatus(), json)
                }
                else ->
                {
                    // The decoded text is passed through unchanged.
                    scanner.mCallback?.invoke("success", result.contents)
                }
            }
        }
    }
    private val mTag: String = HbrwScanner::class.java.getName()
    private var mCallback: ((String, String) -> Unit)? = null
    private var scannerLauncher: ActivityResultLauncher<ScanOptions>? = null
    /**
     * Returns false when the SDK instance is null, which getPermissionStatus then reports as
     * "restricted".
     */
    private fun isAvailable(): Boolean
    {
        var result = false
        val sdk = HbrwSDK.getInstance()

        sdk?.let {
            // Without a mainActivity the camera cannot be checked, so it is not treated as missing.
            result = it.mainActivity?.packageManager?.hasSystemFeature(PackageManager.FEATURE_CAMERA_ANY) ?: true
        }
        return result
    }

    private fun checkPermission(): Boolean
    {
        var result = false
        val activity = HbrwSDK.getInstance()?.mainActivity

        // A missing activity or helper counts as not granted, which gives "denied" when a camera
        // exists.
        if (activity == null || activity.helper == null)
        {
            return result
        }

        result = activity.helper!!.isPermissionGranted(Manifest.permission.CAMERA)

        return result
    }

    /**
     * Examples: a camera that is present with permission granted gives "authorized", a present
     * camera without permission gives "denied", and no camera gives "restricted" whatever the
     * permission.
     */
    private fun getPermissionStatus(): String
    {
        if (isAvailable() && checkPermission())
        {
            return "authorized"
        }
        else if (!isAvailable())
        {
            return "restricted"
        }
        return "denied"
    }

    fun scan(callback: (String, String) -> Unit)
    {
        mCallback = callback
        val status = getPermissionStatus()
        // "denied" still launches the scanner, and a result flagged MISSING_CAMERA_PERMISSION is
        // then reported by onScanResult; only "restricted" reports straight away with a formatted
        // message.
        if (status == "authorized" || status == "denied")
        {
            val options = ScanOptions()

            options.setCaptureActivity(HbrwCaptureActivity::class.java)
            options.addExtra("SCAN_ORIENTATION_LOCKED", false)

            // Before initialize() the launcher is null, so the callback receives "-7301" as its
            // status string.
            scannerLauncher?.launch(options)
                ?: run {
                    mCallback?.invoke("-7301", "Scanner not initialized")
                }
        }
        else
        {
            mCallback?.invoke(status, String.format("Camera Permission is %s", status))
        }
    }

    /**
     * registerForActivityResult must be called before the activity reaches STARTED; the lambda
     * passes this singleton so results reach its stored callback.
     */
    fun initialize(activity: ComponentActivity) {
        scannerLauncher = activity.registerForActivityResult(ScanContract()) { result -> onScanResult(this, result) }
    }
}
