/*
 * Loads the in-game friend list and stores the reply's "friend_list" array untouched for callers
 * to interpret. toCoreRequest assigns the friendsInGame url and defers to the base class.
 * toResponse lets the base class see the reply before FriendsInGameResponse is built from it.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * 친구 In-Game 리스트
 */
class FriendsInGame : SocialFriendApi() {

    /** [GET] Request */
    class FriendsInGameResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        /** friend_list JSONArray */
        var friendJsonArray: JSONArray? = null

        /**
         * Parsing runs only for successful replies. optJSONArray returns null for a missing or
         * non-array "friend_list", so an empty result may arrive as null rather than as an empty
         * array.
         */
        init {
            if (isSuccess) {
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (exception: Exception) {
                    // Any exception is logged as a warning and recorded as errorCode -1 with the
                    // exception text.
                    Logger.protocolLog(exception.toString(), Logger.LogType.Warning)
                    errorCode = -1
                    errorMsg = "[Exception] $exception"
                }
            }
        }
    }

    /** [GET] 응답 필드 */
    lateinit var response: FriendsInGameResponse
        private set

    /**
     * RequestCore 객체 생성
     */
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsInGame
        return super.toCoreRequest()
    }

    /**
     * 응답 데이터 분석
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsInGameResponse(coreResponse)
    }

}
