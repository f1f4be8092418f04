/*
 * Retrieves the extended out-game friend list from the friendsOutGameV2 url and exposes the
 * "friend_list" array unchanged. toCoreRequest assigns the url to the shared coreRequest and
 * returns the base result. toResponse passes the reply to the base class first and only then
 * builds FriendsOutGameExResponse.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * 친구 Out-Game 리스트 (확장형 데이터)
 */
class FriendsOutGameEx : SocialFriendApi() {
    /** [GET] Request */
    class FriendsOutGameExResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        /** friend_list JSONArray */
        var friendJsonArray: JSONArray? = null

        /**
         * A failed reply leaves friendJsonArray null. A successful one without a "friend_list"
         * array gives null as well, since optJSONArray does not throw.
         */
        init {
            if (isSuccess) {
                try {
                    friendJsonArray = contentJSONObject.optJSONArray("friend_list")
                } catch (exception: Exception) {
                    Logger.protocolLog(exception.toString(), Logger.LogType.Warning)
                    // Logs the exception and marks the response failed with code -1 and the
                    // exception text.
                    errorCode = -1
                    errorMsg = "[Exception] $exception"
                }
            }
        }
    }

    /** [GET] 응답 필드 */
    lateinit var response: FriendsOutGameExResponse
        private set

    /**
     * RequestCore 객체 생성
     */
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.friendsOutGameV2
        return super.toCoreRequest()
    }

    /**
     * 응답 데이터 분석
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsOutGameExResponse(coreResponse)
    }

}
