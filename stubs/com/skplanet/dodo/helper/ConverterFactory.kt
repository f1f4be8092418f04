// Stand-in for the older ONE store IAP plugin (a vendor jar, in no registry): reads the plugin's
// JSON answers into Response.
package com.skplanet.dodo.helper

import com.skplanet.dodo.pdu.Response
import org.json.JSONObject

object ConverterFactory {
    class Converter {
        fun fromJson(json: String?): Response? = runCatching { Response(JSONObject(json!!)) }.getOrNull()
    }

    @JvmStatic fun getConverter() = Converter()
}
