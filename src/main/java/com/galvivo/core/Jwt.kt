package com.galvivo.core

import android.util.Base64
import org.json.JSONObject

/**
 * A JSON Web Token, read without checking its signature: only its payload's exp (seconds).
 */
class Jwt(token: String) {
    private val payload = JSONObject(String(Base64.decode(token.split(".")[1], Base64.URL_SAFE or Base64.NO_WRAP or Base64.NO_PADDING)))

    /** True when the token expires within timeDiff seconds from now (Hive time). */
    fun isExpire(timeDiff: Int): Boolean =
        payload.getLong("exp") * 1000 <= HiveTime.getHiveTime().time + timeDiff * 1000L
}
