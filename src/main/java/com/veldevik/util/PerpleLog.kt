/*
 * Wraps android.util.Log and Toast. Debug, verbose and warning output, including the JSON and
 * exception overloads, is written only when HbrwSDK.IsDebug is true, while error and info always
 * log.
 */
package com.veldevik.util

import android.util.Log
import android.widget.Toast

import com.veldevik.HbrwSDK

import org.json.JSONObject

class PerpleLog {

    companion object {

        @JvmStatic
        fun d(tag: String, msg: String) {
            if (HbrwSDK.IsDebug) {
                Log.d(tag, msg)
            }
        }

        @JvmStatic
        fun e(tag: String, msg: String) {
            Log.e(tag, msg)
        }

        @JvmStatic
        fun i(tag: String, msg: String) {
            Log.i(tag, msg)
        }

        /**
         * Shows a long toast on the SDK's main activity. Toast.makeText needs a thread with a
         * Looper, normally the UI thread.
         */
        @JvmStatic
        fun toast(message: String) {
            var context = HbrwSDK.instance.mainActivity

            Toast.makeText(context, message, Toast.LENGTH_LONG).show()
        }

        @JvmStatic
        fun v(tag: String, msg: String) {
            if (HbrwSDK.IsDebug) {
                Log.v(tag, msg)
            }
        }

        @JvmStatic
        fun w(tag: String, msg: String) {
            if (HbrwSDK.IsDebug) {
                Log.w(tag, msg)
            }
        }

        /**
         * Logs the object's compact toString form.
         */
        @JvmStatic
        fun d(tag: String, json: JSONObject) {
            if (HbrwSDK.IsDebug) {
                Log.d(tag, json.toString())
            }
        }

        @JvmStatic
        fun w(tag: String, msg: String, e: Exception) {
            if (HbrwSDK.IsDebug) {
                Log.w(tag, msg, e)
            }
        }
    }
}
