package com.galvivo.iapv4.lebi

import com.galvivo.ResultAPI
import com.galvivo.core.Configuration
import com.galvivo.core.Network
import com.galvivo.core.Request
import com.galvivo.protocol.UrlManager
import com.galvivo.standalone.HiveLifecycle
import org.json.JSONObject

/**
 * Talks to the Lebi wallet server (UrlManager.LebiApiV2) for the Lebi market: the item list, the
 * balance, a purchase paid with Lebi and the links the Lebi pages must not open. Each call runs
 * on its own thread and posts JSON {api, appid, uid, vid, did, ...}; the answer is JSON with
 * result (0 = ok), result_msg and data.
 */
class LebiStoreHelper {
    val chargeUrl: String
        get() = UrlManager.LebiWeb.charge

    fun initialize(callback: (ResultAPI, LebiStoreItemList?) -> Unit) =
        call("initialize", UrlManager.LebiApiV2.initialize, JSONObject(), ResultAPI.Code.IAPLebiInitializeNetworkError,
            ResultAPI.Code.IAPLebiInitializeJsonException, { LebiStoreItemList(it.getJSONArray("item_list").toString()) }, callback)

    fun requestBlackListScheme(callback: (ArrayList<String>) -> Unit) =
        call("blacklist", UrlManager.LebiApiV2.initialize, JSONObject(), ResultAPI.Code.IAPLebiInitializeNetworkError,
            ResultAPI.Code.IAPLebiInitializeJsonException, { data ->
                data.getJSONArray("url_list").let { list -> ArrayList((0 until list.length()).map { list.getString(it) }) }
            }) { _, list -> callback(list ?: arrayListOf()) }

    fun balance(callback: (ResultAPI, LebiStoreBalance?) -> Unit) =
        call("balance", UrlManager.LebiApiV2.balance, JSONObject(), ResultAPI.Code.IAPLebiBalanceNetworkError,
            ResultAPI.Code.IAPLebiBalanceParamJsonException, { LebiStoreBalance(it.toString()) }, callback)

    fun purchase(pid: String, marketPid: String, additionalInfo: String?,
                 callback: (ResultAPI, String, String, String?, LebiStorePurchaseInfo?) -> Unit) =
        call("purchase", UrlManager.LebiApiV2.purchase,
            JSONObject().put("pid", pid).put("market_pid", marketPid).put("additionalinfo", additionalInfo ?: ""),
            ResultAPI.Code.IAPLebiPurchaseNetworkError, ResultAPI.Code.IAPLebiPurchaseJsonException,
            { LebiStorePurchaseInfo(it.toString()) }) { result, info -> callback(result, pid, marketPid, additionalInfo, info) }

    /**
     * Reports success with the parsed data when the server answers result 0; the network code
     * when it can't be reached or refuses, the JSON code when its answer can't be read.
     */
    private fun <T> call(api: String, url: String, body: JSONObject, networkError: ResultAPI.Code,
                         jsonError: ResultAPI.Code, parse: (JSONObject) -> T, callback: (ResultAPI, T?) -> Unit) {
        Thread {
            val account = HiveLifecycle.account
            body.put("api", api).put("appid", Configuration.appId).put("did", account.did)
                .put("uid", account.uid).put("vid", account.vid).put("server_id", Configuration.serverId)
            val response = Network.sync(Request(url, body.toString().toByteArray()).apply { contentType = Request.ContentType.JSON })
            if (response.isFailure) {
                return@Thread callback(ResultAPI(ResultAPI.NETWORK, networkError, "[LebiStore] $api: ${response.result}"), null)
            }
            val json = runCatching { JSONObject(String(response.content ?: ByteArray(0))) }.getOrNull()
            if (json != null && json.optInt("result", -1) != 0) {
                return@Thread callback(ResultAPI(ResultAPI.RESPONSE_FAIL, networkError,
                    "[LebiStore] $api: ${json.optString("result_msg")}(${json.optInt("result", -1)})"), null)
            }
            val data = runCatching { parse(json!!.optJSONObject("data") ?: JSONObject()) }.getOrNull()
            if (data == null) {
                callback(ResultAPI(ResultAPI.RESPONSE_FAIL, jsonError, "[LebiStore] $api: invalid answer"), null)
            } else {
                callback(ResultAPI(), data)
            }
        }.start()
    }
}
