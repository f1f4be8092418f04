/*
 * Sends the settle-bill notice popup request with the player, device, version, locale and time
 * keys registered in init, pointing coreRequest at its URL before the base class builds the
 * Request. The reply is wrapped in NoticePopupSettleBillResponse, which adds no parsing of its
 * own, so callers get only what ProvisionResponse exposes.
 */
package com.galvivo.protocol.provision

import com.galvivo.core.HiveKeys
import com.galvivo.core.Request
import com.galvivo.core.Response
import com.galvivo.core.put
import com.galvivo.protocol.UrlManager

class NoticePopupSettleBill : Provision() {

    init {
        jsonBody.apply {
            put(HiveKeys.KEY_appid)
            put(HiveKeys.KEY_player_id)
            put(HiveKeys.KEY_did)
            put(HiveKeys.KEY_hive_certification_key)
            put(HiveKeys.KEY_notice_type)
            put(HiveKeys.KEY_sdk_version)
            put(HiveKeys.KEY_interface_version)
            put(HiveKeys.KEY_app_version)
            put(HiveKeys.KEY_app_version_display)
            put(HiveKeys.KEY_server_id)
            put(HiveKeys.KEY_country)
            put(HiveKeys.KEY_game_language)
            put(HiveKeys.KEY_timestamp)
            put(HiveKeys.KEY_timezone_offset)
            put(HiveKeys.KEY_analytics_id)
        }
    }

    class NoticePopupSettleBillResponse(coreResponse: Response) : ProvisionResponse(coreResponse)

    /**
     * Set only by toResponse; accessing it first throws UninitializedPropertyAccessException.
     */
    lateinit var response: NoticePopupSettleBillResponse
        private set

    override fun toCoreRequest(): Request {
        coreRequest.apply {
            url = UrlManager.Provision.noticePopupSettleBill
        }
        return super.toCoreRequest()
    }

    override fun toResponse(coreResponse: Response) {
        super.toResponse(coreResponse)
        response = NoticePopupSettleBillResponse(coreResponse)
    }
}
