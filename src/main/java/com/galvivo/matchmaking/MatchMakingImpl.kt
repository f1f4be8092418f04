/*
 * Routes every match making call through send: the public method fills a protocol request object
 * with its ids, and send wraps it in a Protocol, attaches the account's OAuth token and the
 * method's extra parameters, then fires the request. When the request finishes, the method's
 * response selector pulls the MatchMakingResponse out of the done request, success is turned into
 * a ResultAPI, and the callback is posted to the main looper. groupData and matchData adapt that
 * pair to the two data listener shapes, while deleteRequesting and leaveGroup pass on only the
 * result. The account is read at each call, so a changed token takes effect on the next request.
 */
package com.galvivo.matchmaking

import android.os.Handler
import android.os.Looper
import com.galvivo.MatchMaking
import com.galvivo.ResultAPI
import com.galvivo.core.HiveKeys
import com.galvivo.module.interfaces.HiveMatchMaking
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.matchmaking.CreateGroup
import com.galvivo.protocol.matchmaking.DeleteGroupMatching
import com.galvivo.protocol.matchmaking.DeleteRequesting
import com.galvivo.protocol.matchmaking.GetGroupInfoByGroupCode
import com.galvivo.protocol.matchmaking.GetGroupInfoByUser
import com.galvivo.protocol.matchmaking.GetRequestingStatus
import com.galvivo.protocol.matchmaking.JoinGroup
import com.galvivo.protocol.matchmaking.KickGroupUser
import com.galvivo.protocol.matchmaking.LeaveGroup
import com.galvivo.protocol.matchmaking.MatchMaking.MatchMakingResponse
import com.galvivo.protocol.matchmaking.RequestGroupMatching
import com.galvivo.protocol.matchmaking.RequestMatchMaking
import com.galvivo.protocol.matchmaking.UpdateGroupUser
import com.galvivo.standalone.HiveLifecycle

/**
 * The match making module: each call is one request to the match making server (polling, no
 * socket); its answer's data becomes the listener's MatchMakingData / MatchMakingGroupData, on the
 * main thread.
 */
internal object MatchMakingImpl : HiveMatchMaking {

    /**
     * T ties the request, its parameter setter and its response selector to one protocol type;
     * setParams defaults to adding nothing.
     */
    private fun <T : com.galvivo.protocol.matchmaking.MatchMaking> send(
        request: T,
        setParams: Protocol<T>.() -> Unit = {},
        response: (T) -> MatchMakingResponse,
        callback: (ResultAPI, MatchMakingResponse) -> Unit
    ) {
        val protocol = Protocol { request }
        // The token is read from the account at send time, and with no token the request goes out
        // without one; setParams then adds the method's own parameters.
        HiveLifecycle.account.oauthToken?.let { protocol.setOauthToken(it) }
        protocol.setParams()
        protocol.request { done ->
            val resp = response(done)
            // A failure keeps the server's code and text in the message, e.g. msgCode 3 and msg
            // "full" give "(3) full"; the response is passed on either way, so data listeners
            // still receive resp.data on failure.
            val result = if (resp.isSuccess) ResultAPI()
            else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.MatchMakingResponseError, "(${resp.msgCode}) ${resp.msg}")
            Handler(Looper.getMainLooper()).post { callback(result, resp) }
        }
    }

    /**
     * Adds point and extraData as request parameters for createGroup, joinGroup,
     * requestMatchMaking and updateGroupUser, with extraData passed even when null.
     */
    private fun Protocol<*>.setRequestInfo(point: Int, extraData: String?) {
        setParam(HiveKeys.KEY_point, point)
        setParam(HiveKeys.KEY_extraData, extraData)
    }

    /**
     * Wraps the response data in MatchMakingGroupData for group calls, whatever the result.
     */
    private fun groupData(listener: MatchMaking.MatchMakingGroupDataListener): (ResultAPI, MatchMakingResponse) -> Unit =
        { result, resp -> listener.onMatchMakingGroupData(result, MatchMaking.MatchMakingGroupData(resp.data)) }

    private fun matchData(listener: MatchMaking.MatchMakingDataListener): (ResultAPI, MatchMakingResponse) -> Unit =
        { result, resp -> listener.onMatchMakingData(result, MatchMaking.MatchMakingData(resp.data)) }

    override fun createGroup(matchId: Int, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(CreateGroup().also { it.matchId = matchId }, { setRequestInfo(point, extraData) }, { it.response }, groupData(listener))

    override fun deleteGroupMatching(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(DeleteGroupMatching().also { it.matchId = matchId }, response = { it.response }, callback = groupData(listener))

    /**
     * Drops the response and reports only the result, as leaveGroup does too.
     */
    override fun deleteRequesting(matchId: Int, listener: MatchMaking.MatchMakingResultListener) =
        send(DeleteRequesting().also { it.matchId = matchId }, response = { it.response }) { result, _ -> listener.onMatchMakingResult(result) }

    override fun getGroupInfoByGroupCode(groupCode: String, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(GetGroupInfoByGroupCode().also { it.groupCode = groupCode }, response = { it.response }, callback = groupData(listener))

    override fun getGroupInfoByUser(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(GetGroupInfoByUser().also { it.matchId = matchId }, response = { it.response }, callback = groupData(listener))

    override fun getRequestingStatus(matchId: Int, listener: MatchMaking.MatchMakingDataListener) =
        send(GetRequestingStatus().also { it.matchId = matchId }, response = { it.response }, callback = matchData(listener))

    override fun joinGroup(matchId: Int, groupCode: String, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(JoinGroup().also { it.matchId = matchId; it.groupCode = groupCode }, { setRequestInfo(point, extraData) }, { it.response }, groupData(listener))

    override fun kickGroupUser(matchId: Int, targetPlayerId: Long, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(KickGroupUser().also { it.matchId = matchId; it.targetPlayerId = targetPlayerId }, response = { it.response }, callback = groupData(listener))

    override fun leaveGroup(matchId: Int, listener: MatchMaking.MatchMakingResultListener) =
        send(LeaveGroup().also { it.matchId = matchId }, response = { it.response }) { result, _ -> listener.onMatchMakingResult(result) }

    override fun requestGroupMatching(matchId: Int, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(RequestGroupMatching().also { it.matchId = matchId }, response = { it.response }, callback = groupData(listener))

    override fun requestMatchMaking(matchId: Int, point: Int, extraData: String?, listener: MatchMaking.MatchMakingDataListener) =
        send(RequestMatchMaking().also { it.matchId = matchId }, { setRequestInfo(point, extraData) }, { it.response }, matchData(listener))

    /**
     * ready is set both on the request object and, in setParams, as the ready parameter, followed
     * by point and extraData.
     */
    override fun updateGroupUser(matchId: Int, ready: Boolean, point: Int, extraData: String?, listener: MatchMaking.MatchMakingGroupDataListener) =
        send(UpdateGroupUser().also { it.matchId = matchId; it.ready = ready }, {
            setParam(HiveKeys.KEY_ready, ready)
            setRequestInfo(point, extraData)
        }, { it.response }, groupData(listener))
}
