/*
 * Parses a Lebi balance JSON string into total, real and bonus amounts and keeps the raw text for
 * toString.
 */
package com.galvivo.iapv4.lebi

import org.json.JSONException
import org.json.JSONObject

class LebiStoreBalance @Throws(JSONException::class) constructor(jsonLebiBalanceInfo : String) {
        var originalJson : String
            internal set

        var total : Int
            internal set

        var real : Int
            internal set

        var bonus : Int
            internal set

        init {
            // Blank input throws here and malformed JSON throws from the JSONObject constructor.
            // Missing or non-numeric keys become 0 through optInt.
            if (jsonLebiBalanceInfo.isBlank())
                throw JSONException("jsonLebiBalanceInfo is null")

            originalJson = jsonLebiBalanceInfo
            val jsonMain = JSONObject(originalJson)
            total = jsonMain.optInt("total")
            real = jsonMain.optInt("real")
            bonus = jsonMain.optInt("bonus")
        }


        override fun toString() : String {
            return "LebiBalance Info: $originalJson"
        }
    }
