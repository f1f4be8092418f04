/*
 * Contract for the chat module, named HiveModuleName.Chat by default. Channel, connection, custom
 * data, direct message and user listeners are each added under a caller-chosen unique key, and the
 * matching remove call takes only that key. Each add should therefore be paired with a remove
 * using the same string, or the listener stays registered. Requests take an id or a params object
 * plus a call-specific listener. sendMessage has four overloads, covering channel and direct
 * messages, each with and without a listener.
 */
package com.galvivo.module.interfaces

import com.galvivo.Chat
import com.galvivo.module.HiveModule
import com.galvivo.module.HiveModuleName

interface HiveChat : HiveModule {
    override fun getHiveModuleName(): String = HiveModuleName.Chat
    /**
     * Read as a property with no callback, unlike connect, disconnect and reconnect, which report
     * through listeners.
     */
    val isConnected: Boolean
    fun addChannelListener(uniqueKey: String, listener: Chat.ChannelListener)
    fun addConnectionListener(uniqueKey: String, listener: Chat.ConnectionListener)
    fun addCustomDataListener(uniqueKey: String, listener: Chat.CustomDataListener)
    fun addDirectMessageListener(uniqueKey: String, listener: Chat.DirectMessageListener)
    fun addUserListener(uniqueKey: String, listener: Chat.UserListener)
    /**
     * Block and unblock name the member by player id, and each has its own listener type.
     */
    fun blockMember(blockPlayerId: Long, listener: Chat.BlockMemberListener)
    fun createChannel(params: Chat.CreateChannelParams, listener: Chat.CreateChannelListener)
    fun deleteChannel(channelId: String, listener: Chat.DeleteChannelListener)
    fun disconnect(listener: Chat.DisconnectListener)
    fun enterChannel(params: Chat.EnterChannelParams, listener: Chat.EnterChannelListener)
    fun exitChannel(channelId: String, listener: Chat.ExitChannelListener)
    fun getBlockMembers(listener: Chat.GetBlockMembersListener)
    fun getChannelInfo(channelId: String, listener: Chat.GetChannelInfoListener)
    fun getChannelMembers(channelId: String, listener: Chat.GetChannelMembersListener)
    /**
     * The only params argument here that may be null.
     */
    fun getChannels(params: Chat.GetChannelsParams?, listener: Chat.GetChannelsListener)
    fun getChannelsByUser(listener: Chat.GetChannelsByUserListener)
    fun reconnect(listener: Chat.ReconnectListener)
    fun removeChannelListener(uniqueKey: String)
    fun removeConnectionListener(uniqueKey: String)
    fun removeCustomDataListener(uniqueKey: String)
    fun removeDirectMessageListener(uniqueKey: String)
    fun removeUserListener(uniqueKey: String)
    fun reportMessage(params: Chat.ReportMessageParams, listener: Chat.ReportMessageListener)
    fun sendMessage(params: Chat.ChannelSendMessageParams, listener: Chat.ChannelSendMessageListener)
    fun translate(params: Chat.TranslateParams, listener: Chat.TranslateListener)
    fun unblockMember(blockPlayerId: Long, listener: Chat.UnblockMemberListener)
    /**
     * This overload and the direct-message one below take no listener and return nothing, so the
     * caller gets no result for the send.
     */
    fun sendMessage(params: Chat.ChannelSendMessageParams)
    fun sendMessage(params: Chat.DirectSendMessageParams)
    fun sendMessage(params: Chat.DirectSendMessageParams, listener: Chat.DirectSendMessageListener)
    fun connect(listener: Chat.ConnectListener)
    /**
     * addReaction and removeReaction take identical arguments and the same listener type, naming
     * the message by its channel and message id.
     */
    fun addReaction(channel: Chat.Channel, messageId: String, type: Chat.ReactionType, listener: Chat.ReactionListener)
    fun removeReaction(channel: Chat.Channel, messageId: String, type: Chat.ReactionType, listener: Chat.ReactionListener)
    fun queryChannelMessageList(channel: Chat.Channel, params: Chat.ChannelMessageListQueryParams, listener: Chat.ChannelMessageListQueryListener)
    fun setTranslationEnabled(channel: Chat.Channel, isEnabled: Boolean, listener: Chat.ChannelTranslationSettingListener)
}
