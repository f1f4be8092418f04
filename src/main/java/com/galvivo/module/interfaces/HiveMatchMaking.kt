/*
 * Contract for the match-making module, named HiveModuleName.MatchMaking by default. Every call
 * except getGroupInfoByGroupCode takes a match id. Results come back through one of three listener
 * types: group data, a plain result, or match data. The group calls return group data, except
 * leaveGroup, which returns a plain result. requestMatchMaking, getRequestingStatus and
 * deleteRequesting make up the other path, and deleteRequesting alone returns a plain result.
 */
package com.galvivo.module.interfaces

import com.galvivo.MatchMaking
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveMatchMaking : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.MatchMaking
    fun createGroup(matchId: Int, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener)
    fun deleteGroupMatching(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener)
    fun deleteRequesting(matchId: Int, listener: MatchMaking.MatchMakingResultListener)
    /**
     * The one call without a match id, so the group is found by its code alone.
     */
    fun getGroupInfoByGroupCode(groupCode: String, listener: MatchMaking.MatchMakingGroupDataListener)
    fun getGroupInfoByUser(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener)
    fun getRequestingStatus(matchId: Int, listener: MatchMaking.MatchMakingDataListener)
    /**
     * Names the group by its code as well as by the match id; point and extraData are passed in
     * the same form as for createGroup.
     */
    fun joinGroup(matchId: Int, groupCode: String, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener)
    fun kickGroupUser(matchId: Int, targetPlayerId: Long, listener: MatchMaking.MatchMakingGroupDataListener)
    fun leaveGroup(matchId: Int, listener: MatchMaking.MatchMakingResultListener)
    fun requestGroupMatching(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener)
    fun requestMatchMaking(matchId: Int, point: Int, extraData: String?, listener: MatchMaking.MatchMakingDataListener)
    /**
     * The ready flag is sent together with point and extraData in one update.
     */
    fun updateGroupUser(matchId: Int, ready: Boolean, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener)
}
