/*
 * A Dialog base class that is its own LifecycleOwner and drives that registry from window events.
 * onCreate sends ON_CREATE, attaching to a window sends ON_RESUME, detaching sends ON_PAUSE and
 * dismiss sends ON_DESTROY. The supplied stateRegistry decides whether the dialog registers with
 * or unregisters from its DialogController, depending on whether it is at least STARTED or
 * RESUMED. Back presses walk the controller's page stack before the dialog closes. The dialog
 * copies the Activity's system UI visibility onto its own window when it is shown, when it gains
 * focus and when the keyboard hides.
 */
package unnamed

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import android.view.WindowManager
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LifecycleRegistry
import com.navercorp.nng.android.sdk.ui.WebViewFragment

abstract class LifecycleDialog @JvmOverloads constructor(context: Context, val stateRegistry: LifecycleRegistry) : Dialog(context, 2131886423), LifecycleOwner, LifecycleObserverBridge, ViewObserver, KeyboardListener {
    val lifecycleRegistry = LifecycleRegistry(this)
    /**
     * The controller runs on this dialog's own registry. init adds the dialog to the controller's
     * observers.
     */
    val dialogController = DialogController(lifecycleRegistry)

    init {
        dialogController.observers.add(this)
    }

    /**
     * Keyboard hidden: the Activity's UI flags are reapplied. Keyboard shown in portrait: a fixed
     * visibility value is set. Keyboard shown in landscape: nothing changes.
     */
    override fun onKeyboardVisibilityChanged(keyboardBottom: Int, statusBarHeight: Int, navigationBarHeight: Int, keyboardVisible: Boolean) {
        val landscape = getContext().getResources().getConfiguration().orientation == 2
        if (!keyboardVisible) {
            val dialogWindow: Window? = getWindow()
            if (dialogWindow != null) {
                val activity: Activity? = getActivity()
                if (activity != null) {
                    val activityDecor: View = activity.getWindow().getDecorView()
                    // The Activity's current flags are ORed with a fixed mask, so no flag the
                    // Activity already set is cleared.
                    val visFlag: Int = activityDecor.getSystemUiVisibility() or 0x1102
                    dialogWindow.getDecorView().setSystemUiVisibility(visFlag)
                    return
                }
            }
        } else if (!landscape) {
            val dialogWindow: Window? = getWindow()
            if (dialogWindow != null && getActivity() != null) {
                dialogWindow.getDecorView().setSystemUiVisibility(2048)
            }
        }
    }

    final override fun onDetach(fragment: ActivityResultFragment) {
    }

    final override fun onRefresh(fragment: ActivityResultFragment) {
    }

    override fun dismiss() {
        super.dismiss()
        // The registry reaches ON_DESTROY only after the window is gone. The dismissed callback is
        // then posted to the main thread.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
        LoginUtils.runOnMainThread(OnDismissedCallback.onDismissed)
    }

    final override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }

    final override fun onStart(owner: LifecycleOwner) {
    }

    final override fun onStop(owner: LifecycleOwner) {
        // Also called from onWindowFocusChanged. Registers and reapplies the UI flags only while
        // stateRegistry is at least STARTED.
        if (stateRegistry.currentState.isAtLeast(Lifecycle.State.STARTED)) {
            dialogController.register(this)
            val dialogWindow: Window? = getWindow()
            if (dialogWindow != null) {
                val activity: Activity? = getActivity()
                if (activity != null) {
                    val activityDecor: View = activity.getWindow().getDecorView()
                    val visFlag: Int = activityDecor.getSystemUiVisibility() or 0x1102
                    dialogWindow.getDecorView().setSystemUiVisibility(visFlag)
                }
            }
        }
    }

    final override fun onDestroy(owner: LifecycleOwner) {
        // Unregisters only while stateRegistry is at least RESUMED.
        if (stateRegistry.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            dialogController.unregister(this)
        }
    }

    /**
     * Unwraps at most one level of ContextWrapper. An Activity nested two wrappers deep, or no
     * Activity at all, yields null.
     */
    fun getActivity(): Activity? {
        val context: Context = getContext()
        if (context is ContextThemeWrapper && context.getBaseContext() is Activity) {
            return context.getBaseContext() as Activity
        } else if (context is ContextWrapper && context.getBaseContext() is Activity) {
            return context.getBaseContext() as Activity
        } else if (context is Activity) {
            return context
        }
        return null
    }

    final override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The registry resumes on attach, and a RegisterTask for the controller is posted.
        // Immediate registration also happens when stateRegistry is already RESUMED.
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
        val dialogController = dialogController
        LoginUtils.runOnMainThread(RegisterTask(dialogController))
        if (stateRegistry.currentState.isAtLeast(Lifecycle.State.RESUMED)) {
            dialogController.register(this)
        }
    }

    /**
     * Back handling order: hide a showing overlay, go back in web view history, confirm discarding
     * unsaved content, pop the page stack when it has more than one page, and otherwise close the
     * dialog.
     */
    final override fun onBackPressed() {
        val dialogController = dialogController
        val pageStack = dialogController.pageStack
        if (OverlayController.isOverlayShowing()) {
            OverlayController.hideOverlay()
            return
        }
        val currPage: DialogPage? = dialogController.currentPage()
        val currFragment: BaseSceneFragment? = if (currPage == null) null else currPage.fragment
        if (currFragment != null) {
            if (currFragment is WebViewFragment) {
                // Goes back only when the fragment's w flag is set and the web view has history.
                if (currFragment.w && currFragment.getWebView().canGoBack()) {
                    if (currFragment.w) {
                        currFragment.getWebView().goBack()
                    }
                    return
                }
            }
            // A fragment with content asks the user whether to discard it, using
            // DiscardConfirmListener. With no current Activity, the press is consumed and nothing
            // is shown.
            if (currFragment is ActivityOwner && currFragment.hasContent()) {
                val currentActivity: Activity? = ActivityHolder.currentActivity
                if (currentActivity != null) {
                    Mixer.showConfirmDialog(
                        currentActivity,
                        null,
                        "글작성을 취소하시겠습니까?",
                        2131821151,
                        DiscardConfirmListener(dialogController),
                        2131821150,
                        null,
                        null,
                        null,
                        true
                    )
                }
                return
            }
            // The pop runs as a posted main-thread task rather than inline.
            if (pageStack.size > 1) {
                if (pageStack.size != 0) {
                    LoginUtils.runOnMainThread(BackStackPopTask(dialogController))
                }
                return
            }
        }
        // Reached with no current fragment, or with a single page and nothing else to handle.
        super.onBackPressed()
    }

    public override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
        LoginUtils.runOnMainThread(OnCreatedCallback.onCreated)
    }

    final override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Unregisters when resumed and always releases the dialog from the controller before the
        // registry pauses.
        val atLeastResumed: Boolean = stateRegistry.currentState.isAtLeast(Lifecycle.State.RESUMED)
        if (atLeastResumed) {
            dialogController.unregister(this)
        }
        dialogController.release(this)
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    final override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            // Regaining focus reruns onStop to re-register and restore the UI flags after another
            // window had focus.
            onStop(this)
        }
    }

    override fun show() {
        val dialogWindow: Window? = getWindow()
        if (dialogWindow != null && getActivity() != null) {
            val activity: Activity = getActivity()!!
            val activityWindow: Window = activity.getWindow()
            // The dialog takes the Activity window's flags plus extra bits, a 0.7 dim, an
            // animation style, a transparent background and a soft input mode.
            val backupActivityLayoutParams: WindowManager.LayoutParams = dialogWindow.getAttributes()
            backupActivityLayoutParams.flags = activityWindow.getAttributes().flags or 262178
            backupActivityLayoutParams.dimAmount = 0.7f
            backupActivityLayoutParams.windowAnimations = 2131886250
            dialogWindow.setAttributes(backupActivityLayoutParams)
            val statusBarBackupColor = 0
            // Colour 0 is fully transparent, and here it is applied to the navigation bar.
            dialogWindow.setNavigationBarColor(statusBarBackupColor)
            dialogWindow.setSoftInputMode(48)
            dialogWindow.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val decorView: View = activityWindow.getDecorView()
            val visFlag: Int = decorView.getSystemUiVisibility() or 0x1102
            // Flag 8 is set only around super.show and is cleared once the window exists.
            dialogWindow.setFlags(8, 8)
            dialogWindow.getDecorView().setSystemUiVisibility(visFlag)
        }
        super.show()
        val shownWindow = window ?: return
        shownWindow.clearFlags(8)
    }

    final override fun onAttach(fragment: ActivityResultFragment) {
    }
}
