/*
 * Parses a URI string into scheme, host, path and query, checks them against allowed values and
 * builds a JSON description of the event. Failed checks don't throw; each one overwrites
 * validationResult, while a parse exception sets INVALIDURI and is rethrown. The JSON holds
 * scheme, host, path, the query as a name-to-value object and the value of the query parameter
 * named "?". toEventsString wraps that JSON in a one-item events array. A process-wide map in the
 * companion holds query parameters that later requests merge in and consume.
 */
package com.galvivo.userengagement

import android.net.Uri
import com.galvivo.base.Android
import com.galvivo.module.interfaces.HiveUserEngagement
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

@Suppress("SpellCheckingInspection")
class UserEngagementEvent @Throws(Exception::class)
constructor(arg: String) {
    private lateinit var uri: Uri
    var validationResult = ValidationResult.OK
        private set
    var scheme: String? = null
        private set
    var host: String? = null
        private set
    var path: String? = null
        private set
    var query: String? = null
        private set
    private lateinit var queryParameterNames: Set<String>
    private var queryData: String? = null

    /**
     * Set in init from toJsonWithQueryData, so it is null when building the JSON failed.
     */
    var ueJsonData: JSONObject? = JSONObject()

    val hashMapQuery: HashMap<String, String>
        get() {
            val result = hashMapOf<String, String>()

            queryParameterNames.forEach { name ->
                result[name] = uri.getQueryParameter(name)
            }

            return result
        }

    enum class ValidationResult private constructor(val value: Int) {
        OK(0),
        FAIL(-1000),
        INVALIDURI(-1001),
        INVALIDSCHEME(-1002),
        INVALIDHOST(-1003),
        INVALIDJSONFORMAT(-1004),
        INVALIDPATH(-1005),
        UNKNOWNERROR(-2000)
    }

    init {
        try {
            // Checks run in the order scheme, host, path, so the last failing one decides
            // validationResult: scheme "http", host "hive" and an unknown path end as INVALIDPATH.
            uri = Uri.parse(arg)
            scheme = uri.scheme
            validateScheme()
            host = uri.host
            validateHost()
            path = uri.path
            validatePath()
            query = uri.query
            queryParameterNames = uri.queryParameterNames
            // Reads the parameter literally named "?"; it is null when absent.
            queryData = uri.getQueryParameter("?")
            ueJsonData = toJsonWithQueryData()
        } catch (e: Exception) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDURI
            throw e
        }

    }

    private fun toJsonQuery(): JSONObject? {
        val result = JSONObject()

        try {
            for (name in this.queryParameterNames) {
                // getQueryParameter returns the decoded value of the first occurrence of each
                // name.
                result.put(name, this.uri.getQueryParameter(name))
            }
            return result
        } catch (e: JSONException) {
            e.printStackTrace()
            this.validationResult = ValidationResult.INVALIDJSONFORMAT
        }

        return null

    }

    private fun validateHost(): Boolean {
        val res = this.host
        return if (res == "hive" || res == "game") {
            true
        } else {
            this.validationResult = ValidationResult.INVALIDHOST
            false
        }

    }

    private fun validatePath(): Boolean {
        // Only the "hive" host needs a path that HiveUserEngagement.InterworkApi recognises; any
        // other host passes.
        val result: Boolean = if (this.host == "hive") {
            this.path != null && HiveUserEngagement.InterworkApi.getInterworkApi(this.path!!) != null
        } else {
            true
        }

        if (!result) {
            this.validationResult = ValidationResult.INVALIDPATH
        }

        return result

    }

    private fun validateScheme(): Boolean {
        val res = this.scheme
        // The accepted schemes are push, interwork, intent, or the app's package name.
        return if (res != "push" && res != "interwork" && res != "intent" && res != Android.packageName) {
            this.validationResult = ValidationResult.INVALIDSCHEME
            false
        } else {
            true
        }

    }

    fun toEventsString(): String? {
        try {
            val events = JSONArray()
            // The result has the shape {"events":[{"index":0,"event":ueJsonData}]}.
            events.put(0, JSONObject()
                    .put("index", 0)
                    .put("event", ueJsonData))
            return JSONObject()
                    .put("events", events)
                    .toString()

        } catch (e: Exception) {
            e.printStackTrace()
            return null
        }

    }

    fun toJson(): JSONObject? {
        val result = JSONObject()
        try {
            result.put("scheme", this.scheme)
            result.put("host", this.host)
            result.put("path", this.path)
            // When toJsonQuery fails it returns null and sets INVALIDJSONFORMAT.
            result.put("query", this.toJsonQuery())
            return result
        } catch (e: JSONException) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDJSONFORMAT
        }

        return null
    }

    fun toJsonWithQueryData(): JSONObject? {

        val result = JSONObject()
        try {
            val json = this.toJson()
            if (json != null) {
                json.put("queryData", queryData)
                return json
            } else {
                validationResult = ValidationResult.INVALIDJSONFORMAT
                return null
            }

        } catch (e: Exception) {
            e.printStackTrace()
            validationResult = ValidationResult.INVALIDJSONFORMAT
            return null
        }

    }

    companion object {

        /**
         * Shared by all instances in the process until getQueryParametersThenClear reads it.
         */
        private var queryParameters = hashMapOf<String, String>()

        fun clearQueryParameters() {
            queryParameters.clear()
        }

        fun getQueryParametersThenClear(): HashMap<String, String> {
            // The copy is taken before clearing, so the returned map survives the clear.
            val pastData = HashMap(queryParameters)
            clearQueryParameters()
            return pastData
        }

        fun setQueryParameters(parameters: HashMap<String, String>) {
            // Stores the caller's map itself, so a later clear also empties that map.
            queryParameters = parameters
        }

        fun appendQueryParameters(jsonObject: JSONObject?): JSONObject? {
            // A null object returns before the stored parameters are consumed, so they remain for
            // the next call.
            if (jsonObject == null) {
                return null
            }

            val pastQueryParams = getQueryParametersThenClear()
            for (key in pastQueryParams.keys) {
                // Keys already in the object keep their values; stored parameters only fill gaps.
                if (jsonObject.has(key)) {
                    continue
                }
                try {
                    jsonObject.put(key, pastQueryParams[key])
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            return jsonObject
        }
    }
}
