/*
 * Serves the social entry points as one singleton that forwards each call to HiveGraph, to the
 * login center through AuthNetwork.LoginCenter, or to HiveUiActivity dialogs, and reports the
 * outcome through the listener the caller passes in. Many request methods first check
 * AuthImpl.isInitialize; when it is false they answer with ResultAPI code -7 and return -9, and
 * otherwise they return 0 and deliver the result later from a callback or a worker thread. Profile
 * lookups turn vid lists into uid lists or the reverse, split uid lists into pages of 300 with
 * getPagedUidList, merge images and names into ProfileHive objects and store them in
 * HiveUserCache. asyncRequest routes a sub-path string to the matching private method. Locally
 * remembered accounts (uid, peppermint, session key) live as one JSON string under
 * SocialKeys.STORED_USER_INFO in Property, and each change parses it, edits the map and writes the
 * whole string back.
 */
package com.galvivo.social

import android.content.Intent
import android.text.TextUtils
import androidx.collection.ArrayMap
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthNetwork
import com.galvivo.base.Property
import com.galvivo.configuration.ConfigurationImpl
import com.galvivo.core.Crypto
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.interfaces.HiveSocial
import com.galvivo.protocol.UrlManager
import com.galvivo.protocol.logincenter.GetVid
import com.galvivo.protocol.socialapi.UsersInfo
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import com.galvivo.standalone.HiveLifecycle
import com.galvivo.ui.HiveUiActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Being a Kotlin object, its fields are one shared state for every thread its methods start; of
 * those fields only uidToVid is accessed inside synchronized blocks.
 */
object SocialHiveImpl : HiveSocial {

    /**
     * While this is true, guestAcquireUid, guestBind, logoutHub and authHub return -8 and open
     * nothing; each of them sets it to true just before launching its UI.
     */
    internal var isAuthHubInProgress = false
    /**
     * Upper bound of uids per profile request. The page loops use 1 + size / 300 pages once more
     * than 300 ids are given, so 650 ids give 3 pages of 300, 300 and 50, while 300 or fewer give
     * one page.
     */
    private const val PROFILE_LIST_PAGE_SIZE = 300

    /**
     * Pairs of uid to vid learned from login center answers in writeMessageWithParams and read by
     * getVidFromUidWithMap; both sides wrap access in synchronized(uidToVid) because the writes
     * happen on worker threads.
     */
    private val uidToVid = HashMap<String, String>()
    /**
     * Plain flag stored by setGuestLoginButton and returned by getGuestLoginButton; nothing else
     * in this object reads it.
     */
    private var isShowGuestLoginButton = false
    /**
     * Set to true by setAuthDialogClear and read through authDialogClear and by authHub; once
     * true, authHub leaves the hive_ui_clear_background extra off its intent.
     */
    internal var isClear = false

    /**
     * One locally remembered account. Every field defaults to an empty string, which is what
     * searchStoredUserInfoFromUid returns when nothing matches, so callers read an empty
     * peppermint instead of handling null. On disk sessionKey is written under the key sessionkey.
     */
    data class StoredUserInfo(var uid: String = "", var peppermint: String = "", var sessionKey: String = "")

    /**
     * Handles the aca_user_quit_request route. Unlike the other guards in this object, the
     * not-initialized reply carries a small JSON object with type user/delete rather than null
     * data.
     */
    private fun requestUserDelete(listener: SocialHive.AsyncRequestListener): Int {
        LoggerImpl.i("requestUserDelete")
        if (!AuthImpl.isInitialize) {
            val responseJSON = JSONObject()
            try {
                responseJSON.put("type", "user/delete")
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), responseJSON)
            return -9
        }

        /**
         * On success HiveLifecycle.onSignOut runs before the listener is told, so the signed-out
         * state is already in place when the caller is notified; on failure the result is replaced
         * by SocialHIVEResponseFail but the server content is still passed on.
         */
        HiveGraph.requestUserDelete { result, response ->
            if (result.isSuccess) {
                HiveLifecycle.onSignOut()
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVEResponseFail, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Clears the current uid, session token, peppermint and PGS player id in Property and persists
     * them with writeProperties, then removes the social token and disconnects every V4 provider.
     * The list of remembered accounts under STORED_USER_INFO is not touched, so those entries
     * survive a logout.
     */
    fun processLogoutData() {
        LoggerImpl.i("processLogoutData")
        Property.INSTANCE.setValue(SocialKeys.UID, "")
        Property.INSTANCE.setValue(SocialKeys.UID_SESSION_TOKEN, "")
        Property.INSTANCE.setValue(SocialKeys.PEPPERMINT, "")
        Property.INSTANCE.setValue(SocialKeys.PGS_PLAYERID, "")
        Property.INSTANCE.writeProperties()
        SocialAccount.removeToken()
        SocialV4ProviderAdapter.allDisconnect()
    }

    /**
     * function removeServerPeppermintCookie
     *  - remove the cookie store in server (hive server)
     *  - If onComplete is a success, peppermint is deleted locally, and OnSignOut() is called. You do not need to call the OnSignOut function directly.
     *
     */
    fun removeServerPeppermintCookie(listener: SocialHive.AsyncRequestListener): Int {
        LoggerImpl.i("removeServerPeppermintCookie")
        // The cookie is the peppermint remembered for the current uid; with no matching entry, or
        // an empty uid, it is an empty string and the delete request is still sent with it.
        val peppermintCookie: String = searchStoredUserInfoFromUid(AuthImpl.getPeppermintCurrentUid()).peppermint
        // The request starts on a new thread and the method returns 0 at once; the listener later
        // runs on whatever thread HiveGraph uses for its callback.
        Thread {
            HiveGraph.acaDeleteCookies(peppermintCookie) { result, response ->
                if (result.isSuccess) {
                    LoggerImpl.i("removeServerPeppermintCookie, acaDeleteCookies request success.")
                    // Local logout data is cleared before onSignOut and only on success, so a
                    // failed request leaves the local peppermint and uid in place. The listener
                    // gets the raw result and response in both cases.
                    processLogoutData()
                    HiveLifecycle.onSignOut()
                } else {
                    LoggerImpl.i("removeServerPeppermintCookie, acaDeleteCookies request failure.")
                }
                listener.onComplete(result, response)
            }
        }.start()
        return 0
    }

    /**
     * Pattern shared by the request helpers below: guard on initialization, forward to HiveGraph,
     * pass the result through on success, and on failure substitute an operation-specific error
     * code while still handing over the server's content JSON.
     */
    private fun requestUploadImage(
        uploadImage: SocialHive.UploadImageParam,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        // Failures report SocialHIVENetworkErrorUploadImage; the original failing ResultAPI is
        // dropped and only the content JSON survives.
        HiveGraph.uploadImage(uploadImage) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUploadImage, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs the savedata/upload route; failures report SocialHIVENetworkErrorSaveDataUpload.
     */
    private fun requestUploadSaveData(uploadSaveData: SocialHive.UploadSaveDataParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.uploadSaveData(uploadSaveData) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataUpload, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs savedata/delete and needs no body; failures report
     * SocialHIVENetworkErrorSaveDataDelete.
     */
    private fun requestDeleteSaveData(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.deleteSaveData { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDelete, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs savedata/download and needs no body; failures report
     * SocialHIVENetworkErrorSaveDataDownload.
     */
    private fun requestDownloadSaveData(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.downloadSaveData { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorSaveDataDownload, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Forwards acaJson as is, including null, since the route in asyncRequest does not check the
     * body. A failure reports the same GuestStatusSaveData error code as
     * requestGuestStatusSaveData and the set variant below.
     */
    private fun requestAcaLoginPlayGamesService(
        acaJson: JSONObject?,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.requestAcaLoginPlayGamesService(acaJson) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Set counterpart of requestAcaLoginPlayGamesService with the same null handling and the same
     * failure code.
     */
    private fun requestAcaLoginPlayGamesServiceSet(
        acaStatusJson: JSONObject?,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.requestAcaLoginPlayGamesServiceSet(acaStatusJson) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs the wall/write route after asyncRequest has built WallWriteParam from the body;
     * failures report SocialHIVENetworkErrorWallWrite.
     */
    private fun requestWallWrite(
        wallWrite: SocialHive.WallWriteParam,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.wallWrite(wallWrite) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorWallWrite, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs guest/status_savedata; failures report SocialHIVENetworkErrorGuestStatusSaveData.
     */
    private fun requestGuestStatusSaveData(
        guestStatusSaveData: SocialHive.GuestStatusSaveDataParam,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.guestStatusSaveData(guestStatusSaveData) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestStatusSaveData, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs user/me/notifications and needs no body; failures report
     * SocialHIVENetworkErrorUserMeNotification.
     */
    private fun requestUserMeNotification(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.userMeNotification { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorUserMeNotification, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs friends/facebook. Its failure code is SocialHIVENetworkErrorFriendsRequest, the same
     * one requestFriends uses, so the two cannot be told apart by code alone.
     */
    private fun requestFriendsFacebook(
        friendsFacebook: SocialHive.FriendsFacebookRequestParam,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.friendsFacebookRequest(friendsFacebook) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs friends/request with the param model built by asyncRequest.
     */
    private fun requestFriends(friends: SocialHive.FriendsRequestParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.friendsRequest(friends) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRequest, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs friends/reject_request; failures report SocialHIVENetworkErrorFriendsRejectRequest.
     */
    private fun requestFriendsReject(
        friendsReject: SocialHive.FriendsRejectRequestParam,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.rejectRequest(friendsReject) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsRejectRequest, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs friends/receive_list; failures report SocialHIVENetworkErrorFriendsReceiveList.
     */
    private fun requestFriendsReceiveList(
        friendsReceive: SocialHive.FriendsReceiveListParam,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.friendsReceiveList(friendsReceive) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorFriendsReceiveList, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Backs message/noticount. The third callback value, which getBadgeInfo hands to its listener,
     * is ignored here and only the content JSON is passed on.
     */
    private fun requestMessageNotiCount(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized), null)
            return -9
        }

        HiveGraph.messageNotiCount { result, response, _ ->
            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorMessageNotiCount, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * A guest create is a guest key request with an empty uid and an empty challenge;
     * requestGuestKey checks initialization again before sending.
     */
    private fun requestGuestCreate(listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(
                ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""),
                null
            )
            return -9
        }

        return requestGuestKey("", "", listener)
    }

    /**
     * Needs a non-empty guestUid; otherwise the listener gets SocialHIVENetworkErrorGuestAuth with
     * null data and -9 is returned without any network call. With a uid, the return value is
     * whatever requestGuestKey returns.
     */
    internal fun requestGuestAuth(acaGuest: SocialHive.GuestAuthParam, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(
                ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""),
                null
            )
            return -9
        }

        return if (!TextUtils.isEmpty(acaGuest.guestUid)) {
            // PKCE-style pair: only the challenge goes out with the key request.
            val cv: String = Crypto.generateCodeVerifier()
            val cc: String = Crypto.generateCodeChallenge(cv)
            requestGuestKey(acaGuest.guestUid, cc, listener)
        } else {
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestAuth, ""),
                null
            )
            -9
        }
    }

    /**
     * Returns nothing, so an uninitialized state is reported only through the listener. Both
     * outcomes pass jsonResponseData rather than contentJSONObject.
     */
    internal fun requestGuestGenerate(
        guestGenerate: SocialHive.GuestGenerateParam,
        listener: SocialHive.AsyncRequestListener
    ) {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        HiveGraph.requestGuestGenerate(guestGenerate) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.jsonResponseData)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestGenerate, ""),
                    response.response.jsonResponseData
                )
            }
        }
    }

    /**
     * Shared by guest create (empty uid and challenge) and guest auth (uid plus the code
     * challenge). Both outcomes hand jsonResponseData to the listener; failures change the code to
     * SocialHIVENetworkErrorGuestKey.
     */
    private fun requestGuestKey(
        guestUid: String,
        challenge: String,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        HiveGraph.requestGuestKey(guestUid, challenge) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.jsonResponseData)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestKey, ""),
                    response.response.jsonResponseData
                )
            }
        }
        return 0
    }

    /**
     * Backs social/connect with the raw body, which may be null; failures report
     * SocialHIVENetworkErrorGuestLogin.
     */
    private fun requestSocialConnect(socialJson: JSONObject?, listener: SocialHive.AsyncRequestListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        HiveGraph.requestSocialConnect(socialJson) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    internal fun requestGuestLogin(
        acaGuest: SocialHive.GuestLoginParam,
        verifier: String,
        listener: SocialHive.AsyncRequestListener
    ) {
        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        // On success the listener runs in a new coroutine on Dispatchers.IO instead of on the
        // HiveGraph callback thread; on failure it is called right away with null data instead of
        // the response.
        HiveGraph.requestGuestLogin(acaGuest) { result, response ->
            if (result.isSuccess) {
                CoroutineScope(Dispatchers.IO).launch {
                    listener.onComplete(result, response.response.jsonResponseData)
                }
            } else {
                listener.onComplete(ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""), null)
            }
        }
    }

    /**
     * Fallback for sub-paths that asyncRequest does not list and that are not user/<integer>. It
     * performs no initialization check and reports failures as SocialHIVENetworkErrorGuestLogin.
     */
    private fun requestUndefinedRequest(reqPath: String, listener: SocialHive.AsyncRequestListener): Int {
        HiveGraph.requestUndefinedRequest(reqPath) { result, response ->

            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * Used by the message/write route. Both uid and message must be non-blank, unlike
     * sendMessageEx, which accepts a vid instead of a uid; the uid string is sent as given with no
     * vid translation.
     */
    private fun sendMessageExWithUid(
        sendMessage: SocialHive.MessageContent,
        listener: SocialHive.SendMessageListenerEx
    ): Int {
        if (!AuthImpl.isInitialize) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        // A whitespace-only uid or message counts as blank and is rejected here with -1 and
        // SocialHIVEInvalidParamSendMessage.
        if (sendMessage.uid.isBlank() || sendMessage.message.isBlank()) {
            listener.onSendMessage(
                ResultAPI(
                    -1,
                    ResultAPI.Code.SocialHIVEInvalidParamSendMessage,
                    "uid and text must input."
                ), null
            )
            return -9
        }

        sendMessageWithUidParam(sendMessage, listener)
        return 0
    }

    /**
     * Backs device/registered; no initialization check is made and failures report
     * SocialHIVENetworkErrorDeviceRegistered.
     */
    private fun getDeviceRegistered(listener: SocialHive.AsyncRequestListener): Int {
        HiveGraph.requestDeviceRegistered { result, response ->
            if (result.isSuccess) {
                listener.onComplete(result, response.response.contentJSONObject)
            } else {
                listener.onComplete(
                    ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorDeviceRegistered, ""),
                    response.response.contentJSONObject
                )
            }
        }
        return 0
    }

    /**
     * A null or empty array is rejected with -9 before any thread starts. Otherwise
     * fetchUsersInfoByVids runs on a new thread because it makes a synchronous login center call.
     */
    fun requestUsersInfoWithVidList(vidList: Array<String>?, listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("requestUsersInfoWithVidList")
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        if (vidList != null && vidList.isNotEmpty()) {
            Thread { fetchUsersInfoByVids(vidList, listener) }.start()
        } else {
            listener.onProfile(
                ResultAPI(
                    -1,
                    ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                    "VidList is null or empty"
                ), null
            )
            return -9
        }

        return 0
    }

    /**
     * Backs the users route. A null or empty array is rejected with -9; otherwise
     * fetchUserInfoByUids runs on a new thread.
     */
    private fun requestUsersInfoWithUidList(uidList: Array<String>?, listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("requestUsersInfoWithUidList")
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        if (uidList != null && uidList.isNotEmpty()) {
            Thread { fetchUserInfoByUids(uidList, listener) }.start()
        } else {
            listener.onProfile(
                ResultAPI(
                    -1,
                    ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                    "UidList is null or empty"
                ), null
            )
            return -9
        }

        return 0
    }

    /**
     * Despite the name, the ids are sent to LoginCenter.getVid, so the listener receives the vids
     * for the given uids in the same order. No initialization check is made.
     */
    fun getUidFromVid(uidList: ArrayList<String>, listener: SocialHive.GetVidListener) {

        Thread { resolveVids(uidList, listener) }.start()
    }

    /**
     * Used for sub-paths of the form user/<integer>; req is the whole sub-path and userData is
     * passed to HiveGraph.userEx as child data on a new thread.
     */
    private fun requestUserProfile(req: String, userData: JSONObject?, listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("requestUserProfile")
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        Thread { fetchUserProfileEx(req, userData, listener) }.start()
        return 0
    }

    /**
     * Returns the slice for a zero-based page: indexes page*pageSize through (page+1)*pageSize-1,
     * with the end cut to the last index. With 650 uids and 300 per page, page 0 gives 0..299 and
     * page 2 gives 600..649. With 600 uids the callers compute 3 pages, and page 2 becomes
     * 600..599, an empty range, so an empty list comes back and the callers' isNotEmpty checks
     * skip that page. An empty input also yields an empty list.
     */
    internal fun getPagedUidList(
        fullUidList: Array<String>,
        uidListPageCnt: Int,
        pageSize: Int = PROFILE_LIST_PAGE_SIZE
    ): ArrayList<String> {
        //page count starts at 0
        LoggerImpl.i("[SocialHiveImpl] getPageUidList, fullUidList.size : " + fullUidList.size)

        val range = Pair(uidListPageCnt * pageSize, (uidListPageCnt + 1) * pageSize - 1)
        // Only the end is clamped; the start is left as computed, which is why an exact multiple
        // produces the empty trailing page described above.
        val pagingRange =
            if (range.second > fullUidList.size - 1) Pair(
                range.first,
                fullUidList.size - 1
            ) else range

        val pagedUidList = ArrayList<String>()
        //setup paged uid list
        for (i: Int in pagingRange.first..pagingRange.second) {
            pagedUidList.add(fullUidList[i])
            LoggerImpl.i("[SocialHiveImpl] getPageUidList, cnt : " + i + ", uid : " + fullUidList[i])
        }
        LoggerImpl.i("[SocialHiveImpl] getPageUidList, pagedUidList.size : " + pagedUidList.size)
        return pagedUidList
    }

    /**
     * Read-only view of isClear for other code.
     */
    val authDialogClear: Boolean
        get() = isClear

    /**
     * Never returns null: a null or empty uid, a missing entry or an unreadable store all give a
     * StoredUserInfo with empty fields. The stored JSON is parsed again on every call, so the
     * result always reflects the last write.
     */
    fun searchStoredUserInfoFromUid(uid: String?): StoredUserInfo {
        LoggerImpl.i("searchStoredUserInfoFromUid")

        //check uid empty
        if (uid.isNullOrEmpty()) {
            LoggerImpl.i("searchStoredUserInfoFromUid, uid is null or empty.")
            return StoredUserInfo()
        }

        //get stored data
        val storedUserInfoMap: Map<String, StoredUserInfo> = loadStoredUserInfoMap()

        //searched
        val storedUserInfo: StoredUserInfo? = storedUserInfoMap[uid]
        LoggerImpl.i("searchStoredUserInfoFromUid, result : ${storedUserInfo?.uid}")

        return storedUserInfo ?: return StoredUserInfo()
    }

    /**
     * Despite the name this builds JSON from a map, producing {infoList:[{uid, peppermint,
     * sessionkey}, ...]}, the same layout loadStoredUserInfoMap parses back. Map keys are ignored
     * and each entry's own uid is written.
     */
    private fun loadStoredUserInfoJson(newMapData: Map<String, StoredUserInfo>): JSONObject {
        LoggerImpl.i("loadStoredUserInfoJson")
        val rootJson = JSONObject()

        //new info list
        val newInfoList = JSONArray()

        for ((_, item) in newMapData) {
            val obj = JSONObject()
            obj.put("uid", item.uid)
            obj.put("peppermint", item.peppermint)
            obj.put("sessionkey", item.sessionKey)
            newInfoList.put(obj)
        }

        rootJson.put("infoList", newInfoList)

        return rootJson
    }

    /**
     * loadStoredUserInfoMap
     *
     * @return stored user info map : StoredUserInfo 's' list
     */
    private fun loadStoredUserInfoMap(): MutableMap<String, StoredUserInfo> {
        LoggerImpl.i("loadStoredUserInfoMap")

        // An empty or malformed string makes the JSONObject constructor throw, which the catch
        // turns into an empty map, so with nothing stored every lookup simply finds no entry.
        val storedSerialData =
            Property.INSTANCE.getValue(SocialKeys.STORED_USER_INFO, "")

        val newStoredUserInfoMap: MutableMap<String, StoredUserInfo> = mutableMapOf()

        try {
            val storedRoot = JSONObject(storedSerialData)

            LoggerImpl.i("loadStoredUserInfoMap, get data from local")

            // Entries that are not objects or have an empty uid are skipped. A uid repeated in the
            // list keeps only its last entry, since later assignments overwrite earlier ones in
            // the map.
            val storedUserInfoList: JSONArray? = storedRoot.optJSONArray("infoList")

            if (storedUserInfoList != null) {
                for (i in 0 until storedUserInfoList.length()) {
                    val oneStoredUserInfoObj: JSONObject? =
                        storedUserInfoList.optJSONObject(i)

                    if (oneStoredUserInfoObj != null) {
                        //Get uid
                        val uid = oneStoredUserInfoObj.optString("uid", "").run { ifEmpty { null } }

                        if (uid != null) {
                            val peppermint = oneStoredUserInfoObj.optString("peppermint", "")
                            val sessionKey = oneStoredUserInfoObj.optString("sessionkey", "")
                            val newStoredUserInfo = StoredUserInfo(uid, peppermint, sessionKey)
                            newStoredUserInfoMap[uid] = newStoredUserInfo
                        }
                    }
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w("loadStoredUserInfoMap, get stored data exception : $e")
        }

        return newStoredUserInfoMap
    }

    /**
     * Pages the uid keys of uidToVidMap through HiveGraph.profileGetUser. For each returned user
     * whose id equals a ProfileHive uid, ignoring case, it copies image and name plus the vid from
     * the map, collects the profile and removes that vid from vidListSet. It then caches the
     * collected profiles, adds a vid-only placeholder for each vid left and reports success.
     */
    private fun requestVidProfilePages(
        uidToVidMap: ArrayMap<String, String>,
        vidListSet: ArrayList<String>,
        listener: SocialHive.ProfileListener,
        profileList: ArrayList<SocialHive.ProfileHive>
    ) {
        val allProfiles: ArrayList<SocialHive.ProfileHive> = ArrayList()

        // Page count with the same formula as the other page loops, for example 301 uids give 1 +
        // 301 / 300 = 2 pages.
        val uidListPages =
            if (uidToVidMap.size > PROFILE_LIST_PAGE_SIZE) 1 + uidToVidMap.size / PROFILE_LIST_PAGE_SIZE else 1

        for (pageCnt in 0 until uidListPages) {
            val targetUidList = getPagedUidList(uidToVidMap.keys.toTypedArray(), pageCnt)

            if (targetUidList.isNotEmpty()) {

                HiveGraph.profileGetUser(targetUidList) { result, _, users ->
                    if (result.isSuccess) {
                        // set to get para list
                        for (userData in users) {
                            for (profileHive in profileList) {
                                // Matching is by case-insensitive uid comparison; a profile
                                // matched by several returned users is added to allProfiles once
                                // per match.
                                if (profileHive.uid.equals(userData.userId, true)) {
                                    profileHive.profileImageUrl = userData.profileImg
                                    profileHive.userName = userData.profileName
                                    profileHive.vid = uidToVidMap[profileHive.uid]
                                    allProfiles.add(profileHive)
                                    vidListSet.remove(profileHive.vid)
                                }
                            }
                        }
                    }
                }
            }

        }

        //do cache
        HiveUserCache.addProfiles(allProfiles)

        // If vid is not valid
        if (vidListSet.isNotEmpty()) {
            for (vid in vidListSet) {
                val profile = SocialHive.ProfileHive()
                profile.vid = vid
                profile.uid = null
                allProfiles.add(profile)
            }
        }
        // Set result
        listener.onProfile(ResultAPI(), allProfiles)
    }

    /**
     * Checks initialization and then runs fetchFriendsEx on a new thread; the listener receives
     * the friends with images and, depending on vidType, vids.
     */
    private fun getFriendsEx(
        friendType: SocialHive.FriendType,
        getFriendsParam: SocialHive.GetFriendsParam?,
        listener: SocialHive.ProfileListener
    ): Int {
        LoggerImpl.i("getFriendsEx")
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        Thread { fetchFriendsEx(friendType, getFriendsParam, listener) }.start()
        return 0
    }

    /**
     * Public form without GetFriendsParam; asyncRequest uses the private overload directly for the
     * friends routes.
     */
    fun getFriendsEx(friendType: SocialHive.FriendType, listener: SocialHive.ProfileListener): Int {
        return getFriendsEx(friendType, null, listener)
    }

    /**
     * Requests the friend list with true as the first HiveGraph.getFriends flag, while the plain
     * getFriends path passes false. Each friend's uid is collected, with an empty string standing
     * in for a null uid so positions stay aligned with hiveFriendList, and both lists go to
     * requestFriendProfilePages on another thread.
     */
    private fun fetchFriendsEx(
        friendType: SocialHive.FriendType,
        getFriendsParam: SocialHive.GetFriendsParam?,
        listener: SocialHive.ProfileListener
    ) {

            HiveGraph.getFriends(true, friendType, getFriendsParam) { result, hiveFriendList ->

                if (result.isSuccess) {
                    try {
                        val vidListSet: ArrayList<String> = ArrayList()
                        // Set to searched uid list for vid
                        for (friend in hiveFriendList) {
                            vidListSet.add(friend.uid ?: "")
                        }
                        //Get profile pages and vid list in a separate thread
                        Thread { requestFriendProfilePages(hiveFriendList, vidListSet, listener) }.start()

                    } catch (t: Throwable) {
                        // Any throwable while building the uid list or starting the thread is
                        // reported as -99 with SocialHIVEResponseFailGetFriends and null data.
                        t.printStackTrace()
                        listener.onProfile(
                            ResultAPI(
                                -99,
                                ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                                ""
                            ), null
                        )
                    }
                } else {
                    // A failed friend list is reported with SocialHIVENetworkErrorGetFriends; the
                    // original ResultAPI is not passed on.
                    listener.onProfile(
                        ResultAPI(
                            ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                            ""
                        ), null
                    )
                }
            }
    }

    /**
     * Runs on a worker thread. It first fills profile images page by page, then, unless the
     * account's vidType is v0, makes a synchronous LoginCenter.getVid call and writes vids into
     * profileList by position. The positional copy relies on uidListSet having been built from
     * profileList in the same order.
     */
    private fun requestFriendProfilePages(
        profileList: ArrayList<SocialHive.ProfileHive>,
        uidListSet: ArrayList<String>,
        listener: SocialHive.ProfileListener
    ) {
        // Get uid list pages cnt
        val uidListPages =
            if (profileList.size > PROFILE_LIST_PAGE_SIZE) 1 + profileList.size / PROFILE_LIST_PAGE_SIZE else 1
        //Set profile for each page
        LoggerImpl.i("[SocialHiveImpl] getFriendsEx, profileList.size : " + profileList.size + ", uidListPages : " + uidListPages)

        for (pageCnt in 0 until uidListPages) {
            LoggerImpl.i("[SocialHiveImpl] getFriendsEx, pageCnt : $pageCnt")

            val targetUidList = getPagedUidList(uidListSet.toTypedArray(), pageCnt)

            LoggerImpl.dL("[SocialHiveImpl] getFriendsEx, targetUidList.size : " + targetUidList.size)

            if (targetUidList.isNotEmpty()) {
                HiveGraph.profileGetUserEx(targetUidList) { resultCode, _, users ->
                    if (resultCode == 0) {
                        // set to get para list
                        for (userData in users) {
                            for (profileHive in profileList) {
                                if (profileHive.uid.equals(userData.userId, true)) {
                                    // Only profileImageUrl is copied for friends; names are left
                                    // as the friend list returned them.
                                    profileHive.profileImageUrl = userData.profileImg
                                }
                            }
                        }
                    }
                }
            }
        }

        // For vidType v0 there is no vid lookup and no caching, and the profiles are reported as
        // they are.
        if (HiveLifecycle.account.vidType != "v0") {
            LoggerImpl.i("[SocialHiveImpl] getFriendsEx, find vid")
            // Get vid From Login Center
            val lcRes = AuthNetwork.LoginCenter.getVid(uidListSet).request()
            // Check error
            if (!lcRes.response.isSuccess) {
                // A failed vid lookup discards the profiles gathered so far and reports -1 with
                // null data.
                listener.onProfile(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                        ""
                    ), null)
                return
            }
            try {
                // set vid to profile
                if (uidListSet.size == lcRes.response.vidList.size) {
                    for (i in 0 until lcRes.response.vidList.size) {
                        profileList[i].vid = lcRes.response.vidList[i]
                    }
                }

                // cache to instance
                HiveUserCache.addProfiles(profileList)
            } catch (parseE: Exception) {
                LoggerImpl.w("getFriendsEx, Exception : $parseE")
                // On an exception the partly filled list is still delivered, together with
                // SocialHIVEResponseFailGetFriends.
                listener.onProfile(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                        ""
                    ), profileList
                )
                return
            }
        }
        listener.onProfile(ResultAPI(), profileList)
    }

    /**
     * Same paging as requestFriendProfilePages, but over the map's keys, which are uids put there
     * by fetchUserInfoByUids. Both image and name are copied, and every profile from usersInfo is
     * cached and reported, matched or not.
     */
    private fun fetchUidProfilePages(
        vidToUidMap: ArrayMap<String, String>,
        profileList: ArrayList<SocialHive.ProfileHive>,
        listener: SocialHive.ProfileListener
    ) {
        // Get uid list pages cnt
        val uidListPages =
            if (vidToUidMap.size > PROFILE_LIST_PAGE_SIZE) 1 + vidToUidMap.size / PROFILE_LIST_PAGE_SIZE else 1
        //Set profile for each page

        LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, uidToVidMap.size : ${vidToUidMap.size}, uidListPages : $uidListPages")
        for (pageCnt in 0 until uidListPages) {
            LoggerImpl.i("[SocialHiveImpl] requestUsersInfoWithUidList, pageCnt : $pageCnt")
            val targetUidList = getPagedUidList(vidToUidMap.keys.toTypedArray(), pageCnt, PROFILE_LIST_PAGE_SIZE)
            LoggerImpl.dL("[SocialHiveImpl] requestUsersInfoWithUidList, targetUidList.size : " + targetUidList.size)
            if (targetUidList.isNotEmpty()) {
                HiveGraph.profileGetUserEx(targetUidList) { resultCode, _, users ->
                    if (resultCode == 0) {
                        // set to get para list
                        for (userData in users) {
                            for (profileHive in profileList) {
                                if (profileHive.uid.equals(userData.userId, true)) {
                                    profileHive.profileImageUrl = userData.profileImg
                                    profileHive.userName = userData.profileName
                                }
                            }
                        }
                    }
                }
            }
        }
        HiveUserCache.addProfiles(profileList)
        listener.onProfile(ResultAPI(), profileList)
    }

    /**
     * Uids become keys of an ArrayMap with empty values, which also drops duplicates: [a, b, a]
     * sends only a and b to usersInfo.
     */
    private fun fetchUserInfoByUids(
        uidListSet: Array<String>,
        listener: SocialHive.ProfileListener
    ) {
        val uidToVidMap: ArrayMap<String, String> = ArrayMap()
        // Setup vid to uid map for set to profile hive

        for (uid in uidListSet) {
            uidToVidMap[uid] = ""
        }
        //network request get profile
        HiveGraph.usersInfo(uidToVidMap.keys) { result, response, userInfo ->
            if (result.isFailure) {
                // A failed call reports -8 with the server's error message and stops. An empty
                // list is also reported as a failure; only a non-empty list goes on to the paging
                // step on a new thread.
                listener.onProfile(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        response.response.errorMsg
                    ), null
                )
                return@usersInfo
            }
            if (userInfo.isEmpty()) {
                listener.onProfile(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        "ProfileList is empty."
                    ), null
                )
            } else {
                // moved to separate thread for get uid list pages
                Thread { fetchUidProfilePages(uidToVidMap, userInfo, listener) }.start()
            }
        }
    }

    /**
     * Resolves vids to uids in two steps: cached profiles from HiveUserCache first, then one
     * synchronous LoginCenter.getUid call for the rest. newVidListSet ends up holding only the
     * uncached vids, in request order, and that order must line up index for index with the
     * returned uidList.
     */
    private fun fetchUsersInfoByVids(vidListSet: Array<String>, listener: SocialHive.ProfileListener)
    {
        //filtering cached data
        val newVidListSet = ArrayList<String>(vidListSet.toMutableList())
        val uidToVidMap = ArrayMap<String, String>()

        for (vid in vidListSet)
        {
            val vidToProfile = HiveUserCache.getProfileByVID(vid)
            if (vidToProfile != null) {
                // If cached, remove
                newVidListSet.remove(vid)
                // A cached vid contributes its profile's uid directly and is never sent to the
                // login center.
                uidToVidMap[vidToProfile.uid] = vid
            }
        }

        if (newVidListSet.isNotEmpty()) {
            //get multiple vid to multiple uid
            val vidRequest = AuthNetwork.LoginCenter.getUid(newVidListSet)
            val lcRes = vidRequest.request()

            // check Login Center respone result
            if (!lcRes.response.isSuccess) {
                listener.onProfile(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        lcRes.response.error
                    ), null
                )
                return
            }
            //check vid list size
            if (newVidListSet.size != lcRes.response.uidList.size) {
                listener.onProfile(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                        "Invalid vidlist"
                    ), null
                )
                return
            }

            val lcResUidListSize: Int = lcRes.response.uidList.size

            // Example: uncached vids [v1, v2] answered with uids [u1, 0] map only u1 to v1; v2
            // stays in newVidListSet and later comes back from requestVidProfilePages as a
            // vid-only placeholder.
            for (i in 0 until lcResUidListSize) {
                val uid: String = lcRes.response.uidList[i]
                val vid: String = newVidListSet[i]
                //add key to uidListSet for get User Info
                if (uid.isNotBlank() && uid != "0") {
                    uidToVidMap[uid] = vid
                }
            }

        }
        // get user Info Start
        //network request get profile
        HiveGraph.usersInfo(uidToVidMap.keys) { result, response, userInfo ->
            onVidUsersInfo(listener, uidToVidMap, newVidListSet, result, response, userInfo)
        }
    }

    /**
     * Takes uids despite the parameter name: it sends them to LoginCenter.getVid and, when the
     * answer has the same length, returns the vids in the same order. A length mismatch is
     * reported as -8 with no partial list.
     */
    private fun resolveVids(vidListSet: ArrayList<String>, listener: SocialHive.GetVidListener)
    {
        val vidListResult = ArrayList<String>()
        //get multiple vid to multiple uid
        val vidRequest = AuthNetwork.LoginCenter.getVid(vidListSet)
        val lcRes = vidRequest.request()
        // check Login Center respone result
        if (!lcRes.response.isSuccess) {
            listener.onComplete(ResultAPI(-1, ResultAPI.Code.SocialHIVEResponseFail, "getVid response fail"), null)
            return
        }
        //check vid list size
        if (vidListSet.size != lcRes.response.vidList.size ) {
            listener.onComplete(ResultAPI(-8, ResultAPI.Code.SocialHIVEResponseFail, "invalid vid included"), null)
            return
        }
        lcRes.response.vidList.forEach { vid ->
            vidListResult.add(vid)
        }
        listener.onComplete(ResultAPI(0, ResultAPI.Code.Success), vidListResult)
    }

    /**
     * Backs sendMessage on a worker thread. With a blank uid, the comma-separated vid string is
     * turned into uids, cached profiles first and one LoginCenter.getUid call for the rest, and
     * the joined result replaces sendMessage.uid, changing the caller's object.
     */
    private fun sendMessageResolvingIds(sendMessage: SocialHive.MessageContent, listener: SocialHive.SendMessageListener)
    {
        //  no uid send with vid
        if (sendMessage.uid.isBlank()) {
            //resolve vid
            if (sendMessage.vid.isBlank()) {
                listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage, "uid or vid must input."))
                return
            }
            // Splitting is on commas only, so "v1,v2" gives [v1, v2] while "v1, v2" keeps the
            // space in front of v2.
            val vidListSet = ArrayList(sendMessage.vid.split(",").toList())
            var uidContentList = ArrayList<String>()
            // Find cached data
            vidListSet.toList().forEach { vid ->
                val profile = HiveUserCache.getProfileByVID(vid)
                // If vid is cached
                profile?.let {
                    vidListSet.remove(vid)
                    if (profile.uid != null) {
                        uidContentList.add(profile.uid!!)
                    } else {
                        uidContentList.add("")
                    }
                }
            }
            // check multiple vid
            if(vidListSet.isNotEmpty())
            {
                //get multiple vid to multiple uid
                val vidRequest = AuthNetwork.LoginCenter.getUid(vidListSet)
                val lcRes = vidRequest.request()
                // check Login Center respone result
                if (!lcRes.response.isSuccess) {
                    // A failed login center call ends the send with
                    // SocialHIVEResponseFailSendMessage before anything is written.
                    listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage,""))
                    return
                }
                //check vid list size
                if (vidListSet.size == lcRes.response.uidList.size ) {
                    lcRes.response.uidList.forEach { uid ->
                        uidContentList.add(uid)
                    }
                }
            }
            //copy uid for send message
            sendMessage.uid = uidContentList.joinToString(separator = ",")
        }
        // Example: a single cached profile with a null uid joins to an empty string and is
        // rejected here, while ["", u2] joins to ",u2" and is sent.
        if (sendMessage.uid.isBlank()) {
            listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage,"uid can not found in cache or at server. you may correct value"))
            return
        }
        // send uid to message
        HiveGraph.messageWrite(sendMessage, false) {
                result, _ ->
            if (result.isSuccess) {
                // messageWrite gets false as its second argument here; sendInvitationMessage
                // passes true and the Ex paths pass sendMessage.invite.
                listener.onSendMessage(result)
            } else {
                listener.onSendMessage(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVENetworkErrorSendMessage,
                        ""
                    )
                )
            }
        }
    }

    /**
     * Worker-thread body of sendMessageWithUidParam: sends with the message's own invite flag and
     * no id translation, passing the content JSON to the listener on success.
     */
    private fun writeMessageWithUid(sendMessage: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx)
    {
        // send uid to message
        HiveGraph.messageWrite(sendMessage, sendMessage.invite) {
                result, response ->
            if (result.isSuccess) {
                listener.onSendMessage(result, response.response.contentJSONObject)
            } else {
                listener.onSendMessage(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVENetworkErrorSendMessage,
                        ""
                    ), null
                )
            }
        }
    }

    /**
     * Backs sendMessageEx. A non-blank vid takes priority: the vids are converted to uids and
     * usable pairs are recorded in uidToVid. Otherwise the uid string is sent to
     * LoginCenter.getVid and uids with a usable vid are kept and recorded. The resulting list
     * replaces sendMessage.uid before the message is written.
     */
    private fun writeMessageWithParams(sendMessage: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx)
    {
        // declare uid list string
        val uidListString = ArrayList<String>()
        // check vid is not blank
        if (!sendMessage.vid.isBlank()) {
            // change the string value to array value
            val vidListSet = ArrayList(sendMessage.vid.split(",").toList())
            //get multiple vid to multiple uid
            val vidRequest = AuthNetwork.LoginCenter.getUid(vidListSet)
            val lcRes = vidRequest.request()
            // check Login Center respone result
            if (!lcRes.response.isSuccess) {
                listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage,""), null)
                return
            }
            //check vid list size
            if (lcRes.response.uidList.count() > 0 && lcRes.response.uidList.count() == vidListSet.count()) {
                for (i in 0 until lcRes.response.uidList.count()) {
                    uidListString.add(lcRes.response.uidList[i])

                    if (lcRes.response.uidList[i].isNullOrEmpty() == false && lcRes.response.uidList[i] != "0") {
                        synchronized(uidToVid) { uidToVid[lcRes.response.uidList[i]] = vidListSet[i] }
                    }
                }
            }
        } else if (!sendMessage.uid.isBlank()) {
            // change the string value to array value
            val uidListSet = ArrayList(sendMessage.uid.split(",").toList())
            //get multiple uid to multiple vid
            val vidRequest = AuthNetwork.LoginCenter.getVid(uidListSet)
            val lcRes = vidRequest.request()
            // check Login Center respone result
            if (!lcRes.response.isSuccess) {
                listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage,""), null)
                return
            }
            // check vid list size exist
            if (lcRes.response.vidList.count() > 0 && lcRes.response.vidList.count() == uidListSet.count()) {
                // set vid to get uid
                for (i in 0 until lcRes.response.vidList.count()) {
                    if (!lcRes.response.vidList[i].isNullOrEmpty() && lcRes.response.vidList[i] != "0") {
                        synchronized(uidToVid) { uidToVid[uidListSet[i]] = lcRes.response.vidList[i] }
                        uidListString.add(uidListSet[i])
                    }
                }
            } else {
                // When the counts differ or the answer is empty, every uid is kept as given; the
                // loop variable named vid holds uids.
                for (vid in uidListSet) {
                    uidListString.add(vid)
                }
            }
        }
        try {
            //copy uid for send message
            sendMessage.uid = uidListString.joinToString(separator = ",")
        } catch (e: Exception) {
            e.printStackTrace()
            listener.onSendMessage(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSendMessage,"invalid uid list"), null)
            return
        }

        // Reached when neither id path produced a recipient, for example when both uid and vid
        // were blank or every vid resolved to nothing.
        if (sendMessage.uid.isBlank()) {
            listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendMessage,"uid can not found in cache or at server. you may correct value"), null)
            return
        }
        // send uid to message
        HiveGraph.messageWrite(sendMessage, sendMessage.invite) {
                result, response ->
            if (result.isSuccess) {
                listener.onSendMessage(result, response.response.contentJSONObject)
            } else {
                listener.onSendMessage(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVENetworkErrorSendMessage,
                        ""
                    ), null
                )
            }
        }
    }

    /**
     * Callback for fetchUsersInfoByVids: a failure or an empty user list ends the request,
     * otherwise paging and vid matching continue on another thread with the same map and leftover
     * vid list.
     */
    private fun onVidUsersInfo(listener: SocialHive.ProfileListener, uidToVidMap: ArrayMap<String, String>, vidListSet: ArrayList<String>, result: ResultAPI, response: UsersInfo, userInfo: ArrayList<SocialHive.ProfileHive>)
    {
        if (result.isFailure) {
            listener.onProfile(
                ResultAPI(
                    -8,
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    response.response.errorMsg
                ), null
            )
            return
        }

        if (userInfo.isEmpty()) {
            listener.onProfile(
                ResultAPI(
                    ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                    "ProfileList is empty."
                ), null
            )
            return
        } else {
            // moved to separate thread for get uid list pages
            val requestVidPageThread = Thread {
                requestVidProfilePages(uidToVidMap, vidListSet, listener, userInfo)
            }
            requestVidPageThread.start()
        }

    }

    /**
     * Backs getProfiles with the same cache-then-login-center resolution as fetchUsersInfoByVids,
     * but fetches through HiveGraph.users and requires exactly one profile per resolved uid. The
     * listener is nullable, so every report uses a safe call.
     */
    private fun fetchProfilesByVid(vids: Array<String>, listener: SocialHive.ProfileListener?)
    {
        val vidListSet = ArrayList(vids.toMutableList())
        val uidList = ArrayMap<String, String>()
        // cached data loading
        vids.forEach { vid ->
            HiveUserCache.getProfileByVID(vid)?.run {
                // Inside run, uid is the cached profile's uid, which becomes the map key for this
                // vid.
                vidListSet.remove(vid)
                uidList[uid] = vid
            }
        }
        // check request vid
        if (vidListSet.isNotEmpty()) {
            //get multiple vid to multiple uid
            val vidRequest = AuthNetwork.LoginCenter.getUid(vidListSet)
            val lcRes = vidRequest.request()
            // check Login Center respone result
            if (!lcRes.response.isSuccess) {
                listener?.onProfile(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        lcRes.response.error
                    ), null
                )
                return
            }
            //check vid list size
            if (vidListSet.size != lcRes.response.uidList.size ) {
                listener?.onProfile(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                        "Request vidLists has not vaild vid"
                    ), null
                )
                return
            }
            // Only uids that are non-blank and not "0" enter the map; the matching vids stay in
            // vidListSet and turn into placeholders later.
            for (i in 0 until lcRes.response.uidList.size) {
                val uid: String = lcRes.response.uidList[i]
                val vid: String = vidListSet[i]
                //add key to uidListSet for get User Info
                if (uid.isNotBlank() && uid != "0") {
                    uidList[uid] = vid
                }
            }
        }
        HiveGraph.users(uidList.keys) { result, response, profiles ->
            if (result.isFailure) {
                listener?.onProfile(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        response.response.errorMsg
                    ), null
                )
                return@users
            }
            // A count mismatch fails the whole request: three resolved uids answered with two
            // profiles report -1 with null data.
            if (profiles.size != uidList.size) {
                listener?.onProfile(
                    ResultAPI(
                        -1,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        "Response profile does not match vid count"
                    ), null
                )
                return@users
            }

            val allProfiles: ArrayList<SocialHive.ProfileHive> = ArrayList()
            profiles.forEach { user ->
                user.vid = uidList[user.uid]
                allProfiles.add(user)
                vidListSet.remove(user.vid)
            }
            HiveUserCache.addProfiles(allProfiles)
            // If vid is not valid
            if (vidListSet.isNotEmpty()) {
                for (vid in vidListSet) {
                    val profile = SocialHive.ProfileHive()
                    profile.vid = vid
                    profile.uid = null
                    allProfiles.add(profile)
                }
            }
            listener?.onProfile(ResultAPI(), allProfiles)
        }
    }

    /**
     * Gets the current user with userMeEx, then fills image and name from profileGetUserEx for
     * that single uid. If the profile call fails, the user is still cached and returned, just
     * without those fields.
     */
    private fun fetchMyProfileEx(listener: SocialHive.ProfileListener)
    {
        HiveGraph.userMeEx { result, response, hiveUser ->
            if (result.isFailure) {
                listener.onProfile(
                    ResultAPI(
                        -8,
                        ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                        response.response.errorMsg
                    ), null
                )
                return@userMeEx
            }

            // A missing user or an empty uid is reported as SocialHIVEResponseFailGetMyProfile,
            // and no profile call is made.
            if (hiveUser == null || hiveUser.uid == null || hiveUser.uid!!.isEmpty()) {
                listener.onProfile(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVEResponseFailGetMyProfile,
                        "My profile info is null or empty."
                    ), null
                )
                return@userMeEx
            }

            val uidListSet: ArrayList<String> = ArrayList()
            uidListSet.add(hiveUser.uid!!)
            //Get profile data list
            HiveGraph.profileGetUserEx(uidListSet) { resultCode, _, users ->
                if (resultCode == 0) {

                    for (userData in users) {
                        if (hiveUser.uid.equals(userData.userId, true)) {
                            hiveUser.profileImageUrl = userData.profileImg
                            hiveUser.userName = userData.profileName
                        }
                    }
                }
                HiveUserCache.addProfile(hiveUser)
                listener.onProfile(ResultAPI(), arrayListOf(hiveUser))
            }
        }
    }

    /**
     * Same two-step lookup for user/<integer> paths. The listener receives the userEx result, not
     * the profile call's code, together with the single profile.
     */
    private fun fetchUserProfileEx(uid: String, childData: JSONObject?, listener: SocialHive.ProfileListener) {
        HiveGraph.userEx(uid, childData) { result, response, userInfo ->
                if (result.isFailure) {
                    listener.onProfile(
                        ResultAPI(
                            -8,
                            ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                            response.response.errorMsg
                        ), null
                    )
                    return@userEx
                }

                // A missing user or uid ends the request with SocialHIVEResponseFailGetProfiles
                // and null data.
                if (userInfo == null || userInfo.uid == null || userInfo.uid!!.isEmpty()) {
                    listener.onProfile(
                        ResultAPI(
                            ResultAPI.Code.SocialHIVEResponseFailGetProfiles,
                            "User profile info is null or empty."
                        ), null
                    )
                } else {
                    val uidListSet: ArrayList<String> = ArrayList()
                    uidListSet.add(userInfo.uid!!)
                    //Get profile data list
                    HiveGraph.profileGetUserEx(uidListSet) { resultCode, _, users ->
                        if (resultCode == 0) {

                            for (userData in users) {
                                if (userInfo.uid.equals(userData.userId, true)) {
                                    userInfo.profileImageUrl = userData.profileImg
                                    userInfo.userName = userData.profileName
                                }
                            }
                        }
                        HiveUserCache.addProfile(userInfo)
                        listener.onProfile(result, arrayListOf(userInfo))
                    }
                }
            }
    }

    /**
     * Runs on a new thread because writeMessageWithParams makes synchronous login center calls.
     */
    private fun sendMessageWithParam(newMessage: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx)
    {
        //Find uid
        Thread { writeMessageWithParams(newMessage, listener) }.start()
    }

    private fun sendMessageWithUidParam(sendMessage: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx)
    {
        Thread { writeMessageWithUid(sendMessage, listener) }.start()
    }

    /**
     * Checks initialization, then runs fetchMyProfileEx on a new thread and returns 0 before any
     * result.
     */
    fun getMyProfileEx(listener: SocialHive.ProfileListener): Int {
        LoggerImpl.i("getMyProfileEx")
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        Thread { fetchMyProfileEx(listener) }.start()
        return 0
    }

    /**
     * Single-call variant: the userMe profile is cached and returned without the extra image
     * lookup. A success with a null profile is reported as SocialHIVEResponseFailGetMyProfile.
     */
    fun getMyProfile(listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        HiveGraph.userMe { result, _, myProfile ->
            if (result.isSuccess && myProfile != null) {
                val profiles = arrayListOf(myProfile)
                HiveUserCache.addProfile(myProfile)

                listener.onProfile(result, profiles)
            } else {
                listener.onProfile(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVEResponseFailGetMyProfile,
                        ""
                    ), null
                )
            }
        }
    }

    /**
     * Used by user/modify_info with the comment value as the new name. A null or blank name
     * reports -1 but the method still returns 0; success reports code 0 with null data.
     */
    private fun setMyProfileEx(newName: String?, listener: SocialHive.ProfileListener): Int{
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        if(newName == null || newName.isBlank() )
        {
            listener.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEResponseFailSetMyProfile,""), null)
        }
        else {
            HiveGraph.userModify(newName) { result, _ ->

                if(result.isSuccess) {
                    listener.onProfile(ResultAPI(0, ResultAPI.Code.Success, ""), null)
                } else {
                    // A failed change keeps the server's message in the substituted result.
                    listener.onProfile(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSetMyProfile,result.message), null)
                }
            }
        }
        return 0
    }

    /**
     * Same checks and replies as setMyProfileEx, without a return value.
     */
    fun setMyProfile(displayName: String?, listener: SocialHive.ProfileListener){
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        if(displayName == null || displayName.isBlank()) {
            listener.onProfile(ResultAPI(-1, ResultAPI.Code.SocialHIVEResponseFailSetMyProfile,""), null)
        } else {
            HiveGraph.userModify(displayName) { result, _ ->

                if(result.isSuccess) {
                    listener.onProfile(ResultAPI(0, ResultAPI.Code.Success, ""), null)
                } else {
                    listener.onProfile(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailSetMyProfile,result.message), null)
                }
            }
        }
    }

    /**
     * Accepts either a uid or a vid; the id translation and the send happen on a worker thread
     * through writeMessageWithParams.
     */
    fun sendMessageEx(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListenerEx): Int {
        if (!AuthImpl.isInitialize) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }

        if (messageContent.uid.isBlank() && messageContent.vid.isBlank()) {
            listener.onSendMessage(
                ResultAPI(
                    -1,
                    ResultAPI.Code.SocialHIVEInvalidParamSendMessage,
                    "uid or vid must input."
                ), null
            )
            return -9
        }

        sendMessageWithParam(messageContent, listener)
        return 0
    }

    /**
     * Public form without GetFriendsParam.
     */
    fun getFriends(friendType: SocialHive.FriendType, listener: SocialHive.ProfileListener)
    {
        getFriends(friendType,  null, listener)
    }

    /**
     * Unlike getFriendsEx, passes false as the first getFriends flag, fetches no profile images
     * and resolves vids with the asynchronous request callback instead of a worker thread.
     */
    private fun getFriends(friendType: SocialHive.FriendType, getFriendsParam: SocialHive.GetFriendsParam?, listener: SocialHive.ProfileListener) {
        if (!AuthImpl.isInitialize) {
            listener.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        HiveGraph.getFriends(false, friendType, getFriendsParam) {
                result, hiveFriendList ->
            if (result.isSuccess) {

                try {
                    val vidListSet = ArrayList<String>()

                    for (friend in hiveFriendList) {

                        // An empty string stands in for a null uid so list positions keep matching
                        // hiveFriendList.
                        vidListSet.add(friend.uid ?: "")
                    }

                    //Use uid list for get vid instance
                    AuthNetwork.LoginCenter.getVid(vidListSet).request { vidResponse: GetVid ->
                        //If the getting vid result success
                        if (!vidResponse.response.isSuccess) {
                            listener.onProfile(
                                ResultAPI(
                                    ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                                    ""
                                ), null)
                            return@request

                        } else {
                            try {
                                //Get vid result
                                val vidListResult: List<String> = vidResponse.response.vidList
                                // set vid to profile
                                if (vidListSet.size == vidListResult.size) {
                                    for (i in 0 until vidListResult.size) {
                                        hiveFriendList[i].vid = vidListResult[i]
                                    }
                                }

                                // cache to instance
                                HiveUserCache.addProfiles(hiveFriendList)
                                listener.onProfile(result, hiveFriendList)
                            } catch(parseE: Exception) {
                                parseE.printStackTrace()
                                // A parse error still delivers the friend list, with -1 and
                                // SocialHIVEResponseFailGetFriends.
                                listener.onProfile(
                                    ResultAPI(
                                        -1,
                                        ResultAPI.Code.SocialHIVEResponseFailGetFriends, ""
                                    ), hiveFriendList
                                )
                            }
                        }
                    }
                } catch (t: Throwable) {
                    t.printStackTrace()
                    listener.onProfile(
                        ResultAPI(
                            -99,
                            ResultAPI.Code.SocialHIVEResponseFailGetFriends,
                            ""
                        ), null
                    )
                }

            } else {
                // On failure the original result is passed through instead of a substituted code.
                listener.onProfile(result, null)
            }
        }
    }

    /**
     * Returns nothing; a null or empty vid array is reported as -1 with
     * SocialHIVEInvalidParamGetProfiles, otherwise fetchProfilesByVid runs on a new thread.
     */
    fun getProfiles(vidLists: Array<String>?, listener: SocialHive.ProfileListener?) {
        if (!AuthImpl.isInitialize) {
            listener?.onProfile(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        if (vidLists != null && vidLists.isNotEmpty()) {
            Thread { fetchProfilesByVid(vidLists, listener) }.start()
            return
        }

        listener?.onProfile(
            ResultAPI(
                -1,
                ResultAPI.Code.SocialHIVEInvalidParamGetProfiles,
                "Request vidLists is null or empty"
            ), null
        )
    }

    /**
     * To get current oauth access token
     *
     * result
     * error_code, error_msg and access_token are set in the response json.
     *
     * @param listener receive completed event
     * @return always 0
     */
    fun getOauthAccessToken(listener: SocialHive.AsyncRequestListener): Int{
        // The defaults describe the invalid-session case with error_code 1300; only a signed-in
        // account with a non-blank access token switches them to success and code 0.
        var resultApi = ResultAPI(-9, ResultAPI.Code.SocialHIVEInvalidSession)
        var error_code = 1300
        val error_message: String

        val lifecycle = HiveLifecycle
        val accessToken = lifecycle.account.oauthToken?.accessToken ?: ""

        if (lifecycle.isSignIn()) {
            if (!accessToken.isBlank()) {
                resultApi = ResultAPI()
                error_code = 0
                error_message = "Success"
            } else {
                error_message = "Access token does not exist."
            }
        } else {
            error_message = "Sign-in is required."
        }

        // runCatching turns a JSON failure into a null response object instead of an exception;
        // access_token is written even when it is an empty string.
        val responseJSONObject = runCatching {
            val responseJSONObject = JSONObject()
            responseJSONObject.put("error_code", error_code)
            responseJSONObject.put("error_msg", error_message)
            responseJSONObject.put("access_token", accessToken)
            return@runCatching responseJSONObject
        }.getOrNull()

        // The listener runs on the caller's thread before the method returns 0.
        listener.onComplete(resultApi, responseJSONObject)

        return 0
    }

    /**
     * To refresh oauth access token
     *
     * @param listener receive completed event
     * @return always 0
     */
    fun refreshOauthAccessToken(listener: SocialHive.AsyncRequestListener): Int {
        // The work runs on Dispatchers.IO so the token refresh may block; the method returns 0 at
        // once and the listener is called from the coroutine. A missing or blank refresh token
        // reports SocialHIVEInvalidSession with an empty object.
        CoroutineScope(Dispatchers.IO).launch {
            var resultCode = ResultAPI.Code.SocialHIVEInvalidSession
            var resultMessage = ""
            var resultData = JSONObject()

            val refreshToken = HiveLifecycle.account.oauthToken?.refreshToken
            if (refreshToken.isNullOrBlank()) {
                resultMessage = "refreshToken is null or empty."
            } else {
                // The core's token refreshes itself; a failed refresh reports SocialHIVEInvalidParam
                // with an empty object.
                val oauthToken = HiveLifecycle.account.oauthToken!!
                // After a successful refresh the object's current tokens are reported, so the
                // caller receives the refreshed access and refresh tokens.
                if (oauthToken.refresh()) {
                    resultCode = ResultAPI.Code.Success
                    resultData = JSONObject().put("access_token", oauthToken.accessToken)
                        .put("refresh_token", oauthToken.refreshToken)
                } else {
                    resultCode = ResultAPI.Code.SocialHIVEInvalidParam
                    resultMessage = "failed to refresh oauthToken"
                }
            }


            listener.onComplete(
                ResultAPI(resultCode, resultMessage), resultData
            )
        }
        return 0
    }

    /**
     * Opens the guest acquire web page with GuestAcquireUidDialogListener wrapping the caller's
     * listener; while another hub call is in progress it returns -8 and opens nothing.
     */
    fun guestAcquireUid(listener: SocialHive.ShowPeppermintDialogListener) :Int
    {
        if(isAuthHubInProgress) {
            LoggerImpl.i("guestAcquireUid is already process")
            return -8
        }

        val baseUrl: String = UrlManager.SocialWeb.guestAcquire

        // The flag is set before the dialog starts, so a second call made on the same thread
        // before the dialog finishes is refused.
        isAuthHubInProgress = true

        val guestCallback: SocialHive.ShowHiveDialogDataListener = GuestAcquireUidDialogListener(listener)
        showGuestApiDialog(baseUrl, guestCallback)
        LoggerImpl.i("logoutHub return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }

    fun guestBind(guestUid: String,
                  candidateUid: String,
                  listener: SocialHive.ShowPeppermintDialogListener): Int {
        if(isAuthHubInProgress) {
            LoggerImpl.i("guestBind is already process")
            return -8
        }
        // The path is base + "/" + guestUid + "/" + candidateUid, so guestUid g1 and candidateUid
        // c1 give guestBind/g1/c1.
        val baseUrl: String = UrlManager.SocialWeb.guestBind + "/" + guestUid + "/" + candidateUid

        isAuthHubInProgress = true

        val guestCallback: SocialHive.ShowHiveDialogDataListener = GuestBindDialogListener(listener)
        showGuestApiDialog(baseUrl, guestCallback)
        LoggerImpl.i("guestBind return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }


    /**
     * logoutHub
     *
     * @param listener SocialHive.ShowPeppermintDialogListener will be called result of hub call.
     * @return int - 0 if it is normal invocation, -8 if a hub call is already in progress
     */
    fun logoutHub(listener: SocialHive.ShowPeppermintDialogListener) :Int
    {
        if(isAuthHubInProgress) {
            LoggerImpl.i("logoutHub is already process")
            return -8
        }

        // This local isClear shadows the object field, so setAuthDialogClear has no effect here:
        // the extra is true when no peppermint is stored and false otherwise.
        val isClear = TextUtils.isEmpty(Property.INSTANCE.getValue(SocialKeys.PEPPERMINT))
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", isClear)

        isAuthHubInProgress = true
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, LogoutHubCallback(listener))
        LoggerImpl.i("logoutHub return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }

/**
 * authHub
 * @param listener SocialHive.ShowPeppermintDialogListener will be called result of hub call.
 * @return int - 0 if it is normal invocation, -8 if a hub call is already in progress
 * The background flag is only set while the auth dialog clear option is not set.
 */
    fun authHub(jsonData: JSONObject?, listener: SocialHive.ShowPeppermintDialogListener) :Int {

        // Returns -8 while a hub call is in progress; otherwise the request JSON goes to
        // AuthHubActivityLifecycle together with the caller's listener.
        if(isAuthHubInProgress) {
            LoggerImpl.i("authHub is already process")
            return -8
        }

        if(jsonData != null)
        {
            LoggerImpl.i("authHub" + ", requested params : " + jsonData)
        }

        isAuthHubInProgress = true
        val isClearBackground = TextUtils.isEmpty(Property.INSTANCE.getValue(SocialKeys.PEPPERMINT))
        val intent = Intent()
        // After setAuthDialogClear has been called the extra is omitted entirely; before that it
        // is true exactly when no peppermint is stored.
        if(!isClear)
        {
            intent.putExtra("hive_ui_clear_background", isClearBackground)
        }

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, AuthHubActivityLifecycle(jsonData, listener))
        LoggerImpl.i("authHub return ResultAPI.PeppermintErrCode.HUB_E_SUCCESS")
        return 0
    }

    /**
     * On success the result is replaced by a default ResultAPI and invitedJsonData is passed
     * straight through; failures report SocialHIVENetworkErrorGetFriends with null data.
     */
    fun getInvitations(getFriendsParam: SocialHive.GetFriendsParam, listener: SocialHive.AsyncRequestListener): Int
    {

        if (!AuthImpl.isInitialize) {
            listener.onComplete(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized,""), null)
            return -9
        }

        HiveGraph.getInvitations(getFriendsParam) {
                result, invitedJsonData ->

            if (result.isSuccess) {

                listener.onComplete(ResultAPI(), invitedJsonData)
            } else {
                listener.onComplete(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVENetworkErrorGetFriends,
                        ""
                    ), null
                )
            }
        }

        return 0
    }

    /**
     * deleteStoredUserId
     * delete the user id information stored in the local
     *
     * @param uid id wanted to removed
     * @return 0, or -9 if uid is null or empty
     */
    fun deleteStoredUserId(uid: String?): Int {
        // Removing a uid that is not stored returns 0 without rewriting storage; only an actual
        // removal serializes and persists the remaining entries.
        LoggerImpl.i("deleteStoredUserId")

        //check uid empty
        if (uid.isNullOrEmpty()) {
            LoggerImpl.i("deleteStoredUserId, uid is null or empty.")
            return -9
        }

        //get stored data
        val storedUserInfoMap: MutableMap<String, StoredUserInfo> = loadStoredUserInfoMap()

        //removed
        val removedItem = storedUserInfoMap.remove(uid)

        //check removed
        if (removedItem == null) {
            LoggerImpl.i("deleteStoredUserId, uid($uid) not found.")
            return 0
        }

        LoggerImpl.i("deleteStoredUserId, removed uid($uid) info.")

        //generate new json
        val newSerialData = loadStoredUserInfoJson(storedUserInfoMap)

        //replace old info
        Property.INSTANCE.setValue(SocialKeys.STORED_USER_INFO, newSerialData.toString())
        Property.INSTANCE.writeProperties() //save it.
        LoggerImpl.i("deleteStoredUserId, infoList size : ${storedUserInfoMap.size}")

        return 0
    }


    /**
     * getStoredUserIdIntoList
     * get stored id list locally
     * note
     * getStoredUserIdIntoList function doesn't return the peppermint stored locally.
     * It only returns the uid list.
     *
     * @param listener [AsyncRequestListener] for event
     * @return always 0
     */
    fun getStoredUserIdIntoList(listener: SocialHive.AsyncRequestListener): Int {
        // The reply is delivered on the caller's thread. Uids appear in the iteration order of the
        // map from mutableMapOf, a LinkedHashMap, which is the order they were read from storage.
        LoggerImpl.i("getStoredUserIdIntoList")
        val storedInfo = loadStoredUserInfoMap()

        /**
         * response json object
         *  uidList{
         *   "uid_x",
         *   "uid_1",
         *   "uid_2",
         *   "uid_3",
         * }
         */
        val uidList = JSONArray(storedInfo.values.map { it.uid })
        val responseJson = JSONObject().also { it.put("uidList", uidList) }

        listener.onComplete(ResultAPI(), responseJson)

        LoggerImpl.i("getStoredUserIdIntoList, json : $responseJson")

        return 0
    }


    /**
     * True when the entry stored for the current uid has a non-empty peppermint; an empty current
     * uid, no entry or an unreadable store all give false.
     */
    val isCurrentUserStoredInfo: Boolean
        /**
         * @return 현재 유저가 저장된 유저이면 true
         */
        get() {
            LoggerImpl.i("removeServerPeppermintCookie")
            val peppermintCookie: String = searchStoredUserInfoFromUid(AuthImpl.getPeppermintCurrentUid()).peppermint
            return peppermintCookie.isNotEmpty()
        }


    /**
     * storeCurrentUserId
     * Store the  authentication credentials with peppermint cookies in the local
     *
     * @return 0, or -9 if uid, peppermint or session key is empty
     */
    fun storeCurrentUserId(): Int {
        // Adds or replaces the entry for the current uid, so storing the same account twice keeps
        // one entry with the newest peppermint and session key. All three values must be non-empty
        // or nothing is written and -9 is returned.
        LoggerImpl.i("storeCurrentUserId")

        val authUid = AuthImpl.getPeppermintCurrentUid()
        val authPeppermint = AuthImpl.getPeppermintCurrentPeppermint()
        val authSessionKey = AuthImpl.getPeppermintCurrentSession()

        //check empty
        if (authUid.isEmpty() || authPeppermint.isEmpty() || authSessionKey.isEmpty()) {
            LoggerImpl.i("storeCurrentUserId, uid or peppermint or sessionKey is empty.")
            return -9
        }

        //get stored data
        val storedUserInfoMap: MutableMap<String, StoredUserInfo> = loadStoredUserInfoMap()

        //add current info
        val newStoredUserInfo =
            StoredUserInfo(authUid, authPeppermint, authSessionKey)
        storedUserInfoMap[authUid] = newStoredUserInfo

        //generate new json
        val newSerialData = loadStoredUserInfoJson(storedUserInfoMap)

        //replace old info
        Property.INSTANCE.setValue(
            SocialKeys.STORED_USER_INFO,
            newSerialData.toString()
        )
        Property.INSTANCE.writeProperties() //save it.
        LoggerImpl.i("storeCurrentUserId, infoList size : ${storedUserInfoMap.size}")

        return 0
    }

    /**
     * verifyPeppermintSession
     * Check whether the credentials stored in local are valid session information.
     *
     * @param uid Uid wanted to check vaild
     * @param callback called with the precheck result
     */
    fun verifyPeppermintSession(uid: String, callback: (ResultAPI, JSONObject?) -> Unit) {
        // Looks up the stored peppermint and session key for uid, which are empty strings when
        // none exist, and runs acaLoginMultiPrecheck on a new thread; the callback runs on the
        // HiveGraph callback thread.
        LoggerImpl.i("verifyPeppermintSession")

        //get info from uid
        val searchedInfo: StoredUserInfo = searchStoredUserInfoFromUid(uid)

        //do aca login precheck
        Thread {
            HiveGraph.acaLoginMultiPrecheck(searchedInfo.peppermint, searchedInfo.sessionKey) { result, response ->
                callback(result, response)
            }
        }.start()
    }

    /**
     * Stores the flag read back by getGuestLoginButton.
     */
    fun setGuestLoginButton(isShow: Boolean) {
        isShowGuestLoginButton = isShow
    }

    fun getGuestLoginButton(): Boolean {
        return isShowGuestLoginButton
    }

    /**
     * One-way switch: nothing in this object sets isClear back to false.
     */
    fun setAuthDialogClear() {
        isClear = true
    }

    /**
     * Returns the vid recorded for uid by writeMessageWithParams, or the string "0" when the uid
     * has never been recorded.
     */
    fun getVidFromUidWithMap(uid: String): String? {
        synchronized(uidToVid) {
            if (uidToVid.containsKey(uid)) {
                return uidToVid[uid]
            }
        }
        return "0"
    }

    fun peppermintInitialize(appId: String, gameIndex: String?, serverType: Int) {
        ConfigurationImpl.setPeppermintInitAppId(appId)
    }

    @Deprecated(message = "")
    fun peppermintUnInitialize() {
    }

    /**
     * Always opens the dialog with the clear-background extra set to true.
     */
    private fun showHiveSocialDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener)
    {
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", true)

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, HiveSocialDialogCallback(subpath, listener))
    }

    /**
     * Opens the guest page with the clear-background extra set to false; guestAcquireUid and
     * guestBind use it.
     */
    private fun showGuestApiDialog(
        baseUrl: String,
        listener: SocialHive.ShowHiveDialogDataListener)
    {
        val intent = Intent()
        intent.putExtra("hive_ui_clear_background", false)

        HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent, GuestApiDialogLifecycle(baseUrl, listener))
    }


    /**
     * True whenever the key showGuestLogin exists, whatever its value, so {"showGuestLogin":
     * false} still yields true.
     */
    private fun showTransparentView(hiveData: JSONObject?): Boolean {
        var showGuestLogin = false
        if (hiveData != null &&
            hiveData.has("showGuestLogin")
        ) {
            showGuestLogin = true
        }
        return showGuestLogin
    }

    /**
     * Maps a dialog type to its URL; types not listed give an empty string. For MESSAGE with a vid
     * it may make a synchronous login center call, so internalShowHiveDialog calls it from a
     * worker thread.
     */
    private fun findShowHiveDialogUrl(hiveDialogType: SocialHive.HiveDialogType, vid: String): String {
        var url = ""
        when (hiveDialogType) {
            SocialHive.HiveDialogType.HOME -> url = UrlManager.SocialWeb.home
            SocialHive.HiveDialogType.INQUIRY,
            SocialHive.HiveDialogType.CHATBOT -> url = UrlManager.CustomerCenter.inquiry
            SocialHive.HiveDialogType.GAME -> url = UrlManager.SocialWeb.game
            SocialHive.HiveDialogType.USER -> url = UrlManager.SocialWeb.profile
            SocialHive.HiveDialogType.MESSAGE -> {
                val messageUrl = UrlManager.SocialFriendWeb.message
                if (vid.isNotBlank()) {
                    // find the uid of the vid from cache or login center
                    val profileByVID = HiveUserCache.getProfileByVID(vid)
                    if (profileByVID == null) {
                        val response = AuthNetwork.LoginCenter.getUid(arrayListOf(vid)).request().response
                        // Only a successful answer with exactly one uid is used; anything else
                        // leaves url empty.
                        if (response.isSuccess && response.uidList.size == 1) {
                            url = response.uidList[0]
                        }
                    } else {
                        val uid = profileByVID.uid
                        if (uid != null) {
                            url = uid
                        }
                    }
                    url = if (url.isNotBlank()) "$messageUrl/view/$url" else messageUrl
                    LoggerImpl.i("SOCIAL_URL_TEST", url)
                } else {
                    url = messageUrl
                }
            }
            else -> {
            }
        }
        LoggerImpl.i("SOCIAL_URL_TEST", url)
        return url
    }

    /**
     * MYINQUIRY needs a stored non-blank peppermint, while every other type opens regardless. Both
     * listener kinds are nullable and get the same result, so this one method serves both public
     * overloads.
     */
    private fun internalShowHiveDialog(
        hiveDialogType: SocialHive.HiveDialogType,
        vid: String,
        additionalInfo: String?,
        resultListener: SocialHive.ShowHiveDialogListener?,
        dataListener: SocialHive.ShowHiveDialogDataListener?
    ) {
        if (!AuthImpl.isInitialize) {
            LoggerImpl.d("[SocialHiveImpl] Need Auth initialize first.")
            resultListener?.onShowHiveDialog(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""))
            dataListener?.onShowHiveDialogWithData(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return
        }

        val peppermint = Property.INSTANCE.getValue(SocialKeys.PEPPERMINT)
        // The URL lookup and launch happen on a new thread because findShowHiveDialogUrl may call
        // the login center synchronously.
        if (hiveDialogType != SocialHive.HiveDialogType.MYINQUIRY || !peppermint.isNullOrBlank()) {
            Thread {
                val url = findShowHiveDialogUrl(hiveDialogType, vid)
                val intent = Intent()
                intent.putExtra("hive_ui_clear_background", true)
                HiveUiActivity.launch(
                    HiveActivity.getRecentActivity(),
                    intent,
                    HiveDialogLifecycle(additionalInfo, hiveDialogType, url, resultListener, dataListener)
                )
            }.start()
            return
        }

        LoggerImpl.d("[SocialHiveImpl] Need account log in first.")
        // Only MYINQUIRY without a peppermint reaches here, reported as -9 with
        // SocialHIVEInvalidSession.
        resultListener?.onShowHiveDialog(ResultAPI(-9, ResultAPI.Code.SocialHIVEInvalidSession))
        dataListener?.onShowHiveDialogWithData(ResultAPI(-9, ResultAPI.Code.SocialHIVEInvalidSession), null)
    }

    /**
     * Opens an arbitrary sub-path through HiveSocialDialogCallback; returns -9 when not
     * initialized.
     */
    override fun showHiveDialog(subpath: String, listener: SocialHive.ShowHiveDialogDataListener): Int {
        if (!AuthImpl.isInitialize) {
            listener.onShowHiveDialogWithData(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""), null)
            return -9
        }
        LoggerImpl.i("showHiveDialog subpath : $subpath")
        showHiveSocialDialog(subpath, listener)
        return 0
    }

    /**
     * Overload that reports only a result, with no data.
     */
    override fun showHiveDialog(
        hiveDialogType: SocialHive.HiveDialogType,
        vid: String,
        additionalInfo: String?,
        listener: SocialHive.ShowHiveDialogListener
    ) {
        internalShowHiveDialog(hiveDialogType, vid, additionalInfo, listener, null)
    }

    /**
     * Overload that reports result and data through ShowHiveDialogDataListener.
     */
    fun showHiveDialog(
        hiveDialogType: SocialHive.HiveDialogType,
        vid: String,
        additionalInfo: String?,
        listener: SocialHive.ShowHiveDialogDataListener
    ) {
        internalShowHiveDialog(hiveDialogType, vid, additionalInfo, null, listener)
    }

    /**
     * Writes profile fields into jsonData: one flat object for lists of at most one entry when
     * type is neither friend nor users, otherwise an array under friend_list for type friend or
     * user_list for anything else. Exceptions are printed and the partly filled jsonData is
     * returned.
     */
    internal fun getJSONFromProfileHive(
        type: String,
        jsonData: JSONObject,
        profileList: ArrayList<SocialHive.ProfileHive>?
    ): JSONObject {
        LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive")
        if (profileList != null) {
            try {
                if (profileList.size <= 1 && type != "friend" && type != "users") {
                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, profileList size is 1")
                    jsonData?.put("uid", profileList[0].uid)
                    jsonData?.put("id", profileList[0].identifier)
                    jsonData?.put("name", profileList[0].userName)
                    jsonData?.put("fbid", profileList[0].facebookId)
                    jsonData?.put("googleplus_id", profileList[0].googleplusId)
                    jsonData?.put("sinaweibo_id", null)
                    jsonData?.put("email", profileList[0].email)
                    jsonData?.put("picture", profileList[0].profileImageUrl)
                    jsonData?.put("country", profileList[0].country)
                    jsonData?.put("birthday", profileList[0].birthday)
                    jsonData?.put("gender", profileList[0].gender)
                    jsonData?.put("cached", profileList[0].isCached)
                    jsonData?.put("is_test_account", profileList[0].isTestAccount)
                    jsonData?.put("comment", profileList[0].comment)
                    LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, jsonData set")
                    return jsonData
                }

                LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, profileList size : " + profileList.size)
                val jsonArr = JSONArray()
                for (i in 0 until profileList.size) {
                    val obj = JSONObject()
                    if (type == "friend") {
                        obj.put("uid", profileList[i].uid)
                        obj.put("id", profileList[i].identifier)
                        obj.put("name", profileList[i].userName)
                        obj.put("fbid", profileList[i].facebookId)
                        obj.put("picture", profileList[i].profileImageUrl)
                        obj.put("country", profileList[i].country)
                        obj.put("game_friend", profileList[i].gameFriend)
                        obj.put("is_test_account", profileList[i].isTestAccount)
                        obj.put("is_facebook", false)
                        obj.put("is_hive", false)
                        obj.put("is_game", false)
                        obj.put("is_contact", false)
                        // The four route flags start false and the relation route sets at most one
                        // of them to true; any other route leaves all four false.
                        when (profileList[i].relationRoute) {
                            SocialHive.HiveRelationRoute.HIVE -> obj.put("is_hive", true)
                            SocialHive.HiveRelationRoute.FACEBOOK -> obj.put("is_facebook", true)
                            SocialHive.HiveRelationRoute.GAME -> obj.put("is_game", true)
                            SocialHive.HiveRelationRoute.CONTACT -> obj.put("is_contact", true)
                            else -> {
                            }
                        }
                    } else {
                        obj.put("uid", profileList[i].uid)
                        obj.put("id", profileList[i].identifier)
                        obj.put("name", profileList[i].userName)
                        obj.put("fbid", profileList[i].facebookId)
                        obj.put("googleplus_id", profileList[i].googleplusId)
                        obj.put("sinaweibo_id", null)
                        obj.put("email", profileList[i].email)
                        obj.put("picture", profileList[i].profileImageUrl)
                        obj.put("country", profileList[i].country)
                        obj.put("birthday", profileList[i].birthday)
                        obj.put("gender", profileList[i].gender)
                        obj.put("cached", profileList[i].isCached)
                        obj.put("is_test_account", profileList[i].isTestAccount)
                        obj.put("comment", profileList[i].comment)
                    }
                    jsonArr.put(obj)
                }
                LoggerImpl.i("[SocialHiveImpl] getJSONFromProfileHive, jsonArr set")
                if (type == "friend") {
                    jsonData?.put("friend_list", jsonArr)
                } else {
                    jsonData?.put("user_list", jsonArr)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        return jsonData
    }

    /**
     * Reuses the caller's object when one is given, so that object is changed in place. error_msg
     * is overwritten each time; error_code is set by the table -99 to 1100, -6 to 2001 and 0 to 0,
     * and any other code leaves an existing error_code as it is. Example: errorCode -6 with no
     * error_code present yields error_code 2001.
     */
    internal fun getSocialDialogResultJson(result: ResultAPI, jsonData: JSONObject?): JSONObject {
        LoggerImpl.i("getSocialDialogResultJson")
        val resultJson = jsonData ?: JSONObject()
        try {
            resultJson.put("error_msg", result.errorMessage)
            // keep an error code of 1801 already set by the dialog
            if (!resultJson.has("error_code") || resultJson.optInt("error_code", -1) != 1801) {
                when (result.errorCode) {
                    -99 -> resultJson.put("error_code", 1100)
                    -6 -> resultJson.put("error_code", 2001)
                    0 -> resultJson.put("error_code", 0)
                }
            }
        } catch (e: Exception) {
            LoggerImpl.w("getSocialDialogResultJson, exception : $e")
        }
        return resultJson
    }

    /**
     * Sub-paths starting with message go to the friend web base and all others to the social web
     * base; subpath is appended with no separator, so message/list becomes
     * SocialFriendWeb.undefinedRequest followed by message/list.
     */
    internal fun getUrlWithSubpath(subpath: String): String {
        if (subpath.startsWith("message")) {
            return UrlManager.SocialFriendWeb.undefinedRequest + subpath
        }
        return UrlManager.SocialWeb.undefinedRequest + subpath
    }

    /**
     * Dispatches by exact sub-path match. Routes that need a body return -9 for a null body or
     * when building the param model throws; otherwise the value returned is that of the target
     * method. Unknown paths go to the user profile lookup when they look like user/<integer>, and
     * to the generic request otherwise.
     */
    fun asyncRequest(
        subPath: String,
        jsonData: JSONObject?,
        listener: SocialHive.AsyncRequestListener
    ): Int {
        return when (subPath) {
            "guest/create" -> {
                requestGuestCreate(listener)
            }

            "guest/auth" -> {
                // Inside run, this is the body; the trailing elvis turns a null body into -9
                // without calling the listener.
                jsonData?.run {
                    try {
                        val acaGuest = SocialHive.GuestAuthParam()
                        acaGuest.toDataModel(this)

                        requestGuestAuth(acaGuest, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "social/connect" -> {
                requestSocialConnect(jsonData, listener)
            }

            "aca_user_quit_request" -> {
                requestUserDelete(listener)
            }

            "aca_login_play_games_service" -> {
                requestAcaLoginPlayGamesService(jsonData, listener)
            }

            "aca_login_play_games_service_set" -> {
                requestAcaLoginPlayGamesServiceSet(jsonData, listener)
            }

            "wall/write" -> {
                jsonData?.run {
                    try {
                        val wwObj = SocialHive.WallWriteParam()
                        wwObj.toDataModel(this)

                        requestWallWrite(wwObj, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "guest/status_savedata" -> {

                jsonData?.run {
                    try {
                        val requestObj = SocialHive.GuestStatusSaveDataParam()
                        requestObj.toDataModel(this)

                        requestGuestStatusSaveData(requestObj, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "user/me/notifications" -> {
                requestUserMeNotification(listener)
            }


            "message/write" -> {

                jsonData?.run {
                    try {
                        val sendMessage = SocialHive.MessageContent()
                        sendMessage.toDataModel(this)

                        // message/write requires a uid and goes through sendMessageExWithUid
                        // rather than the vid-resolving sendMessageEx; the reply is wrapped in
                        // AsyncRequestSendMessageListener together with the sub-path.
                        sendMessageExWithUid(sendMessage, AsyncRequestSendMessageListener(subPath, listener))
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "message/noticount" -> {
                requestMessageNotiCount(listener)
            }

            "device/registered" -> {
                getDeviceRegistered(listener)
            }

            "user/me" -> {
                getMyProfileEx(AsyncRequestUserProfileListener(subPath, listener))
            }

            "user/modify_info" -> {
                try {
                    if (jsonData != null &&
                        jsonData.has("comment") &&
                        null != jsonData.optString("comment")
                    ) {
                        // The comment value becomes the new display name; a blank comment is
                        // reported as -1 by setMyProfileEx while this route still returns 0.
                        setMyProfileEx(
                            jsonData.optString("comment"), AsyncRequestCommentProfileListener(
                                subPath,
                                jsonData,
                                listener
                            )
                        )
                    } else {
                        -9
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    -9
                }
            }

            "friends/request" -> {
                jsonData?.run {
                    try {
                        val reqData = SocialHive.FriendsRequestParam()
                        reqData.toDataModel(this)

                        requestFriends(reqData, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "friends/facebook" -> {
                jsonData?.run {
                    try {
                        val facebookParam = SocialHive.FriendsFacebookRequestParam()
                        facebookParam.toDataModel(this)

                        requestFriendsFacebook(facebookParam, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "friends/reject_request" -> {
                jsonData?.run {
                    try {
                        val rejectParam = SocialHive.FriendsRejectRequestParam()
                        rejectParam.toDataModel(this)

                        requestFriendsReject(rejectParam, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "friends/receive_list" -> {
                jsonData?.run {
                    try {
                        val receiveParam = SocialHive.FriendsReceiveListParam()
                        receiveParam.toDataModel(this)

                        requestFriendsReceiveList(receiveParam, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "upload/image_with_json" -> {
                jsonData?.run {
                    try {
                        val uploadImageParam = SocialHive.UploadImageParam()
                        uploadImageParam.toDataModel(this)

                        requestUploadImage(uploadImageParam, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "savedata/upload" -> {
                jsonData?.run {
                    try {
                        val uploadSaveData = SocialHive.UploadSaveDataParam()
                        uploadSaveData.toDataModel(this)

                        requestUploadSaveData(uploadSaveData, listener)
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "savedata/delete" -> {
                requestDeleteSaveData(listener)
            }

            "savedata/download" -> {
                requestDownloadSaveData(listener)
            }

            "users" -> {
                try {
                    // Only bodies with uid_list are handled; each item becomes a string through
                    // optString, a missing body or key returns -9, and a non-array value makes
                    // getJSONArray throw, which the catch also turns into -9.
                    jsonData?.takeIf { it.has("uid_list") }?.run {
                        val jsonArray = getJSONArray("uid_list")
                        val uidArray = Array(jsonArray.length()) { i ->
                            jsonArray.optString(i)
                        }
                        requestUsersInfoWithUidList(uidArray, AsyncRequestUsersProfileListener(subPath, listener))
                    } ?: -9
                } catch (e: Exception) {
                    e.printStackTrace()
                    -9
                }
            }

            "message/get_invitations" -> {

                jsonData?.run {
                    try {
                        val friendsInvitedParam = SocialHive.GetFriendsParam()
                        friendsInvitedParam.toDataModel(this)

                        getInvitations(
                            friendsInvitedParam,
                            AsyncRequestMessagesListener(subPath, listener)
                        )
                    } catch (e: Exception) {
                        e.printStackTrace()
                        -9
                    }
                } ?: -9
            }

            "friends" -> {
                // friends, friends/game and friends/other map to ALL_GAME, IN_GAME and OUT_GAME,
                // each with its own adapter listener.
                getFriendsEx(
                    SocialHive.FriendType.ALL_GAME, null, AsyncRequestFriendProfileListener(subPath, listener)
                )
            }

            "friends/game" -> {
                getFriendsEx(
                    SocialHive.FriendType.IN_GAME,
                    null,
                    AsyncRequestInGameFriendProfileListener(subPath, listener)
                )
            }

            "friends/other" -> {
                getFriendsEx(
                    SocialHive.FriendType.OUT_GAME,
                    null,
                    AsyncRequestOutGameFriendProfileListener(subPath, listener)
                )
            }

            else -> {
                when {
                    // user/me is matched by its own case above, so only numeric second segments
                    // reach this branch.
                    isUserHubUidApi(subPath) -> {
                        requestUserProfile(
                            subPath, jsonData, AsyncRequestUserHubProfileListener(
                                subPath, listener
                            )
                        )
                    }

                    else -> {
                        requestUndefinedRequest(subPath, listener)
                    }
                }

            }
        }
    }

    /**
     * True for paths such as user/123 or user/123/extra: the first segment must be exactly user
     * and the second must parse as an Int. user/me gives false, and so does a second segment
     * beyond the Int range such as user/99999999999.
     */
    private fun isUserHubUidApi(subPath: String): Boolean {
        LoggerImpl.i("isUserHubUidApi")

        val subPathArr = subPath.split("/")

        //숫자인지 판단한다. [1] 부분이 숫자인지 판단해야 한다.
        return subPathArr.size >= 2 && subPathArr[0] == "user" && subPathArr[1].toIntOrNull() != null
    }

    /**
     * Writes with invite set to true and needs a uid; there is no vid translation and the call is
     * made from the caller's thread.
     */
    fun sendInvitationMessage(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListener)
    {
        if (!AuthImpl.isInitialize) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""))
            return
        }

        if (messageContent.uid.isBlank()) {
            listener.onSendMessage(ResultAPI(-1, ResultAPI.Code.SocialHIVEInvalidParamSendInvitationMessage,"You must input uid value."))
            return
        }

        HiveGraph.messageWrite(messageContent, true) {
                result, _ ->

            if (result.isSuccess) {
                listener.onSendMessage(result)
            } else {
                listener.onSendMessage(
                    ResultAPI(
                        ResultAPI.Code.SocialHIVENetworkErrorSendInvitationMessage,
                        ""
                    )
                )
            }
        }
    }

    /**
     * Runs sendMessageResolvingIds on a new thread because it may call the login center
     * synchronously; returns nothing.
     */
    fun sendMessage(messageContent: SocialHive.MessageContent, listener: SocialHive.SendMessageListener) {

        if (!AuthImpl.isInitialize) {
            listener.onSendMessage(ResultAPI(-7, ResultAPI.Code.SocialHIVENotInitialized, ""))
            return
        }
        Thread { sendMessageResolvingIds(messageContent, listener) }.start()
    }


    /**
     * No initialization check is made. On success the badge from the third callback value reaches
     * the listener, while requestMessageNotiCount passes the content JSON instead.
     */
    fun getBadgeInfo(listener: SocialHive.SocialBadgeListener) {

        HiveGraph.messageNotiCount() { result, _, badge ->
            if (result.isSuccess) {
                listener.onSocialBadge(result, badge)
            } else {
                listener.onSocialBadge(ResultAPI(ResultAPI.Code.SocialHIVEResponseFailGetBadgeInfo, ""), null)
            }

        }
    }

}
