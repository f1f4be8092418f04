/*
 * Asks for the address book sync request count and reads two values from the reply's "data"
 * object. toCoreRequest points the inherited coreRequest at the count url. toResponse lets the
 * base class process the reply first, then builds the typed response, whose init fills isMdn and
 * syncCount.
 */
package com.galvivo.protocol.socialfriendapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

/**
 * 친구 주소록 동기화 요청 수
 */
@Deprecated("GCPSDK-294")
class AddressBookSyncCount : SocialFriendApi() {

    /** [GET] Request */
    @Deprecated("GCPSDK-294")
    class AddressBookSyncCountResponse(coreResponse: Response) : SocialFriendApiResponse(coreResponse) {
        /** mdn 여부 */
        var isMdn = false
        /** 동기화 요청 수 */
        var syncCount = 0

        /**
         * Parses only on success. A missing or non-object "data" leaves isMdn false and syncCount
         * 0, and optBoolean and optInt return those same defaults for absent keys, so {"data":{}}
         * also reads as false and 0.
         */
        init {
            if (isSuccess) {
                try {
                    val jsonObject = contentJSONObject.optJSONObject("data")
                    if (jsonObject != null) {
                        isMdn = jsonObject.optBoolean("is_mdn")
                        syncCount = jsonObject.optInt("sync_count")
                    }
                } catch (exception: Exception) {
                    Logger.protocolLog(exception.toString(), Logger.LogType.Warning)
                    // Any parse exception turns the response into a failure with code -1 and the
                    // exception text in errorMsg, while the fields keep whatever values they
                    // already had.
                    errorCode = -1
                    errorMsg = "[Exception] $exception"
                }
            }
        }
    }

    /** [GET] 응답 필드 */
    lateinit var response: AddressBookSyncCountResponse
        /**
         * Written only by toResponse; it is uninitialized until a reply arrives.
         */
        private set
    
    /**
     * RequestCore 객체 생성
     */
    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialFriendApi.addressBookSyncCount
        return super.toCoreRequest()
    }

    /**
     * 응답 데이터 분석
     */
    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = AddressBookSyncCountResponse(coreResponse)
    }
}
