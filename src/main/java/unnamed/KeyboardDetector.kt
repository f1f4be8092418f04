/*
 * A global-layout listener that decides whether the soft keyboard is open. It compares the real
 * screen height with the bottom of the popup content view's visible frame. A gap of more than 300
 * pixels counts as open, and that gap is saved under a landscape or portrait preference key. Only
 * when the open state changes does it compute the keyboard's top position and the status and
 * navigation bar heights. It then passes these to the popup's heightListener and to each live
 * KeyboardListener in popup.listeners. ClientHelper.instance must be set before any layout pass.
 */
package unnamed

import android.content.Context
import android.graphics.Rect
import android.view.ViewTreeObserver
import java.lang.ref.WeakReference

class KeyboardDetector(val popup: KeyboardDetectorPopup) : ViewTreeObserver.OnGlobalLayoutListener {
  override fun onGlobalLayout() {
    val currentScreen = ClientHelper.instance
    if (currentScreen == null) {
      Preconditions.fail("Not Initialized. Call CurrentScreen.initInstance() first")
    } else {
      popup.screenSize = currentScreen.realScreenSize
      val rectGlobalViewRect = Rect()
      popup.getContentView().getWindowVisibleDisplayFrame(rectGlobalViewRect)
      val resolution = popup.screenSize!!
      // Example: a screen height of 2400 and a visible bottom of 1500 give a delta of 900, which
      // is above 300, so the keyboard counts as open. A delta of 0 means nothing covers the
      // bottom.
      val delta: Int = resolution.y - rectGlobalViewRect.bottom
      var opened = false
      if (delta > 300) {
        // An orientation value of 2 is treated as landscape and selects the preference key.
        val landscape = popup.getContentView().getResources().getConfiguration().orientation == 2
        if (landscape) {
          PreferenceStore().putInt(delta, "key_pref_lands_height")
        } else {
          PreferenceStore().putInt(delta, "key_pref_portl_height")
        }
        opened = true
      }
      popup.logger.logDebug("KeyBoardDetector KeyboardHeight=%s,landscape=%s, open=%s", popup.savedKeyboardHeight, popup.getContentView().getResources().getConfiguration().orientation == 2, opened)
      // Listeners are notified only on a transition, and keyboardOpen is updated before they run.
      if (popup.keyboardOpen != opened) {
        popup.keyboardOpen = opened
        val currentScreenHelper = ClientHelper.instance
        if (currentScreenHelper == null) {
          Preconditions.fail("Not Initialized. Call CurrentScreen.initInstance() first")
          return
        } else {
          val context = currentScreenHelper.context as Context
          val heightListener: LifecycleDialog = popup.heightListener as LifecycleDialog

          // Handle visibility change
          val screenHeight = currentScreenHelper.realScreenSize.y
          val keyboardHeight = popup.savedKeyboardHeight
          // Uses popup.savedKeyboardHeight, not the delta measured above.
          val bottomPosition = screenHeight - keyboardHeight
          var topInset = 0
          // getIdentifier returns 0 when the dimension is not found, so the inset then stays 0.
          var id: Int = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
          if (id > 0) {
            topInset = context.getResources().getDimensionPixelSize(id)
          }
          var bottomInset = 0
          id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android")
          if (id > 0) {
            bottomInset = context.getResources().getDimensionPixelSize(id)
          }
          heightListener.onKeyboardVisibilityChanged(bottomPosition, topInset, bottomInset, opened)

          // Notify listeners
          for (weakRef in popup.listeners) {
            // References whose listener has been collected are skipped.
            val listener = ((weakRef as WeakReference<*>?)?.get() as KeyboardListener?) ?: continue
            val bottomPos = currentScreenHelper.realScreenSize.y - popup.savedKeyboardHeight
            var statusInset2 = 0
            val idStatus = context.getResources().getIdentifier("status_bar_height", "dimen", "android")
            if (idStatus > 0) {
              statusInset2 = context.getResources().getDimensionPixelSize(idStatus)
            }
            var bottomInset2 = 0
            val idNav = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android")
            if (idNav > 0) {
              bottomInset2 = context.getResources().getDimensionPixelSize(idNav)
            }
            listener.onKeyboardVisibilityChanged(bottomPos, statusInset2, bottomInset2, opened)
          }
          return
        }
      }
      // The state is unchanged, so it is just stored and no one is notified.
      popup.keyboardOpen = opened
    }
  }
}
