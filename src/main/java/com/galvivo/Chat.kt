package com.galvivo

import com.galvivo.core.optStringOrNull
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveChat
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.Locale

object Chat {
    @JvmStatic
    val TAG: String = "Chat"

    // Chat module instance, looked up once from the module manager
    private val hiveChat: HiveChat? by lazy {
        // `as?` yields null instead of throwing when the module is absent or is not a HiveChat.
        // `lazy` caches whatever the first access returns, null included, so a missing module
        // stays missing for the life of this object.
        HiveModuleManager.getHiveModule(HiveChat::class.java.name) as? HiveChat
    }

    @JvmStatic
    fun addChannelListener(uniqueKey: String, listener: ChannelListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        // Listener registration has no fallback. When the chat module is absent the call does
        // nothing and the caller is not told.
        hiveChat?.addChannelListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun addConnectionListener(uniqueKey: String, listener: ConnectionListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.addConnectionListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun addCustomDataListener(uniqueKey: String, listener: CustomDataListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.addCustomDataListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    @Deprecated("This method is no longer used. Please use [UserListener] instead")
    fun addDirectMessageListener(uniqueKey: String, listener: DirectMessageListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.addDirectMessageListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun addUserListener(uniqueKey: String, listener: UserListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.addUserListener(uniqueKey, listener)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun blockMember(blockPlayerId: Long, listener: BlockMemberListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("blockPlayerId = %s", blockPlayerId))
        hiveChat?.blockMember(blockPlayerId, listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    @Deprecated("This method is no longer used. Please use [connect(listener: ConnectListener)] instead")
    fun connect(extraData: String?, listener: ConnectListener) {
        // extraData is only logged. The chat module is called through the single-argument connect,
        // so the value is never forwarded.
        LoggerImpl.apiCalledLog(TAG, String.format("extraData = %s", extraData))
        LoggerImpl.w("This method is no longer used. Please use [connect(listener: ConnectListener)] instead")
        hiveChat?.connect(listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    /**
     * A method to create a new channel.
     *
     * @param params [com.galvivo.Chat.CreateChannelParams] - Inputs for the method to create a new channel.
     * @param listener [com.galvivo.Chat.CreateChannelListener] - Method execution results
     */
    @JvmStatic
    fun createChannel(params: CreateChannelParams, listener: CreateChannelListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("params = %s", params.toString()))
        hiveChat?.createChannel(params, listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Method to delete a channel.
     *
     * @param channelId String - Channel Id
     * @param listener DeleteChannelListener
     */
    @JvmStatic
    fun deleteChannel(channelId: String, listener: DeleteChannelListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("channelId = %s", channelId))
        hiveChat?.deleteChannel(channelId, listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun disconnect(listener: DisconnectListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.disconnect(listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * <p>A method to enter an existing channel.</p>
     *
     * @param params [com.galvivo.Chat.EnterChannelParams] - Inputs for the method to enter an existing channel.
     * @param listener [com.galvivo.Chat.EnterChannelListener] - Method execution results
     */
    @JvmStatic
    fun enterChannel(params: EnterChannelParams, listener: EnterChannelListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("params = %s", params.toString()))
        hiveChat?.enterChannel(params, listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * Exit a channel you entered.
     *
     * @param channelId String - Channel Id
     * @param listener ExitChannelListener
     */
    @JvmStatic
    fun exitChannel(channelId: String, listener: ExitChannelListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("channelId = %s", channelId))
        hiveChat?.exitChannel(channelId, listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun getBlockMembers(listener: GetBlockMembersListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.getBlockMembers(listener)
            ?: listener.onResult(libraryMissingError, ArrayList())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * <p>The method to get information about the channel.</p>
     *
     * @param channelId String - Channel Id
     * @param listener GetChannelInfoListener
     */
    @JvmStatic
    fun getChannelInfo(channelId: String, listener: GetChannelInfoListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("channelId = %s", channelId))
        hiveChat?.getChannelInfo(channelId, listener)
            ?: listener.onResult(libraryMissingError, null, ArrayList())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * <p>The method to get the list of members of the channel.</p>
     *
     * @param channelId String - Channel Id
     * @param listener GetChannelMembersListener
     */
    @JvmStatic
    fun getChannelMembers(channelId: String, listener: GetChannelMembersListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("channelId = %s", channelId))
        hiveChat?.getChannelMembers(channelId, listener)
            ?: listener.onResult(libraryMissingError, ArrayList())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     *  Method to get the channel list paging based on meta information
     *
     * @param params [com.galvivo.Chat.GetChannelsParams] getChannels parameters
     * @param listener getChannels completion callback
     */
    @JvmStatic
    fun getChannels(params: GetChannelsParams?, listener: GetChannelsListener) {
        // `params` may be null; Kotlin's `Any?.toString()` then logs the text "null" instead of
        // throwing.
        LoggerImpl.apiCalledLog(TAG, String.format("params = %s", params.toString()))
        hiveChat?.getChannels(params, listener)
            ?: listener.onResult(libraryMissingError, ArrayList(), null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The method to supply a collection of channels that the player has entered.
     *
     * @param listener GetChannelsByUserListener
     */
    @JvmStatic
    fun getChannelsByUser(listener: GetChannelsByUserListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.getChannelsByUser(listener)
            ?: listener.onResult(libraryMissingError, ArrayList())
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The getter builds a new ResultAPI on every access, so no instance is shared between
     * callbacks.
     */
    private val libraryMissingError: ResultAPI
        private get() {
            return ResultAPI(
                -13,
                ResultAPI.Code.CommonLibraryMissing,
                "HiveChat"
            )
        }

    @JvmStatic
    val isConnected: Boolean
        get() {
            LoggerImpl.apiCalledLog(TAG, "")
            // Reports false when the chat module is absent, just as for a real disconnected state.
            val isConnected = hiveChat?.isConnected ?: false
            LoggerImpl.apiReturnLog(TAG, "result = $isConnected")
            return isConnected
        }

    @JvmStatic
    @Deprecated("Use connect() instead. Will be removed in the next version")
    fun reconnect(listener: ReconnectListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.reconnect(listener)
            ?: listener.onResult(libraryMissingError, ArrayList(), ArrayList())
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun removeChannelListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.removeChannelListener(uniqueKey)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun removeConnectionListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.removeConnectionListener(uniqueKey)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun removeCustomDataListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.removeCustomDataListener(uniqueKey)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    @Deprecated("This method is no longer used. Please use [UserListener] instead")
    fun removeDirectMessageListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.removeDirectMessageListener(uniqueKey)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun removeUserListener(uniqueKey: String) {
        LoggerImpl.apiCalledLog(TAG, String.format("uniqueKey = %s", uniqueKey))
        hiveChat?.removeUserListener(uniqueKey)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    @JvmStatic
    fun reportMessage(params: ReportMessageParams, listener: ReportMessageListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("params = %s", params))
        hiveChat?.reportMessage(params, listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The method to send a message to the channel.
     *
     * @param params [com.galvivo.Chat.ChannelSendMessageParams] - Inputs for the method to send a message to a channel.
     *
     */
    @JvmStatic
    fun sendMessage(params: ChannelSendMessageParams, listener: ChannelSendMessageListener) {
        // Unlike most calls here, this logs no parameters, so the message content is not written
        // to the log.
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.sendMessage(params, listener)
            ?: listener.onResult(libraryMissingError, params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun translate(params: TranslateParams, listener: TranslateListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("params = %s", params))
        hiveChat?.translate(params, listener)
            ?: listener.onResult(libraryMissingError, null)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun unblockMember(blockPlayerId: Long, listener: UnblockMemberListener) {
        LoggerImpl.apiCalledLog(TAG, String.format("blockPlayerId = %s", blockPlayerId))
        hiveChat?.unblockMember(blockPlayerId, listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    /**
     * The method to send a message to the channel.
     *
     * @param params [com.galvivo.Chat.ChannelSendMessageParams] - Inputs for the method to send a message to a channel.
     *
     */
    @JvmStatic
    fun sendMessage(params: ChannelSendMessageParams) {
        LoggerImpl.apiCalledLog(TAG, "")
        // Without a listener there is no way to report failure, so a missing module makes this
        // call a silent no-op.
        hiveChat?.sendMessage(params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun sendMessage(params: DirectSendMessageParams) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.sendMessage(params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun sendMessage(params: DirectSendMessageParams, listener: DirectSendMessageListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.sendMessage(params, listener)
            ?: listener.onResult(libraryMissingError, params)
        LoggerImpl.apiReturnLog(TAG, "")
    }

    @JvmStatic
    fun connect(listener: ConnectListener) {
        LoggerImpl.apiCalledLog(TAG, "")
        hiveChat?.connect(listener)
            ?: listener.onResult(libraryMissingError)
        LoggerImpl.apiReturnLog(Promotion.TAG, "")
    }

    interface ChannelListener {
        fun onChannelMessage(message: ChannelMessage)
        fun onNoticeMessage(message: ChannelNoticeMessage)
        fun onEnteredMember(member: EnteredMember)
        fun onExitedMember(member: ExitedMember)
        fun onDeletedChannel(channel: DeletedChannel)
        fun onAddReaction(reaction: Reaction)
        fun onRemoveReaction(reaction: Reaction)
    }

    interface ConnectionListener {
        fun onConnectStarted()
        fun onConnectCompleted(result: ResultAPI)

        @Deprecated("Will be removed in the next version. Use onConnectCompleted() instead.")
        fun onConnected()
        fun onDisconnected()

        @Deprecated("No longer called. Use onConnectStarted() instead.")
        fun onReconnectStarted()

        @Deprecated("No longer called. Use onConnected() instead.")
        fun onReconnected(
            result: ResultAPI,
            channelIds: ArrayList<String>,
            failChannelIds: ArrayList<String>
        )
    }

    interface CustomDataListener {
        fun onCustomData(data: String)
    }

    interface UserListener {
        fun onDirectMessage(message: DirectMessage)
        fun onNoticeMessage(message: NoticeMessage)
    }

    @Deprecated("This interface is no longer used. Please use [UserListener] instead")
    interface DirectMessageListener {
        fun onDirectMessage(message: DirectMessage)
    }

    @Deprecated("No longer needed. Use ConnectListener with connect() instead.")
    interface ReconnectListener {
        fun onResult(
            result: ResultAPI,
            channelIds: ArrayList<String>,
            failChannelIds: ArrayList<String>
        )
    }

    interface BlockMemberListener {
        fun onResult(result: ResultAPI)
    }

    data class BlockMember(
        val playerId: Long,
        val blockedTime: String,
        val blockedTimeMillis: Long
    ) {

        /**
         * A put that throws is logged, and the object is returned with the fields added before it.
         * The same pattern holds for the other catching toJSON methods.
         */
        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("playerId", playerId)
                jsonObject.put("blockedTime", blockedTime)
                jsonObject.put("blockedTimeMillis", blockedTimeMillis)
            } catch (e: Exception) {
                LoggerImpl.w("BlockMember toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }

        override fun toString(): String {
            return "BlockMember(playerId=$playerId, blockedTime=$blockedTime, blockedTimeMillis=$blockedTimeMillis)"
        }
    }

    /**
     * Channel object
     *
     * @property channelId Channel Id
     * @property type Channel Type
     * @property owner Owner of the channel
     * @property channelName Channel name
     * @property memberCount Number of entered users
     * @property maxMemberCount Maximum number of channel members
     * @property regTime Channel creation time
     * @property regTimeMillis Unix time
     * @property chatHistoryAllowed Whether chat history is allowed
     */
    class Channel(
        val channelId: String, val type: ChannelType, val owner: String, val channelName: String,
        val memberCount: Int, val maxMemberCount: Int, val regTime: String,
        val regTimeMillis: Long, val chatHistoryAllowed: Boolean
    ) {

        /**
         * Channel is a plain class, not a data class, so two Channels parsed from the same JSON
         * are not equal. Equality is by reference.
         */
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optString("channelId"),
            ChannelType.getValueOrDefault(jsonObject.optString("type")),
            jsonObject.optString("owner"),
            jsonObject.optString("channelName"),
            jsonObject.optInt("memberCount"),
            jsonObject.optInt("maxMemberCount"),
            jsonObject.optString("regTime"),
            jsonObject.optLong("regTimeMillis", 0L),
            jsonObject.optBoolean("chatHistoryAllowed", false)
        )

        /**
         * Method to add an emotion to a message
         *
         * @param messageId String - Message Id
         * @param type Reaction Type
         * @param listener ReactionListener
         */
        fun addReaction(messageId: String, type: ReactionType, listener: ReactionListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("messageId = %s", messageId))
            // The channel instance itself is passed to the module. The fallback echoes the
            // requested reaction type back to the listener.
            hiveChat?.addReaction(this, messageId, type, listener)
                ?: listener.onResult(libraryMissingError, type)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * Supply paging channel message list (Cursor method)
         *
         * @param params [com.galvivo.Chat.ChannelMessageListQueryParams] - Inquiry parameters
         * @param listener [com.galvivo.Chat.ChannelMessageListQueryListener]
         */
        fun query(
            params: ChannelMessageListQueryParams,
            listener: ChannelMessageListQueryListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("params = %s", params))
            hiveChat?.queryChannelMessageList(this, params, listener)
                ?: listener.onResult(libraryMissingError, null)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        /**
         * The method to remove emotion to a message
         *
         * @param messageId String - Message Id
         * @param type Reaction Type
         * @param listener ReactionListener
         */
        fun removeReaction(messageId: String, type: ReactionType, listener: ReactionListener) {
            LoggerImpl.apiCalledLog(TAG, String.format("messageId = %s", messageId))
            hiveChat?.removeReaction(this, messageId, type, listener)
                ?: listener.onResult(libraryMissingError, type)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun setTranslationEnabled(
            isEnabled: Boolean,
            listener: ChannelTranslationSettingListener
        ) {
            LoggerImpl.apiCalledLog(TAG, String.format("isEnabled = %s", isEnabled))
            hiveChat?.setTranslationEnabled(this, isEnabled, listener)
                ?: listener.onResult(libraryMissingError)
            LoggerImpl.apiReturnLog(TAG, "")
        }

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                // The type is written by enum name, which ChannelType.getValueOrDefault reads back
                // when a Channel is parsed from this JSON.
                jsonObject.put("type", type.name)
                jsonObject.put("owner", owner)
                jsonObject.put("channelName", channelName)
                jsonObject.put("memberCount", memberCount)
                jsonObject.put("maxMemberCount", maxMemberCount)
                jsonObject.put("regTime", regTime)
                jsonObject.put("regTimeMillis", regTimeMillis)
                jsonObject.put("chatHistoryAllowed", chatHistoryAllowed)
            } catch (e: Exception) {
                LoggerImpl.w("Channel toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    interface ChannelMessageListQueryListener {
        fun onResult(result: ResultAPI, response: ChannelMessageListQueryResponse?)
    }

    /**
     * Page object for channel paging list
     *
     * @property size Total number of channels in the current page
     * @property currentPage Current loaded page number
     * @property totalElements The current total number of channels
     * @property totalPages Total number of pages
     */
    data class ChannelPage(
        val size: Int,
        val currentPage: Int,
        val totalElements: Int,
        val totalPages: Int
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("size", size)
                jsonObject.put("currentPage", currentPage)
                jsonObject.put("totalElements", totalElements)
                jsonObject.put("totalPages", totalPages)
            } catch (e: Exception) {
                LoggerImpl.w("ChannelPage toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }

        override fun toString(): String {
            return "ChannelPage(size=$size, currentPage=$currentPage, totalElements=$totalElements, totalPages=$totalPages)"
        }
    }

    interface ChannelSendMessageListener {
        /**
         * retryPrams holds the params of the send that this result belongs to, so a failed message
         * can be resent as is.
         */
        fun onResult(result: ResultAPI, retryPrams: ChannelSendMessageParams)
    }

    /**
     * Inputs the method to send a message to a channel.
     *
     * @property channelId Channel Id
     * @property message Message content
     * @property extraData Extra data
     * @property replyMessageId Id of the message being replied to
     * @property mentionedPlayerIds Ids of the mentioned players
     */
    data class ChannelSendMessageParams(
        val channelId: String,
        val message: String,
        val extraData: String? = null,
        val replyMessageId: String? = null,
        var mentionedPlayerIds: ArrayList<Long>? = null
    ) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optString("channelId"),
            jsonObject.optString("message"),
            jsonObject.optStringOrNull("extraData"),
            jsonObject.optStringOrNull("replyMessageId")
        ) {
            // The list is filled only when the array is present and non-empty. For a missing key
            // or for [] the field stays null, so [7, 8] gives [7, 8] while [] gives null.
            val mentionedPlayerIds = jsonObject.optJSONArray("mentionedPlayerIds")
            mentionedPlayerIds?.let {
                val tempArray = arrayListOf<Long>()
                for (i in 0 until mentionedPlayerIds.length()) {
                    // optLong returns 0 for an entry it cannot read as a number, so [5, "x"]
                    // becomes [5, 0].
                    tempArray.add(mentionedPlayerIds.optLong(i))
                }
                if (tempArray.size > 0) {
                    // mentionedPlayerIds is a `var` so that this secondary constructor can set it
                    // after delegating. Because it is declared in the primary constructor, it
                    // still takes part in equals, hashCode and copy.
                    this.mentionedPlayerIds = tempArray
                }
            }
        }
    }

    interface ChannelTranslationSettingListener {
        fun onResult(result: ResultAPI)
    }

    enum class ChannelType {
        PRIVATE, PUBLIC, GROUP, ONE_ON_ONE;

        companion object {
            @JvmStatic
            fun getValue(name: String): ChannelType? {
                return try {
                    // valueOf is case-sensitive and throws IllegalArgumentException on an unknown
                    // name. This catches it and returns null, so "public" gives null while
                    // "PUBLIC" gives PUBLIC.
                    valueOf(name)
                } catch (e: Exception) {
                    null
                }
            }

            @JvmStatic
            fun getValueOrDefault(name: String, fallback: ChannelType = PUBLIC): ChannelType {
                return try {
                    valueOf(name)
                } catch (e: Exception) {
                    fallback
                }
            }
        }
    }

    interface ConnectListener {
        fun onResult(result: ResultAPI)
    }

    interface CreateChannelListener {
        fun onResult(result: ResultAPI)
    }

    /**
     * Inputs for the method to create a new channel.
     *
     * @property channelId Channel Id
     * @property password Password for entering the channel
     * @property channelName Channel name
     * @property maxMemberCount Maximum number of channel members
     * @property type Channel Type
     * @property chatHistoryAllowed Whether chat history is allowed
     * @property otherPlayerId Player Id of the other user
     */
    data class CreateChannelParams(
        val channelId: String,
        val password: String?,
        val channelName: String,
        val maxMemberCount: Int,
        val type: ChannelType,
        val chatHistoryAllowed: Boolean,
        val otherPlayerId: Long
    ) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optString("channelId"),
            jsonObject.optString("password"),
            jsonObject.optString("channelName"),
            jsonObject.optInt("maxMemberCount"),
            ChannelType.getValueOrDefault(jsonObject.optString("type")),
            jsonObject.optBoolean("chatHistoryAllowed"),
            jsonObject.optLong("otherPlayerId")
        )
    }

    interface DeleteChannelListener {
        fun onResult(result: ResultAPI)
    }

    /**
     * Deleted channel object
     *
     * @property channelId Channel Id
     * @property timestamp Datetime information according to ISO 8601
     * @property timestampMillis Unix time
     */
    data class DeletedChannel(
        val channelId: String = "", val timestamp: String = "", val timestampMillis: Long = 0L
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("DeletedChannel toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    /**
     * Object of direct chat message
     *
     * @property messageId Unique message ID when sending to recipient
     * @property from Sender playerId
     * @property to Recipient playerId
     * @property message Message content
     * @property extraData User's custom data
     * @property timestamp Datetime information according to ISO 8601
     * @property timestampMillis Unix time
     */
    data class DirectMessage(
        val messageId: String = "", val from: Long = 0L, val to: Long = 0L, val message: String = "",
        val extraData: String = "", val timestamp: String = "", val timestampMillis: Long = 0L
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("messageId", messageId)
                jsonObject.put("from", from)
                jsonObject.put("to", to)
                jsonObject.put("message", message)
                jsonObject.put("extraData", extraData)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("DirectMessage toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    interface DirectSendMessageListener {
        fun onResult(result: ResultAPI, retryPrams: DirectSendMessageParams)
    }

    /**
     * Inputs for the method to send a direct message
     *
     * @property toPlayerId ID of user to receive messages
     * @property message Message content
     * @property extraData Users custom data
     */
    data class DirectSendMessageParams(
        val toPlayerId: Long,
        val message: String,
        val extraData: String? = null
    ) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optLong("toPlayerId"),
            jsonObject.optString("message"),
            jsonObject.optStringOrNull("extraData")
        )
    }

    interface DisconnectListener {
        fun onResult(result: ResultAPI)
    }

    interface EnterChannelListener {
        fun onResult(result: ResultAPI)
    }

    /**
     * Inputs for the method to enter an existing channel.
     *
     * @property channelId Channel Id
     * @property password Channel access password
     */
    data class EnterChannelParams(
        val channelId: String,
        val password: String?
    ) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optString("channelId"),
            jsonObject.optString("password")
        )
    }

    /**
     * Object of the entered member
     *
     * @property channelId Channel Id
     * @property playerId playerId of the entered user
     * @property timestamp Datetime information according to ISO 8601
     * @property timestampMillis Unix time
     */
    data class EnteredMember(
        val channelId: String = "", val playerId: Long = 0L, val timestamp: String = "",
        val timestampMillis: Long = 0L
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("playerId", playerId)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("EnteredMember toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    interface ExitChannelListener {
        fun onResult(result: ResultAPI)
    }

    /**
     * Object of the exited member
     *
     * @property channelId Channel Id
     * @property playerId playerId of the exited user
     * @property timestamp Datetime information according to ISO 8601
     * @property timestampMillis Unix time
     */
    data class ExitedMember(
        val channelId: String = "", val playerId: Long = 0L, val timestamp: String = "",
        val timestampMillis: Long = 0L
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("playerId", playerId)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("ExitedMember toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    interface GetBlockMembersListener {
        fun onResult(result: ResultAPI, blockMembers: ArrayList<BlockMember>)
    }

    interface GetChannelInfoListener {
        fun onResult(
            result: ResultAPI,
            channel: Channel?,
            members: ArrayList<Member>
        )
    }

    interface GetChannelMembersListener {
        fun onResult(result: ResultAPI, members: ArrayList<Member>)
    }

    interface GetChannelsByUserListener {
        fun onResult(result: ResultAPI, channels: ArrayList<Channel>)
    }

    interface GetChannelsListener {
        /**
         *
         * @param result [com.galvivo.ResultAPI]
         * @param channels List of channels on the requested page
         * @param channelPage Paging information of the list
         */
        fun onResult(result: ResultAPI, channels: ArrayList<Channel>, channelPage: ChannelPage?)
    }

    /**
     * Input meta information for the method to get the channel list
     *
     * @property type channel Type
     * @property channelId channel Id
     * @property channelName Channel name
     * @property sort Sort type of channel list
     * @property pageOrder Order of the channel list
     * @property pageSize The size of the channel list page
     * @property pageNumber Page number of the channel list
     */
    data class GetChannelsParams(
        val type: ChannelType? = null,
        val channelId: String? = null,
        val channelName: String? = null,
        val sort: SortType? = null,
        val pageOrder: String? = null,
        val pageSize: Int? = null,
        val pageNumber: Int? = null,
    ) {
        constructor(jsonObject: JSONObject) : this(
            ChannelType.getValue(jsonObject.optString("type")),
            jsonObject.optString("channelId"),
            jsonObject.optString("channelName"),
            SortType.fromValue(jsonObject.optString("sort")),
            jsonObject.optString("pageOrder"),
            jsonObject.optInt("pageSize"),
            jsonObject.optInt("pageNumber"),
        )
    }

    /**
     * Object of the entered member
     *
     * @property playerId playerId of the user who entered
     * @property connectedTime Datetime information according to ISO 8601 the user first entered
     * @property connectedTimeMillis Unix time
     */
    data class Member(
        val playerId: Long, val connectedTime: String, val connectedTimeMillis: Long
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("playerId", playerId)
                jsonObject.put("connectedTime", connectedTime)
                jsonObject.put("connectedTimeMillis", connectedTimeMillis)
            } catch (e: Exception) {
                LoggerImpl.w("Member toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    /**
     * Report Message
     *
     * @property channelId Channel Id
     * @property messageId Message Id
     * @property reporteePlayerId Player Id of users who will be reported
     * @property reasonType Report Reason Type
     * @property reasonDetail Report reason details
     */
    data class ReportMessageParams(
        val channelId: String,
        val messageId: String,
        val reporteePlayerId: Long,
        val reasonType: ReportReasonType,
        val reasonDetail: String?
    ) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optString("channelId"),
            jsonObject.optString("messageId"),
            jsonObject.optLong("reporteePlayerId"),
            ReportReasonType.getValueOrDefault(jsonObject.optString("reasonType")),
            jsonObject.optString("reasonDetail")
        )
    }

    interface ReportMessageListener {
        fun onResult(result: ResultAPI)
    }

    enum class ReportReasonType {
        INSULT, FRAUD, SPAM, ETC;

        companion object {
            @JvmStatic
            fun getValue(name: String): ReportReasonType? {
                return try {
                    valueOf(name)
                } catch (e: Exception) {
                    null
                }
            }

            @JvmStatic
            fun getValueOrDefault(name: String, fallback: ReportReasonType = ETC): ReportReasonType {
                return try {
                    valueOf(name)
                } catch (e: Exception) {
                    fallback
                }
            }
        }
    }

    /**
     * Object of the notice message
     *
     * @property from Sender's information
     * @property message Content of notice message
     * @property timestamp Datetime information according to ISO 8601
     * @property timestampMillis Unix time
     */
    data class NoticeMessage(
        val from: String = "", val message: String = "", val timestamp: String = "",
        val timestampMillis: Long = 0L
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("from", from)
                jsonObject.put("message", message)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("NoticeMessage toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    /**
     * Object of the message emotion
     *
     * @property channelId Channel Id
     * @property messageId Message Id
     * @property playerId playerId of a player who reacts to a message
     * @property type Reaction Type
     */
    data class Reaction(
        val channelId: String = "", val messageId: String = "", val playerId: Long = 0L, val type: ReactionType
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("messageId", messageId)
                jsonObject.put("playerId", playerId)
                jsonObject.put("type", type.name)
            } catch (e: Exception) {
                LoggerImpl.w("Reaction toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }

    interface ReactionListener {
        fun onResult(result: ResultAPI, type: ReactionType)
    }

    enum class ReactionType {
        Like;

        companion object {
            @JvmStatic
            fun getValue(name: String): ReactionType? {
                return try {
                    valueOf(name)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }

    enum class SortType {
        ChannelId,
        ChannelName,
        RegTime;

        val value: String
            get() = when (this) {
                ChannelId -> "channelId"
                ChannelName -> "channelName"
                RegTime -> "regTime"
            }

        companion object {
            fun fromValue(value: String): SortType? {
                // The match ignores case against `value`, not the enum name, so "regtime",
                // "REGTIME" and "regTime" all give RegTime. Locale.US keeps the upper-casing of
                // the "i" in "channelId" stable under locales with their own casing rules. Any
                // other text, including empty, gives null.
                return entries.firstOrNull { it.value.uppercase(Locale.US) == value.uppercase(Locale.US) }
            }
        }
    }

    /**
     * Object of chat translation
     *
     * @property message Chat message to be translated
     * @property sourceLanguage Language of the message
     * @property targetLanguage Languages to translate the message into
     */
    data class TranslateParams(
        val message: String,
        val sourceLanguage: String = "auto",
        val targetLanguage: ArrayList<String>
    ) {
        constructor(jsonObject: JSONObject) : this(
            jsonObject.optStringOrNull("message") ?: "",
            jsonObject.optStringOrNull("sourceLanguage") ?: "",
            jsonObject.optJSONArray("targetLanguage")?.let {
                ArrayList<String>().apply {
                    for (i in 0 until it.length()) {
                        add(it.optString(i))
                    }
                }
            } ?: arrayListOf()
        )
    }

    /**
     * The collection object of the translated message.
     *
     * @property translations A collection that matches the key with the value corresponding to the translated message
     */
    data class TranslationData(
        val translations: HashMap<String, String>
    )

    interface TranslateListener {
        fun onResult(
            result: ResultAPI,
            data: TranslationData?
        )
    }

    interface UnblockMemberListener {
        fun onResult(result: ResultAPI)
    }

    /**
     * Channel message
     *
     * @property messageId Message Id
     * @property from playerId of the person who sent the message
     * @property to Channel Id
     * @property message Message content
     * @property translated Whether the message is translated
     * @property translatedMessage Translated message
     * @property extraData User's custom data
     * @property timestamp Datetime information according to ISO 8601
     * @property timestampMillis Unix time
     * @property replyMessageId Id of the reply message
     * @property replyMessage Reply message
     * @property replyExtraData Reply message's extra data
     * @property mentionedPlayerIds Array of mentioned player Id
     * @property reactions List of emotes on a message
     */
    data class ChannelMessage(
        val messageId: String = "",
        val from: Long = 0L,
        val to: String = "",
        val message: String = "",
        val translated: Boolean = false,
        val translatedMessage: String = "",
        val extraData: String = "",
        val timestamp: String = "",
        val timestampMillis: Long = 0L,
        val replyMessageId: String? = null,
        val replyMessage: String? = null,
        val replyExtraData: String? = null,
        val mentionedPlayerIds: ArrayList<Long>? = null,
        val reactions: HashMap<ReactionType, ArrayList<Long>>? = null
    ) {

        fun toJSON(): JSONObject {
            val json = JSONObject()
            try {
                json.put("messageId", messageId)
                json.put("from", from)
                json.put("to", to)
                json.put("message", message)
                json.put("translated", translated)
                json.put("translatedMessage", translatedMessage)
                json.put("extraData", extraData)
                json.put("timestamp", timestamp)
                json.put("timestampMillis", timestampMillis)

                // Nullable reply and mention fields are left out when null rather than written as
                // JSON null, so readers must test for the key.
                replyMessageId?.let { json.put("replyMessageId", it) }
                replyMessage?.let { json.put("replyMessage", it) }
                replyExtraData?.let { json.put("replyExtraData", it) }
                mentionedPlayerIds?.let { json.put("mentionedPlayerIds", JSONArray(mentionedPlayerIds)) }

                // Each reaction type is written under its enum name. For example, {Like: [1, 2]}
                // becomes "reactions": {"Like": [1, 2]}.
                reactions?.let {
                    val reactionJson = JSONObject()
                    for ((key, value) in it) {
                        val reaction = JSONArray(value)
                        reactionJson.put(key.name, reaction)
                    }
                    // An empty reactions map writes no "reactions" key at all, the same as a null
                    // map.
                    if (reactionJson.length() > 0) {
                        json.put("reactions", reactionJson)
                    }
                }
            } catch (e: Exception) {
                LoggerImpl.w("ChannelMessage toJSON(e: " + e.message + ")")
            }
            return json
        }
    }

    /**
     * Result of a channel message list query.
     *
     * @property hasNext Whether there is a subsequent message
     * @property nextMessageId ID of the next message
     * @property hasPrev Whether there is a previous message
     * @property prevMessageId ID of the previous message
     * @property content Message list [ChannelMessage]
     */
    data class ChannelMessageListQueryResponse(
        val hasNext: Boolean, val nextMessageId: String, val hasPrev: Boolean,
        val prevMessageId: String, val content: ArrayList<ChannelMessage>
    ) {
        /**
         * Unlike the other toJSON methods, this one does not catch exceptions. A JSONException
         * reaches the caller instead of yielding a partial object.
         */
        @Throws(JSONException::class)
        fun toJSON(): JSONObject {
            val contentJsonArray = JSONArray()
            for (message in content) {
                // Each message is serialised through ChannelMessage.toJSON, which swallows its own
                // errors, so one bad message yields a partial entry rather than aborting the list.
                contentJsonArray.put(message.toJSON())
            }
            val jsonObject = JSONObject()
            jsonObject.put("hasNext", hasNext)
            jsonObject.put("nextMessageId", nextMessageId)
            jsonObject.put("hasPrev", hasPrev)
            jsonObject.put("prevMessageId", prevMessageId)
            jsonObject.put("content", contentJsonArray)
            return jsonObject
        }
    }

    /**
     * Inquiry parameters for a channel message list query (cursor-based paging)
     *
     * @property prevSize The number of messages to get before the base point
     * @property nextSize The number of messages to get after the base point
     * @property messageId Message Id, Base point
     * @property order Order of the messages
     */
    data class ChannelMessageListQueryParams(
        val prevSize: Int? = null,
        val nextSize: Int? = null,
        val messageId: String? = null,
        val order: String? = null
    ) {
        constructor(jsonObject: JSONObject) : this(
            if (jsonObject.has("prevSize")) jsonObject.optInt(
                "prevSize", -1
            ) else null,
            if (jsonObject.has("nextSize")) jsonObject.optInt(
                "nextSize", -1
            ) else null,
            jsonObject.optStringOrNull("messageId"),
            jsonObject.optStringOrNull("order")
        )
    }

    /**
     * Notice message object
     *
     * @property channelId Channel Id
     * @property from Sender's information
     * @property message Notice message
     * @property timestamp Datetime information according to ISO 8601
     * @property timestampMillis Unix time
     */
    data class ChannelNoticeMessage(
        val channelId: String = "",
        val from: String = "",
        val message: String = "",
        val timestamp: String = "",
        val timestampMillis: Long = 0L
    ) {

        fun toJSON(): JSONObject {
            val jsonObject = JSONObject()
            try {
                jsonObject.put("channelId", channelId)
                jsonObject.put("from", from)
                jsonObject.put("message", message)
                jsonObject.put("timestamp", timestamp)
                jsonObject.put("timestampMillis", timestampMillis)
            } catch (e: Exception) {
                LoggerImpl.w("ChannelNoticeMessage toJSON(e: " + e.message + ")")
            }
            return jsonObject
        }
    }
}
