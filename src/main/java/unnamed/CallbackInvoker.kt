package unnamed

import org.json.JSONObject

/** Hands a JSON result to a (status, json) callback. */
object CallbackInvoker {
    @JvmStatic
    fun invokeCallback(json: JSONObject?, callback: (String, String) -> Unit, status: String) {
        callback(status, json.toString())
    }

    @JvmStatic
    fun send(json: JSONObject?, callback: (String, String) -> Unit, status: String) = invokeCallback(json, callback, status)
}
