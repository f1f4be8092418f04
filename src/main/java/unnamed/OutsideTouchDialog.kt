/*
 * A lifecycle-aware dialog that inflates its own layout in onCreate, wires one button to a click
 * listener, and dismisses itself when a touch ends. Its picker and keyboard callbacks do nothing.
 * dismiss requires presenter to be assigned, and it clears GalleryPicker.current before the normal
 * dismissal.
 */
package unnamed

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import androidx.lifecycle.LifecycleRegistry

class OutsideTouchDialog(context: Context, registry: LifecycleRegistry)
    : LifecycleDialog(context, registry) {

    /**
     * presenter, navigator and rootView are lateinit, so reading any of them before assignment
     * throws.
     */
    lateinit var presenter: DialogPresenter
    lateinit var navigator: Navigator
    lateinit var rootView: View

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val inflater = LayoutInflater.from(getContext())
        // Passing the decor root as parent with attach false gives proper layout params without
        // attaching the view; setContentView attaches it afterwards.
        rootView = inflater.inflate(R.layout.outside_touch_dialog,
                window!!.decorView.rootView as ViewGroup, false)
        setContentView(rootView)
        rootView.findViewById<View>(R.id.navigator_zv_open).setOnClickListener(OutsideTouchDialogClickListener(this))
    }

    override fun onItemDismissed(item: PickerItem) = Unit

    override fun onKeyboardVisibilityChanged(
            firstKeyboardHeight: Int,
            navigationBeforeKeyboardBottom: Int,
            lastLayoutPressScrollY: Int,
            isOK: Boolean
    ) = Unit

    override fun onItemPicked(item: PickerItem?) = Unit

    /**
     * Returns false even after dismissing on ACTION_UP, so the event is reported as not consumed.
     */
    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) {
            dismiss()
        }
        return false
    }

    override fun dismiss() {
        // Reading the presenter fails if it was never initialized.
        presenter.javaClass
        // Clears the shared picker reference each time this dialog is dismissed.
        GalleryPicker.current = null
        super.dismiss()
    }

    companion object {
        const val DEFAULT_MODE = 0
    }
}
