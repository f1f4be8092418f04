/*
 * Turns per-activity start and stop callbacks into app-level foreground and background events by
 * counting started activities. Subclasses implement onForeground and onBackground. Each fires only
 * when the count crosses zero on an activity whose localClassName equals the one taken from the
 * constructor's activity.
 */
package unnamed

import android.app.Activity
import android.app.Application
import android.os.Bundle

abstract class AppLifecycleTracker(activity: Activity?) : Application.ActivityLifecycleCallbacks {
    private var numStarted = 0
    private val logger = TagLogger("AppLifeCycleTracker")
    private var mainActivityName: String? = null

    abstract fun onForeground(activity: Activity?)
    abstract fun onBackground(activity: Activity?)

    init {
        mainActivityName = activity?.localClassName
    }

    override fun onActivityCreated(activity: Activity, bundle: Bundle?) {
        logger.logDebug("AppLifeCycleTracker onActivityCreated $numStarted")
    }

    override fun onActivityDestroyed(activity: Activity) {
        logger.logDebug("AppLifeCycleTracker onActivityDestroyed $numStarted")
    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityStarted(activity: Activity) {
        logger.logDebug("AppLifeCycleTracker onActivityStarted $numStarted")
        // The check runs before the increment, so it fires only on a 0 to 1 change; a null main
        // activity name never matches, so no event fires.
        if (numStarted == 0 && activity.localClassName == mainActivityName) {
            onForeground(activity)
        }
        numStarted++
    }

    override fun onActivityStopped(activity: Activity) {
        logger.logDebug("AppLifeCycleTracker onActivityStopped $numStarted")
        // Clamps at zero so a stop without a matching start cannot leave the count negative: 0
        // becomes -1, then 0.
        if (--numStarted < 0) numStarted = 0
        if (0 == numStarted && activity.localClassName == mainActivityName) {
            onBackground(activity)
        }
    }
}
