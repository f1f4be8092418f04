package com.veldevik.os

import android.Manifest
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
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

        private fun onScanResult(action: HbrwScanner, rs: ScanIntentResult)
        {
            var json: String? = null

            when
            {
                // With rs.contents null, the first argument is the permission status rather than "fail",
                // and the second is an error JSON. It is -7302 for the missing-permission extra,
                // otherwise -7301.
                rs.contents == null ->
                {
                    if (rs.originalIntent == null)
                    {
                        json = HbrwJsonHelper.makeJsonString(-7301, "cancelled.").toString()
                    } else if (rs.originalIntent.hasExtra("MISSING_CAMERA_PERMISSION"))
                    {
                        json = HbrwJsonHelper.makeJsonString(-7302, "missing camera permission.").toString()
                    }
                    else
                    {
                        json = HbrwJsonHelper.makeJsonString(-7301, "unknown.").toString()
                    }

                    if (json == null)
                    {
                        json = HbrwJsonHelper.makeJsonString(-7301, "cancelled.").toString()
                    }
                    action.mCallback?.invoke(action.getPermissionStatus(), json)
                }
                else ->
                {
                    action.mCallback?.invoke("success", rs.contents)
                }
            }
        }
    }
    private val mTag: String = HbrwScanner::class.java.getName()
    private var mCallback: ((String, String) -> Unit)? = null
    private var scannerLauncher: ActivityResultLauncher<ScanOptions>? = null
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

        if (activity == null || activity.helper == null)
        {
            return result
        }

        result = activity.helper!!.isPermissionGranted(Manifest.permission.CAMERA)

        return result
    }

    /**
     * "restricted" means no camera, and "authorized" means a camera plus granted CAMERA
     * permission. Anything else is "denied", including a null activity or helper.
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
        // "denied" still launches the scanner; only "restricted" returns early with the status.
        if (status == "authorized" || status == "denied")
        {
            val options = ScanOptions()

            options.setCaptureActivity(HbrwCaptureActivity::class.java)
            options.addExtra("SCAN_ORIENTATION_LOCKED", false)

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
     * Must run before the activity is started, as registerForActivityResult requires. Until then
     * scan() reports "-7301" instead of launching.
     */
    fun initialize(activity: ComponentActivity) {
        scannerLauncher = activity.registerForActivityResult(ScanContract()) { result -> onScanResult(this, result) }
    }
}
