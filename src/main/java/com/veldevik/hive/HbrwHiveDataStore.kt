/*
 * Wraps the galvivo DataStore read and write calls and turns each asynchronous result into a
 * callback of a status string and a payload string. On success the status is "success" and the
 * payload is empty or the data as text; on failure the status is "fail" and the payload is the
 * error code as text. setMap first flattens a JSON object string into a string map, and the two
 * bulk reads serialize their map results back into JSON text. No state is kept between calls.
 */
package com.veldevik.hive

import com.galvivo.DataStore
import org.json.JSONException
import org.json.JSONObject

class HbrwHiveDataStore {

    // Flattens a JSON object into string values; JSON nulls become empty strings
    @Throws(JSONException::class)
    private fun JSONObject.toMap(): Map<String, String> =
        keys().asSequence().associateWith {
            // Nested objects and arrays are kept as their JSON text, so {"a":{"b":1}} stores "a"
            // as {"b":1}.
            val value = get(it)
            if (value == JSONObject.NULL) "" else value.toString()
        }

    @Throws(JSONException::class)
    fun setMap(jsonString: String, callback: (String, String) -> Unit) {
        // If jsonString is not a JSON object, the constructor throws before DataStore is called,
        // and the callback is never invoked.
        DataStore.set(JSONObject(jsonString).toMap()) { resultAPI ->  
            if (resultAPI.isSuccess) {
                callback("success", "")                     
            }
            else {      
                callback("fail", resultAPI.errorCode.toString())
            }
        }
    }

    fun setData(key: String, value: String, callback: (String, String) -> Unit) {
        DataStore.set(key, value) { resultAPI ->
            if (resultAPI.isSuccess) {
                callback("success", "")
            }  else {
                callback("fail", resultAPI.errorCode.toString())
            }
        }
    }

    fun getMyData(key: String, callback: (String, String) -> Unit) {
        DataStore.get(key) { resultAPI, response -> 
            if (resultAPI.isSuccess) {
                // A null response is reported as an empty string, so a success payload is never
                // null.
                callback("success", response ?: "")
            } else {
                callback("fail", resultAPI.errorCode.toString())
            }
        } 
    }

    fun getMyDataAll(callback: (String, String) -> Unit) {
        DataStore.getMyData { resultAPI, response ->
            if (resultAPI.isSuccess) {
                val jsonString = JSONObject(response).toString()
                callback("success", jsonString) 
            }
            else {
                callback("fail", resultAPI.errorCode.toString())
            }
        }
    }

    fun getUsersData(key: String, callback: (String, String) -> Unit) {
        DataStore.getUsersData(key) { resultAPI, _, response ->            
            if (resultAPI.isSuccess) {
                // Keys are stringified so that non-string keys still become JSON object keys; the
                // middle callback argument is ignored.
                val jsonString = JSONObject(response.mapKeys { it.key.toString() }).toString()

                callback("success", jsonString)
            }
            else {
                callback("fail", resultAPI.errorCode.toString())
            }
        }
    }
}
