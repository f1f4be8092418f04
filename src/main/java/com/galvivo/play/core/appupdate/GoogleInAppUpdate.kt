/*
 * Runs Google Play in-app updates: launchAppUpdateFlow fetches update info through a suspend
 * bridge, starts the Play update flow when the requested type is allowed, and otherwise reports
 * the current state to the caller's listener. The AppUpdateManager is created lazily, and an
 * install-state listener registered on it reports finished downloads. Once a flow starts, the
 * object registers for activity lifecycle callbacks. Its own request code reports flexible
 * acceptance or cancellation, onResume restarts a pending immediate flow, and onDestroy
 * unregisters everything and drops the manager. The listener and update type are shared mutable
 * state that each launch overwrites.
 */
package com.galvivo.play.core.appupdate

import android.app.Activity
import android.content.Intent

import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.galvivo.HiveActivity
import com.galvivo.module.interfaces.GoogleBase
import com.galvivo.ui.OnActivityLifecycle

import kotlin.coroutines.resume

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

internal class GoogleInAppUpdate : OnActivityLifecycle() {

    private var updateFlowListener: GoogleBase.UpdateFlowListener? = null
    private var appUpdateManager: AppUpdateManager? = null
    /**
     * Overwritten by each launch; onActivityResult acts only when this is FLEXIBLE, and onResume
     * only when it is IMMEDIATE.
     */
    private var currentAppUpdateType = AppUpdateType.IMMEDIATE

    /**
     * Registered only when a manager is created; only the DOWNLOADED status reaches the flow
     * listener, and every other state is just logged.
     */
    private val installStatusListener = InstallStateUpdatedListener { state ->
        Logger.v("GoogleAppUpdate, InstallStatus: $state")
        if (state.installStatus() == InstallStatus.DOWNLOADED) {
            updateFlowListener?.onDownloaded()
        }
    }

    /**
     * Turns the Play task into a suspend call that returns null instead of throwing, whether the
     * task fails, yields a null result, or building the manager or attaching the listener throws.
     * The isActive checks keep a cancelled caller from being resumed.
     */
    private suspend fun getAppUpdateInfo(): AppUpdateInfo? = suspendCancellableCoroutine { cont ->
        try {
            getAppUpdateManager().appUpdateInfo.addOnCompleteListener(OnCompleteListener<AppUpdateInfo> { task ->
                if (task.isSuccessful && task.result != null) {
                    if (cont.isActive) {
                        cont.resume(task.result)
                    }
                } else {
                    Logger.w("GoogleAppUpdate, getAppUpdateInfo - task failed.: ${task.exception}")
                    if (cont.isActive) {
                        cont.resume(null)
                    }
                }
            })
        } catch (e: Throwable) {
            Logger.w("GoogleAppUpdate, getAppUpdateInfo - failed.: $e")
            if (cont.isActive) {
                cont.resume(null)
            }
        }
    }

    /**
     * Compared in onActivityResult to pick this flow's result out of other activity results.
     */
    private val appUpdateRequestCode = 23718

    /**
     * Caches the manager on first use and registers the install listener only at creation, so
     * repeated calls never add it twice; after onDestroy clears the field, the next call builds
     * and registers a fresh one.
     */
    private fun getAppUpdateManager(): AppUpdateManager {
        return this.appUpdateManager ?: AppUpdateManagerFactory.create(HiveCoreInitializer.initContext).also {
            this.appUpdateManager = it
            it.registerListener(installStatusListener)
        }
    }

    /**
     * Asks Play to install an update that is already downloaded; the listener gets only the task's
     * success flag, and with a null listener the outcome is just logged.
     */
    fun completeUpdate(listener: ((Boolean) -> Unit)?) {
        Logger.v("GoogleAppUpdate, completeUpdate")
        getAppUpdateManager().completeUpdate()
            .addOnCompleteListener(OnCompleteListener<Void> { task ->
                Logger.v("GoogleAppUpdate, completeUpdate - ${task.isSuccessful}: (${task.exception})")
                listener?.invoke(task.isSuccessful)
            })
    }

    /**
     * The listener and type are stored before the asynchronous check so later lifecycle callbacks
     * use them. The coroutine runs on Main in a scope tied to no lifecycle. Outcomes: available
     * and allowed starts the flow; in progress and downloading gives onDownloading; in progress
     * and downloaded gives onDeveloperTriggered; anything else, or null info, gives
     * onNotAvailable.
     */
    fun launchAppUpdateFlow(appUpdateType: Int, listener: GoogleBase.UpdateFlowListener) {
        Logger.v("GoogleAppUpdate, startUpdateFlow($appUpdateType)")
        this.updateFlowListener = listener
        currentAppUpdateType = appUpdateType

        CoroutineScope(Dispatchers.Main).launch {
            val appUpdateInfo = getAppUpdateInfo()

            if (appUpdateInfo != null) {
                Logger.v(
                    "GoogleAppUpdate, appUpdateInfo: \n" +
                            "    updateAvailability: ${appUpdateInfo.updateAvailability()}\n" +
                            "    installStatus: ${appUpdateInfo.installStatus()}\n"
                )

                if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && appUpdateInfo.isUpdateTypeAllowed(appUpdateType)
                ) {
                    // Registration comes before starting the flow so the result and resume
                    // callbacks for it reach this object.
                    HiveActivity.registerHiveActivityLifecycleListeners(this@GoogleInAppUpdate)

                    Logger.v("GoogleAppUpdate, UPDATE_AVAILABLE, startUpdateFlowForResult.")
                    try {
                        // Hosts the flow on the most recent activity; any throw here is reported
                        // as onNotAvailable rather than propagated.
                        getAppUpdateManager().startUpdateFlowForResult(
                            appUpdateInfo,
                            appUpdateType,
                            HiveActivity.getRecentActivity(),
                            appUpdateRequestCode
                        )
                    } catch (e: Throwable) {
                        Logger.w("GoogleAppUpdate, startUpdateFlowForResult - failed: $e}")
                        listener.onNotAvailable()
                    }
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING
                ) {
                    Logger.v("GoogleAppUpdate, startUpdateFlow DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, DOWNLOADING.")
                    listener.onDownloading()
                } else if (appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS &&
                    appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED
                ) {
                    Logger.v("GoogleAppUpdate, startUpdateFlow DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS.")
                    listener.onDeveloperTriggered()
                } else {
                    Logger.v("GoogleAppUpdate, startUpdateFlow - not available.")
                    listener.onNotAvailable()
                }
            } else {
                listener.onNotAvailable()
                Logger.w("GoogleAppUpdate, startUpdateFlow - getAppUpdateInfo error.")
            }
        }
    }

    /**
     * Immediate-update results are ignored here; for a flexible update, RESULT_OK is reported as
     * downloading and any other result code as a cancel.
     */
    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.v("GoogleAppUpdate, onActivityResult requestCode: $requestCode, resultCode: $resultCode")
        if (requestCode == appUpdateRequestCode && currentAppUpdateType == AppUpdateType.FLEXIBLE) {
            if (resultCode == Activity.RESULT_OK) {
                Logger.v("GoogleAppUpdate, Update Start.")
                updateFlowListener?.onDownloading()
            } else {
                Logger.v("GoogleAppUpdate, Update Canceled.")
                updateFlowListener?.onCanceled()
            }
        }
    }

    /**
     * Calls getAppUpdateManager to unregister, which builds a manager first if none is cached; the
     * field is then cleared, so a later launch starts with a new manager.
     */
    override fun onDestroy(activity: Activity) {
        Logger.v("GoogleAppUpdate, onDestroy")
        HiveActivity.unregisterHiveActivityLifecycleListeners(this)
        getAppUpdateManager().unregisterListener(installStatusListener)
        appUpdateManager = null
    }

    /**
     * For immediate updates, each resume re-queries Play and starts the flow again while the
     * update is still available or in progress; null info is ignored silently, and a throw on
     * restart is reported as onNotAvailable.
     */
    override fun onResume(activity: Activity) {
        if (currentAppUpdateType == AppUpdateType.IMMEDIATE) {
            CoroutineScope(Dispatchers.Main).launch {
                val appUpdateInfo = getAppUpdateInfo()

                if (appUpdateInfo != null) {
                    Logger.v(
                        "GoogleAppUpdate, appUpdateInfo in onResume(): \n" +
                                "    updateAvailability: ${appUpdateInfo.updateAvailability()}\n" +
                                "    installStatus: ${appUpdateInfo.installStatus()}\n"
                    )

                    if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        || appUpdateInfo.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    ) {
                        Logger.v("GoogleAppUpdate, IMMEDIATE Update, restart startUpdateFlowForResult in onResume().")
                        try {
                            getAppUpdateManager().startUpdateFlowForResult(
                                appUpdateInfo,
                                currentAppUpdateType,
                                HiveActivity.getRecentActivity(),
                                appUpdateRequestCode
                            )
                        } catch (e: Throwable) {
                            Logger.w("GoogleAppUpdate, startUpdateFlowForResult in onResume - failed: $e}")
                            updateFlowListener?.onNotAvailable()
                        }
                    }
                }
            }
        }
    }
}
