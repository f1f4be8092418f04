/*
 * Sends an address book sync request whose JSON body receives the HiveKeys.KEY_address entry at
 * construction, and wraps the reply in a response type that parses no fields of its own.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

/**
 * 친구 주소록 동기화
 */
@Deprecated("GCPSDK-294")
class AddressBookSync : SocialFriendApi() {

    /** [GET] Request */
    @Deprecated("GCPSDK-294")
    class AddressBookSyncResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse)

    /** [GET] 응답 필드 */
    lateinit var response: AddressBookSyncResponse
        /**
         * Only toResponse assigns this, so reading it before a reply has been handled throws
         * UninitializedPropertyAccessException.
         */
        private set

    /**
     * Runs on every construction, so the body holds this entry before toCoreRequest is ever
     * called.
     */
    init {
        /** [POST] Body 데이터 */
        jsonBody.put(HiveKeys.KEY_address)
    }

    /**
     * RequestCore 객체 생성
     */
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.addressBookSync
        return super.toCoreRequest()
    }

    /**
     * 응답 데이터 분석
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddressBookSyncResponse(coreResponse)
    }
}
