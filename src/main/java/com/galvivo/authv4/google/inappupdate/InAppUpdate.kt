/*
 * Drives the Google Play in-app update flow. launchAppUpdateFlow stores the caller's listener and
 * update type, fetches AppUpdateInfo on the main thread, and then either starts the Play update UI
 * or reports the current state to the listener. Before starting the UI, the object registers
 * itself for activity lifecycle callbacks. From then on, onActivityResult reports whether a
 * flexible flow was accepted or cancelled, onResume relaunches an immediate flow, and onDestroy
 * detaches everything. All methods share one lazily created AppUpdateManager. Its install-state
 * listener reports when a flexible download finishes, after which completeUpdate installs it.
 */
package com.galvivo.authv4.google.inappupdate

import android.app.Activity
import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import com.galvivo.HiveActivity
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.Logger
import com.galvivo.module.interfaces.authv4.GoogleInAppUpdate
import com.galvivo.ui.OnActivityLifecycle
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import com.google.android.play.core.install.InstallStateUpdatedListener

class InAppUpdate : OnActivityLifecycle() {

    /**
     * Created on first use by getAppUpdateManager and cleared in onDestroy, so the next use builds
     * a new manager and registers the install listener again.
     */
    private var appUpdateManager: AppUpdateManager? = null
    private var updateFlowListener: GoogleInAppUpdate.UpdateFlowListener? = null
    /**
     * Set by launchAppUpdateFlow; only FLEXIBLE lets onActivityResult report results, and only
     * IMMEDIATE lets onResume restart the flow.
     */
    private var currentAppUpdateType = AppUpdateType.IMMEDIATE

    /**
     * Registered once per created manager; statuses other than DOWNLOADED are only logged.
     */
    private val installStatusListener = InstallStateUpdatedListener {
        Logger.v("GoogleAppUpdate, InstallStatus: $it")
        val status = it.installStatus()
        if (status == InstallStatus.DOWNLOADED) {
            updateFlowListener?.onDownloaded()
        }
    }

    /**
     * Asks Play to install a downloaded flexible update; the optional callback receives whether
     * the task succeeded.
     */
    fun completeUpdate(listener: ((Boolean) -> Unit)?) {
        Logger.v("GoogleAppUpdate, completeUpdate")
        getAppUpdateManager().completeUpdate()
            .addOnCompleteListener {
                Logger.v("GoogleAppUpdate, completeUpdate - ${it.isSuccessful}: (${it.exception})")
                listener?.invoke(it.isSuccessful)
            }
    }

    override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
        Logger.v("GoogleAppUpdate, onActivityResult requestCode: $requestCode, resultCode: $resultCode")
        // Results with other request codes, and results of immediate flows, are ignored here.
        if (requestCode == appUpdateRequestCode && currentAppUpdateType == AppUpdateType.FLEXIBLE) {
            when (resultCode) {
                // RESULT_OK means the user accepted and the download begins; any other code, such
                // as RESULT_CANCELED, is reported as a cancel.
                Activity.RESULT_OK -> {
                    Logger.v("GoogleAppUpdate, Update Start.")
                    updateFlowListener?.onDownloading()
                }
                else -> {
                    Logger.v("GoogleAppUpdate, Update Canceled.")
                    updateFlowListener?.onCanceled()
                }
            }
        }
    }

    fun launchAppUpdateFlow(
        appUpdateType: Int,
        listener: GoogleInAppUpdate.UpdateFlowListener?
    ) {
        Logger.v("GoogleAppUpdate, startUpdateFlow($appUpdateType)")
        // Overwritten on every launch, so a later call replaces the listener used by the install
        // and lifecycle callbacks.
        updateFlowListener = listener
        currentAppUpdateType = appUpdateType

        // The scope is not tied to any lifecycle, so this method returns before the listener hears
        // anything.
        CoroutineScope(Dispatchers.Main).launch {
            // A null info means the query failed and is handled by the trailing run block.
            getAppUpdateInfo()?.run {
                Logger.v(
                    "GoogleAppUpdate, appUpdateInfo: \n" +
                            "    updateAvailability: ${this.updateAvailability()}\n" +
                            "    installStatus: ${this.installStatus()}\n"
                )

                // The flow starts only when both conditions hold; for example, FLEXIBLE requested
                // while Play allows only IMMEDIATE fails both later branches and ends as not
                // available.
                if (updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                    && isUpdateTypeAllowed(appUpdateType)
                ) {
                    // Registered before starting so that onActivityResult and onResume reach this
                    // object when the Play UI returns.
                    HiveActivity.registerHiveActivityLifecycleListeners(this@InAppUpdate)
                    Logger.v("GoogleAppUpdate, UPDATE_AVAILABLE, startUpdateFlowForResult.")
                    // An exception from starting the flow is logged and reported as not available
                    // instead of escaping the coroutine.
                    runCatching {
                        getAppUpdateManager().startUpdateFlowForResult(
                            this,
                            appUpdateType,
                            HiveActivity.getRecentActivity(),
                            appUpdateRequestCode
                        )
                    }.onFailure {
                        Logger.w("GoogleAppUpdate, startUpdateFlowForResult - failed: $it}")
                        listener?.onNotAvailable()
                    }
                } else if (
                    updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    && this.installStatus() == InstallStatus.DOWNLOADING
                ) {
                    // An update started earlier that is still downloading is reported as
                    // downloading, without reopening the UI.
                    Logger.v("GoogleAppUpdate, startUpdateFlow DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS, DOWNLOADING.")
                    listener?.onDownloading()
                } else if (
                    updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    && this.installStatus() == InstallStatus.DOWNLOADED
                ) {
                    // A finished earlier download goes to onDeveloperTriggered; any other
                    // in-progress install status falls through to not available.
                    Logger.v("GoogleAppUpdate, startUpdateFlow DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS.")
                    listener?.onDeveloperTriggered()
                } else {
                    Logger.v("GoogleAppUpdate, startUpdateFlow - not available.")
                    listener?.onNotAvailable()
                }
            } ?: run {
                listener?.onNotAvailable()
                Logger.w("GoogleAppUpdate, startUpdateFlow - getAppUpdateInfo error.")
            }
        }
    }

    /**
     * Resumes with the info, or with null when the task fails, yields no result or throws on
     * request; the isActive checks prevent resuming a cancelled continuation.
     */
    private suspend fun getAppUpdateInfo() = suspendCancellableCoroutine<AppUpdateInfo?> { cont ->
        runCatching {
            getAppUpdateManager().appUpdateInfo.addOnCompleteListener { task ->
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
            }
        }.onFailure {
            Logger.w("GoogleAppUpdate, getAppUpdateInfo - failed.: $it")
            if (cont.isActive) {
                cont.resume(null)
            }
        }
    }

    /**
     * Uses the core init context rather than an activity, and registers the install listener only
     * when a manager is newly created.
     */
    private fun getAppUpdateManager(): AppUpdateManager {
        return appUpdateManager ?: run {
            AppUpdateManagerFactory.create(HiveCoreInitializer.getInitContext()).also {
                appUpdateManager = it
                it.registerListener(installStatusListener)
            }
        }
    }

    override fun onDestroy(activity: Activity) {
        Logger.v("GoogleAppUpdate, onDestroy")
        // Undoes the lifecycle registration made in launchAppUpdateFlow.
        HiveActivity.unregisterHiveActivityLifecycleListeners(this)
        // If no manager exists, this creates one only to unregister from it; nulling it afterwards
        // forces re-creation and re-registration on the next use.
        getAppUpdateManager().unregisterListener(installStatusListener)
        appUpdateManager = null
    }

    override fun onResume(activity: Activity) {
        // An immediate update flow is restarted whenever the activity comes back.
        if (currentAppUpdateType == AppUpdateType.IMMEDIATE) {
            CoroutineScope(Dispatchers.Main).launch {
                getAppUpdateInfo()?.run {
                    Logger.v(
                        "GoogleAppUpdate, appUpdateInfo in onResume(): \n" +
                                "    updateAvailability: ${this.updateAvailability()}\n" +
                                "    installStatus: ${this.installStatus()}\n"
                    )

                    // Other states and a null info leave the flow closed, so a user who returns
                    // without updating gets the immediate UI again only while an update is still
                    // offered.
                    if (updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE
                        || updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS
                    ) {
                        Logger.v("GoogleAppUpdate, IMMEDIATE Update, restart startUpdateFlowForResult in onResume().")
                        runCatching {
                            getAppUpdateManager().startUpdateFlowForResult(
                                this,
                                currentAppUpdateType,
                                HiveActivity.getRecentActivity(),
                                appUpdateRequestCode
                            )
                        }.onFailure {
                            Logger.w("GoogleAppUpdate, startUpdateFlowForResult in onResume - failed: $it}")
                            // Reported through the listener stored by the last launchAppUpdateFlow
                            // call.
                            updateFlowListener?.onNotAvailable()
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Matched in onActivityResult to pick out results of this flow.
         */
        private const val appUpdateRequestCode = 23718
    }
}
