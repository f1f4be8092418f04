/*
 * Builds and sends the social, friend, guest-login and save-data server requests, and turns their
 * responses into ResultAPI values and profile objects. Most request methods follow the same path.
 * They create a Protocol for one request type and set its parameters. They attach the shared
 * cookie map from getDefaultData, call request, map the response through one of the toResultAPI
 * extensions, and then invoke the caller's callback. getDefaultData rebuilds that map on every
 * call from the extra pairs kept by addDefaultData plus device, account and stored session values,
 * and the three @Synchronized methods share the object's lock over those pairs. The friend and
 * invitation lookups start their own thread and use the blocking request form, while
 * profileGetUser and profileGetUserEx block whichever thread calls them.
 */
package com.galvivo.social

import android.os.Build
import android.text.TextUtils

import com.galvivo.Configuration
import com.galvivo.ResultAPI
import com.galvivo.ResultAPI.Code
import com.galvivo.SocialHive
import com.galvivo.SocialHive.FriendType
import com.galvivo.SocialHive.FriendsFacebookRequestParam
import com.galvivo.SocialHive.FriendsReceiveListParam
import com.galvivo.SocialHive.FriendsRejectRequestParam
import com.galvivo.SocialHive.FriendsRequestParam
import com.galvivo.SocialHive.GetFriendsParam
import com.galvivo.SocialHive.GuestGenerateParam
import com.galvivo.SocialHive.GuestLoginParam
import com.galvivo.SocialHive.GuestStatusSaveDataParam
import com.galvivo.SocialHive.HiveRelationRoute
import com.galvivo.SocialHive.MessageContent
import com.galvivo.SocialHive.ProfileHive
import com.galvivo.SocialHive.SocialBadge
import com.galvivo.SocialHive.UploadImageParam
import com.galvivo.SocialHive.UploadSaveDataParam
import com.galvivo.SocialHive.WallWriteParam
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Android
import com.galvivo.base.Crypto
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.HiveKeys
import com.galvivo.core.Result
import com.galvivo.logger.LoggerImpl
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.socialapi.AcaDeleteCookies
import com.galvivo.protocol.socialapi.AcaLoginMultiPrecheck
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesService
import com.galvivo.protocol.socialapi.AcaLoginPlayGamesServiceSet
import com.galvivo.protocol.socialapi.AcaUserQuitRequest
import com.galvivo.protocol.socialapi.DeviceRegistered
import com.galvivo.protocol.socialapi.DeviceUsePgs
import com.galvivo.protocol.socialapi.GuestGenerate
import com.galvivo.protocol.socialapi.GuestKey
import com.galvivo.protocol.socialapi.GuestLogin
import com.galvivo.protocol.socialapi.GuestStatusSaveData
import com.galvivo.protocol.socialapi.ProfileGetUser
import com.galvivo.protocol.socialapi.SocialApi
import com.galvivo.protocol.socialapi.SocialConnect
import com.galvivo.protocol.socialapi.UndefinedRequest
import com.galvivo.protocol.socialapi.UserEx
import com.galvivo.protocol.socialapi.UserMe
import com.galvivo.protocol.socialapi.UserMeEx
import com.galvivo.protocol.socialapi.UserMeNotification
import com.galvivo.protocol.socialapi.UserModify
import com.galvivo.protocol.socialapi.Users
import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.protocol.socialapi.WallWrite
import com.galvivo.protocol.socialfriendapi.FriendsAll
import com.galvivo.protocol.socialfriendapi.FriendsAllEx
import com.galvivo.protocol.socialfriendapi.FriendsFacebookRequest
import com.galvivo.protocol.socialfriendapi.FriendsInGame
import com.galvivo.protocol.socialfriendapi.FriendsInGameEx
import com.galvivo.protocol.socialfriendapi.FriendsInvite
import com.galvivo.protocol.socialfriendapi.FriendsOutGame
import com.galvivo.protocol.socialfriendapi.FriendsOutGameEx
import com.galvivo.protocol.socialfriendapi.FriendsReceiveList
import com.galvivo.protocol.socialfriendapi.FriendsRejectRequest
import com.galvivo.protocol.socialfriendapi.FriendsRequest
import com.galvivo.protocol.socialfriendapi.MessageNotiCount
import com.galvivo.protocol.socialfriendapi.MessageWrite
import com.galvivo.protocol.socialfriendapi.SocialFriendApi
import com.galvivo.protocol.socialotherapi.SaveDataDelete
import com.galvivo.protocol.socialotherapi.SaveDataDownload
import com.galvivo.protocol.socialotherapi.SaveDataUpload
import com.galvivo.protocol.socialotherapi.SocialOtherApi
import com.galvivo.protocol.socialotherapi.UploadImage
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.userengagement.appendQueryParameters

import java.nio.charset.Charset

import kotlin.text.Charsets

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * A singleton whose only mutable state is additionalDefaultData; every other value it sends is
 * read from configuration, the account or stored properties at the moment a request is built.
 */
internal object HiveGraph {


    val PEPPERMINT_QPYOU_COOKIE_URL = ".auth-cookie.example"

    /**
     * Extra key/value pairs copied first into every map built by getDefaultData. The built-in keys
     * are written afterwards, so an added pair whose key matches a built-in one, for example
     * "platform", is overwritten in the result. Changed through addDefaultData and
     * removeDefaultData, which take the same lock as getDefaultData.
     */
    var additionalDefaultData: HashMap<String, String> = HashMap()

    /**
     * Runs on the thread started by getFriends and uses the blocking form of request, so the
     * callback is invoked on that worker thread. Each FriendType and version pair picks one
     * Protocol type; the chosen branch stores the response's friend array in jsonArray and yields
     * its mapped ResultAPI as hiveResult.
     */
    private fun fetchFriends(
        type: FriendType,
        isV2Request: Boolean,
        param: GetFriendsParam?,
        function: (ResultAPI, java.util.ArrayList<ProfileHive>) -> Unit
    ) {

        // Set by whichever branch runs; if that response carries no friend array it stays null and
        // the callback gets an empty list.
        var jsonArray: JSONArray? = null

        // Used as an expression with no else, so it has to list every FriendType value.
        // isV2Request picks the Ex variant of each request type except INVITED, which has a single
        // form.
        val hiveResult = when (type) {
            FriendType.ALL_GAME -> {
                if (!isV2Request) {

                    // Version-one all-friends request; every branch sends the account's vid_type
                    // plus the cookie map.
                    val protocol = Protocol<FriendsAll>()
                    protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
                    // A JSONException here only drops the cookies parameter; the request is still
                    // sent without it.
                    try {
                        protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    // request() hands back the finished response, so this thread waits here until
                    // the server answers or the call fails.
                    val friendsAllResponse = protocol.request().response
                    val result = friendsAllResponse.toResultAPI()

                    jsonArray = friendsAllResponse.friendJsonArray
                    result
                } else {

                    // Ex form of the all-friends request; parameters and parsing are the same as
                    // the branch above.
                    val protocol = Protocol<FriendsAllEx>()
                    protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
                    try {
                        protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val friendsAllExResponse = protocol.request().response
                    val result = friendsAllExResponse.toResultAPI()

                    jsonArray = friendsAllExResponse.friendJsonArray
                    result
                }
            }
            // In-game friends; this type also decides the default gameFriend value applied while
            // parsing below.
            FriendType.IN_GAME -> {
                if (!isV2Request) {

                    val protocol = Protocol<FriendsInGame>()
                    protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
                    try {
                        protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val friendsInGameResponse = protocol.request().response
                    val result = friendsInGameResponse.toResultAPI()

                    jsonArray = friendsInGameResponse.friendJsonArray
                    result
                } else {

                    val protocol = Protocol<FriendsInGameEx>()
                    protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
                    try {
                        protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val friendsInGameExResponse = protocol.request().response
                    val result = friendsInGameExResponse.toResultAPI()

                    jsonArray = friendsInGameExResponse.friendJsonArray
                    result
                }
            }
            // Out-of-game friends; parsed entries without game_friend end up with gameFriend
            // false.
            FriendType.OUT_GAME -> {
                if (!isV2Request) {

                    val protocol = Protocol<FriendsOutGame>()
                    protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
                    try {
                        protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val friendsOutGameResponse = protocol.request().response
                    val result = friendsOutGameResponse.toResultAPI()

                    jsonArray = friendsOutGameResponse.friendJsonArray
                    result
                } else {

                    val protocol = Protocol<FriendsOutGameEx>()
                    protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
                    try {
                        protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                    val friendsOutGameExResponse = protocol.request().response
                    val result = friendsOutGameExResponse.toResultAPI()

                    jsonArray = friendsOutGameExResponse.friendJsonArray
                    result
                }
            }
            FriendType.INVITED -> {

                // Invitation list, the only friend branch that can send a limit.
                val protocol = Protocol<FriendsInvite>()

                // With a null param no limit is sent. Otherwise a negative limit becomes 50 and
                // zero or a positive value is sent as given: -1 sends 50, 0 sends 0, 20 sends 20.
                if (param != null) {
                    if (param.limit < 0) {
                        protocol.setParam("limit", 50)
                    } else {
                        protocol.setParam("limit", param.limit)
                    }
                }

                protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
                try {
                    protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

                val friendsInviteResponse = protocol.request().response
                val result = friendsInviteResponse.toResultAPI()

                jsonArray = friendsInviteResponse.friendJsonArray
                result
            }

        }


        // Built even when the request failed, so the callback always receives a list, possibly
        // empty.
        val friendsList = java.util.ArrayList<ProfileHive>()

        // optJSONObject returns null for entries that are not JSON objects, so those are skipped
        // and the list can be shorter than the array.
        jsonArray?.let {
            val jsonArrayLength = it.length()
            for (i in 0 until jsonArrayLength) {
                val jsonObject = it.optJSONObject(i)
                jsonObject?.let {
                    // Default for gameFriend when the entry lacks game_friend. It is true only for
                    // an IN_GAME request, so an OUT_GAME entry without the field ends up false,
                    // while an entry carrying game_friend=true keeps true whatever the type.
                    val isFriendInGame = type == FriendType.IN_GAME

                    val friend = toProfileHive(it)
                    if (friend.gameFriend == null) {
                        friend.gameFriend = isFriendInGame
                    }
                    friendsList.add(friend)
                }
            }
        }


        // The callback gets the mapped result even on failure, together with whatever list was
        // parsed.
        function.invoke(hiveResult, friendsList)
    }

    /**
     * Get Friends.
     *
     * @param isV2Request Use v2 api
     * @param type Friends type (ALL_GAME, IN_GAME, OUT_GAME, INVITED)
     * @param function Callback function.
     */
    fun getFriends(
        isV2Request: Boolean,
        type: FriendType,
        param: GetFriendsParam?,
        function: (ResultAPI, java.util.ArrayList<ProfileHive>) -> Unit
    ) {
        // Starts a new, unpooled thread for each call, so the callback runs off the caller's
        // thread and the caller has to move results back to its own thread if it needs to.
        Thread { fetchFriends(type, isV2Request, param, function) }.start()
    }


    @Synchronized
    fun getDefaultData(): Map<String, String> {


        // Copied first so that the writes below never change the stored extra pairs.
        val params = HashMap<String, String>(additionalDefaultData)

        val configurationImpl = ConfigurationImpl
        params["peppermint_version"] = configurationImpl.peppermintNativeVersion
        // Uses peppermintInitAppId unless it is null or empty, then falls back to
        // Configuration.appId; for example an empty init id sends Configuration.appId.
        params["appid"] =
            configurationImpl.peppermintInitAppId.isNullOrEmpty().let { if (it) null else configurationImpl.peppermintInitAppId }
                ?: Configuration.appId
        // A missing device model or did is sent as an empty string rather than left out.
        params["device"] = Android.deviceModel ?: ""
        params["platform"] = "android"
        params["os_version"] = Build.VERSION.RELEASE

        params["did"] = HiveLifecycle.getDid() ?: ""

        params["enable_cookie"] = "no"

        // The stored peppermint values are added only when present and not blank, so a stored
        // value of only spaces leaves the key out of the map.
        var peppermint = Property.INSTANCE.getValue(SocialKeys.PEPPERMINT)
        if (peppermint != null && !peppermint.isBlank()) {
            params["peppermint"] = peppermint
        }
        var peppermintGuest = Property.INSTANCE.getValue(SocialKeys.PEPPERMINT_GUEST)
        if (peppermintGuest != null && !peppermintGuest.isBlank()) {
            params["peppermint_guest"] = peppermintGuest.toString()
        }

        // One millisecond timestamp string is the key for all three encodeHashAES calls below, so
        // hub_ck3 and android_id are built from the same key and the same input.
        val unixTime = System.currentTimeMillis()
        val slt = unixTime.toString()

        val androidId = Android.getAndroidId()
        val advertisingId = Android.getAdvertisingId()

        // hub_ck3 and hub_ck4 are written only after both encodings succeed, so a failure in
        // either one leaves both keys out.
        try {

            // A null id is encoded as the literal text "null", so the fields are still filled when
            // the device gives no id.
            val aid = androidId ?: "null"
            val adid = advertisingId ?: "null"

            val hash = encodeHashAES(slt, aid)
            val adHash = encodeHashAES(slt, adid)

            params["hub_ck3"] = hash
            params["hub_ck4"] = adHash

        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Kept in its own try, so android_id is still attempted when the block above failed.
        try {
            params["android_id"] = encodeHashAES(slt, androidId ?: "null")
        } catch (e: Exception) {
            e.printStackTrace()
        }

        val account = HiveLifecycle.getAccount()
        val vidType = account.vidType
        // vid_type and vid are added only when the current account has them.
        if (vidType != null) {
            params["vid_type"] = vidType
        }

        val vid = account.vid
        if (vid != null) {
            params["vid"] = vid
        }

        LoggerImpl.dL("androidId=$androidId")

        // A new map on every call; callers wrap it in a JSONObject and send it as the cookies
        // parameter.
        return params
    }

    /**
     * Returns three parts joined in order: the MD5 result for enKey, the MD5 result for plainText,
     * and the AES output decoded as UTF-8. When encryptAES returns null, only the two hash parts
     * come back. getDefaultData passes the current time in milliseconds as enKey, so calls made in
     * different milliseconds give different output for the same id.
     */
    fun encodeHashAES(enKey: String, plainText: String): String {


        val hash = Crypto.createHash(com.galvivo.core.Crypto.HashType.MD5, enKey.toByteArray(Charset.forName("UTF-8")))
        val slt = Crypto.createHash(com.galvivo.core.Crypto.HashType.MD5, plainText.toByteArray(Charset.forName("UTF-8")))
        val encAes = Crypto.encryptAES(com.galvivo.core.Crypto.HashType.MD5, enKey, plainText.toByteArray(Charset.forName("UTF-8")), 2)

        if (encAes != null) {
            return hash + slt + String(encAes, Charsets.UTF_8)
        }
        return hash + slt
    }

    /**
     * A null key is ignored and an existing key is replaced; the pair shows up from the next
     * getDefaultData call on.
     */
    @Synchronized
    fun addDefaultData(key: String?, value: String) {
        key?.let {
            additionalDefaultData[it] = value
        }
    }

    /**
     * Uses the callback form of request and starts no thread itself; the badge carries only the
     * message count taken from the response.
     */
    fun messageNotiCount(function: (ResultAPI, MessageNotiCount, SocialBadge?) -> Unit) {

        val protocol = Protocol<MessageNotiCount>()
        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val socialBadge = SocialBadge()
            socialBadge.messageCount = coreResponse.response.messageCount

            val hiveResult = coreResponse.response.toResultAPI()

            function.invoke(hiveResult, coreResponse, socialBadge)
        }
        return
    }

    fun deviceUsePgs(function: (ResultAPI, DeviceUsePgs, Boolean, Int) -> Unit) {

        val protocol = Protocol<DeviceUsePgs>()

        // The stored retry count defaults to "0" when absent; a stored value that is not a whole
        // number makes toInt throw before any request is sent.
        val retryPgs = (Property.INSTANCE.getValue(SocialKeys.RETRY_PGS, "0")).toInt()

        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
        protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
        protocol.setParam(HiveKeys.KEY_retrypgs, retryPgs)

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                // Hands the server's usePgs flag and maxRetryPgs straight to the caller; nothing
                // here writes them back into RETRY_PGS.
                function.invoke(hiveResult, it, it.response.usePgs, it.response.maxRetryPgs)
            }
        }
        return
    }


    fun messageWrite(
        messageContent: MessageContent,
        isInvite: Boolean,
        function: (ResultAPI, MessageWrite) -> Unit
    ) {

        val protocol = Protocol<MessageWrite>()

        // Network retry is turned off for this request only, so a failed write is reported instead
        // of resent, where a resend could post the same message twice.
        protocol.setRetryNetwork(false)

        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
        protocol.setParam(HiveKeys.KEY_uid, messageContent.uid)
        protocol.setParam(HiveKeys.KEY_text, messageContent.message)
        protocol.setParam(HiveKeys.KEY_picture, messageContent.imageUrl)
        protocol.setParam(HiveKeys.KEY_thumbnail, messageContent.thumbnailUrl)
        protocol.setParam(HiveKeys.KEY_push, messageContent.usePush)
        // isInvite is sent alongside the message content, so the same request type serves both
        // plain messages and invitations.
        protocol.setParam(HiveKeys.KEY_invite, isInvite)

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.appendQueryParameters(protocol)

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * Blocking: request() returns the finished response, so parsing and the callback run on the
     * caller's thread before this method returns.
     */
    fun profileGetUser(
        uidList: Collection<String>,
        function: (ResultAPI, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit
    ) {

        val protocol = Protocol<ProfileGetUser>()

        try {
            // The ids are always sent as a JSON array here, even a single id; profileGetUserEx
            // sends one id differently.
            protocol.setParam("user_id", org.json.JSONArray(uidList))

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))

            // Prefers peppermintInitAppId when it is not empty, otherwise ConfigurationImpl.appId.
            if (ConfigurationImpl.peppermintInitAppId.isNotEmpty()) {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.peppermintInitAppId)
            } else {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            }

        } catch (e: JSONException) {

            e.printStackTrace()

        } catch (e: Exception) {
            e.printStackTrace()
        }

        val coreResponse = protocol.request()

        val userList = ArrayList<SocialHive.ProfileGetUser>()

        // Users come from the response's data list; entries that are not objects are skipped.
        val jsonArray = coreResponse.response.dataListJsonArray

        jsonArray?.let {
            val jsonArrayLength = it.length()
            for (i in 0 until jsonArrayLength) {
                val jsonObject = it.optJSONObject(i)
                jsonObject?.let {

                    userList.add(toProfileGetUser(it))

                }
            }
        }

        val hiveResult = coreResponse.response.toResultAPI()

        coreResponse.let {
            function.invoke(hiveResult, it, userList)
        }
        return
    }

    /**
     * Same request and parsing as profileGetUser, but it accepts null ids and the callback
     * receives the raw server resultCode instead of a mapped ResultAPI.
     */
    fun profileGetUserEx(
    uidList: Collection<String?>,
    function: (resultCode: Int, ProfileGetUser, ArrayList<SocialHive.ProfileGetUser>) -> Unit
    ) {

        val protocol = Protocol<ProfileGetUser>()

        try {

            // A single id is sent as a bare value rather than a one-element array, so ["u1"] sends
            // "u1", while two or more ids go as an array. An empty collection makes get(0) throw.
            // That is caught and logged below, and the request then goes out without user_id, app
            // id or cookies.
            if (uidList.size == 1) {
                protocol.setParam("user_id", JSONArray(uidList).get(0))
            } else {
                protocol.setParam("user_id", org.json.JSONArray(uidList))
            }

            if (ConfigurationImpl.peppermintInitAppId.isNotEmpty()) {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.peppermintInitAppId)
            } else {
                protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            }

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))


        }catch(e: JSONException) {
            LoggerImpl.w("profileGetUserEx, JSONException : $e")
        } catch (e: Exception) {
            LoggerImpl.w("profileGetUserEx, Exception : $e")
        }

        val coreResponse = protocol.request()

        val userList = ArrayList<SocialHive.ProfileGetUser>()

        val jsonArray = coreResponse.response.dataListJsonArray

        jsonArray?.let {
            val jsonArrayLength = it.length()
            for (i in 0 until jsonArrayLength) {
                val jsonObject = it.optJSONObject(i)
                jsonObject?.let {

                    userList.add(toProfileGetUser(it))

                }
            }
        }

        coreResponse.let {
            // resultCode is passed unmapped and toResultAPI is not applied, so the caller must
            // interpret server codes itself.
            function.invoke(it.response.resultCode, it, userList)
        }
        return
    }

    /**
     * Every field falls back to null when its key is missing, so callers have to expect null for
     * any of them.
     */
    private fun toProfileGetUser(jsonObject: JSONObject): SocialHive.ProfileGetUser {

        val user = SocialHive.ProfileGetUser()

        user.playerId = jsonObject.optString("player_id", null)
        user.userId = jsonObject.optString("user_id", null)
        user.publisherId = jsonObject.optString("publisher_id", null)
        user.idpIndex = jsonObject.optString("idp_index", null)
        user.profileName = jsonObject.optString("profile_name", null)
        user.defaultImg = jsonObject.optString("default_img", null)
        user.profileImg = jsonObject.optString("profile_img", null)
        user.imageType = jsonObject.optString("image_type", null)
        user.status = jsonObject.optString("status", null)
        user.adddate = jsonObject.optString("adddate", null)
        user.moddate = jsonObject.optString("moddate", null)
        user.idpId = jsonObject.optString("idp_id", null)

        return user
    }

    /**
     * uid, identifier and assnet use optString without a fallback, so a missing key gives an empty
     * string, while the other text fields give null.
     */
    internal fun toProfileHive(jsonObject: JSONObject): ProfileHive {

        val user = ProfileHive()

        user.uid = jsonObject.optString("uid")
        user.identifier = jsonObject.optString("id")

        user.userName = jsonObject.optString("name", null)
        user.email = jsonObject.optString("email", null)
        user.facebookId = jsonObject.optString("fbid", null)
        user.profileImageUrl = jsonObject.optString("picture", null)
        user.country = jsonObject.optString("country", null)
        user.birthday = jsonObject.optString("birthday", null)
        user.gender = jsonObject.optString("gender", null)
        user.comment = jsonObject.optString("comment", null)

        // Any non-zero number counts as a test account; a missing key reads as 0 and so false.
        user.isTestAccount = jsonObject.optInt("is_test_account") != 0

        // A missing cached key reads as false.
        user.isCached = jsonObject.optBoolean("cached")

        user.assnet = jsonObject.optString("assnet")

        // gameFriend stays unset when the key is absent, which lets fetchFriends apply its
        // per-request default.
        if (jsonObject.has("game_friend")) {
            user.gameFriend = jsonObject.optBoolean("game_friend")
        }

        // The flags are checked in a fixed order and the first true one wins. An entry with both
        // is_facebook and is_game true gets FACEBOOK, and an entry with none of them gets DEFAULT.
        if (jsonObject.optBoolean("is_hive")) {
            user.relationRoute = HiveRelationRoute.HIVE
        } else if (jsonObject.optBoolean("is_facebook")) {
            user.relationRoute = HiveRelationRoute.FACEBOOK
        } else if (jsonObject.optBoolean("is_game")) {
            user.relationRoute = HiveRelationRoute.GAME
        } else if (jsonObject.optBoolean("is_contact")) {
            user.relationRoute = HiveRelationRoute.CONTACT
        } else {
            user.relationRoute = HiveRelationRoute.DEFAULT
        }

        return user
    }

    /**
     * Sends text, picture and video_link with the cookie map; unlike most friend and user calls,
     * no vid_type is sent.
     */
    @Deprecated(message = "")
    fun wallWrite(
        wallWriteParam: WallWriteParam,
        function: (ResultAPI, WallWrite) -> Unit
    ) {

        val protocol = Protocol<WallWrite>()

        try {
            protocol.setParam("text", wallWriteParam.text)
            protocol.setParam("picture", wallWriteParam.picture)
            protocol.setParam("video_link", wallWriteParam.videoLink)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * On success the profile is built from the response content and given the locally stored vid;
     * on failure the profile argument is null.
     */
    fun userMe(
        function: (ResultAPI, UserMe, ProfileHive?) -> Unit
    ) {

        val protocol = Protocol<UserMe>()

        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            var resultUser: ProfileHive? = null

            if (coreResponse.response.isSuccess)  {

                resultUser = toProfileHive(coreResponse.response.contentJSONObject)
                // vid comes from the stored account value, not from the response.
                resultUser.vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)

            }

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {

                function.invoke(hiveResult, it, resultUser)
            }
        }
        return
    }

    /**
     * Same flow as userMe, including the stored vid, but the request carries no vid_type.
     */
    fun userMeEx(
        function: (ResultAPI, UserMeEx, ProfileHive?) -> Unit
    ) {

        val protocol = Protocol<UserMeEx>()

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            var resultUser: ProfileHive? = null

            if (coreResponse.response.isSuccess)  {

                resultUser = toProfileHive(coreResponse.response.contentJSONObject)
                resultUser.vid = Property.INSTANCE.getValue(AuthKeys.ACCOUNT_VID)

            }

            val hiveResult = coreResponse.response.toResultAPI()

            function.invoke(hiveResult, coreResponse, resultUser)

        }
        return
    }

    /**
     * subPath must contain at least one "/" and only the piece after the first slash is used.
     * "user/detail" and "/detail" both set "detail", "a/b/c" sets "b", and a path with no slash
     * makes the index throw before any request is made.
     */
    fun userEx(
        subPath: String, userExParam: JSONObject?,
        function: (ResultAPI, UserEx, ProfileHive?) -> Unit
    ) {

        val protocol = Protocol<UserEx>()


        val userExPath = subPath.split("/")

        // protocol.protocol is cast to UserEx to reach subPath, which has to be set before request
        // is called.
        val socialApi = protocol.protocol as UserEx
        socialApi.subPath = userExPath[1]

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
            // Missing guest_uid or did keys in userExParam are sent as empty strings, because
            // optString without a fallback returns one.
            if (userExParam != null) {
                protocol.setParam(HiveKeys.KEY_guest_uid, userExParam.optString("guest_uid"))
                protocol.setParam(HiveKeys.KEY_did, userExParam.optString("did"))
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            var resultUser: ProfileHive? = null

            // Unlike userMe and userMeEx, no stored vid is added to this profile.
            if (coreResponse.response.isSuccess)  {

                resultUser = toProfileHive(coreResponse.response.contentJSONObject)

            }

            val hiveResult = coreResponse.response.toResultAPI()

            function.invoke(hiveResult, coreResponse, resultUser)
        }
        return
    }

    fun userMeNotification(
        function: (ResultAPI, UserMeNotification) -> Unit
    ) {

        // Sends only the cookie map; the callback gets the mapped result and the raw response with
        // no parsing here.
        val protocol = Protocol<UserMeNotification>()

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    fun userModify(
        comment: String,
        function: (ResultAPI, UserModify) -> Unit
    ) {

        val protocol = Protocol<UserModify>()

        // The new comment is sent as given, with no length or empty check in this method.
        protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)
        protocol.setParam(HiveKeys.KEY_comment, comment)

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }

        }
        return
    }

    /**
     * All ids in uidList go in one JSON array; the reply's uid list is parsed into profiles in
     * server order, skipping entries that are not objects.
     */
    fun users(
        uidList: Collection<String>,
        function: (ResultAPI, Users, ArrayList<ProfileHive>) -> Unit
    ) {

        val protocol = Protocol<Users>()

        try {
            protocol.setParam(HiveKeys.KEY_vid_type, HiveLifecycle.getAccount().vidType)

            protocol.setParam(HiveKeys.KEY_uid_list, JSONArray(uidList))

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val friends = java.util.ArrayList<ProfileHive>()

            val jsonArray = coreResponse.response.uidListJsonArray

            jsonArray?.let {
                val jsonArrayLength = it.length()
                for (i in 0 until jsonArrayLength) {
                    val jsonObject = it.optJSONObject(i)
                    jsonObject?.let {

                        friends.add(toProfileHive(it))

                    }
                }
            }

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it, friends)
            }
        }
        return
    }

    /**
     * Same as users, except that vid_type is not sent.
     */
    fun usersInfo(
        uidList: Collection<String>,
        function: (ResultAPI, UsersInfo, ArrayList<ProfileHive>) -> Unit
    ) {

        val protocol = Protocol<UsersInfo>()

        try {

            protocol.setParam(HiveKeys.KEY_uid_list, JSONArray(uidList))

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val friends = java.util.ArrayList<ProfileHive>()

            val jsonArray = coreResponse.response.uidListJsonArray

            jsonArray?.let {
                val jsonArrayLength = it.length()
                for (i in 0 until jsonArrayLength) {
                    val jsonObject = it.optJSONObject(i)
                    jsonObject?.let {

                        friends.add(toProfileHive(it))

                    }
                }
            }

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it, friends)
            }
        }
        return
    }

    fun requestDeviceRegistered(
        function: (ResultAPI, DeviceRegistered) -> Unit
    ) {

        // Sends only the cookie map and passes the raw response through for the caller to read.
        val protocol = Protocol<DeviceRegistered>()

        try {
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * Copies every key of connectValue into the request parameters unchanged. No cookie map or
     * other defaults are added, so the caller must supply every value the request needs, and a
     * null connectValue sends the request with no parameters.
     */
    fun requestSocialConnect(
        connectValue: JSONObject?,
        function: (ResultAPI, SocialConnect) -> Unit
    ) {

        val protocol = Protocol<SocialConnect>()


        if (connectValue != null) {
            val iterator = connectValue.keys()
            while (iterator.hasNext()) {
                val key = (iterator.next() as String)
                val value = connectValue.opt(key)

                protocol.setParam(key, value)
            }
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * Sends peppermintInitAppId as it is, without the appId fallback used by profileGetUser, plus
     * the account's did and uid.
     */
    fun requestUserDelete(function: (ResultAPI, AcaUserQuitRequest) -> Unit) {

        val protocol = Protocol<AcaUserQuitRequest>()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.peppermintInitAppId)
            protocol.setParam(HiveKeys.KEY_did, HiveLifecycle.getAccount().did)
            protocol.setParam(HiveKeys.KEY_uid, HiveLifecycle.getAccount().uid)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * No parameters are set; only requestType 2 and the caller's subPath shape what is sent, and
     * no cookie map is attached.
     */
    fun requestUndefinedRequest(
        subPath: String,
        function: (ResultAPI, UndefinedRequest) -> Unit
    ) {

        val protocol = Protocol<UndefinedRequest>()
        val socialApi = protocol.protocol as SocialApi
        socialApi.requestType = 2
        socialApi.subPath = subPath

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
    }

    /**
     * Runs on its own new thread with the blocking request, like getFriends, but hands back the
     * raw content JSON instead of parsed profiles.
     */
    fun getInvitations(
        param: GetFriendsParam?,
        function: (ResultAPI, JSONObject?) -> Unit
    ) {

        Thread(Runnable {

            val invitations = JSONObject()
            val protocol = Protocol<FriendsInvite>()

            if (param != null) {
                // Only a positive limit is sent, so zero or a negative value omits it. The INVITED
                // branch of fetchFriends instead turns a negative limit into 50 and sends zero as
                // is.
                if (param.limit > 0) {
                    protocol.setParam("limit", param.limit)
                }
            }

            try {
                protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            val sdk5msoInvitationResponse = protocol.request().response
            val resultValue = sdk5msoInvitationResponse.result
            val responseCode = sdk5msoInvitationResponse.errorCode
            val resultMsg = sdk5msoInvitationResponse.errorMsg


            // Feeds the raw fields straight into the private toResultAPI, the same mapping the
            // extension functions use.
            val hiveResult = toResultAPI(resultValue, responseCode, resultMsg)

            // The content object is passed even when the result is a failure, so the caller should
            // check the result first.
            function.invoke(hiveResult, sdk5msoInvitationResponse.contentJSONObject)
        }).start()

    }

    fun rejectRequest(
        friendsRejectRequestParam: FriendsRejectRequestParam,
        function: (ResultAPI, FriendsRejectRequest) -> Unit
    ) {

        val protocol = Protocol<FriendsRejectRequest>()

        try {
            // Only the uid of the request being rejected is sent besides the cookie map.
            protocol.setParam("uid", friendsRejectRequestParam.uid)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * The Facebook app id is sent under the appid key, so here appid carries the param's
     * facebookAppId rather than the configured app id.
     */
    fun friendsFacebookRequest(
        friendsFacebookRequestParam: FriendsFacebookRequestParam,
        function: (ResultAPI, FriendsFacebookRequest) -> Unit
    ) {

        val protocol = Protocol<FriendsFacebookRequest>()

        try {
            protocol.setParam("token", friendsFacebookRequestParam.token)
            protocol.setParam("appid", friendsFacebookRequestParam.facebookAppId)
            protocol.setParam("service", friendsFacebookRequestParam.service)
            protocol.setParam("type", friendsFacebookRequestParam.type)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    fun friendsRequest(
        friendsRequestParam: FriendsRequestParam,
        function: (ResultAPI, FriendsRequest) -> Unit
    ) {

        val protocol = Protocol<FriendsRequest>()

        try {
            // friend_uid and show_status are sent as given; no check is made here on either value.
            protocol.setParam("friend_uid", friendsRequestParam.friendUid)
            protocol.setParam("show_status", friendsRequestParam.showStatus)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    fun friendsReceiveList(
        friendsReceiveListParam: FriendsReceiveListParam,
        function: (ResultAPI, FriendsReceiveList) -> Unit
    ) {
        val protocol = Protocol<FriendsReceiveList>()

        try {
            // count is sent as given, with no range check here.
            protocol.setParam("count", friendsReceiveListParam.count)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    @Deprecated("")
    fun guestStatusSaveData(
        guestStatusSaveDataParam: GuestStatusSaveDataParam,
        function: (ResultAPI, GuestStatusSaveData) -> Unit
    ) {

        val protocol = Protocol<GuestStatusSaveData>()

        try {
            // Only the uid is sent besides the cookie map.
            protocol.setParam("uid", guestStatusSaveDataParam.uid)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    @Deprecated("")
    fun downloadSaveData(
        function: (ResultAPI, SaveDataDownload) -> Unit
    ) {

        val protocol = Protocol<SaveDataDownload>()

        try {
            // Sends only the cookie map; the saved data, if any, is read by the caller from the
            // raw response.
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    @Deprecated("")
    fun deleteSaveData(
        function: (ResultAPI, SaveDataDelete) -> Unit
    ) {

        val protocol = Protocol<SaveDataDelete>()

        try {
            // Sends only the cookie map, so the target of the delete is not chosen by any
            // parameter here.
            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    @Deprecated("")
    fun uploadSaveData(
        uploadSaveDataParam: UploadSaveDataParam,
        function: (ResultAPI, SaveDataUpload) -> Unit
    ) {

        val protocol = Protocol<SaveDataUpload>()

        try {

            // data and hash are sent as given; no hash is computed or checked in this method.
            protocol.setParam("data", uploadSaveDataParam.data)
            protocol.setParam("hash", uploadSaveDataParam.hash)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * Guest login uses requestType 1 with the caller's public key and signature and sends none of
     * the default cookie data.
     */
    fun requestGuestLogin(
        guestLoginParam: GuestLoginParam,
        function: (ResultAPI, GuestLogin) -> Unit
    ) {

        val protocol = Protocol<GuestLogin>()

        // The cast reaches SocialApi settings that exist only on the request object and must be
        // set before request is called.
        val socialApi = protocol.protocol as SocialApi
        socialApi.requestType = 1
        socialApi.subPath = ""
        socialApi.publicKey = guestLoginParam.publicKey


        protocol.setParam("signature", guestLoginParam.signature)
        protocol.setParam("appid", ConfigurationImpl.peppermintInitAppId)
        protocol.setParam("did", AuthImpl.getDID())
        protocol.setParam("native_version", ConfigurationImpl.peppermintNativeVersion)
        protocol.setParam("hive_country", ConfigurationImpl.hiveCountry)
        // expire_time is the current time in whole seconds as text; the division drops the
        // milliseconds, so 12,345 ms becomes "12".
        protocol.setParam("expire_time", (System.currentTimeMillis() / 1000).toString())

        protocol.setParam("guest_uid", guestLoginParam.guestUid)

        // The current uid is stored before the request is sent and is kept even if the login
        // fails.
        AuthImpl.setPeppermintCurrentUid(guestLoginParam.guestUid)

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * Same setup as requestGuestLogin without guest_uid, and it leaves the stored current uid
     * unchanged.
     */
    fun requestGuestGenerate(
        guestGenerateParam: GuestGenerateParam,
        function: (ResultAPI, GuestGenerate) -> Unit
    ) {

        val protocol = Protocol<GuestGenerate>()

        val socialApi = protocol.protocol as SocialApi
        socialApi.requestType = 1
        socialApi.subPath = ""
        socialApi.publicKey = guestGenerateParam.publicKey


        protocol.setParam("signature", guestGenerateParam.signature)
        protocol.setParam("appid", ConfigurationImpl.peppermintInitAppId)
        protocol.setParam("did", AuthImpl.getDID())
        protocol.setParam("native_version", ConfigurationImpl.peppermintNativeVersion)
        protocol.setParam("hive_country", ConfigurationImpl.hiveCountry)
        protocol.setParam("expire_time", (System.currentTimeMillis() / 1000).toString())

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * Every credential key is copied into the parameters as is, with no cookie map; a null
     * credential sends the request with no parameters.
     */
    fun requestAcaLoginPlayGamesService(
        credential: JSONObject?, function: (ResultAPI, AcaLoginPlayGamesService) -> Unit
    ) {

        val protocol = Protocol<AcaLoginPlayGamesService>()

        var keys: Iterator<String>
        var key: String
        var value: Any?

        if (credential != null) {
            keys = credential.keys()
            while (keys.hasNext()) {
                key = keys.next()
                value = credential.opt(key)

                protocol.setParam(key, value)
            }
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }


    /**
     * Same copying as requestAcaLoginPlayGamesService, aimed at the AcaLoginPlayGamesServiceSet
     * request type.
     */
    fun requestAcaLoginPlayGamesServiceSet(
        credential: JSONObject?, function: (ResultAPI, AcaLoginPlayGamesServiceSet) -> Unit
    ) {

        val protocol = Protocol<AcaLoginPlayGamesServiceSet>()

        var keys: Iterator<String>
        var key: String
        var value: Any?

        if (credential != null) {
            keys = credential.keys()
            while (keys.hasNext()) {
                key = keys.next()
                value = credential.opt(key)

                protocol.setParam(key, value)
            }
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * The parameters are set only when guestUid is non-empty, so an empty id sends the request
     * with none of them, the challenge included.
     */
    fun requestGuestKey(guestUid: String, challenge: String, function: (ResultAPI, GuestKey) -> Unit) {
        val protocol = Protocol<GuestKey>()

        if (!TextUtils.isEmpty(guestUid)) {
            protocol.setParam("guest_uid", guestUid)
            protocol.setParam(HiveKeys.KEY_client_id, com.galvivo.core.Configuration.getPrimaryClientId())
            protocol.setParam(HiveKeys.KEY_code_challenge, challenge)
            // S256 means the challenge is expected to be the SHA-256 based transform of a verifier
            // the caller keeps for the later exchange.
            protocol.setParam(HiveKeys.KEY_code_challenge_method, "S256")
        }

        protocol.request { coreResponse ->
            val socialResult = coreResponse.response.toResultAPI()
            function.invoke(socialResult, coreResponse)
        }
    }

    /**
     * Sends app id, peppermint, session key and country but not the default cookie data;
     * onAcaLoginMultiPrecheck builds the callback result.
     */
    fun acaLoginMultiPrecheck(
        peppermint: String, uidSessionkey: String,
        function: (ResultAPI, JSONObject?) -> Unit
    ) {

        val protocol = Protocol<AcaLoginMultiPrecheck>()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_peppermint, peppermint)
            protocol.setParam(HiveKeys.KEY_sessionkey, uidSessionkey)
            protocol.setParam(HiveKeys.KEY_hiveCountry, ConfigurationImpl.hiveCountry)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->
            onAcaLoginMultiPrecheck(function, coreResponse)
        }

    }

    /**
     * Sends only the app id and the given peppermint; onAcaDeleteCookies builds the callback
     * result.
     */
    fun acaDeleteCookies(
        peppermintCurrent: String,
        function: (ResultAPI, JSONObject?) -> Unit
    ) {

        val protocol = Protocol<AcaDeleteCookies>()

        try {
            protocol.setParam(HiveKeys.KEY_appid, ConfigurationImpl.appId)
            protocol.setParam(HiveKeys.KEY_peppermint, peppermintCurrent)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->
            onAcaDeleteCookies(function, coreResponse)
        }

    }

    /**
     * The callback receives the peppermint result on both paths and only the ResultAPI differs:
     * the default one on success, or -8 with AuthServerResponseNotSuccessful otherwise. Server
     * error codes are not passed through toResultAPI here.
     */
    private fun onAcaDeleteCookies(
        function: (ResultAPI, JSONObject?) -> Unit,
        acaDeleteCookies: AcaDeleteCookies
    ) {

        if ((acaDeleteCookies.response.isSuccess)) {
            val result = ResultAPI()
            function.invoke(result, acaDeleteCookies.response.getPeppermintResult())
        } else {
            val result = ResultAPI(
                -8, Code.AuthServerResponseNotSuccessful
            )
            function.invoke(result, acaDeleteCookies.response.getPeppermintResult())
        }

    }

    /**
     * Same pattern as onAcaDeleteCookies, passing the response content on both paths and reporting
     * -8 with AuthServerResponseNotSuccessful on any non-success.
     */
    private fun onAcaLoginMultiPrecheck(
        function: (ResultAPI, JSONObject?) -> Unit,
        acaLoginPrecheck: AcaLoginMultiPrecheck
    ) {

        if ((acaLoginPrecheck.response.isSuccess)) {
            val result = ResultAPI()
            function.invoke(result, acaLoginPrecheck.response.contentJSONObject)
        } else {
            val result = ResultAPI(
                -8, Code.AuthServerResponseNotSuccessful
            )
            function.invoke(result, acaLoginPrecheck.response.contentJSONObject)
        }

    }

    fun uploadImage(
        uploadImageParam: UploadImageParam,
        function: (ResultAPI, UploadImage) -> Unit
    ) {

        val protocol = Protocol<UploadImage>()

        try {

            // The image value is sent as given along with the cookie map.
            protocol.setParam("image", uploadImageParam.image)

            protocol.setParam(HiveKeys.KEY_cookies, JSONObject(getDefaultData()))
        } catch (e: JSONException) {
            e.printStackTrace()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        protocol.request { coreResponse ->

            val hiveResult = coreResponse.response.toResultAPI()

            coreResponse.let {
                function.invoke(hiveResult, it)
            }
        }
        return
    }

    /**
     * A null key is ignored; the removal shows up from the next getDefaultData call on.
     */
    @Synchronized
    fun removeDefaultData(key: String?) {
        key?.let {
            additionalDefaultData.remove(it)
        }
    }

    /**
     * Each response family's result, errorCode and errorMsg go to the one private mapper, so all
     * response types share a single code table.
     */
    fun SocialOtherApi.SocialOtherApiResponse.toResultAPI(): ResultAPI {
        return toResultAPI(
            result,
            errorCode,
            errorMsg
        )
    }

    fun SocialFriendApi.SocialFriendApiResponse.toResultAPI(): ResultAPI {
        return toResultAPI(
            result,
            errorCode,
            errorMsg
        )
    }

    fun SocialApi.SocialApiResponse.toResultAPI(): ResultAPI {
        return toResultAPI(
            result, errorCode, errorMsg
        )
    }

    // Maps a server response code to a ResultAPI; failed transport results are reported first.
    private fun toResultAPI(coreResult: Result, responseCode: Int, responseMsgIn: String?): ResultAPI {

        // A transport failure wins over any response code and returns -5 with the failure's own
        // message.
        if (coreResult.isFailure) {
            return ResultAPI(
                -5,
                Code.SocialHIVEResponseFail, coreResult.message
            )
        }

        // Starts at 0, so a case that never sets it, such as 2300, reports 0.
        var returnValue = 0
        var errorMsg: String? = responseMsgIn

        // Worked cases: 0 gives 0 with Success and the server's message, and 2300 gives 0 with
        // RefundUser and the server's message. 1300, 1101 and 1201 give -8 with a fixed message
        // replacing the server's. Any other code, such as 404, gives -8 with
        // SocialHIVEResponseFail and the server's own message.
        val resultCode: Code = when (responseCode) {
            0 -> {
                returnValue = 0
                Code.Success
            }
            2300 -> {
                Code.RefundUser
            }
            1300 -> {
                errorMsg = "hive-Authorization Failed"
                returnValue = -8
                Code.SocialHIVEResponseFail
            }
            1101 -> {
                errorMsg = "hive-DB ERROR Failed"
                returnValue = -8
                Code.SocialHIVEResponseFail
            }
            1201 -> {
                errorMsg = "hive-Server ERROR failed"
                returnValue = -8
                Code.SocialHIVEResponseFail
            }
            else -> {
                returnValue = -8
                Code.SocialHIVEResponseFail
            }
        }

        return ResultAPI(returnValue, resultCode, errorMsg)
    }
}
