/*
 * Forwards analytics calls to one FirebaseAnalytics instance created when the companion first
 * loads, flattening a JSON object string into string event parameters.
 */
package com.veldevik.firebase

import android.os.Bundle
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONException
import org.json.JSONObject

class HbrwFirebaseAnalytics {
    companion object {
        private val mAnalytics: FirebaseAnalytics = FirebaseAnalytics.getInstance(FirebaseApp.getInstance().applicationContext)

        @Throws(JSONException::class)
        fun logEvent(name: String, paramJsonStr: String) {
            val bundle = Bundle()

            // Malformed JSON throws JSONException before any event is logged.
            val jsonObj = JSONObject(paramJsonStr)
            val keys = jsonObj.keys()

            while (keys.hasNext()) {
                val paramKey = keys.next()
                // getString coerces every value to text, so the number 3 becomes the parameter "3"
                // and a nested object becomes its JSON text.
                val paramValue = jsonObj.getString(paramKey)
                bundle.putString(paramKey, paramValue)
            }

            mAnalytics.logEvent(name, bundle)
        }

        fun setUserId(uid: String) {
            mAnalytics.setUserId(uid)
        }

        fun setUserProperty(property: String, value: String) {
            mAnalytics.setUserProperty(property, value)
        }
    }
}
