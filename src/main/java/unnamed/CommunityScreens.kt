/*
 * Shows the community screens as dialogs on the current activity. Home lists the lounge's boards,
 * a board lists its newest feeds, and a feed opens through OauthUrlLaunch. The write screen checks
 * its fields, hands a FeedUploadTask to NNGStepwiseTaskService, then listens for the posting
 * broadcast to close itself or report an error. GalleryPicker reacts to new gallery images by
 * offering to post screenshots; its dialog and the downtime popup are shown again in the
 * foreground. Each screen stored in ActivityHolder.screen replaces the previous reference, so
 * unloading dismisses only the latest one.
 */
package unnamed

import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.database.ContentObserver
import android.net.Uri
import android.os.Handler
import android.provider.MediaStore
import android.widget.EditText
import android.widget.LinearLayout
import app.feed.upload.FeedUploadTask
import com.navercorp.nng.android.sdk.api.entity.community.Boards
import com.navercorp.nng.android.sdk.api.entity.community.FeedSimpleWriteParam
import com.navercorp.nng.android.sdk.api.entity.community.PageableFeeds
import com.navercorp.nng.android.sdk.api.service.nng.NNGCommunityService
import com.navercorp.nng.android.sdk.upload.NNGStepwiseTaskService
import kotlin.jvm.internal.Ref

/**
 * Builds the community service, or reuses the cached one.
 */
private fun community() = ApiClient.create(NNGCommunityService) as NNGCommunityService.ApiService

/**
 * Throws IllegalStateException when the lounge setting has not been made.
 */
private fun lounge() = AppState.loungeConfig.requireSetting().lounge

/** Home: the lounge's boards; a board opens its feed list. */
class HomeLaunchAction(val activity: Activity, val kind: Int) : () -> Unit {
    override fun invoke() {
        // A failure goes to ErrorLogCallback and no dialog is shown.
        NngCategoryProvider().fetchCategory(activity).enqueue(object : ActivityHolder<Boards>(0) {
            override fun onSuccess(result: Boards) {
                val boards = result.boards
                // Item i maps back to boards[i], because the titles keep the list's order.
                ActivityHolder.screen = AlertDialog.Builder(this@HomeLaunchAction.activity).setTitle("Home")
                    .setItems(boards.map { it.boardName }.toTypedArray()) { _, i -> StartBoardAction(this@HomeLaunchAction.activity, boards[i].boardId)() }
                    .show()
            }
        }, ErrorLogCallback(0))
    }
}

/** A board: its newest feeds; a feed opens in the web view. */
class StartBoardAction(val activity: Activity, val boardId: Int) : () -> Unit {
    override fun invoke() {
        // Only the OK state uses the logged-in request; a state that needs a token refresh reads
        // the articles as a guest.
        val logged = LoginConfig.currentState() == LoginState.OK
        val call = if (logged) community().getArticlesWithLogin(lounge(), boardId, "NEW", emptyMap())
        else community().getArticles(lounge(), boardId, "NEW", emptyMap())
        call.enqueue(object : ActivityHolder<PageableFeeds>(0) {
            override fun onSuccess(result: PageableFeeds) {
                // A response without data shows an empty list.
                val feeds = result.data.orEmpty()
                ActivityHolder.screen = AlertDialog.Builder(this@StartBoardAction.activity).setTitle("Board $boardId")
                    .setItems(feeds.map { it.feed?.title.orEmpty() }.toTypedArray()) { _, i ->
                        val ref = Ref.ObjectRef<NngCategoryProvider>().apply { element = NngCategoryProvider() }
                        // A feed without a feed object opens with id 0.
                        OauthUrlLaunch(ref, this@StartBoardAction.activity, feeds[i].feed?.feedId ?: 0L, false)()
                    }.show()
            }
        }, ErrorLogCallback(0))
    }
}

/** Opens a feed once its id is known. */
class OpenFeedTask(val repository: Ref.ObjectRef<NngCategoryProvider>, val feedId: Long, val activity: Activity, val launcher: () -> Unit) : () -> Unit {
    override fun invoke() = launcher()
}

/** The write screen: board, title and text, posted on "Done"; an empty title is refused. */
class FeedWriteLaunchTask(val activity: Activity, val boardId: Int, val title: String, val content: String, val imageUri: Uri?) : (Boolean) -> Unit {
    override fun invoke(loggedIn: Boolean) {
        // Nothing opens unless the login callback reports success.
        if (!loggedIn) return
        val titleView = EditText(activity).apply { setText(title) }
        val contentView = EditText(activity).apply { setText(content) }
        val layout = LinearLayout(activity).apply { orientation = LinearLayout.VERTICAL; addView(titleView); addView(contentView) }
        // The button's listener is null here and is replaced once the dialog is shown. A click
        // then runs done without the dialog closing itself, so an invalid form keeps the dialog
        // open.
        val dialog = AlertDialog.Builder(activity).setView(layout).setPositiveButton("Done", null).create()
        dialog.setOnShowListener {
            dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener { done(dialog, titleView.text.toString(), contentView.text.toString()) }
        }
        ActivityHolder.screen = dialog
        dialog.show()
    }

    /**
     * Set while an upload runs, so a second tap on Done does not start another upload; the
     * broadcast receiver clears it.
     */
    private var uploading = false

    fun done(dialog: Dialog, title: String, text: String) {
        // The first failing check wins: with boardId 0 and an empty title, only the board message
        // is shown. The text may be empty when an image uri is set.
        val message = when {
            boardId <= 0 -> "게시판을 선택해 주세요."
            title.isEmpty() -> "제목을 입력해 주세요."
            text.isEmpty() && imageUri?.toString().isNullOrEmpty() -> "본문을 입력해 주세요"
            else -> null
        }
        if (message != null) {
            AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, null).show()
            return
        }
        if (uploading) return
        uploading = true
        // An empty image uri string is sent as null.
        val param = FeedSimpleWriteParam(boardId, title, text, imageUri?.toString()?.ifEmpty { null })
        val task = FeedUploadTask(param)
        // stepIndex is the key of the task in the service's runningTasks map.
        task.stepIndex = Math.abs((System.currentTimeMillis() * 10).toInt())
        // The receiver is registered before the service starts, so the first event is not missed.
        // It unregisters itself on DONE, ERROR or CANCEL; PROGRESS and START events leave it
        // registered.
        activity.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                val type = intent.getSerializableExtra("broadType")
                // Only DONE closes the write dialog; on ERROR the dialog stays open with the
                // message shown over it.
                if (type == BroadType.DONE) dialog.dismiss()
                if (type == BroadType.ERROR) AlertDialog.Builder(activity).setMessage(intent.getStringExtra("errorMessage")).setPositiveButton(android.R.string.ok, null).show()
                if (type == BroadType.DONE || type == BroadType.ERROR || type == BroadType.CANCEL) {
                    uploading = false
                    activity.unregisterReceiver(this)
                }
            }
        }, IntentFilter("navergame.sdk.posting.event"), Context.RECEIVER_NOT_EXPORTED)
        activity.startService(Intent(activity, NNGStepwiseTaskService::class.java)
            .putExtra("PARAM_STEP_DATA", task).putExtra("PARAM_POSTING_SERVICE_ACTION", 0))
    }
}

/** Logs out: clears the stored tokens and lets the game log out too. */
object Logout {
    @JvmStatic
    fun runLogout(activity: Activity) {
        // Only the two tokens are cleared. The client id and secret stay, so currentState then
        // reports NEED_LOGIN.
        NaverPreferenceStore.putString("ACCESS_TOKEN", null)
        NaverPreferenceStore.putString("REFRESH_TOKEN", null)
        // The game's logout runs only when the login helper exists and has a client.
        if (NaverLoginHelper.instance != null) NaverLoginHelper.naverLoginHandler.client?.executeLogoutProcess()
    }
}

/** The screenshot detector: a new screenshot in the gallery offers to post it. */
class GalleryPicker(val activity: Activity) {
    /** Hands the name of a new image to [ScreenshotUriHandler], which keeps screenshots only. */
    fun onImageAdded(uri: Uri) {
        // New images are ignored while detection is disabled.
        if (!enabled) return
        // An image whose row cannot be read, or that has no display name, is dropped.
        val name = activity.contentResolver.query(uri, arrayOf(MediaStore.MediaColumns.DISPLAY_NAME), null, null, null)
            ?.use { if (it.moveToFirst()) it.getString(0) else null } ?: return
        ScreenshotUriHandler(this, uri)(name)
    }

    fun handleScreenshot(uri: Uri, action: () -> Unit) {
        logger.logDebug("screenshot detected %s", uri)
        // The dialog is kept in screenshotDialog so the foreground action can show it again;
        // either button clears it.
        screenshotDialog = AlertDialog.Builder(activity).setMessage("스크린샷을 게시하시겠습니까?")
            .setPositiveButton(android.R.string.ok) { _, _ -> screenshotDialog = null; action() }
            .setNegativeButton(android.R.string.cancel) { _, _ -> screenshotDialog = null }.show()
    }

    companion object {
        @JvmField var enabled = true
        @JvmField val logger = TagLogger("ScreenshotDetector")
        @JvmField var observer: ContentObserver? = null
        @JvmField var screenshotDialog: Dialog? = null
    }
}

/** Posting a screenshot: the write screen with the image. */
class ScreenshotAction(val picker: GalleryPicker, val uri: Uri) : () -> Unit {
    override fun invoke() = LoginUtils.openLoginScreen(picker.activity, 0, uri)
}

class ScreenshotObserver(val picker: GalleryPicker, handler: Handler) : ContentObserver(handler) {
    /**
     * A change that carries no uri is ignored.
     */
    override fun onChange(selfChange: Boolean, uri: Uri?) {
        if (uri != null) picker.onImageAdded(uri)
    }
}

/** Back in the foreground: the screenshot offer that was open is shown again. */
object ForegroundResumeAction {
    /**
     * Only a dialog that exists and is hidden is shown again.
     */
    @JvmField val instance: () -> Unit = { GalleryPicker.screenshotDialog?.takeIf { !it.isShowing }?.show() }
}

object ReadyPopupShowAction {
    /**
     * Shows the kept downtime notice again; when none is kept, nothing happens.
     */
    @JvmField val instance: () -> Unit = { ActivityHolder.readyPopup?.show() }
}
