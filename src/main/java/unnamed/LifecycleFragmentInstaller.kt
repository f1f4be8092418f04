/*
 * Adds a hidden ActivityResultFragment through the activity's fragment manager, which is also kept
 * in FragmentHolder. First it registers a PermissionCallback that holds the callback and a
 * reference to the fragment.
 */
package unnamed

import android.app.Activity
import kotlin.jvm.internal.Ref

internal class LifecycleFragmentInstaller(
    private val activity: Activity,
    private val callback: (PermissionStatus) -> Unit
) : () -> Unit {

    override fun invoke() {
        FragmentHolder.fragmentManager = activity.fragmentManager

        val fragmentRef = Ref.ObjectRef<ActivityResultFragment>()
        val headlessFragment = ActivityResultFragment()
        fragmentRef.element = headlessFragment
        headlessFragment.listeners.add(PermissionCallback(callback, fragmentRef))

        // commitAllowingStateLoss does not throw once the activity has saved its state.
        FragmentHolder.fragmentManager
            .beginTransaction()
            .add(headlessFragment, "LIFECYCLE_PERMISSION_FRAGMENT_TAG")
            .hide(headlessFragment)
            .commitAllowingStateLoss()
    }
}
