/*
 * Reacts to upload broadcasts by the ordinal of their broadType extra, so reordering that enum's
 * constants changes which branch runs. Ordinal 1 only clears the upload status, 2 reports success
 * and 3 reports failure. Both 2 and 3 clear the status, then choose in-app navigation or a popup
 * when the status was active, or a plain toast otherwise. Other ordinals are ignored.
 */
package unnamed

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import kotlin.jvm.internal.Ref

class UploadResultReceiver(val owner: ActivityOwner) : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {
        if (intent == null) return

        val broadTypeExtra = intent.getSerializableExtra("broadType")
        // A missing broadType is reported as a null-cast error before any cast is tried.
        if (broadTypeExtra == null) {
            Errors.throwNullPointer("null cannot be cast to non-null type com.navercorp.nng.android.sdk.upload.NNGUploaderEvent.BROAD_TYPE")
            return
        }
        val broadType = broadTypeExtra as UploadBroadcastType
        val postingData = intent.getParcelableExtra<UploadWorker.FeedUploadTask>("postingData")
        val errorMessage = intent.getStringExtra("errorMessage")

        when (broadType.ordinal) {
            1 -> {
                UploadStatus.clear()
            }
            2 -> {

                if (UploadStatus.isActive()) {
                    UploadStatus.clear()

                    // Opening the new feed needs posting data that carries a write response; the
                    // success toast shows either way. parentActivity must be non-null here,
                    // because !! throws otherwise.
                    if (postingData != null && postingData.writeResponse != null) {
                        val parentActivity = owner.parentActivity
                        val feedId = postingData.writeResponse.feedId
                        parentActivity!!
                        ActivityTracker.activity = parentActivity
                        val request = Ref.ObjectRef<PendingRequest>()
                        request.element = PendingRequest()
                        val callback = OpenFeedCallback(request, parentActivity, feedId, true)
                        OpenFeedAction(request, feedId, parentActivity, callback).invoke()
                    }
                    Toasts.show("글이 게시되었습니다. \n작성된 글로 이동중입니다.")

                } else {
                    UploadStatus.clear()

                    Toasts.show("글이 게시되었습니다.")

                }


            }
            3 -> {
                if (UploadStatus.isActive()) {
                    UploadStatus.clear()
                    // With no parent activity, the popup is skipped and nothing is shown.
                    owner.parentActivity?.let {
                        val dialog = AlertPopup(it)
                        dialog.title = null
                        dialog.message = errorMessage
                        dialog.positiveText = dialog.activity.resources.getString(R.string.global_alert_popup_btn_close)
                        dialog.positiveListener = null
                        dialog.build().show()
                    }
                } else {
                    UploadStatus.clear()

                    Toasts.show(errorMessage)
                }

            }
            else -> {}
        }
    }
}
