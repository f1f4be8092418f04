/*
 * Uploads every photo of a write task as a multipart "file" part. prepare must run first: it
 * stores the task, keeps it only when it is a PhotoWriteState that is not cancelled, counts the
 * non-null PhotoUriContent entries and accepts the task only when there is at least one.
 * doInBackground then walks the same contents, builds a part from each URI's display name and
 * content, and sends it through the photo infra service with callbacks that carry the content key.
 * finish hands the stored task to the listener.
 */
package unnamed

import com.navercorp.nng.android.sdk.api.entity.community.PhotoUriContent
import com.navercorp.nng.android.sdk.api.service.nng.NNGPhotoInfraService
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import unnamed.UploadTypes.PhotoContentHolder
import unnamed.UploadTypes.UploadTask

/**
 *  Photo Upload Task Class
 */
class PhotoUploadTask (
    val taskService: NNGStepwiseTaskService,
    uploadState: UploadState
) : StepwiseUploadTask(taskService) {

    /**
     * Assigned only by prepare; doInBackground reads it, so it must run after prepare has accepted
     * a task.
     */
    lateinit var photoAware: PhotoWriteState

    /*
     * 제출할 사진 갯수
     */
    var photoCount = 0

    /**
     * 현재 UploadTask를 리스너에 전달합니다.
     */
    override fun finish() {
        listener.onFinished(task)
    }

    /**
     * 해당 Task가 사진을 포함하는지 체크하고, UploadTask를 저장합니다.
     *
     * @param task UploadTask
     */
    override fun prepare(task: UploadTask?): Boolean {
        this.task = task
        // Non-photo and cancelled tasks are rejected, but the task was already stored above, so
        // finish can still report it.
        if (task !is PhotoWriteState || task.state == UploadState.CANCEL) return false
        photoAware = task
        for (key in (photoAware as PhotoContentHolder).contents.keys) {
            // Null entries are skipped; for example, contents holding two photos and one null
            // value give a photoCount of 2.
            val photoUriContent = (photoAware as PhotoContentHolder).contents[key] as PhotoUriContent? ?: continue
            ++photoCount
        }
        return photoCount >= 1
    }

    /**
     * 백그라운드 쓰레드를 실행합니다.
     *
     * 1. 모든 사진에 대해 서버로 업로드 API 콜합니다.
     *
     * @param params 파라미터
     * @return 업로드가 끝난 후 UploadTask 객체
     */
    override fun doInBackground(vararg params: UploadTask): UploadTask {
        // With no contents, the stored task is returned without any request.
        if ((photoAware as PhotoContentHolder).contents!!.isEmpty()) return task!!
        for (key in (photoAware as PhotoContentHolder).contents.keys) {
            val photoUriContent =
                (photoAware as PhotoContentHolder).contents[key] as PhotoUriContent? ?: continue
            val photoUri = photoUriContent.photoUri
            // A missing URI reports a failure for the task, but the remaining photos are still
            // uploaded.
            if (photoUri == null) {
                listener.onFailed(task, "사진이 삭제되었거나 없습니다.")
                continue
            }
            val logger = AppContextHolder.logger
            val contentResolver = taskService.contentResolver
            var part: MultipartBody.Part? = null
            // If the query returns no cursor or no row, part stays null and the upload call is
            // still made with it.
            val cursor = contentResolver.query(photoUri, null, null, null, null)
            cursor?.let {
                // request body를 생성한다
                if (it.moveToNext()) {
                    val filename: String? =
                        it.getString(it.getColumnIndex("_display_name"))
                    val requestBody = ContentUriRequestBody(contentResolver, photoUri)
                    // The cursor is closed as soon as the display name is read, before the part is
                    // assembled.
                    cursor.close()
                    // "file" 이름의 form-data 파트에 쓸 Content-Disposition 값을 만든다
                    val disposition = StringBuilder("form-data; name=")
                    with(MultipartBody) {
                        // appendQuotedString wraps each value in quotes, so a file named a.jpg
                        // gives form-data; name="file"; filename="a.jpg".
                        disposition.appendQuotedString("file")
                        if (filename != null) {
                            disposition.append("; filename=")
                            disposition.appendQuotedString(filename)
                        }
                    }
                    val contentDisposition = disposition.toString()
                    val headersBuilder = Headers.Builder()
                    val headerName = "Content-Disposition"
                    // Every character of the header name must be visible ASCII, from 0x21 to 0x7e,
                    // as HTTP header names require.
                    for (i in headerName.indices) {
                        val c = headerName[i]
                        require(c in '\u0021'..'\u007e') {
                            format("Unexpected char %#04x at %d in header name: %s", c.code, i, headerName)
                        }
                    }
                    headersBuilder.addLenient("Content-Disposition", contentDisposition)
                    val headers = headersBuilder.build()
                    // A part may not carry its own Content-Type or Content-Length, because the
                    // multipart writer derives those from the request body.
                    require(headers["Content-Type"] == null) { "Unexpected header: Content-Type" }
                    require(headers["Content-Length"] == null) { "Unexpected header: Content-Length" }
                    part = MultipartBody.Part(headers, requestBody)
                } else {
                    cursor.close()
                }
            }
            // 모든 사진에 대해 서버로 업로드 API 콜합니다.
            ApiClient.serviceCache.prepare()
            // The service cache is prepared and the service is created again for each photo.
            val photo =
                ApiClient.createRetrofitService(NNGPhotoInfraService) as NNGPhotoInfraService.ApiService
            logger.logRequest()
            // The callbacks receive this task and the content key, so each photo's result is tied
            // to its entry; a null call from uploadFile sends nothing.
            photo.uploadFile(part)?.call(PhotoUploadCallback(this, key), PhotoUploadErrorHandler(this))
        }
        return task!!
    }
}
