package com.veldevik.os

import android.Manifest
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.hardware.display.DisplayManager
import android.hardware.display.VirtualDisplay
import android.media.MediaRecorder
import android.media.projection.MediaProjection
import android.media.projection.MediaProjectionConfig
import android.media.projection.MediaProjectionManager
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore

import com.veldevik.HbrwSDK
import com.veldevik.app.HbrwActivity
import com.veldevik.util.HbrwLog

import java.io.File

class HbrwCapture {
    companion object {
        const val TAG = "HbrwCapture"
        private var isRecording = false
        private var tempFilePath: String = ""
        private var onRecordingComplete: ((String, String) -> Unit)? = null
        private var mediaProjection: MediaProjection? = null
        private var virtualDisplay: VirtualDisplay? = null
        private var mediaRecorder: MediaRecorder? = null
        private var recordWidth = 0
        private var recordHeight = 0
        private var interruptedBySystem = false
        private var isAudioEnabled = false
        
        /**
         * Saves a file to the system's public MediaStore after requesting storage permission.
         * Dispatches success or failure status back to the callback.
         */
        private fun saveToMediaStore(
            activity: HbrwActivity,
            file: File,
            fileName: String,
            mimeType: String,
            folderName: String,
            targetUri: Uri,
            onComplete: ((String, String) -> Unit)?
        ) {
            // Runs only after storage permission is granted. Status strings here are
            // "success"/"fail", unlike the "started"/"completed"/"failed" used by recording.
            activity.helper?.requestStoragePermission(
                {
                    val relativePath = "DCIM/$folderName"

                    val values = ContentValues().apply {
                        put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
                        put(MediaStore.MediaColumns.MIME_TYPE, mimeType)
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                            put(MediaStore.MediaColumns.RELATIVE_PATH, relativePath)
                            // IS_PENDING keeps the new entry hidden from other apps until the copy
                            // below finishes and the flag is cleared.
                            put(MediaStore.MediaColumns.IS_PENDING, 1)
                        }
                    }

                    val resolver = activity.contentResolver
                    val uri = resolver.insert(targetUri, values)

                    if (uri != null) {
                        try {
                            resolver.openOutputStream(uri)?.use { outputStream ->
                                file.inputStream().use { inputStream ->
                                    inputStream.copyTo(outputStream)
                                }
                            }
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                                values.clear()
                                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                                resolver.update(uri, values, null, null)
                            }
                            HbrwLog.d(TAG, "Media successfully saved to Gallery: $fileName")
                            onComplete?.invoke("success", fileName)
                        } catch (e: Exception) {
                            HbrwLog.e(TAG, "Failed to save media: ${e.message}")
                            runCatching { resolver.delete(uri, null, null) }
                            onComplete?.invoke("fail", e.message ?: "")
                        }
                    } else {
                        onComplete?.invoke("fail", "Failed to create MediaStore entry.")
                    }
                },
                {
                    onComplete?.invoke("fail", "Storage permission denied.")
                }
            )
        }

        /**
         * Prepares the standard Android system screen recording request intent.
         * On Android 14 (API 34) and above the request is configured for the default display.
         */
        private fun createScreenCaptureIntent(activity: HbrwActivity): Intent {
            val projectionManager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager

            // Android 14+: capture configuration for the default display
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                val config = MediaProjectionConfig.createConfigForDefaultDisplay()
                projectionManager.createScreenCaptureIntent(config)
            } else {
                projectionManager.createScreenCaptureIntent()
            }
        }

        /**
         * Releases the virtual display, media projection and recorder, and stops the capture service.
         */
        private fun releaseResources() {
            // The virtual display renders into the recorder's surface, so it is released before
            // the projection and the recorder.
            virtualDisplay?.release()
            virtualDisplay = null

            // stop() fires the registered onStop callback on the main looper. By then
            // stopRecording or cancelRecording has cleared the state, so the callback only reaches
            // releaseResources again.
            mediaProjection?.stop()
            mediaProjection = null

            mediaRecorder?.release()
            mediaRecorder = null

            // The service is only stopped when mainActivity is present.
            HbrwSDK.getInstance()?.mainActivity?.let { activity ->
                HbrwCaptureService.stopService(activity)
            }
        }

        /**
         * Asks the user for screen capture permission through the activity helper.
         */
        private fun requestScreenRecording(activity: HbrwActivity) {
            val intent = createScreenCaptureIntent(activity)
            activity.helper?.requestScreenRecording(intent)
        }

        /**
         * Creates and prepares the MediaRecorder for the given size.
         * Returns false when the setup fails.
         */
        private fun setupMediaRecorder(activity: HbrwActivity, width: Int, height: Int): Boolean {
            // MediaRecorder(Context) exists only from API 31.
            mediaRecorder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                MediaRecorder(activity)
            } else {
                MediaRecorder()
            }

            try {
                mediaRecorder?.apply {
                    // The audio source must be set before the output format. This condition is
                    // evaluated again for the encoder and must give the same answer both times. A
                    // null helper throws here and makes this method return false.
                    if (isAudioEnabled && activity.helper!!.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        setAudioSource(MediaRecorder.AudioSource.DEFAULT)
                    } else {
                        HbrwLog.d(TAG, "Recording without audio (Enabled: $isAudioEnabled)")
                    }
                    setVideoSource(MediaRecorder.VideoSource.SURFACE)
                    setOutputFormat(MediaRecorder.OutputFormat.MPEG_4)

                    // Video encoding parameters
                    setVideoEncoder(MediaRecorder.VideoEncoder.H264)
                    setVideoFrameRate(60)
                    // 8_388_608 = 8 × 1024 × 1024 bits per second.
                    setVideoEncodingBitRate(8_388_608)
                    setVideoSize(width, height)

                    if (isAudioEnabled && activity.helper!!.isPermissionGranted(Manifest.permission.RECORD_AUDIO)) {
                        setAudioEncoder(MediaRecorder.AudioEncoder.AAC)
                        setAudioEncodingBitRate(128_000)
                        setAudioSamplingRate(44_100)
                    }

                    // tempFilePath was stored by the request overload before consent was asked.
                    setOutputFile(tempFilePath)
                    prepare()
                }
                return true
            } catch (e: Exception) {
                HbrwLog.e(TAG, "MediaRecorder setup failed: ${e.message}")
                return false
            }
        }

        /**
         * Begins screen video recording sequence with custom file output and callback listener.
         */
        fun startRecordingInActivityResult(
            path: String,
            folderName: String,
            width: Int,
            height: Int,
            onComplete: ((String, String) -> Unit)?
        ) {
            // A pending callback also counts as busy, because it is set before the user has
            // answered the consent dialog.
            if (isRecording || onRecordingComplete != null) {
                onComplete?.invoke("failed", "already_recording")

                return
            }

            HbrwLog.d(TAG, "Start recording requested: $path, size: ${width}x${height}")
            // Stored before any permission flow, because the result overload reads the size and
            // path later.
            tempFilePath = path
            recordWidth = width
            recordHeight = height
            onRecordingComplete = onComplete
            interruptedBySystem = false

            val activity = HbrwSDK.getInstance()?.mainActivity
            if (activity == null) {
                onRecordingComplete?.invoke("failed", "Activity does not exist.")
                onRecordingComplete = null

                return
            }
            if (activity.helper == null) {
                // Reports the default "User canceled." reason.
                cancelRecording()

                return
            }

            // The audio permission result is ignored, so screen capture is requested either way.
            if (isAudioEnabled) {
                // Screen capture is requested whatever the audio permission result; the recorder setup checks it again
                activity.helper?.requestAudioPermission { _ -> requestScreenRecording(activity) }
            } else {
                requestScreenRecording(activity)
            }
        }

        /**
         * Triggered when the Android screen capture intent launcher yields a result.
         * Initializes the foreground service and configures MediaProjection.
         */
        fun startRecordingInActivityResult(resultCode: Int, data: Intent) {
            // Prevents launching duplicated media files capturing service instance
            if (isRecording) return

            val activity = HbrwSDK.getInstance()?.mainActivity
            if (activity == null) {
                cancelRecording()

                return
            }

            // Starts the foreground capture service
            try {
                // The foreground service is started before the projection is obtained. On failure,
                // cancelRecording reports the reason and releases state.
                HbrwCaptureService.startService(activity)
            } catch (e: Exception) {
                cancelRecording(e.message ?: "service_start_failed")

                return
            }

            val width = recordWidth
            val height = recordHeight

            // Setup hardware-level media recorder configurations
            if (!setupMediaRecorder(activity, width, height)) {
                cancelRecording("recorder_setup_failed")

                return
            }

            // Defers the screen capturing sequence by 200ms
            val recorder = mediaRecorder
            Handler(Looper.getMainLooper()).postDelayed({
                // A cancel or stop during the delay releases the recorder, so the session is dropped.
                if (mediaRecorder == null || mediaRecorder !== recorder) return@postDelayed
                // The 200 ms delay lets the service's onStartCommand run on the main thread and
                // call startForeground before getMediaProjection.
                try {
                    val manager = activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE) as MediaProjectionManager
                    mediaProjection = manager.getMediaProjection(resultCode, data)

                    if (mediaProjection == null) {
                        HbrwLog.e(TAG, "MediaProjection acquisition failed")
                        cancelRecording("projection_unavailable")

                        return@postDelayed
                    }

                    // If the projection stops before recording starts, stopRecording takes its
                    // "interrupted_before_start" branch.
                    mediaProjection?.registerCallback(object : MediaProjection.Callback() {
                        override fun onStop() {
                            HbrwLog.d(TAG, "MediaProjection was stopped by system.")

                            // 만약 실제 녹화 중에 멈춘 경우에만 플래그를 세우고 정상 종료를 시도
                            if (isRecording) {
                                interruptedBySystem = true
                                stopRecording()
                            } else if (onRecordingComplete != null) {
                                // 녹화 시작 전에 프로젝션이 멈춘 경우
                                stopRecording()
                            }
                        }
                    }, Handler(Looper.getMainLooper()))

                    // 프로젝션 채널과 가상 화면을 결합하여 화면 스트리밍 버퍼 생성
                    virtualDisplay = mediaProjection?.createVirtualDisplay(
                        "HbrwScreenRecord",
                        width,
                        height,
                        activity.resources.displayMetrics.densityDpi,
                        DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR,
                        mediaRecorder?.surface,
                        null,
                        null
                    )

                    // 녹화 시작
                    mediaRecorder?.start()
                    // isRecording becomes true only after start() succeeds. The callback stays set
                    // and fires again later with "completed" or "failed".
                    isRecording = true
                    onRecordingComplete?.invoke("started", "")
                    HbrwLog.d(TAG, "Screen recording started successfully [${width}x${height}]")
                } catch (e: Exception) {
                    HbrwLog.e(TAG, "Failed to initialize recording session: ${e.message}")
                    cancelRecording(e.message ?: "record_start_failed")
                }
            }, 200)
        }

        /**
         * Stops the current media projection and recorder instance.
         * Safely releases active capture surfaces and triggers the registered completion listener.
         */
        fun stopRecording() {
            if (!isRecording) {
                if (onRecordingComplete != null) {
                    cancelRecording("interrupted_before_start")
                } else {
                    releaseResources()
                }

                return
            }

            // Cleared first so that the onStop re-entry caused by releaseResources takes the
            // non-recording branch.
            isRecording = false

            var errorMessage: String? = null
            try {
                // Flushes active recording buffers out into the target MP4 file structure
                mediaRecorder?.stop()
                mediaRecorder?.reset()
                HbrwLog.d(TAG, "MediaRecorder stopped")
            } catch (e: Exception) {
                // 너무 짧거나 녹화를 시작하지 않았을 때 발생하는 예외 처리
                HbrwLog.w(TAG, "Stop failed (probably too short record): ${e.message}")
                // stop() throws when no frames were recorded. The partial file is then deleted
                // below.
                errorMessage = e.message ?: "stop_failed"
            }

            // Backup callback for safe resource closing to avoid accidental crashes after cleaning global state
            val currentCallback = onRecordingComplete
            onRecordingComplete = null // 내부 zombie 참조 삭제

            releaseResources()

            // Checks whether the completed clip exists on local disk cache and reports appropriate outcomes
            val file = File(tempFilePath)
            // Success needs no stop error and a non-empty file. The detail is "interrupted" when
            // the system stopped the projection, otherwise "stop".
            if (errorMessage == null && file.isFile && file.length() > 0) {
                currentCallback?.invoke("completed", if (interruptedBySystem) "interrupted" else "stop")
            } else {
                file.delete()
                currentCallback?.invoke("failed", errorMessage ?: "empty_file")
            }
        }

        /**
         * Stops recording and triggering any cleanup or callbacks.
         */
        fun cancelRecording(reason: String = "User canceled.") {
            HbrwLog.d(TAG, "Cancelling recording process")
            // A cancel always reports "failed" to a pending callback exactly once, then drops it.
            isRecording = false
            onRecordingComplete?.invoke("failed", reason)
            onRecordingComplete = null

            releaseResources()
        }

        /**
         * Saves an image file to the system image gallery.
         */
        fun saveImageToGallery(
            filePath: String,
            folderName: String,
            onComplete: ((String, String) -> Unit)?
        ) {
            val activity = HbrwSDK.getInstance()?.mainActivity
            if (activity == null) {
                onComplete?.invoke("fail", "Activity does not exist.")

                return
            }
            val file = File(filePath)
            if (!file.exists()) {
                onComplete?.invoke("fail", "File not found.")

                return
            }

            val fileName = file.name
            saveToMediaStore(activity, file, fileName, "image/png", folderName, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, onComplete)
        }

        /**
         * Sets or resets the audio recording feature flag dynamically.
         */
        fun setAudioEnabled(enabled: Boolean) {
            isAudioEnabled = enabled
            HbrwLog.d(TAG, "Audio recording enabled set to: $enabled")
        }
    }
}
