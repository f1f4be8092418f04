/*
 * Turns activity lifecycle callbacks into calls on a ControlHandle: pausing an activity calls
 * start() and resuming one calls stop(), while every other callback does nothing.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

internal class ActivityLifecycleTracker(private val tracker: ControlHandle) : Application.ActivityLifecycleCallbacks {

    /**
     * When one activity pauses before another resumes, start() is followed by stop() almost at
     * once.
     */
    override fun onActivityPaused(activity: Activity) {
        tracker.start()
    }

    override fun onActivityResumed(activity: Activity) {
        tracker.stop()
    }

    override fun onActivityStarted(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }
}
