/*
 * Gathers the types that the Hive social service and its callers exchange, and forwards the two
 * dialog calls to whichever social module is registered. Each call looks the module up again
 * through HiveModuleManager by the HiveSocial interface's class name; when none is registered, the
 * dialog calls answer with error code -13 instead. The nested listener interfaces carry results
 * back as a ResultAPI, often with a JSON payload or a list. The Param subclasses are filled from
 * JSON by field name through reflection.
 */
package com.galvivo

import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveSocial
import org.json.JSONObject

/**
 * The types of the Hive social service (profiles, friends, messages, the social web dialogs) that
 * SocialHiveImpl and its callers exchange.
 */
object SocialHive {

    @JvmStatic
    val TAG: String = "SocialHive"

    /**
     * A getter with no backing field, so the lookup runs on every use and yields null if the
     * module is absent or is not a HiveSocial.
     */
    private val hiveSocial: HiveSocial?
        get() = HiveModuleManager.getHiveModule(HiveSocial::class.java.name) as? HiveSocial

    @JvmStatic
    fun showHiveDialog(hiveDialogType: HiveDialogType, vid: String, additionalInfo: String?, listener: ShowHiveDialogListener) {
        // When no social module is registered, the listener is still called, at once on the
        // calling thread, with -13 (the same number as ResultAPI.DEVELOPER_ERROR) and
        // Code.CommonLibraryMissing.
        hiveSocial?.showHiveDialog(hiveDialogType, vid, additionalInfo, listener)
            ?: listener.onShowHiveDialog(ResultAPI(-13, ResultAPI.Code.CommonLibraryMissing, "Social library missing."))
    }

    /**
     * Unlike the other overload, a missing module is reported only through the returned -13; the
     * listener is not called in that case.
     */
    @JvmStatic
    fun showHiveDialog(subpath: String, listener: ShowHiveDialogDataListener): Int =
        hiveSocial?.showHiveDialog(subpath, listener) ?: -13

    interface AsyncRequestListener {
        fun onComplete(result: ResultAPI, responseJsonData: JSONObject?)
    }

    interface ProfileListener {
        fun onProfile(result: ResultAPI, profileList: ArrayList<ProfileHive>?)
    }

    interface ShowHiveDialogListener {
        fun onShowHiveDialog(result: ResultAPI)
    }

    interface ShowHiveDialogDataListener {
        fun onShowHiveDialogWithData(result: ResultAPI, jsonData: JSONObject?)
    }

    interface ShowPeppermintDialogListener {
        fun onPeppermintDialog(result: ResultAPI, jsonData: JSONObject?)
    }

    interface SendMessageListener {
        fun onSendMessage(result: ResultAPI)
    }

    interface SendMessageListenerEx {
        fun onSendMessage(result: ResultAPI, responseJsonData: JSONObject?)
    }

    interface SocialBadgeListener {
        fun onSocialBadge(result: ResultAPI, badge: SocialBadge?)
    }

    interface GetVidListener {
        fun onComplete(result: ResultAPI, vidList: ArrayList<String>?)
    }

    enum class HiveDialogType(val value: String) {
        HOME("home"),
        GAME("game"),
        USER("user"),
        MESSAGE("message"),
        INQUIRY("inquiry"),
        CHATBOT("chatbot"),
        MYINQUIRY("myinquiry")
    }

    enum class FriendType { IN_GAME, OUT_GAME, ALL_GAME, INVITED }

    /** How a friend is related to the player. */
    enum class HiveRelationRoute { DEFAULT, HIVE, FACEBOOK, GAME, CONTACT }

    /** A Hive user's profile. */
    class ProfileHive {
        var vid: String? = null
        var uid: String? = null
        var identifier: String? = null
        var userName: String? = null
        var email: String? = null
        var facebookId: String? = null
        var googleplusId: String? = null
        var profileImageUrl: String? = null
        var country: String? = null
        var birthday: String? = null
        var gender: String? = null
        var comment: String? = null
        var isTestAccount: Boolean = false
        var isCached: Boolean = false
        var assnet: String? = null
        /**
         * Nullable, unlike isTestAccount and isCached, and starts as null rather than false.
         */
        var gameFriend: Boolean? = null
        var relationRoute: HiveRelationRoute = HiveRelationRoute.DEFAULT
    }

    /** A player's profile as the profile server sends it. */
    class ProfileGetUser {
        var playerId: String? = null
        var userId: String? = null
        var publisherId: String? = null
        var idpIndex: String? = null
        var profileName: String? = null
        var defaultImg: String? = null
        var profileImg: String? = null
        var imageType: String? = null
        var status: String? = null
        var adddate: String? = null
        var moddate: String? = null
        var idpId: String? = null
    }

    class SocialBadge {
        var messageCount: Int = 0
    }

    /**
     * The parameters of a social request. toDataModel takes the fields of the same names from the
     * engine's JSON.
     */
    open class Param {
        /**
         * Walks only the fields declared on the runtime subclass, such as MessageContent, since
         * declaredFields skips inherited ones; a key absent from json leaves that field at its
         * default. Int fields are read with getInt, Boolean fields with getBoolean and every other
         * type with getString, so a value that cannot be read as the field's type makes org.json
         * throw JSONException. For example, {"vid":"v1","usePush":true} sets vid and usePush on a
         * MessageContent and leaves message as "".
         */
        fun toDataModel(json: JSONObject) {
            for (field in javaClass.declaredFields) {
                if (!json.has(field.name)) continue
                // Kotlin's backing fields are private, so access has to be opened before set can
                // write them.
                field.isAccessible = true
                field.set(this, when (field.type) {
                    Int::class.javaPrimitiveType -> json.getInt(field.name)
                    Boolean::class.javaPrimitiveType -> json.getBoolean(field.name)
                    else -> json.getString(field.name)
                })
            }
        }
    }

    class MessageContent : Param() {
        var vid: String = ""
        var uid: String = ""
        var message: String = ""
        var invite: Boolean = false
        var imageUrl: String = ""
        var thumbnailUrl: String = ""
        var usePush: Boolean = false
    }

    class WallWriteParam : Param() {
        var text: String = ""
        var picture: String = ""
        var videoLink: String = ""
    }

    class GetFriendsParam : Param() {
        /** How many friends to fetch; below 0, no limit. */
        var limit: Int = -1
    }

    class FriendsRequestParam : Param() {
        var friendUid: String = ""
        var showStatus: String = ""
    }

    class FriendsRejectRequestParam : Param() {
        var uid: String = ""
    }

    class FriendsReceiveListParam : Param() {
        var count: Int = 0
    }

    class FriendsFacebookRequestParam : Param() {
        var facebookAppId: String = ""
        var service: String = ""
        var token: String = ""
        var type: String = ""
    }

    class GuestStatusSaveDataParam : Param() {
        var uid: String = ""
    }

    class UploadSaveDataParam : Param() {
        var data: String = ""
        var hash: String = ""
    }

    class UploadImageParam : Param() {
        var image: String = ""
    }

    class GuestAuthParam : Param() {
        var guestUid: String = ""
    }

    class GuestGenerateParam : Param() {
        var publicKey: String = ""
        var signature: String = ""
    }

    class GuestLoginParam : Param() {
        var guestUid: String = ""
        var publicKey: String = ""
        var signature: String = ""
    }
}
