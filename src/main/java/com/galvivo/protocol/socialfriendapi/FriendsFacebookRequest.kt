/*
 * Sends a Facebook friend request call to its url and wraps the reply in a response that adds
 * nothing to SocialFriendApiResponse. Callers read response only after toResponse has run.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * 친구/ 페이스북 친구 요청
 */
class FriendsFacebookRequest : SocialFriendApi() {
    /** [GET] Request */
    class FriendsFacebookRequestResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)
    /** [GET] 응답 필드 */
    lateinit var response: FriendsFacebookRequestResponse
        /**
         * Uninitialized until toResponse runs; only this class can assign it.
         */
        private set

    /**
     * RequestCore 객체 생성
     */
    internal override fun toCoreRequest(): Request {
        // The url is placed on the inherited coreRequest, then the base result is returned
        // unchanged.
        coreRequest.url = UrlManager.SocialFriendApi.friendsFacebookRequest
        return super.toCoreRequest()
    }

    /**
     * 응답 데이터 분석
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = FriendsFacebookRequestResponse(coreResponse)
    }

}
