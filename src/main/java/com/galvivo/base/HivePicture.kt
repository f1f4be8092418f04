/*
 * Lets the caller get a picture from the camera, the gallery or a system chooser, each time
 * through a HiveUiActivity that it launches and that finishes itself. The camera and gallery flows
 * hand the picked image to getPictureCallback, which reads the bounds and orientation, downscales
 * while decoding, rotates, compresses and Base64-encodes it, and returns that text to a
 * HivePictureResultListener. The chooser flow does no decoding and returns only a Uri to a
 * ChooserResultListener, copying document uris into a temp file first. Each flow's lifecycle
 * object keeps an isInProgress flag, cleared once a result has been sent, so that onDestroy
 * reports a failure only when the activity closes before any result was delivered.
 */
package com.galvivo.base

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Bitmap.CompressFormat
import android.graphics.BitmapFactory
import android.graphics.Matrix
import android.media.ExifInterface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.util.Base64
import android.util.DisplayMetrics
import android.widget.Toast
import androidx.core.content.FileProvider
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.logger.LoggerImpl
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import com.galvivo.ui.Resource
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Locale

object HivePicture {
    interface HivePictureResultListener {
        /**
         * On success the string is the Base64 text from getPictureCallback; on failure or cancel
         * it is null and the ResultAPI holds the reason.
         */
        fun onHivePictureResult(result: ResultAPI, base64encodeString : String?)
    }

    interface ChooserResultListener {
        /**
         * The uri can be null even when the ResultAPI reports success, for example when copying a
         * document uri fails and returns null.
         */
        fun onChooserResult(result: ResultAPI, uri: Uri?)
    }

    /**
     * Rotates about the centre; createBitmap with the matrix gives the rotated dimensions, so a
     * 400x300 bitmap turned 90 degrees becomes 300x400. With degrees 0, a null bitmap or an
     * OutOfMemoryError, the input is returned unrotated.
     */
    private fun getRotatedBitmap(bitmap: Bitmap?, degrees: Int): Bitmap? {
        var newBitmap = bitmap
        if (degrees != 0 && bitmap != null) {
            val m = Matrix()
            m.setRotate(
                degrees.toFloat(),
                bitmap.width.toFloat() / 2,
                bitmap.height.toFloat() / 2
            )
            try {
                val b2 = Bitmap.createBitmap(
                    bitmap,
                    0,
                    0,
                    bitmap.width,
                    bitmap.height,
                    m,
                    true
                )
                // createBitmap may hand back the source instance itself, and recycling it then
                // would destroy the bitmap being returned.
                if (bitmap != b2) {
                    bitmap.recycle()
                    newBitmap = b2
                }
            } catch (ex: OutOfMemoryError) {
                // newBitmap still points at the original here, so the caller gets the picture
                // without rotation rather than an error.
                LoggerImpl.w( "getRotatedBitmap Failed. out if Memory" )
            }
        }
        return newBitmap
    }

    /**
     * Only the three plain rotation constants map to degrees; NORMAL, UNDEFINED and the flipped or
     * transposed values all give 0, so mirrored images are never flipped.
     */
    private fun getDegreeFromOrientation(exifOrientation: Int): Int {
        var rotationDegrees = 0.0
        when (exifOrientation) {
            ExifInterface.ORIENTATION_ROTATE_90 -> rotationDegrees = 90.0
            ExifInterface.ORIENTATION_ROTATE_180 -> rotationDegrees = 180.0
            ExifInterface.ORIENTATION_ROTATE_270 -> rotationDegrees = 270.0
        }
        return rotationDegrees.toInt()
    }

    /**
     * The type is matched without regard to case, so "png" gives PNG, and a blank or unrecognised
     * type such as "gif" falls back to JPEG. On an IOException the result stays null; any other
     * exception yields an empty array.
     */
    private fun getByteArrFromBitmap(bitmap: Bitmap?, outputFileType: String, quality: Int): ByteArray? {
        var format = CompressFormat.JPEG
        if(outputFileType.isNotBlank()) {
            when (outputFileType.uppercase(Locale.US)) {
                "PNG" -> format = CompressFormat.PNG
                "WEBP" -> format = CompressFormat.WEBP
                "JPG","JPEG" -> format = CompressFormat.JPEG
                else -> format = CompressFormat.JPEG
            }
        }
        // Clamped to the 0..100 range that Bitmap.compress accepts, so 150 becomes 100 and -5
        // becomes 0; PNG, being lossless, ignores the value.
        var comp_quality = quality.toInt()
        if(comp_quality > 100) comp_quality = 100
        else if(comp_quality < 0) comp_quality = 0

        // Checked after the format is resolved, so a null bitmap simply yields null.
        if ( bitmap == null) return null

        var byteArr: ByteArray? = null
        try {
            ByteArrayOutputStream().use { outstr ->
                bitmap.compress(format, comp_quality, outstr)
                byteArr = outstr.toByteArray()
            }
        } catch (ex: IOException) {
            ex.printStackTrace()
        } catch (ex: Exception) {
            byteArr = ByteArray(0)
        }
        return byteArr

    }

    /**
     * Throws on an unknown scheme, a null cursor or an undecodable stream, and each caller turns
     * that into a failure result. The content branch takes the rotation from the MediaStore
     * ORIENTATION column, while the file branch reads it from EXIF.
     */
    internal fun getPictureCallback(activity: Activity, fileNameUri: Uri, maxLongSize: Int, outputFileType: String, quality: Int): String {
        LoggerImpl.d(fileNameUri.toString())
        val options = BitmapFactory.Options()
        var orientation = 0
        // A content uri must answer a query for these MediaStore columns; getColumnIndexOrThrow
        // throws when a provider does not return one of them.
        if(fileNameUri.scheme?.startsWith("content") == true) {
            val projection = arrayOf(MediaStore.Images.Media.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.TITLE, MediaStore.Images.ImageColumns.MIME_TYPE, MediaStore.Images.ImageColumns.ORIENTATION,MediaStore.Images.ImageColumns.WIDTH,MediaStore.Images.ImageColumns.HEIGHT)
            val photoCursor = activity.contentResolver.query(fileNameUri, projection, null, null, null)
                ?: throw Exception("not found image.")
            photoCursor.use {
                it.moveToFirst()
                it.getLong(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.SIZE))
                it.getString(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.MIME_TYPE))
                // This column already holds degrees, such as 90, so unlike the file branch no EXIF
                // mapping is needed.
                orientation = it.getInt(it.getColumnIndexOrThrow(MediaStore.Images.ImageColumns.ORIENTATION))
            }

            if (options.outWidth == 0 || options.outHeight == 0 ) {
                // With inJustDecodeBounds set, decodeStream fills only outWidth and outHeight and
                // allocates no pixels.
                activity.contentResolver.openInputStream(fileNameUri)?.use {
                    options.inJustDecodeBounds = true
                    BitmapFactory.decodeStream(it, null, options)
                }
            }
        }
        else if(fileNameUri.scheme?.startsWith("file") == true) {

            // Bounds-only decode from the path, as in the content branch, to learn the size before
            // scaling.
            options.inJustDecodeBounds = true
            BitmapFactory.decodeFile(fileNameUri.path, options )

            val path = fileNameUri.path
            if( path != null ) {
                val exif = ExifInterface(path)
        
                val exifOrientation = exif.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL
                )
                // EXIF constants become degrees here; for example ORIENTATION_ROTATE_90 becomes
                // 90, which later drives getRotatedBitmap.
                orientation = getDegreeFromOrientation(exifOrientation)
        
                val localWidth = exif.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0)
                val localHeight = exif.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0)
                // BitmapFactory sets outWidth and outHeight to -1 when the decode fails, so the
                // EXIF size is used in its place; that is 0 when the tags are missing.
                if (options.outWidth == -1) options.outWidth = localWidth
                if (options.outHeight == -1) options.outHeight = localHeight
            }
        }
        else {
            throw Exception("unknwon uri scheme." + fileNameUri)
        }
        LoggerImpl.d("Bitmap original w : " + options.outWidth + " h :" + options.outHeight)

        // maxLongSize is limited to 1..8192. The smaller ratio wins, so a 4000x3000 image with
        // maxLongSize 1000 gives min(0.25, 0.333) = 0.25 and decodes to 1000x750. A zero side
        // divides to infinity in float and does not constrain the result.
        val dst_size = maxLongSize.coerceAtMost(8192).coerceAtLeast(1).toFloat()
        val scale = (dst_size / options.outWidth.toFloat()).coerceAtMost(dst_size / options.outHeight.toFloat())
        // At 1 or more nothing is set, so images smaller than the limit are never enlarged.
        if(scale < 1f) {
            // Downscale while decoding so the image fits within dst_size
            options.inDensity = 10000
            // Decoding scales by inTargetDensity / inDensity, so 0.25 gives 2500/10000; toInt
            // truncates, so 0.3333 becomes 3333.
            options.inTargetDensity = (10000 * scale).toInt()
        }

        // This must be reset; otherwise the second decode would again return only bounds and a
        // null bitmap.
        options.inJustDecodeBounds = false
        // ContentResolver.openInputStream also accepts file uris, so one path serves both
        // branches, and the density fields set above scale this decode.
        val inputStream = activity.contentResolver.openInputStream(fileNameUri)
        var mBitmap: Bitmap? = BitmapFactory.decodeStream( inputStream, null, options )
        inputStream?.close()
        // Display metrics are read only to stamp the bitmap density below.
        val dm = DisplayMetrics()
        activity.windowManager.defaultDisplay.getMetrics( dm )
        // A null decode means the stream was missing or was not a decodable image.
        if( mBitmap == null ) {
            throw Exception("invalid bitmap.")
        }
        // This replaces the density that the scaled decode set from inTargetDensity with the
        // screen dpi; the pixel dimensions do not change.
        mBitmap.density = dm.densityDpi
        LoggerImpl.d("Bitmap ("
            + "w:" + mBitmap.width + ", "
            + "h:" + mBitmap.height + ") " + mBitmap.rowBytes * mBitmap.height + " bytes, "
            + "Density : " + mBitmap.density
            + " Picture Orientation is " + orientation)

        // Rotation runs after downscaling, so it works on the smaller bitmap.
        if( orientation != 0 ) {
            mBitmap = getRotatedBitmap( mBitmap, orientation )
        }
        // NO_WRAP gives a single line with no newlines; Base64 output is ASCII, so building the
        // String with the default charset keeps it unchanged.
        val byteData = Base64.encode( getByteArrFromBitmap(mBitmap, outputFileType, quality), Base64.NO_WRAP )
        return String( byteData )
    }

    /**
     * onCreate creates a temp JPEG and asks a camera app to write into it through EXTRA_OUTPUT,
     * and onActivityResult decodes that file. isInProgress is cleared on every path that sends a
     * result, so onDestroy never reports twice.
     */
    fun getPictureFromCamera(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        HiveUiActivity.launch(HiveActivity.recentActivity, object: OnActivityLifecycle() {
            private val REQUEST_CODE_PICK_FROM_CAMERA = 51712
            lateinit var mImageCaptureUri : Uri
            lateinit var imageTemp : File
            private var isInProgress = true

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)

                try {
                    // With a null type, getExternalFilesDir gives the app's own external files
                    // directory.
                    val file = File.createTempFile("tmp_", ".jpeg", activity.getExternalFilesDir(null))
                    imageTemp = file
                    mImageCaptureUri = if( Build.VERSION.SDK_INT >= 24 ) {
                        FileProvider.getUriForFile( activity, activity.applicationContext.packageName + ".provider", imageTemp )
                    } else {
                        Uri.fromFile( imageTemp )
                    }
                    // This is only a fallback; onActivityResult deletes the file itself.
                    imageTemp.deleteOnExit()
                    val intent = Intent( MediaStore.ACTION_IMAGE_CAPTURE )
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
                    activity.startActivityForResult(intent, REQUEST_CODE_PICK_FROM_CAMERA)
                }
                catch(ex: Exception) {
                    isInProgress = false
                    ex.printStackTrace()
                    Toast.makeText(activity, Resource.getString("hive_social_allow_camera_album"), Toast.LENGTH_SHORT).show()
                    listener.onHivePictureResult(
                        ResultAPI(
                            ResultAPI.UNKNOWN,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera,
                            ex.localizedMessage
                        ), null
                    )
                    activity.finish()
                }
            }

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                isInProgress = false
                val builder = StringBuilder()
                mImageCaptureUri = Uri.fromFile(imageTemp)
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        builder.append(getPictureCallback(activity, mImageCaptureUri, maxLongSize, outputFileType, quality))
                        listener.onHivePictureResult(ResultAPI(), builder.toString())
                    } catch ( ex: Exception) {
                        LoggerImpl.w( "Camera Capture Failed : " + ex.localizedMessage)
                        listener.onHivePictureResult(ResultAPI(
                            ResultAPI.UNKNOWN,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera,
                            ex.localizedMessage)
                            , null
                        )
                    }
                } else {
                    LoggerImpl.d(msg = "Camera Capture Canceled : ")
                    listener.onHivePictureResult(
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera),
                        null
                    )
                }
                // The temp capture is deleted whatever the outcome, because the Base64 result
                // already holds its content.
                val path = mImageCaptureUri.path
                if (path != null) {
                    val file = File(path)
                    LoggerImpl.d("file.exists() : " + file.exists())
                    LoggerImpl.d("file.delete() : " + file.delete())
                }
                activity.finish()
            }

            override fun onDestroy(activity: Activity) {
                // Only when neither onCreate's catch nor onActivityResult has run, that is, when
                // the activity is torn down while still waiting; this keeps the listener from
                // waiting forever.
                if (isInProgress) {
                    listener.onHivePictureResult(
                        ResultAPI(
                            ResultAPI.UNKNOWN,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromCamera,
                            "HiveUiActivity destroy"
                        ), null
                    )
                }
                super.onDestroy(activity)
            }
        })
    }
    /**
     * Offers a chooser over GET_CONTENT image pickers, with camera capture added as an extra
     * choice, and returns the chosen image as a Uri without decoding it.
     */
    fun getPictureFromChooser(listener: ChooserResultListener) {
        HiveUiActivity.launch(HiveActivity.recentActivity, object: OnActivityLifecycle() {
            private val REQUEST_CODE_PICK_FROM_CHOOSER = 47616
            private val IMAGE_TYPE = "image/*"
            private var isInProgress = true
            // Set in onCreate to the capture target; onActivityResult returns it when no data uri
            // comes back.
            var mImageCaptureUri: Uri? = null
            // Left non-null means the capture file is deleted after the result; set to null when
            // the capture uri is handed to the caller, so the file survives.
            private var imageTemp: File? = null

            // Copies the document into a temp file and returns a shareable uri for it
            private fun convertDocumentUriToContentUri(activity: Activity, documentUri: Uri?): Uri? {
                // Returns null for a null uri, for a provider that yields no stream, or on any
                // exception, including a FileProvider path mismatch, and logs each case.
                if (documentUri == null) {
                    LoggerImpl.d("[HivePicture] convertDocumentUriToContentUri param's documentUri is null")
                    return null;
                }
                try {
                    val inputStream = activity.contentResolver.openInputStream(documentUri)
                    val contentUri: Uri? = inputStream?.use { input ->
                        val tempFile = File.createTempFile("tmp_", ".jpeg")
                        // The temp file comes from File.createTempFile with no directory, so it is
                        // created in the default temp directory rather than the external files
                        // directory used for captures.
                        FileOutputStream(tempFile).use { output ->
                            val buffer = ByteArray(1024)
                            var size: Int
                            // also assigns size before the comparison; read returns -1 at the end
                            // of the stream, which ends the loop.
                            while (input.read(buffer).also { size = it } > 0)
                                output.write(buffer, 0, size)
                        }
                        // The use block's last expression becomes contentUri; the same API 24
                        // split applies as for the camera capture uri.
                        if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(activity,
                            activity.applicationContext.packageName + ".provider",
                            tempFile)
                        else Uri.fromFile(tempFile)
                        }
                    if (contentUri == null) {
                        LoggerImpl.w("[HivePicture] convertDocumentUriToContentUri is null")
                    }
                    return contentUri;
                } catch (ex: Exception) {
                    LoggerImpl.w("[HivePicture] convertDocumentUriToContentUri exception: "+ex.message)
                    return null
                }
            }

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                try {
                    val cameraIntents = mutableListOf<Intent>()
                    // Created up front because the camera choice needs its EXTRA_OUTPUT target
                    // before the chooser is shown.
                    val file = File.createTempFile("tmp_", ".jpeg", activity.getExternalFilesDir(null))
                    imageTemp = file
                    mImageCaptureUri = if (Build.VERSION.SDK_INT >= 24) FileProvider.getUriForFile(activity, activity.applicationContext.packageName + ".provider", file)
                    else Uri.fromFile(file)
                    file.deleteOnExit()
                    val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE).apply {
                        putExtra(MediaStore.EXTRA_OUTPUT, mImageCaptureUri)
                    }
                    cameraIntents.add(cameraIntent)

                    // CATEGORY_OPENABLE limits results to uris that can be opened as a stream, as
                    // convertDocumentUriToContentUri requires.
                    val contentIntent = Intent(Intent.ACTION_GET_CONTENT).apply {
                        addCategory(Intent.CATEGORY_OPENABLE)
                        type = IMAGE_TYPE
                    }.run {
                        Intent(Intent.ACTION_CHOOSER).apply {
                            // Inside this apply, this is the chooser intent, so this@run is needed
                            // to refer to the GET_CONTENT intent being wrapped.
                            putExtra(Intent.EXTRA_INTENT, this@run)
                            // EXTRA_INITIAL_INTENTS lists the camera capture beside the content
                            // pickers.
                            putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toTypedArray())
                        }
                    }
                    activity.startActivityForResult(contentIntent, REQUEST_CODE_PICK_FROM_CHOOSER)
                } catch(ex: Exception) {
                    isInProgress = false
                    ex.printStackTrace()
                    Toast.makeText(activity, Resource.getString("hive_social_allow_camera_album"), Toast.LENGTH_SHORT).show()
                    listener.onChooserResult(
                        ResultAPI(
                            ResultAPI.UNKNOWN,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser,
                            ex.localizedMessage
                        ), null
                    )
                    activity.finish()
                }
            }
            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                isInProgress = false
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // Checked in order: a document uri is copied into a temp file; any other
                        // non-null data uri is returned as it is; with no data uri, the camera
                        // capture uri is returned instead.
                        val contentUri: Uri? = if (data?.data != null && DocumentsContract.isDocumentUri(activity, data?.data)) {
                            LoggerImpl.d("[HivePicture] getPictureFromChooser return newUri")
                            convertDocumentUriToContentUri(activity, data?.data)
                        } else if (data?.data != null && !DocumentsContract.isDocumentUri(activity, data?.data)) {
                            LoggerImpl.d("[HivePicture] getPictureFromChooser return data.data")
                            data?.data
                        } else if( mImageCaptureUri != null ) {
                            LoggerImpl.d("[HivePicture] getPictureFromChooser return mImageCaptureUri")
                            // The caller now owns the capture file, so clearing this skips the
                            // deletion below.
                            imageTemp = null
                            mImageCaptureUri
                        } else {
                            LoggerImpl.d("[HivePicture] getPictureFromChooser return null")
                            null
                        }
                        // The ResultAPI reports success even if contentUri is null.
                        listener.onChooserResult(ResultAPI(), contentUri)
                    } catch ( ex: Exception) {
                        LoggerImpl.w( "Chooser Failed : " + ex.localizedMessage)
                        listener.onChooserResult(
                            ResultAPI(
                                ResultAPI.UNKNOWN,
                                ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser,
                                ex.localizedMessage
                            ), null
                        )
                    }
                } else {
                    LoggerImpl.d(msg = "Chooser Canceled : ")
                    listener.onChooserResult(
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser),
                        null
                    )
                }
                // Removes the unused capture file when a picker was chosen instead of the camera.
                imageTemp?.let { file ->
                    LoggerImpl.d("file.exists() : " + file.exists())
                    LoggerImpl.d("file.delete() : " + file.delete())
                }
                activity.finish()
            }
            override fun onDestroy(activity: Activity) {
                if (isInProgress) {
                    listener.onChooserResult(
                        ResultAPI(
                            ResultAPI.UNKNOWN,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromChooser,
                            "HiveUiActivity destroy"
                        ), null
                    )
                }
                super.onDestroy(activity)
            }
        })
    }
    /**
     * ACTION_PICK over the image content type returns a uri, normally with the content scheme, so
     * getPictureCallback takes its MediaStore query branch.
     */
    fun getPictureFromGallery(maxLongSize: Int, outputFileType: String, quality: Int, listener: HivePictureResultListener) {
        HiveUiActivity.launch(HiveActivity.recentActivity, object: OnActivityLifecycle() {
            private val REQUEST_CODE_PICK_FROM_ALBUM = 41392
            private var isInProgress = true

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {
                super.onCreate(activity, savedInstanceState)
                val intent1 = Intent(Intent.ACTION_PICK)
                intent1.type = MediaStore.Images.Media.CONTENT_TYPE
                intent1.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                try {
                    activity.startActivityForResult(intent1, REQUEST_CODE_PICK_FROM_ALBUM)
                } catch (ex: Exception) {
                    isInProgress = false
                    ex.printStackTrace()
                    Toast.makeText(activity, Resource.getString("hive_social_allow_camera_album"), Toast.LENGTH_SHORT).show()
                    listener.onHivePictureResult(
                        ResultAPI(
                            ResultAPI.UNKNOWN,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery,
                            ex.localizedMessage
                        ), null
                    )
                    activity.finish()
                }
            }

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                isInProgress = false
                LoggerImpl.d("ALBUM ExternalStorageState : " + Environment.getExternalStorageState())
                val builder = StringBuilder()
                if (resultCode == Activity.RESULT_OK) {
                    try {
                        // A missing uri becomes an exception, so the catch below reports it as a
                        // failure.
                        if( data == null || data?.data == null ) throw Exception("ALBUM Intent data is null")

                        builder.append(getPictureCallback(activity, data?.data!!, maxLongSize, outputFileType, quality))
                        listener.onHivePictureResult(ResultAPI(), builder.toString())
                    } catch ( ex: Exception) {
                        LoggerImpl.w("ALBUM Failed : " + ex.localizedMessage)
                        listener.onHivePictureResult(
                            ResultAPI(
                                ResultAPI.UNKNOWN,
                                ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery,
                                ex.localizedMessage
                            ), null
                        )
                    }
                } else {
                    LoggerImpl.d(msg = "ALBUM Canceled : ")
                    listener.onHivePictureResult(
                        ResultAPI(
                            ResultAPI.CANCELED,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery),
                        null
                    )
                }
                activity.finish()
            }

            // As in the camera flow, this reports failure only when the activity closes before any
            // result was sent.
            override fun onDestroy(activity: Activity) {
                if (isInProgress) {
                    listener.onHivePictureResult(
                        ResultAPI(
                            ResultAPI.UNKNOWN,
                            ResultAPI.Code.SocialHIVEResponseFailGetPictureFromGallery,
                            "HiveUiActivity destroy"
                        ), null
                    )
                }
                super.onDestroy(activity)
            }
        })
    }
}
