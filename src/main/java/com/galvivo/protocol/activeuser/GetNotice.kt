/*
 * Builds the getNotice request of the ActiveUser protocol family and parses its reply into a
 * notice. The init block registers the HiveKeys fields in jsonBody. toCoreRequest points
 * coreRequest at the getNotice URL before handing off to the base builder. toResponse lets the
 * base class handle the reply, and then GetNoticeResponse reads the optional notice object, so
 * response is usable only after toResponse has run.
 */
package com.galvivo.protocol.activeuser

import com.galvivo.core.HiveKeys
import com.galvivo.core.Logger
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager
import org.json.JSONArray

/**
 * getNotice request protocol
 */
class GetNotice() : ActiveUser() {
    /**
     * getNotice response protocol
     */
    class GetNoticeResponse(coreResponse: Response) : ActiveUserResponse(coreResponse) {
        /**
         * The -1 and empty defaults remain only when the reply is not a success or parsing throws;
         * notice_type starts at 0 instead.
         */
        var notice_show: Int = -1
        var notice_title: String = ""
        var notice_message: String = ""
        var notice_button: String = ""
        var notice_action: Int = -1
        var notice_url: String = ""
        var remaining_time: Int = -1
        var notice_type: Int = 0

        var button_list: JSONArray? = null

        init {
            if (isSuccess) {
                try {
                    val noticeObject = contentJSONObject.optJSONObject("notice")

                    // A missing or non-object notice means there is nothing to show, so
                    // notice_show becomes 0 and every other field keeps its default.
                    if (noticeObject == null) {
                        notice_show = 0
                    } else {

                        notice_show = 1
                        // The opt getters fill absent keys with 0 or an empty string, so a notice
                        // without an action key yields notice_action 0, not -1.
                        notice_type = noticeObject.optInt("type")
                        notice_title = noticeObject.optString("title")
                        notice_message = noticeObject.optString("message")
                        notice_button = noticeObject.optString("button")
                        notice_action = noticeObject.optInt("action")
                        notice_url = noticeObject.optString("url")
                        remaining_time = noticeObject.optInt("remaining_time")

                        // Stays null when the notice has no button_list array.
                        button_list = noticeObject.optJSONArray("button_list")
                    }
                } catch (e: Exception) {
                    // Any parse failure is logged and turned into errno -1 with the exception
                    // text, replacing the base result.
                    Logger.protocolLog(e.toString(), Logger.LogType.Warning)
                    errno = -1
                    error = "[Exception] $e"
                }
            }
        }
    }

    /**
     * Set only by toResponse, so reading it earlier throws UninitializedPropertyAccessException.
     */
    lateinit var response: GetNoticeResponse
        private set

    init {
        jsonBody.put(HiveKeys.KEY_agreement_sms)
        jsonBody.put(HiveKeys.KEY_agreement_version)
        jsonBody.put(HiveKeys.KEY_api)
        jsonBody.put(HiveKeys.KEY_appid)
        jsonBody.put(HiveKeys.KEY_appversion)
        jsonBody.put(HiveKeys.KEY_app_version_display)
        jsonBody.put(HiveKeys.KEY_country)
        jsonBody.put(HiveKeys.KEY_did)
        jsonBody.put(HiveKeys.KEY_game_language)
        jsonBody.put(HiveKeys.KEY_hive_country)
        jsonBody.put(HiveKeys.KEY_language)
        jsonBody.put(HiveKeys.KEY_mdn)
        jsonBody.put(HiveKeys.KEY_platform)
        jsonBody.put(HiveKeys.KEY_server_id)
        jsonBody.put(HiveKeys.KEY_timezone)
    }

    override fun toCoreRequest(): Request {
        coreRequest.url = UrlManager.ActiveUser.getNotice
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = GetNoticeResponse(coreResponse)
    }
}
