/*
 * Decides whether a maintenance notice calls for a flexible or an immediate in-app update,
 * launches that update through an optional Google in-app update module, and finishes it.
 * completeUpdate saves the app version and the chosen completion state to a property file before
 * acting. launchAppUpdateFlow reads that record back when the module reports a developer-triggered
 * update, so a flexible update left for later on the same version is handled as already
 * downloaded. Without the module, a launch reports false and completion only saves the record.
 */
package com.galvivo.authv4.appupdate

import androidx.annotation.IntDef
import com.galvivo.AuthV4
import com.galvivo.Auth
import com.galvivo.base.Android
import com.galvivo.core.PropertyManager
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.standalone.HiveLifecycle

object AppUpdate {

    /**
     * The two values appUpdateType can return besides -1. launchAppUpdateFlow rejects any other
     * int with false.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(AppUpdateType.Flexible, AppUpdateType.Immediate)
    annotation class AppUpdateType {
        companion object {
            const val Flexible = 0
            const val Immediate = 1
        }
    }

    /**
     * Only ImmediateUpdate makes completeUpdate call the module at once. RestartUpdate and
     * LaterUpdate are just saved and later read in onDeveloperTriggered.
     */
    @Retention(AnnotationRetention.RUNTIME)
    @IntDef(CompleteState.ImmediateUpdate, CompleteState.RestartUpdate, CompleteState.LaterUpdate)
    annotation class CompleteState {
        companion object {
            const val ImmediateUpdate = 1
            const val RestartUpdate = 2
            const val LaterUpdate = 3
        }
    }

    /**
     * Null when the module is not registered or is not a GoogleInAppUpdate. Every use then skips
     * the call or reports false.
     */
    private val googleAppUpdate = HiveModuleManager.getHiveModule(com.galvivo.module.interfaces.authv4.GoogleInAppUpdate::class.java.name) as? com.galvivo.module.interfaces.authv4.GoogleInAppUpdate

    /**
     * completeUpdate writes this store and onDeveloperTriggered reads it, under the two keys
     * below.
     */
    private val prop = PropertyManager.getInstance("HiveAuthV4AppUpdate.dat")
    private const val keyAppVersion = "appVersion"
    private const val keyCompleteState = "completeState"

    /**
     * Returns -1 unless the type is 2. Otherwise it takes the largest action value among the main
     * action and the buttons: the update is Flexible if that equals DONE and Immediate for
     * anything else.
     */
    fun appUpdateType(maintenanceInfo: AuthV4.AuthV4MaintenanceInfo): Int {
        // do nothing unless the maintenance type is 2
        if (maintenanceInfo.type != 2) {
            return -1
        }

        // Running maximum that starts at -1, so a null or empty button list leaves -1. For
        // example, buttons of 0 and 4 give 4, and a main action of 1 then loses, so r is 4.
        val buttonActionMax = maintenanceInfo.exButtons
                ?.fold(-1) { acc, exButton ->
                    if (acc < exButton.action.value) {
                        exButton.action.value
                    } else {
                        acc
                    }
                } ?: -1

        // detect appUpdateType using the bigger value in
        // `action` or `exButtons[*].action`

        @AppUpdateType
        val r =
                if (buttonActionMax < maintenanceInfo.action.value) {
                    maintenanceInfo.action.value
                } else {
                    buttonActionMax
                }

        // flexible update if the action type is 'Done'
        return if (r == AuthV4.AuthV4MaintenanceActionType.DONE.value) {
            AppUpdateType.Flexible
        } else {
            AppUpdateType.Immediate
        }
    }

    /**
     * Same rule for the nullable model. A null info returns -1, and a null action, on a button or
     * the main one, is skipped instead of compared.
     */
    fun appUpdateType(maintenanceInfo: Auth.AuthMaintenanceInfo?): Int {
        // do nothing unless the maintenance type is 2
        if (maintenanceInfo == null || maintenanceInfo.type != 2) {
            return -1
        }

        val buttonActionMax = maintenanceInfo.exButtons
                ?.fold(-1) { acc, exButton ->
                    val action = exButton.action
                    if (action != null && acc < action.value) {
                        action.value
                    } else {
                        acc
                    }
                } ?: -1

        // detect appUpdateType using the bigger value in
        // `action` or `exButtons[*].action`

        val action = maintenanceInfo.action
        @AppUpdateType
        val r =
                if (action != null && buttonActionMax < action.value) {
                    action.value
                } else {
                    // With a null main action the button maximum stands. An info with no actions
                    // at all therefore reaches the DONE check with -1.
                    buttonActionMax
                }

        // flexible update if the action type is 'Done'
        return if (r == AuthV4.AuthV4MaintenanceActionType.DONE.value) {
            AppUpdateType.Flexible
        } else {
            AppUpdateType.Immediate
        }
    }

    /**
     * Saves the record first, then acts on the state. The default ImmediateUpdate, like any
     * unknown value, asks the module to finish the update.
     */
    fun completeUpdate(
            @CompleteState completeState: Int = CompleteState.ImmediateUpdate
    ) {
        LoggerImpl.v("AppUpdate, completeUpdate($completeState)")

        // A null version is stored as an empty string, the same fallback the version check in
        // onDeveloperTriggered uses, so the two still compare equal.
        prop[keyAppVersion] = Android.getAppVersion() ?: ""
        prop[keyCompleteState] = completeState.toString()
        // Saved before the module is consulted, so the record is kept even when googleAppUpdate is
        // null.
        prop.write()

        when (completeState) {
            CompleteState.ImmediateUpdate -> {
                googleAppUpdate?.completeUpdate()
            }
            CompleteState.RestartUpdate, CompleteState.LaterUpdate -> {
                // nothing more to do
            }
            else -> {
                googleAppUpdate?.run {
                    completeUpdate()
                }
            }
        }
    }

    /**
     * Reports through listener at most once. A true result means a flexible update was started,
     * downloaded or cancelled, and false means the update could not run. In the immediate flow
     * only onNotAvailable and onCanceled reach the listener, both with false.
     */
    fun launchAppUpdateFlow(
            @AppUpdateType appUpdateType: Int, // WAY TO UPDATE FLEXIBLE/IMMEDIATE
            listener: (complete: Boolean) -> Unit
    ) {
        LoggerImpl.v("AppUpdate, startUpdateFlow(${appUpdateType})")

        // the listener is invoked at most once
        var oneTimeListener: ((Boolean) -> Unit)? = listener

        // An invalid type is reported as false before the module is touched.
        when (appUpdateType) {
            AppUpdateType.Flexible, AppUpdateType.Immediate -> {
                // do nothing here
            }
            else -> {
                LoggerImpl.w("AppUpdate, startUpdateFlow - invalid appUpdateType: ($appUpdateType)")
                oneTimeListener?.invoke(false)
                oneTimeListener = null
                return
            }
        }

        if (googleAppUpdate != null) {
            googleAppUpdate.launchAppUpdateFlow(
                    appUpdateType,
                    object : com.galvivo.module.interfaces.authv4.GoogleInAppUpdate.UpdateFlowListener {
                        override fun onNotAvailable() {
                            oneTimeListener?.invoke(false)
                            LoggerImpl.w("AppUpdate, startUpdateFlow - onNotAvailable.")
                            oneTimeListener = null
                        }

                        // Finishes the update unless a flexible update for the current app version
                        // was last saved as LaterUpdate.
                        override fun onDeveloperTriggered() {
                            val savedAppVersion = prop[keyAppVersion]
                            val savedCompleteState = prop[keyCompleteState]
                            LoggerImpl.v(
                                    "AppUpdate, startUpdateFlow - onDeveloperTriggered.\n" +
                                            "    savedAppVersion: $savedAppVersion\n" +
                                            "    savedCompleteState: $savedCompleteState\n"
                            )

                            // a flexible update saved as 'Later' for the same app version
                            // is treated as already downloaded
                            if (appUpdateType == AppUpdateType.Flexible &&
                                    savedAppVersion == (Android.getAppVersion() ?: "")
                            ) {
                                // A saved LaterUpdate goes through onDownloaded, which sends the
                                // downloaded URI and reports true. Immediate, restart, unknown or
                                // missing states finish the update.
                                when (savedCompleteState?.toInt()) {
                                    CompleteState.ImmediateUpdate,
                                    CompleteState.RestartUpdate -> {
                                        googleAppUpdate.completeUpdate()
                                    }
                                    CompleteState.LaterUpdate -> {
                                        onDownloaded()
                                    }
                                    else -> {
                                        googleAppUpdate.completeUpdate()
                                    }
                                }
                            } else {
                                googleAppUpdate.completeUpdate()
                            }
                        }

                        // Only the flexible flow reports success as soon as the download starts.
                        override fun onDownloading() {
                            if (appUpdateType == AppUpdateType.Flexible) {
                                oneTimeListener?.invoke(true)
                                oneTimeListener = null
                            }
                        }

                        // In the flexible flow a finished download is announced through
                        // HiveLifecycle before the listener gets true.
                        override fun onDownloaded() {
                            if (appUpdateType == AppUpdateType.Flexible) {
                                // notify that the update has been downloaded
                                HiveLifecycle.onProcessUri("interwork://hive/appupdate/downloaded")

                                // execute callback
                                oneTimeListener?.invoke(true)
                                oneTimeListener = null
                            } else {
                                // complete the update right away in the immediate flow
                                googleAppUpdate.completeUpdate()
                            }
                        }

                        // Cancelling counts as true for a flexible update and as false for an
                        // immediate one.
                        override fun onCanceled() {
                            oneTimeListener?.invoke(appUpdateType == AppUpdateType.Flexible)
                            LoggerImpl.w("AppUpdate, startUpdateFlow - onCanceled.")
                            oneTimeListener = null
                        }
                    }
            )
        } else {
            // Nothing has used the listener yet at this point, so calling it directly still fires
            // it only once.
            listener.invoke(false)
            LoggerImpl.w("AppUpdate, startUpdateFlow - Idp GoogleAppUpdate Error.")
            oneTimeListener = null
        }
    }
}
