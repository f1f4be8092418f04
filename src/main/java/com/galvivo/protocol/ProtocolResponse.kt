/*
 * Decodes a core Response's bytes as UTF-8 text and parses it into a JSON object, keeping
 * logContent in step with it.
 */
package com.galvivo.protocol

import com.galvivo.core.Response
import org.json.JSONObject

open class ProtocolResponse(coreResponse: Response) :
    Response(coreResponse) {

    var contentString: String =
        content.let { responseContent ->
            if (responseContent != null) String(responseContent, Charsets.UTF_8) else ""
        }
        /**
         * Setting the text reparses it, falling back to an empty object when it is not valid JSON.
         */
        protected set(value) {
            field = value
            contentJSONObject = try {
                JSONObject(value)
            } catch (e: Exception) {
                JSONObject()
            }
        }
    /**
     * Initializers bypass setters, so the first logContent is set here through also.
     */
    var contentJSONObject: JSONObject =
        try {
            JSONObject(contentString).also { logContent = it.toString(4) }
        } catch (e: Exception) {
            JSONObject()
        }
        private set(value) {
            field = value
            logContent = try {
                value.toString(4)
            } catch (e: Exception) {
                null
            }
        }
}
