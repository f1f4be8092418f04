/*
 * Turns a rollouts update into RolloutAssignmentData entries in the same order. Under a lock on
 * the rollouts store, it updates the store. Only when the update returns true does it take a
 * snapshot with getAll and submit MetadataTask(2, ...) to the background worker. It then writes a
 * debug log when that level is enabled.
 */
package unnamed

import android.util.Log

/** Updates the rollouts state kept in the Crashlytics metadata. */
class RolloutsStateUpdater(@JvmField val crashlytics: CrashlyticsMetadata) : RolloutsListener {

    override fun onRolloutsUpdated(rolloutsState: RolloutsState) {
        val rolloutsStateToPersist = rolloutsState.assignments.map { rollout: Rollout ->
            val rolloutId = rollout.getRolloutId()
            val parameterKey = rollout.getParameterKey()
            var parameterValue = rollout.getParameterValue()
            val variantId = rollout.getVariantId()
            val templateVersion = rollout.getTemplateVersion()
            // Parameter values are capped at 256 characters.
            if (parameterValue.length > 256) {
                parameterValue = parameterValue.substring(0, 256)
            }
            RolloutAssignmentData(
                rolloutId,
                parameterKey,
                parameterValue,
                variantId,
                templateVersion)
        }

        // Guard the stored rollouts state while it is updated.
        synchronized(crashlytics.rolloutsStore) {
            if (crashlytics.rolloutsStore.update(rolloutsStateToPersist)) {
                // The snapshot is read inside the lock, so the task gets the state this update
                // produced.
                val persistedState: List<RolloutAssignment> = crashlytics.rolloutsStore.getAll()
                crashlytics.workers.background.submit(MetadataTask(2, crashlytics, persistedState))
            }
        }

        // Logged whether or not the store changed.
        if (Log.isLoggable("FirebaseCrashlytics", Log.DEBUG)) {
            Log.d("FirebaseCrashlytics", "Updated Crashlytics Rollout State", null)
        }
    }
}
