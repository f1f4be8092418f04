/*
 * Routes calls to an optional Funtap module that HiveModuleManager loads at runtime, and turns the
 * module's boolean callbacks into ResultAPI values for the listener interfaces. The module is
 * looked up once, on first use, and the outcome, including null, is kept for the life of the
 * object. When the module is missing, each delegated call answers its listener at once with a
 * library-missing result. Two members never touch the module: the review check reads
 * Configuration, and saveCharacter only logs.
 */
package com.galvivo

import com.galvivo.core.Configuration
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.authv4.provider.ProviderFuntap as ProviderFuntapInterface
import kotlin.jvm.JvmStatic

object ProviderFuntap {

    @JvmStatic
    val TAG = "ProviderFuntap"

    /**
     * by lazy runs resolveFuntapModule once, synchronized by default. A null result is cached as
     * well, so a module registered later is never picked up.
     */
    private val funtap: ProviderFuntapInterface? by lazy {
        resolveFuntapModule()
    }

    @JvmStatic
    fun isFunTapUnderGovernmentReview(): Boolean {
        LoggerImpl.apiCalledLog(TAG, "")
        val ret = Configuration.isFunTapUnderGovernmentReview()
        LoggerImpl.apiReturnLog(TAG, "result = $ret")

        return ret
    }

    @Deprecated("funtap-appraisal is no longer supported. This function no longer performs any action.")
    @JvmStatic
    fun saveCharacter(roleId: String, areaId: String) {
        LoggerImpl.apiCalledLog(TAG, "roleId = $roleId, areaId = $areaId")
        LoggerImpl.apiReturnLog(TAG, "not support : saveCharacter")
    }

    /*
     ****************************************************************
     * APIs that delegated from Funtap internal module
     ****************************************************************
     */

    interface CheckUserInfoCompleteListener {
        fun onResult(result: ResultAPI, isCompleted: Boolean)
    }

    @JvmStatic
    fun checkUserInfoComplete(userId: String, listener: CheckUserInfoCompleteListener) {
        LoggerImpl.apiCalledLog(TAG, "userId = $userId")
        // Without the module, the listener is called before this method returns, with error -13
        // and isCompleted false.
        if (funtap != null) {
            funtap?.checkUserInfoComplete(userId) { success, completed ->
                this.onCheckUserInfoComplete(listener, success, completed)
            }
        }
        else {
            listener.onResult(getLibraryMissingError(), false)
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun showUpdateUserInfo(
        userId: String, serverId: String, serverName: String, characterId: String, characterName: String,
        listener: ShowUpdateUserInfoListener
    ) {
        LoggerImpl.apiCalledLog(TAG, "userId = $userId, serverId = $serverId, serverName = $serverName, characterId = $characterId, characterName = $characterName")
        if (funtap != null) {
            // The module receives HiveActivity.recentActivity as the activity it runs on. The
            // listener learns only whether the user completed the form.
            funtap?.showUpdateUserInfo(HiveActivity.recentActivity,userId, serverId, serverName, characterId, characterName) { completed ->
                this.onShowUpdateUserInfo(listener, completed)
            }
        }
        else {
            listener.onResult(getLibraryMissingError())
        }
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /*
     ****************************************************************
     * Callback handler
     ****************************************************************
     */

    interface ShowUpdateUserInfoListener {
        fun onResult(result: ResultAPI)
    }

    private fun onShowUpdateUserInfo(listener: ShowUpdateUserInfoListener, completed: Boolean)
    {
        // A completed value of true maps to a ResultAPI built with no arguments. Any false value
        // maps to -99 with CommonUnknown.
        if (completed)
        {
            listener.onResult(ResultAPI())
        } else
        {
            listener.onResult(ResultAPI(-99, ResultAPI.Code.CommonUnknown, "User is not completed"))
        }
    }

    private fun onCheckUserInfoComplete(
        listener: CheckUserInfoCompleteListener,
        success: Boolean, completed: Boolean
    ) {
        // success tells whether the check itself worked. completed is forwarded only in that case,
        // and a failed check always reports false.
        if (success) {
            listener.onResult(ResultAPI(), completed)
        } else {
            listener.onResult(
                ResultAPI(
                    -99,
                    ResultAPI.Code.CommonUnknown, "Funtap server error"
                ), false
            )
        }
    }


    /*
     ****************************************************************
     * Internal module
     ****************************************************************
     */

    private fun getLibraryMissingError(): ResultAPI {
        return ResultAPI(
            -13,
            ResultAPI.Code.CommonLibraryMissing, "Funtap"
        )
    }

    /**
     * Looks the module up by the interface's fully qualified class name. as? yields null when
     * nothing is registered under that name or the object is of another type, and callers then
     * report getLibraryMissingError.
     */
    private fun resolveFuntapModule(): ProviderFuntapInterface? {
        val module = HiveModuleManager.getHiveModule(ProviderFuntapInterface::class.java.name)
        return module as? ProviderFuntapInterface
    }

}
