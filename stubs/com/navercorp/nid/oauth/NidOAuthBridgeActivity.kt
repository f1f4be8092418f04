// Stand-in for the Naver login library's sign-in screen (com.navercorp.nid, not served). Sign-in
// itself is not rebuilt: this screen asks the community server stand-in for tokens, stores them
// where the library keeps them and reports the result to the waiting login callback.
package com.navercorp.nid.oauth

import android.app.Activity
import android.os.Bundle
import org.json.JSONObject
import unnamed.LoginConfig
import unnamed.NaverPreferenceStore
import unnamed.TokenStore
import java.net.HttpURLConnection
import java.net.URL

class NidOAuthBridgeActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val callback = LoginConfig.resultCallback
        try {
            val connection = URL(System.getProperty("nng.server") + "/oauth2.0/token").openConnection() as HttpURLConnection
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.outputStream.use { it.write("client_id=${TokenStore.getClientId()}&grant_type=authorization_code".toByteArray()) }
            val json = JSONObject(connection.inputStream.bufferedReader().readText())
            NaverPreferenceStore.putString("ACCESS_TOKEN", json.getString("access_token"))
            NaverPreferenceStore.putString("REFRESH_TOKEN", json.getString("refresh_token"))
            callback?.onSuccess()
        } catch (e: Exception) {
            callback?.onError(e.toString())
        }
        finish()
    }
}
