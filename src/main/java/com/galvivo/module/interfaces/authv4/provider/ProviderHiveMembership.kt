/*
 * Internal contract for the Hive membership provider. It exposes session, uid and profile strings,
 * and logs in with an optional PlayerInfo and did, reporting three nullable strings. It also
 * fetches a GetSession result for a player, and logout answers a Boolean.
 */
package com.galvivo.module.interfaces.authv4.provider

import android.app.Activity
import com.galvivo.AuthV4
import com.galvivo.protocol.membership.GetSession
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

internal interface ProviderHiveMembership : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.AuthV4_Provider_Hive_Membership
    fun getHiveSession(): String
    fun getMemberSession(): String
    fun getProfileImg(): String
    fun getProfileName(): String
    fun getSession( playerInfo: AuthV4.PlayerInfo, callback: (GetSession, String, String) -> Unit )
    fun getUid(): String
    fun login( activity: Activity, playerInfo: AuthV4.PlayerInfo?, did: String?, listener: (String?, String?, String?) -> Unit )
    fun logout(): Boolean
}
