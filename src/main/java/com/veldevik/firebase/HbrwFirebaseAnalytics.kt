package com.veldevik.firebase

import android.os.Bundle
import com.google.android.gms.internal.measurement.zzez
import com.google.firebase.analytics.FirebaseAnalytics
import org.json.JSONException
import org.json.JSONObject
import unnamed.dg
import unnamed.he1
import unnamed.l76
import unnamed.v66

class HbrwFirebaseAnalytics {
    companion object {
        private val mAnalytics: FirebaseAnalytics

        init {
            // Lazily created shared instance, guarded by its lock
            if (dg.a == null) {
                synchronized(dg.b) {
                    if (dg.a == null) {
                        val app = he1.c()
                        app.a()
                        dg.a = FirebaseAnalytics.getInstance(app.a)
                    }
                }
            }
            // Non-null here because the block above assigns it whenever it was empty.
            mAnalytics = dg.a!!
        }

        @Throws(JSONException::class)
        fun logEvent(name: String, paramJsonStr: String) {
            val bundle = Bundle()

            // Malformed JSON throws before anything is logged.
            val jsonObj = JSONObject(paramJsonStr)
            val it = jsonObj.keys()

            while (it.hasNext()) {
                val paramKey = it.next()
                // Every value is sent as text: {"level": 3} becomes "level" = "3", and nested
                // objects become their JSON string.
                val paramValue = jsonObj.getString(paramKey)
                bundle.putString(paramKey, paramValue)
            }

            mAnalytics.logEvent(name, bundle)
        }

        fun setUserId(uid: String) {
            val client: zzez = mAnalytics.a
            client.c(l76(client, uid))
        }

        fun setUserProperty(property: String, value: String) {
            val client: zzez = mAnalytics.a
            client.c(v66(client, null, property, value, false))
        }
    }
}
