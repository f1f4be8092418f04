/*
 * Handles a photo upload result. On result code 0 it removes the photo's key from the feed task's
 * contents, copies URL and size data into the task's write parameters and passes the task to c.
 * Every other outcome passes it to b with a message.
 */
package unnamed

import app.feed.upload.FeedUploadTask
import com.navercorp.nng.android.sdk.api.entity.community.PhotoMetadata
import com.navercorp.nng.android.sdk.api.entity.photo.PhotoUploadResponse

class PhotoUploadCallback(val task: PhotoUploadTask, val key: String) : CallTypeAware<List<PhotoUploadResponse>>(0) {
    override fun onSuccess(response: List<PhotoUploadResponse>) {

        val dispatcher = task.taskService

        // Returning early leaves a cancelled task untouched, even when the upload succeeded.
        if (task.uploadTask.state == TaskState.CANCEL) return
        if (response.size > 0) {
            // Only the first response is read; 20301 and 30001 share one message, and unknown
            // codes get the generic failure text also used for an empty list.
            when (response[0].resultCode) {
                0 -> {
                    task.photoAware = task.uploadTask as StepPhotoDataAware
                    (task.photoAware as FeedUploadTask).contents.remove(key)
                    val metadata = PhotoMetadata(response[0].url, response[0].width, response[0].height, response[0].fileSize)
                    // Copy the uploaded image's metadata into the feed write parameters
                    val writeParam = (task.photoAware as FeedUploadTask).dataHolder
                    writeParam.imageUrl = metadata.imageUrl
                    writeParam.imageWidth = metadata.imageWidth
                    writeParam.imageHeight = metadata.imageHeight
                    writeParam.imageSize = metadata.imageSize
                    dispatcher.c(task.uploadTask)
                }
                20301 -> dispatcher.b(task.uploadTask, "지원하는 이미지 포멧이 아닙니다.")
                20304 -> dispatcher.b(task.uploadTask, "파일 사이즈가 너무 큽니다.")
                30001 -> dispatcher.b(task.uploadTask, "지원하는 이미지 포멧이 아닙니다.")
                else -> dispatcher.b(task.uploadTask, "사진 업로드에 실패했습니다.")
            }
        } else {
            dispatcher.b(task.uploadTask, "사진 업로드에 실패했습니다.")
        }
    }
}
