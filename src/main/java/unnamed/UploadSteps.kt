/*
 * Drives a feed upload through the stepwise service. StepHandler takes tasks and broadcast
 * messages on the service's looper. A READY task is advanced; a PHOTO_UPLOAD or API_CALL task runs
 * in an UploadWorker on the service's executor and is tracked in runningTasks; a DONE task is
 * removed and announced; a CANCEL task is only removed. The worker uploads each photo, then posts
 * the feed, and hands the task back through dispatchNextStep or failTask. Posting events reach the
 * write screen as broadcasts carrying the type, the task and an error message.
 */
package unnamed

import android.content.Intent
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Parcel
import android.os.Parcelable
import android.provider.OpenableColumns
import app.feed.upload.FeedUploadTask
import app.feed.upload.UploadTask
import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService
import com.navercorp.nng.android.sdk.api.service.nng.NNGPhotoInfraService
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.MultipartBody
import okhttp3.RequestBody.Companion.toRequestBody

/** The steps of an upload task, in the order NNGStepwiseTaskService runs them. */
enum class UploadState { READY, PHOTO_UPLOAD, API_CALL, DONE, CANCEL }

/** Marks a task that carries photos, that uploads them, that ends in an API call. */
interface PhotoWriteState
interface PhotoUploadStep
interface ApiCallStep

/**
 * Rebuilds tasks from a parcel, as when a task travels in an Intent extra.
 */
class UploadTaskCreator : Parcelable.Creator<UploadTask> {
    override fun createFromParcel(parcel: Parcel) = UploadTask(parcel)
    override fun newArray(size: Int) = arrayOfNulls<UploadTask>(size)
}

class FeedUploadTaskCreator : Parcelable.Creator<FeedUploadTask> {
    override fun createFromParcel(parcel: Parcel) = FeedUploadTask(parcel)
    override fun newArray(size: Int) = arrayOfNulls<FeedUploadTask>(size)
}

/** The kinds of posting event sent to the write screen (as the ordinals its receiver reads). */
enum class BroadType { PROGRESS, START, DONE, ERROR, CANCEL }

class BroadcastMessage {
    @JvmField var task: FeedUploadTask? = null
    @JvmField var type: BroadType = BroadType.PROGRESS
    @JvmField var errorMessage: String? = null
}

/**
 * The service's message loop: a task in READY starts its first step, a task in a step runs it on
 * the service's executor, a finished task is announced; a [BroadcastMessage] goes out as the
 * posting event "navergame.sdk.posting.event".
 */
class StepHandler(val service: NNGStepwiseTaskService, looper: Looper) : Handler(looper) {
    override fun handleMessage(msg: Message) {
        when (val obj = msg.obj) {
            is BroadcastMessage -> service.sendBroadcast(Intent("navergame.sdk.posting.event")
                .putExtra("broadType", obj.type).putExtra("postingData", obj.task).putExtra("errorMessage", obj.errorMessage))
            is UploadTask -> when (obj.state) {
                // A task with no state is handled as READY.
                UploadState.READY, null -> service.dispatchNextStep(obj)
                UploadState.DONE -> {
                    service.runningTasks.remove(obj.stepIndex)
                    // The DONE broadcast is queued back to this same handler rather than sent at
                    // once; the cast expects a FeedUploadTask.
                    sendMessage(Message.obtain().apply { this.obj = BroadcastMessage().apply { task = obj as FeedUploadTask; type = BroadType.DONE } })
                }
                UploadState.CANCEL -> service.runningTasks.remove(obj.stepIndex)
                else -> {
                    val worker = UploadWorker(service, obj)
                    // The worker is recorded before it is submitted, so it can be found by
                    // stepIndex while it runs.
                    service.runningTasks[obj.stepIndex] = worker
                    service.executor.submit(worker)
                }
            }
        }
    }
}

/** Runs one step of a feed upload: the photos to the photo server, then the feed to the lounge. */
class UploadWorker(val service: NNGStepwiseTaskService, @JvmField val task: UploadTask) : Runnable {
    @Volatile var canceled = false

    fun cancel() { canceled = true }

    override fun run() {
        val feed = task as FeedUploadTask
        try {
            if (task.state == UploadState.PHOTO_UPLOAD) {
                // Iterates over a copy, because photos that upload are removed from contents
                // inside the loop.
                for ((key, content) in HashMap(feed.contents)) {
                    // A cancel stops the loop between photos; photos already uploaded stay removed
                    // from the task.
                    if (canceled) return
                    // A missing uri fails the task.
                    val uri = (content as PhotoUriContent).photoUri ?: return service.failTask(task, "사진이 삭제되었거나 없습니다.")
                    val resolver = service.contentResolver
                    // The name falls back to photo when the row cannot be read.
                    val name = resolver.query(uri, null, null, null, null)?.use { if (it.moveToNext()) it.getString(it.getColumnIndexOrThrow(OpenableColumns.DISPLAY_NAME)) else null }
                    val bytes = resolver.openInputStream(uri)?.use { it.readBytes() } ?: return service.failTask(task, "사진이 삭제되었거나 없습니다.")
                    val part = MultipartBody.Part.createFormData("file", name ?: "photo", bytes.toRequestBody(resolver.getType(uri)?.toMediaTypeOrNull()))
                    val photos = (ApiClient.create(NNGPhotoInfraService) as NNGPhotoInfraService.ApiService).uploadFile(part).call.execute().body()
                    val photo = photos?.firstOrNull()
                    // Only result 0 counts as uploaded. The listed codes get their own messages,
                    // and any other code, or no photo at all, fails with a general message. Each
                    // success sets imageUrl, so it holds the url of the last photo uploaded.
                    when (photo?.resultCode) {
                        0 -> { feed.contents.remove(key); feed.writeParam.imageUrl = photo.url }
                        20301, 30001 -> return service.failTask(task, "지원하는 이미지 포멧이 아닙니다.")
                        20304 -> return service.failTask(task, "파일 사이즈가 너무 큽니다.")
                        else -> return service.failTask(task, "사진 업로드에 실패했습니다.")
                    }
                }
            } else if (task.state == UploadState.API_CALL) {
                // The feed is written to the current setting's lounge with a blocking call on this
                // worker thread.
                val response = (ApiClient.create(NNGCommunityService) as NNGCommunityService.ApiService)
                    .writeFeed(AppState.loungeConfig.requireSetting().lounge, feed.writeParam).call.execute()
                // An empty body fails the task with the error body's text, which may be null.
                feed.writeResponse = response.body() ?: return service.failTask(task, response.errorBody()?.string())
            }
            // A canceled worker does not advance the task.
            if (!canceled) service.dispatchNextStep(task)
        } catch (e: Exception) {
            // Any exception, including a missing lounge setting, fails the task with its message.
            service.failTask(task, e.message)
        }
    }
}
