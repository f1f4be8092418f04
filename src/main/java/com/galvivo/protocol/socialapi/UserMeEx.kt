/*
 * Fetches user profile fields from UrlManager.SocialApi.userMeV2. toCoreRequest sets the url
 * before the SocialApi base builds the Request, and toResponse lets the base process the raw
 * Response before UserMeExResponse reads profile values from its content.
 */
package com.galvivo.protocol.socialapi

import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.protocol.UrlManager

class UserMeEx : SocialApi() {

    internal override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.SocialApi.userMeV2
        return super.toCoreRequest()
    }

    internal override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = UserMeExResponse(
            coreResponse
        )
    }


    /**
     * Set only by toResponse; reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: UserMeExResponse
        private set

    class UserMeExResponse(coreResponse: Response) : SocialApi.SocialApiResponse(coreResponse) {

        var uid: String = ""
        var id: String = ""
        var name: String = ""
        var email: String = ""
        var fbid: String = ""
        var picture: String = ""
        var country: String = ""
        var birthday: String = ""
        var gender: String = ""
        var comment: String = ""
        var isTestAccount: Boolean = false
        var cached: Boolean = false

        init {
            if (this.isSuccess) {
                try {
                    this.uid = contentJSONObject.optString("")
                    this.id = contentJSONObject.optString("")
                    this.name = contentJSONObject.optString("")
                    this.email = contentJSONObject.optString("")
                    this.fbid = contentJSONObject.optString("")
                    this.picture = contentJSONObject.optString("")
                    this.country = contentJSONObject.optString("")
                    this.birthday = contentJSONObject.optString("")
                    this.gender = contentJSONObject.optString("")
                    this.comment = contentJSONObject.optString("")
                    // Any nonzero integer counts as true, so 1 or 2 give true, while 0 or a
                    // missing value (optInt falls back to 0) give false.
                    this.isTestAccount = (contentJSONObject.optInt("") != 0)
                    this.cached = contentJSONObject.optBoolean("")
                } catch (e: Exception) {
                    // A parse failure is logged as a warning and becomes errorCode -1 with the
                    // exception text in errorMsg. Fields not yet assigned keep their defaults,
                    // because their initializers run before this init block.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    this.errorCode = -1
                    this.errorMsg = "[Exception] $e"
                }
            }
        }

    }
}
