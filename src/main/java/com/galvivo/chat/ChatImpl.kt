/*
 * Turns each chat call into one request to the chat server and hands the outcome to the caller's
 * listener on the main thread. connect has to succeed first, because it stores the game index that
 * every later channel and user request copies. Every request goes through send, which attaches the
 * account's OAuth token, applies the call's parameters and turns the server's reply into a
 * ResultAPI. Calls that need the socket skip the server and answer at once, on the caller's
 * thread, with a not-supported result.
 */
package com.galvivo.chat

import android.net.Uri
import android.os.Handler
import android.os.Looper
import com.galvivo.Chat
import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.module.interfaces.HiveChat
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.chat.ChatResponse
import com.galvivo.protocol.chat.channel.AddLike
import com.galvivo.protocol.chat.channel.CreateChannel
import com.galvivo.protocol.chat.channel.CreateOneOnOneChannel
import com.galvivo.protocol.chat.channel.DeleteChannel
import com.galvivo.protocol.chat.channel.EnterChannel
import com.galvivo.protocol.chat.channel.ExitChannel
import com.galvivo.protocol.chat.channel.GetChannelInfo
import com.galvivo.protocol.chat.channel.GetChannelMembers
import com.galvivo.protocol.chat.channel.GetChannels
import com.galvivo.protocol.chat.channel.MessageList
import com.galvivo.protocol.chat.channel.RemoveLike
import com.galvivo.protocol.chat.channel.TranslationSetting
import com.galvivo.protocol.chat.user.BlockMember
import com.galvivo.protocol.chat.user.GetBlockMembers
import com.galvivo.protocol.chat.user.GetChannelsByUser
import com.galvivo.protocol.chat.user.GetSocketToken
import com.galvivo.protocol.chat.user.UnblockMember
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONArray
import org.json.JSONObject

/**
 * The chat module over the chat server's REST calls. connect fetches the chat token and the game
 * index that every later call uses. Live messages need the chat socket, which this build has not:
 * sending and translating report that, and the socket listeners are kept but never called.
 */
internal object ChatImpl : HiveChat {
    /**
     * Set only by a successful connect. Every channel and user request copies it, so a request
     * made before any connect has succeeded carries -1, and a later failed connect leaves the
     * previous value in place.
     */
    private var gameIndex = -1
    /**
     * Read through isConnected. It becomes true after a successful connect and false after
     * disconnect. A failed connect does not change it, and no request checks it.
     */
    private var connected = false
    /**
     * Each map is keyed by the caller's uniqueKey. Adding under a key already present replaces the
     * old listener, and removing an absent key does nothing.
     */
    private val channelListeners = HashMap<String, Chat.ChannelListener>()
    private val connectionListeners = HashMap<String, Chat.ConnectionListener>()
    private val customDataListeners = HashMap<String, Chat.CustomDataListener>()
    private val directMessageListeners = HashMap<String, Chat.DirectMessageListener>()
    private val userListeners = HashMap<String, Chat.UserListener>()

    override val isConnected: Boolean get() = connected

    /**
     * The account's vid, or an empty string when it has none. It is read anew on each use, so
     * every request follows the current account.
     */
    private val playerId: String get() = HiveLifecycle.account.vid ?: ""

    /**
     * setParams runs with the Protocol as receiver, after the OAuth token is attached when the
     * account has one. response picks the ChatResponse out of the finished request. A reply whose
     * isSuccess is false becomes RESPONSE_FAIL with ChatResponseError and the server's
     * resultMessage. Either way the callback also gets the raw response, so a caller that casts it
     * does so on failure as well.
     */
    private fun <T : ProtocolRequest> send(request: T, setParams: Protocol<T>.() -> Unit = {}, response: (T) -> ChatResponse, callback: (ResultAPI, ChatResponse) -> Unit) {
        val protocol = Protocol { request }
        HiveLifecycle.account.oauthToken?.let { protocol.setOauthToken(it) }
        protocol.setParams()
        protocol.request { done ->
            val resp = response(done)
            val result = if (resp.isSuccess) ResultAPI()
            else ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.ChatResponseError, resp.resultMessage)
            // Posting to the main looper means every listener reached through send runs on the
            // main thread, whatever thread finished the request.
            Handler(Looper.getMainLooper()).post { callback(result, resp) }
        }
    }

    /**
     * A fresh NOT_SUPPORTED result for the calls that need the chat socket. Those calls answer
     * synchronously on the caller's thread instead of going through send.
     */
    private fun socketMissing() = ResultAPI(ResultAPI.NOT_SUPPORTED, ResultAPI.Code.ChatResponseError, "chat socket is not available")

    /**
     * A null array gives an empty list, and entries that are not JSON objects are skipped. For
     * example, [{...}, 5, {...}] yields two items.
     */
    private fun <T> JSONArray?.mapObjects(transform: (JSONObject) -> T): ArrayList<T> = ArrayList<T>().also { list ->
        if (this != null) for (i in 0 until length()) optJSONObject(i)?.let { list.add(transform(it)) }
    }

    /**
     * Missing fields fall back to 0 from optLong and to an empty string from optString instead of
     * failing.
     */
    private fun member(json: JSONObject) = Chat.Member(json.optLong("playerId"), json.optString("connectedTime"), json.optLong("connectedTimeMillis"))

    private fun channelMessage(json: JSONObject) = Chat.ChannelMessage(
        messageId = json.optString("messageId"), from = json.optLong("from"), to = json.optString("to"),
        message = json.optString("message"), extraData = json.optString("extraData"),
        timestamp = json.optString("timestamp"), timestampMillis = json.optLong("timestampMillis")
    )

    override fun addChannelListener(uniqueKey: String, listener: Chat.ChannelListener) { channelListeners[uniqueKey] = listener }
    override fun addConnectionListener(uniqueKey: String, listener: Chat.ConnectionListener) { connectionListeners[uniqueKey] = listener }
    override fun addCustomDataListener(uniqueKey: String, listener: Chat.CustomDataListener) { customDataListeners[uniqueKey] = listener }
    override fun addDirectMessageListener(uniqueKey: String, listener: Chat.DirectMessageListener) { directMessageListeners[uniqueKey] = listener }
    override fun addUserListener(uniqueKey: String, listener: Chat.UserListener) { userListeners[uniqueKey] = listener }
    override fun removeChannelListener(uniqueKey: String) { channelListeners.remove(uniqueKey) }
    override fun removeConnectionListener(uniqueKey: String) { connectionListeners.remove(uniqueKey) }
    override fun removeCustomDataListener(uniqueKey: String) { customDataListeners.remove(uniqueKey) }
    override fun removeDirectMessageListener(uniqueKey: String) { directMessageListeners.remove(uniqueKey) }
    override fun removeUserListener(uniqueKey: String) { userListeners.remove(uniqueKey) }

    /**
     * Connection listeners hear onConnectStarted before the token request is sent. The request
     * carries the current playerId on the request object, and the app id, device id and SDK
     * session token as parameters.
     */
    override fun connect(listener: Chat.ConnectListener) {
        connectionListeners.values.forEach { it.onConnectStarted() }
        send(GetSocketToken().also { it.playerId = playerId }, {
            setParam(HiveKeys.KEY_appId, Configuration.appId)
            setParam(HiveKeys.KEY_did, HiveLifecycle.account.did)
            setParam(HiveKeys.KEY_hiveSdkToken, HiveLifecycle.account.vidSession)
        }, { it.response }) { result, resp ->
            if (result.isSuccess) {
                // The response is cast only on success. On failure, gameIndex and connected keep
                // whatever they held before.
                gameIndex = (resp as GetSocketToken.GetSocketTokenResponse).gameIndex
                connected = true
            }
            // The caller's listener is told first, then the registered connection listeners, all
            // on the main thread.
            listener.onResult(result)
            connectionListeners.values.forEach { it.onConnectCompleted(result) }
        }
    }

    /**
     * Reconnecting is a plain connect. The two lists handed to the listener are always empty.
     */
    override fun reconnect(listener: Chat.ReconnectListener) =
        connect(object : Chat.ConnectListener {
            override fun onResult(result: ResultAPI) = listener.onResult(result, ArrayList(), ArrayList())
        })

    /**
     * No request is sent. The flag is cleared, and the caller and the connection listeners are
     * told at once on the caller's thread, not posted to the main thread.
     */
    override fun disconnect(listener: Chat.DisconnectListener) {
        connected = false
        listener.onResult(ResultAPI())
        connectionListeners.values.forEach { it.onDisconnected() }
    }

    override fun createChannel(params: Chat.CreateChannelParams, listener: Chat.CreateChannelListener) {
        // A one-on-one channel uses its own request. That request takes the other player and the
        // history flag, but no password, member limit or type.
        if (params.type == Chat.ChannelType.ONE_ON_ONE) {
            send(CreateOneOnOneChannel().also { it.gameIndex = gameIndex }, {
                setParam(HiveKeys.KEY_channelId, params.channelId)
                setParam(HiveKeys.KEY_channelName, params.channelName)
                setParam(HiveKeys.KEY_playerId, playerId)
                setParam(HiveKeys.KEY_otherPlayerId, params.otherPlayerId)
                setParam(HiveKeys.KEY_chatHistoryAllowed, params.chatHistoryAllowed)
            }, { it.response }) { result, _ -> listener.onResult(result) }
            return
        }
        // Every other channel type goes through CreateChannel and sends its enum name as the type
        // parameter.
        send(CreateChannel().also { it.gameIndex = gameIndex }, {
            setParam(HiveKeys.KEY_channelId, params.channelId)
            setParam(HiveKeys.KEY_playerId, playerId)
            setParam(HiveKeys.KEY_password, params.password)
            setParam(HiveKeys.KEY_channelName, params.channelName)
            setParam(HiveKeys.KEY_maxMemberCount, params.maxMemberCount)
            setParam(HiveKeys.KEY_type, params.type.name)
        }, { it.response }) { result, _ -> listener.onResult(result) }
    }

    /**
     * With no extra parameters, the call names the response argument so that send's default empty
     * setParams applies.
     */
    override fun deleteChannel(channelId: String, listener: Chat.DeleteChannelListener) =
        send(DeleteChannel().also { it.gameIndex = gameIndex; it.channelId = channelId }, response = { it.response }) { result, _ -> listener.onResult(result) }

    override fun enterChannel(params: Chat.EnterChannelParams, listener: Chat.EnterChannelListener) =
        send(EnterChannel().also { it.gameIndex = gameIndex; it.channelId = params.channelId }, {
            setParam(HiveKeys.KEY_playerId, playerId)
            setParam(HiveKeys.KEY_password, params.password)
        }, { it.response }) { result, _ -> listener.onResult(result) }

    override fun exitChannel(channelId: String, listener: Chat.ExitChannelListener) =
        send(ExitChannel().also { it.gameIndex = gameIndex; it.channelId = channelId }, {
            setParam(HiveKeys.KEY_playerId, playerId)
        }, { it.response }) { result, _ -> listener.onResult(result) }

    override fun getChannelInfo(channelId: String, listener: Chat.GetChannelInfoListener) =
        send(GetChannelInfo().also { it.gameIndex = gameIndex; it.channelId = channelId }, response = { it.response }) { result, resp ->
            resp as GetChannelInfo.GetChannelInfoResponse
            // The channel is null when the reply has no info object, and the member list is empty
            // when the reply has no members array.
            listener.onResult(result, resp.infoJsonObject?.let { Chat.Channel(it) }, resp.membersJsonArray.mapObjects(::member))
        }

    override fun getChannelMembers(channelId: String, listener: Chat.GetChannelMembersListener) =
        send(GetChannelMembers().also { it.gameIndex = gameIndex; it.channelId = channelId }, response = { it.response }) { result, resp ->
            listener.onResult(result, (resp as GetChannelMembers.GetChannelMembersResponse).membersJsonArray.mapObjects(::member))
        }

    override fun getChannels(params: Chat.GetChannelsParams?, listener: Chat.GetChannelsListener) {
        // Only the filters that are set become query pairs, joined by &. Empty channelId,
        // channelName and pageOrder strings are dropped, and those three are encoded with
        // Uri.encode, while type and sort are not. For example, channelName "a b", pageSize 10 and
        // pageNumber 2 give "channelName=a%20b&pageSize=10&pageNumber=2". A null params gives an
        // empty query.
        val query = listOfNotNull(
            params?.type?.let { "type=${it.name}" }, params?.channelId?.takeIf { it.isNotEmpty() }?.let { "channelId=${Uri.encode(it)}" },
            params?.channelName?.takeIf { it.isNotEmpty() }?.let { "channelName=${Uri.encode(it)}" }, params?.sort?.let { "sort=${it.value}" },
            params?.pageOrder?.takeIf { it.isNotEmpty() }?.let { "pageOrder=${Uri.encode(it)}" }, params?.pageSize?.let { "pageSize=$it" },
            params?.pageNumber?.let { "pageNumber=$it" }
        ).joinToString("&")
        send(GetChannels().also { it.gameIndex = gameIndex; it.queryString = query }, response = { it.response }) { result, resp ->
            resp as GetChannels.GetChannelsResponse
            // The page is null when the reply has no page object, and any missing field in it
            // reads as 0.
            val page = resp.pageJsonObject?.let { Chat.ChannelPage(it.optInt("size"), it.optInt("currentPage"), it.optInt("totalElements"), it.optInt("totalPages")) }
            listener.onResult(result, resp.contentJsonArray.mapObjects { Chat.Channel(it) }, page)
        }
    }

    override fun getChannelsByUser(listener: Chat.GetChannelsByUserListener) =
        send(GetChannelsByUser().also { it.gameIndex = gameIndex; it.playerId = playerId }, response = { it.response }) { result, resp ->
            listener.onResult(result, (resp as GetChannelsByUser.GetChannelsByUserResponse).channelsJsonArray.mapObjects { Chat.Channel(it) })
        }

    /**
     * The numeric id of the player to block is sent as a string. Unblocking does the same through
     * the request's blockedPlayerId field.
     */
    override fun blockMember(blockPlayerId: Long, listener: Chat.BlockMemberListener) =
        send(BlockMember().also { it.gameIndex = gameIndex; it.playerId = playerId; it.blockPlayerId = blockPlayerId.toString() }, response = { it.response }) { result, _ -> listener.onResult(result) }

    override fun unblockMember(blockPlayerId: Long, listener: Chat.UnblockMemberListener) =
        send(UnblockMember().also { it.gameIndex = gameIndex; it.playerId = playerId; it.blockedPlayerId = blockPlayerId.toString() }, response = { it.response }) { result, _ -> listener.onResult(result) }

    override fun getBlockMembers(listener: Chat.GetBlockMembersListener) =
        send(GetBlockMembers().also { it.gameIndex = gameIndex; it.playerId = playerId }, response = { it.response }) { result, resp ->
            listener.onResult(result, (resp as GetBlockMembers.GetBlockMembersResponse).blockedUsersJsonArray.mapObjects {
                Chat.BlockMember(it.optLong("playerId"), it.optString("blockedTime"), it.optLong("blockedTimeMillis"))
            })
        }

    /**
     * The reaction type is never sent to the server; it is only handed back to the listener with
     * the result. Here the player id goes as a parameter.
     */
    override fun addReaction(channel: Chat.Channel, messageId: String, type: Chat.ReactionType, listener: Chat.ReactionListener) =
        send(AddLike().also { it.gameIndex = gameIndex; it.channelId = channel.channelId; it.messageId = messageId }, {
            setParam(HiveKeys.KEY_playerId, playerId)
        }, { it.response }) { result, _ -> listener.onResult(result, type) }

    /**
     * Unlike addReaction, this call puts the player id on the request object instead of sending it
     * as a parameter.
     */
    override fun removeReaction(channel: Chat.Channel, messageId: String, type: Chat.ReactionType, listener: Chat.ReactionListener) =
        send(RemoveLike().also { it.gameIndex = gameIndex; it.channelId = channel.channelId; it.messageId = messageId; it.playerId = playerId }, response = { it.response }) { result, _ ->
            listener.onResult(result, type)
        }

    override fun queryChannelMessageList(channel: Chat.Channel, params: Chat.ChannelMessageListQueryParams, listener: Chat.ChannelMessageListQueryListener) {
        // Each set field becomes one pair, in the order prevSize, nextSize, messageId, order, and
        // the values are written as given. For example, prevSize 20 and nextSize 0 give
        // "prevSize=20&nextSize=0".
        val query = listOfNotNull(
            params.prevSize?.let { "prevSize=$it" }, params.nextSize?.let { "nextSize=$it" },
            params.messageId?.let { "messageId=$it" }, params.order?.let { "order=$it" }
        ).joinToString("&")
        send(MessageList().also { it.gameIndex = gameIndex; it.channelId = channel.channelId; it.queryString = query }, response = { it.response }) { result, resp ->
            resp as MessageList.MessageListResponse
            // A failed call gives the listener null instead of a response. On success, the
            // messages come from the content array, with any missing field defaulted.
            listener.onResult(result, if (result.isFailure) null else Chat.ChannelMessageListQueryResponse(
                resp.hasNext, resp.nextMessageId, resp.hasPrev, resp.prevMessageId, resp.contentJsonArray.mapObjects(::channelMessage)
            ))
        }
    }

    /**
     * Here the channel id goes as a parameter, not on the request object.
     */
    override fun setTranslationEnabled(channel: Chat.Channel, isEnabled: Boolean, listener: Chat.ChannelTranslationSettingListener) =
        send(TranslationSetting().also { it.gameIndex = gameIndex }, {
            setParam(HiveKeys.KEY_playerId, playerId)
            setParam(HiveKeys.KEY_channelId, channel.channelId)
            setParam(HiveKeys.KEY_enabled, isEnabled)
        }, { it.response }) { result, _ -> listener.onResult(result) }

    override fun reportMessage(params: Chat.ReportMessageParams, listener: Chat.ReportMessageListener) = listener.onResult(socketMissing())
    override fun translate(params: Chat.TranslateParams, listener: Chat.TranslateListener) = listener.onResult(socketMissing(), null)
    /**
     * The overloads that take no listener do nothing at all.
     */
    override fun sendMessage(params: Chat.ChannelSendMessageParams) {}
    override fun sendMessage(params: Chat.ChannelSendMessageParams, listener: Chat.ChannelSendMessageListener) = listener.onResult(socketMissing(), params)
    override fun sendMessage(params: Chat.DirectSendMessageParams) {}
    override fun sendMessage(params: Chat.DirectSendMessageParams, listener: Chat.DirectSendMessageListener) = listener.onResult(socketMissing(), params)
}
