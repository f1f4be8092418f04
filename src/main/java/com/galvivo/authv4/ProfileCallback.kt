/*
 * Handles a session fetch before showing a player's profile. A failure is posted to the listener
 * on the main looper. Otherwise internalShowProfile runs with the most recent activity, the local
 * player info and the player ID.
 */
package com.galvivo.authv4

import com.galvivo.protocol.membership.GetSession
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.base.Property
import com.galvivo.logger.LoggerImpl

internal class ProfileCallback(private val fApiName: String, private val localPlayerInfo: AuthV4.PlayerInfo, private val playerId: Long, private val listener: AuthV4.AuthV4ShowProfileListener)
    : (ResultAPI, GetSession, String, String) -> Unit {
    override fun invoke(resultApi: ResultAPI, getSession: GetSession, hiveSession: String, memberSession: String) {
        if(resultApi.isFailure) {
            AuthV4Impl.mainLooperHandler.post {
                LoggerImpl.apiCallbackLog(AuthV4.TAG, fApiName, "$resultApi")
                listener.onAuthV4ShowProfile(resultApi)
            }
        } else {
            // Both branches show the profile. Only a success with a non-blank hiveSession first
            // stores and writes both sessions, and memberSession is stored even if blank.
            if(resultApi.isSuccess && hiveSession.isNotBlank()) {
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_SESSION, hiveSession)
                Property.INSTANCE.setValue(AuthV4Keys.HIVE_MEMBER_SESSION, memberSession)
                Property.INSTANCE.writeProperties()
                AuthV4Impl.internalShowProfile(fApiName, HiveActivity.recentActivity, localPlayerInfo, playerId, listener)
            } else
                AuthV4Impl.internalShowProfile(fApiName, HiveActivity.recentActivity, localPlayerInfo, playerId, listener)
        }
    }
}
