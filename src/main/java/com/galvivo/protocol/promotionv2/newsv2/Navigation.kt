/*
 * Builds the notice navigation request and exposes its result. The init block hands a fixed list
 * of HiveKeys to jsonBody. toCoreRequest then adds the putCI entries, sets the navigation URL and
 * serializes the body as UTF-8. toResponse builds NavigationResponse after the base class has
 * handled the reply, and success there depends on the body's errors array rather than on a result
 * code.
 */
package com.galvivo.protocol.promotionv2.newsv2

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.core.putCI
import com.galvivo.protocol.ProtocolRequest
import com.galvivo.protocol.ProtocolResponse
import com.galvivo.protocol.UrlManager
import org.json.JSONArray
import org.json.JSONObject
import kotlin.text.Charsets

/**
 * 공지 노티 API
 */
class Navigation : ProtocolRequest() {
    lateinit var response: NavigationResponse
        private set

    /**
     * These calls run at construction, so they always precede the putCI call made in
     * toCoreRequest.
     */
    init {
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_device_country)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_analytics_id)
        jsonBody.put(HiveKeys.KEY_sdk_version)
        jsonBody.put(HiveKeys.KEY_app_version)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_age_gate_u13)
        jsonBody.put(HiveKeys.KEY_hive_theme)
        jsonBody.put(HiveKeys.KEY_timezone)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_vid)
        jsonBody.put(HiveKeys.KEY_vid_type)
        jsonBody.put(HiveKeys.KEY_player_token)
        jsonBody.put(HiveKeys.KEY_uid)
        jsonBody.put(HiveKeys.KEY_additionalinfo)
    }

    override fun toCoreRequest(): Request {
        // putCI is called here rather than in init, so it runs each time a core request is built.
        jsonBody.putCI()
        coreRequest.url = UrlManager.PromotionV2.navigation
        coreRequest.body = jsonBody.toString().toByteArray(Charsets.UTF_8)
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NavigationResponse(coreResponse)
    }

    class NavigationResponse(coreResponse: Response) : ProtocolResponse(coreResponse) {
        var errors: JSONArray? = null
        var resultObject: JSONObject? = null

        /**
         * A missing errors array leaves the field null and counts as failure. Only a present,
         * empty array is success, so a reply with one error is a failure even when result is set.
         */
        override val isSuccess: Boolean
            get() = errors != null && errors!!.length() == 0

        init {
            // Both lookups use opt methods, so a missing or mistyped key leaves the field null
            // instead of throwing; there is no try/catch and no check of the transport status.
            contentJSONObject.optJSONArray("errors")?.let {
                errors = it
            }

            contentJSONObject.optJSONObject("result")?.let {
                resultObject = it
            }
        }
    }
}
