/*
 * A no-argument callable whose behaviour depends on the constructor that built it. The fragment
 * form (mode 0) resets the feed to board 0 and reloads it with the all-board info. The activity
 * form (mode 1) either loads a string into a shared lifecycle dialog or shows a callback dialog.
 * lhs and rhs hold the two collaborators under broad types and are cast back in invoke, so each
 * must match the mode.
 */
package unnamed

import android.app.Activity
import android.view.KeyEvent
import androidx.lifecycle.Lifecycle
import com.navercorp.nng.android.sdk.api.entity.community.ALL_BOARD
import com.navercorp.nng.android.sdk.api.entity.community.ALL_BOARD_INFO
import java.io.Serializable
import kotlin.jvm.internal.Lambda

class BoardNavigationAction : Lambda<Unit>, () -> Unit
{
    // A value of 0 selects the fragment branch, and any other value takes the activity branch.
    @JvmField
    val mode: Int
    @JvmField
    val flag: Boolean
    @JvmField
    val lhs: KeyEvent.Callback
    @JvmField
    val rhs: Serializable

    constructor(activity: Activity, s: String, active: Boolean) : super(0) {
        mode = 1
        flag = active
        lhs = activity
        rhs = s
    }

    constructor(active: Boolean, fragment: FeedListFragment, loadLambda: BoardLoadLambda) : super(0) {
        mode = 0
        flag = active
        lhs = fragment
        rhs = loadLambda
    }

    override fun invoke() {
        when (mode) {
            0 -> {
                // When flag is false, the fragment branch does nothing.
                if (flag) {
                    (lhs as FeedListFragment).setBoardId(0)
                    (rhs as BoardLoadLambda).invoke(ALL_BOARD.boardName, ALL_BOARD_INFO, true)
                    MessageDisplay.show("\uc804\uccb4\uac8c\uc2dc\ud310\uc73c\ub85c \uc774\ub3d9\ud569\ub2c8\ub2e4.")
                }
            }
            else -> {
                val s: String = rhs as String
                val activity: Activity = lhs as Activity
                if (flag) {
                    val webViewLambda = WebViewLambda(activity, 0)
                    // the dialog is created once and then reused
                    val dialog: LifecycleDialog = ActivityHolder.closeListener ?: let { _ ->
                        val created = Mixer.createLifecycleDialog(activity)
                        ActivityHolder.closeListener = created
                        created
                    }
                    val lc: LifecycleController = dialog.controller
                    val loadAction = DialogLoadAction(webViewLambda, dialog, s)
                    val task = DispatchRunnable(4, lc, loadAction)
                    // run now once started, otherwise queue until then
                    if (lc.lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)) {
                        task.run()
                    } else {
                        lc.pending.push(task)
                    }
                    // The dialog is shown only when it is not already visible and has a window, so
                    // repeated calls on the reused dialog do not show it twice.
                    if (!dialog.isShowing && dialog.getWindow() != null) {
                        dialog.show()
                    }
                } else {
                    // When flag is false, s goes to a separate dialog with a DialogCallback2
                    // instead of the reusable dialog.
                    Mixer.showDialogWithCallback(activity, s, DialogCallback2(activity, 0))
                }
            }
        }
    }
}
