/*
 * Builds and launches intents that let a user pick or capture a file, and answers the stored
 * callbacks with null when launching fails. uploadFile stores the caller's callback, maps the MIME
 * type through actionByMimeType and checks camera permission. It then picks a capture intent, a
 * chooser that also offers GET_CONTENT, or plain GET_CONTENT. Every launch goes through the
 * fragment tagged LIFECYCLE_FRAGMENT_TAG, which first gets this object as its pendingFileChooser.
 * startWithFragment retries through the activity with createDefaultIntent when no app handles the
 * intent, and createCameraIntent overwrites cameraImagePath on every call.
 */
package unnamed

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.os.Parcelable
import android.provider.MediaStore
import android.webkit.ValueCallback
import android.widget.Toast
import androidx.core.content.FileProvider
import java.io.File

class FileChooser(
    val activity: Activity
) {
    /**
     * Path of the file most recently handed to a camera intent as its output. Every
     * createCameraIntent call replaces it, including the calls made inside createDefaultIntent.
     */
    var cameraImagePath: String? = null
    /**
     * Set to true just before startWithFragment falls back to launching through the activity.
     */
    var fallbackUsed: Boolean = false
    var filePathCallback: ValueCallback<Uri>? = null
    var uploadCallback: ValueCallback<Array<Uri>>? = null

    val logger: TagLogger = TagLogger("WebViewFileUploader")

    // --- Intent builders ---

    fun createGetContentIntent(mimeType: String): Intent =
        Intent(Intent.ACTION_GET_CONTENT).apply {
            addCategory(Intent.CATEGORY_OPENABLE)
            type = mimeType
        }

    /**
     * Builds an image-capture intent whose output goes to a new timestamped JPEG in the app's
     * external Pictures directory, such as .../Pictures/<millis>.jpg, shared through a
     * FileProvider content URI.
     */
    fun createCameraIntent(): Intent {
        val intent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
        logger.logDebug("createCameraIntent start nougat")
        // The !! throws when external storage is unavailable and the directory comes back null.
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val path = dir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
        cameraImagePath = path
        val authority = activity.packageName + ".navergame.provider"
        // The authority must match a FileProvider declared for the app, and the file must lie in
        // one of its configured paths, or getUriForFile throws.
        val uri = FileProvider.getUriForFile(activity, authority, File(path))
        logger.logDebug("createCameraIntent end path=$uri")
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri)
        return intent
    }

    private fun createVideoCaptureIntent(): Intent =
        Intent(MediaStore.ACTION_VIDEO_CAPTURE)

    private fun createAudioCaptureIntent(): Intent =
        Intent(MediaStore.Audio.Media.RECORD_SOUND_ACTION)

    /**
     * Capture intents are offered only for the permissions that are granted, with the any-type
     * GET_CONTENT intent as the main target. For example, camera granted and microphone denied
     * gives photo and video capture, and neither granted returns plain GET_CONTENT with no
     * chooser.
     */
    fun createDefaultIntent(): Intent {
        val baseIntent = createGetContentIntent("*/*")
        val hasCamera = PermissionUtil.hasPermission(activity, PermissionType.CAMERA)
        val hasMicrophone = PermissionUtil.hasPermission(activity, PermissionType.MICROPHONE)
        val chooser: Intent
        chooser = when {
            hasCamera && !hasMicrophone -> createChooserIntent(
                *arrayOf(
                    createCameraIntent(),
                    createVideoCaptureIntent()
                )
            )
            !hasCamera && hasMicrophone -> createChooserIntent(
                *arrayOf(
                    createAudioCaptureIntent()
                )
            )
            hasCamera && hasMicrophone -> createChooserIntent(
                *arrayOf(
                    createCameraIntent(),
                    createVideoCaptureIntent(),
                    createAudioCaptureIntent()
                )
            )
            else -> return createGetContentIntent("*/*")
        }
        // EXTRA_INTENT is the chooser's main target, and the capture intents sit beside it as
        // EXTRA_INITIAL_INTENTS.
        chooser.putExtra(Intent.EXTRA_INTENT, baseIntent)
        return chooser
    }

    /**
     * Wraps the given intents as the initial choices of an ACTION_CHOOSER with a fixed title;
     * callers add EXTRA_INTENT afterward.
     */
    fun createChooserIntent(vararg init: Intent): Intent {
        val intent = Intent(Intent.ACTION_CHOOSER)
        intent.putExtra(Intent.EXTRA_INITIAL_INTENTS, arrayOf<Parcelable>(*init))
        intent.putExtra(Intent.EXTRA_TITLE, "Select File")
        return intent
    }

    // --- Launch through the lifecycle fragment, falling back to the activity ---

    fun startWithFragment(fragment: ActivityResultFragment, intent: Intent) {
        logger.logDebug("startActivityWithFragment start")
        try {
            // Launching from the fragment routes the result to that fragment's onActivityResult.
            fragment.startActivityForResult(intent, 0x80)
        } catch (e: ActivityNotFoundException) {
            try {
                fallbackUsed = true
                // The fallback drops the requested intent, uses the generic picker and launches
                // from the activity, so its result goes to the activity with the same request
                // code.
                activity.startActivityForResult(createDefaultIntent(), 0x80)
            } catch (e: ActivityNotFoundException) {
                // Neither launch found a handler; a message is shown and the pending callback
                // receives null.
                cancelCallbacks()
                Toast.makeText(
                    activity,
                    2131821177,
                    Toast.LENGTH_LONG
                ).show()
            }
        } catch (e: Exception) {
            // Other launch failures are printed, and the pending callback receives null.
            e.printStackTrace()
            cancelCallbacks()
        }
    }

    /**
     * Each callback receives null once and is then cleared, so a later failure cannot answer it
     * again.
     */
    private fun cancelCallbacks() {
        filePathCallback?.onReceiveValue(null)
        filePathCallback = null
        uploadCallback?.onReceiveValue(null)
        uploadCallback = null
    }

    // --- Main upload entry point ---

    fun uploadFile(callback: FileUploadCallback?, captureHint: String?) {
        logger.logDebug("uploadFile start")
        // Prepares a camera output location; the resulting URI is not used here
        logger.logDebug("createCameraIntent start nougat")
        // These are the same steps as createCameraIntent, without recording cameraImagePath. The
        // !! and getUriForFile can still throw here, which stops the upload before any callback is
        // stored.
        val dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES)!!
        val path = dir.absolutePath + File.separator + System.currentTimeMillis() + ".jpg"
        val authority = activity.packageName + ".navergame.provider"
        FileProvider.getUriForFile(activity, authority, File(path))

        var mimeType = "image/*"
        if (mimeType.trim().isEmpty()) mimeType = "*/*"
        val params: List<String> = mimeType.split(";")
        val mimeTypeOnly = params[0]
        var captureHintResolved: String? = if (captureHint.isNullOrEmpty()) "filesystem" else captureHint
        // A capture=<value> parameter overrides the hint only when the caller passed exactly
        // "filesystem". A null or empty hint becomes filesystem without this override. With the
        // example above, the hint becomes camera.
        if (captureHint == "filesystem") {
            for (i in 0 until params.size) {
                val kv = params[i].split("=")
                // Parts that are not a single key=value pair, such as the type itself, are
                // skipped, and a later capture entry wins over an earlier one.
                if (kv.size == 2 && "capture" == kv[0]) {
                    captureHintResolved = kv[1]
                }
            }
        }

        // Stored before any launch so that the failure paths in startWithFragment can answer it
        // with null.
        filePathCallback = callback
        // A type missing from the table gives null and, like selectAll, falls through to the
        // generic picker after the when.
        val action = actionByMimeType[mimeTypeOnly]
        when (action) {
            "selectImage" -> {
                logger.logDebug("selectImage start")
                val hasCamera = PermissionUtil.hasPermission(
                    activity, PermissionType.CAMERA
                )
                // Without camera permission, only the image GET_CONTENT picker is launched, with
                // no capture option.
                if (!hasCamera) {
                    // The fragment is looked up by tag on the activity held by ActivityHolder. A
                    // null activity or a missing fragment leads to the NullPointerException below,
                    // and a fragment of another type fails the cast.
                    val fragment = ActivityHolder.activity?.fragmentManager
                        ?.let { ActivityHolder.activity?.fragmentManager
                            ?.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG") }
                    if (fragment != null) {
                        val lifecycleFragment = fragment as ActivityResultFragment
                        lifecycleFragment.pendingFileChooser = this@FileChooser
                        startWithFragment(lifecycleFragment, createGetContentIntent(mimeTypeOnly))
                        return
                    }
                    throw NullPointerException("null cannot be cast to non-null type com.navercorp.nng.android.sdk.ui.base.LifecycleDelegate")
                }
                val captureIntent = createCameraIntent()
                // Hint camera launches the camera alone; any other hint offers the camera next to
                // an image GET_CONTENT picker in a chooser.
                val chooser: Intent = if (captureHintResolved != "camera") {
                    val c = createChooserIntent(captureIntent)
                    c.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(mimeTypeOnly))
                    c
                } else {
                    captureIntent
                }
                val fragment = ActivityHolder.activity?.fragmentManager
                    ?.let { ActivityHolder.activity?.fragmentManager
                        ?.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG") }
                if (fragment != null) {
                    val lifecycleFragment = fragment as ActivityResultFragment
                    lifecycleFragment.pendingFileChooser = this@FileChooser
                    startWithFragment(lifecycleFragment, chooser)
                    return
                }
                throw NullPointerException("null cannot be cast to non-null type com.navercorp.nng.android.sdk.ui.base.LifecycleDelegate")
            }
            "selectVideo" -> {
                val hasCamera = PermissionUtil.hasPermission(
                    activity, PermissionType.CAMERA
                )
                // Video follows the image path: without camera permission only the video
                // GET_CONTENT picker is shown, and hint camcorder skips the chooser.
                if (!hasCamera) {
                    val fragment = ActivityHolder.activity?.fragmentManager
                        ?.let { ActivityHolder.activity?.fragmentManager
                            ?.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG") }
                    if (fragment != null) {
                        val lifecycleFragment = fragment as ActivityResultFragment
                        lifecycleFragment.pendingFileChooser = this@FileChooser
                        startWithFragment(lifecycleFragment, createGetContentIntent(mimeTypeOnly))
                        return
                    }
                    throw NullPointerException("null cannot be cast to non-null type com.navercorp.nng.android.sdk.ui.base.LifecycleDelegate")
                }
                val captureIntent = createVideoCaptureIntent()
                val chooser: Intent = if (captureHintResolved != "camcorder") {
                    val c = createChooserIntent(captureIntent)
                    c.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(mimeTypeOnly))
                    c
                } else {
                    captureIntent
                }
                val fragment = ActivityHolder.activity?.fragmentManager
                    ?.let { ActivityHolder.activity?.fragmentManager
                        ?.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG") }
                if (fragment != null) {
                    val lifecycleFragment = fragment as ActivityResultFragment
                    lifecycleFragment.pendingFileChooser = this@FileChooser
                    startWithFragment(lifecycleFragment, chooser)
                    return
                }
                throw NullPointerException("null cannot be cast to non-null type com.navercorp.nng.android.sdk.ui.base.LifecycleDelegate")
            }
            "selectAudio" -> {
                // Audio capture has no permission check here. Hint microphone launches the
                // recorder alone, and any other hint offers it beside an audio GET_CONTENT picker.
                val captureIntent = createAudioCaptureIntent()
                val chooser: Intent = if (captureHintResolved != "microphone") {
                    val c = createChooserIntent(captureIntent)
                    c.putExtra(Intent.EXTRA_INTENT, createGetContentIntent(mimeTypeOnly))
                    c
                } else {
                    captureIntent
                }
                val fragment = ActivityHolder.activity?.fragmentManager
                    ?.let { ActivityHolder.activity?.fragmentManager
                        ?.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG") }
                if (fragment != null) {
                    val lifecycleFragment = fragment as ActivityResultFragment
                    lifecycleFragment.pendingFileChooser = this@FileChooser
                    startWithFragment(lifecycleFragment, chooser)
                    return
                }
                throw NullPointerException("null cannot be cast to non-null type com.navercorp.nng.android.sdk.ui.base.LifecycleDelegate")
            }
        }
        val fragment = ActivityHolder.activity?.fragmentManager
            ?.let { ActivityHolder.activity?.fragmentManager
                ?.findFragmentByTag("LIFECYCLE_FRAGMENT_TAG") }
        if (fragment != null) {
            val lifecycleFragment = fragment as ActivityResultFragment
            lifecycleFragment.pendingFileChooser = this@FileChooser
            startWithFragment(lifecycleFragment, createDefaultIntent())
            return
        }
        throw NullPointerException("null cannot be cast to non-null type com.navercorp.nng.android.sdk.ui.base.LifecycleDelegate")
    }

    companion object {
        /**
         * Keys are bare MIME types without parameters, matched exactly. The map is mutable and
         * shared by all instances.
         */
        val actionByMimeType: HashMap<String, String> = hashMapOf(
            "*/*" to "selectAll",
            "image/*" to "selectImage",
            "video/*" to "selectVideo",
            "audio/*" to "selectAudio"
        )
    }
}
