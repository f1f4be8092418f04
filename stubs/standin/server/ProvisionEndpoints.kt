// Stand-in for the SDK's provision server: the answers SDK setup needs, computed from the request.
package standin.server

import org.json.JSONArray
import org.json.JSONObject

object ProvisionEndpoints {
    private fun country(call: HiveServer.Call) =
        call.body.optString("device_country").ifEmpty { call.body.optString("country") }.uppercase()

    /** This server's own host, the only one the SDK's web views may open. */
    private fun whiteList(call: HiveServer.Call) = JSONArray().put(
        JSONObject().put("protocol", "http").put("domain", call.headers["host"].orEmpty().substringBefore(":")))

    /**
     * Every route here answers with an empty maintenance list, and get-agreement with no
     * agreements. Setup therefore never meets a maintenance notice or terms to accept, which a
     * real provision server can send.
     */
    init {
        HiveServer.route("/provision/integration", signed = true) {
            HiveServer.ok(JSONObject().put("did", it.body.optString("did").takeIf { d -> d != "null" }.orEmpty().ifBlank { "${HiveServer.ids.incrementAndGet()}" })
                .put("maintenance", JSONArray()))
        }
        HiveServer.route("/provision/metadata-init-interaction", signed = true) {
            HiveServer.ok(JSONObject()
                .put("hive_country", country(it))
                .put("timezone", JSONObject().put("timezone_offset", it.body.optString("timezone_offset")))
                .put("white_list", whiteList(it))
                .put("game_id", it.body.optString("appid"))
                .put("data_store", true).put("data_store_key", ServicesEndpoints.dataStorePublicKey)
                // this game has no device management (sign-in checks the flag); the setting standin.device_mgt_flag=1 turns it on
                .put("device_mgt_flag", System.getProperty("standin.device_mgt_flag", "0"))
                .put("oauth_clients_info", JSONArray().put(JSONObject()
                    .put("client_id", it.body.optString("appid") + ".client").put("issue_order", "0").put("game_index", "1")))
                .put("maintenance", JSONArray()))
        }
        HiveServer.route("/provision/get-agreement", signed = true) {
            HiveServer.ok(JSONObject().put("hive_country", country(it)).put("agreement", JSONArray()).put("maintenance", JSONArray()))
        }
        for (path in listOf("/provision/get-maintenance", "/provision/get-blocked-country")) {
            HiveServer.route(path, signed = true) { HiveServer.ok(JSONObject().put("maintenance", JSONArray())) }
        }
        HiveServer.route("/provision/get-whitelist-domain", signed = true) { HiveServer.ok(JSONObject().put("white_list", whiteList(it))) }
        HiveServer.route("/provision/get-info", signed = true) { HiveServer.ok(JSONObject()) }
        HiveServer.route("/provision/verify-remote-logging", signed = true) {
            HiveServer.ok(JSONObject().put("verify", false).put("remain_minutes", 0))
        }
        for (path in listOf("/provision/add-download", "/provision/addset-info",
                "/provision/agreement-determine-base-player", "/provision/notice-popup-settle-bill")) {
            HiveServer.route(path, signed = true) { HiveServer.ok() }
        }
    }
}
