package com.veldevik.util

import android.util.Log
import android.widget.Toast
import com.veldevik.HbrwSDK
import org.json.JSONObject

/**
 * A utility for logging messages within the application.
 * It provides a simple wrapper around Android's [Log] class, with a custom tag format.
 * Debug, verbose and warning logs respect the debug mode set in [HbrwSDK.isDebug].
 */
class HbrwLog {
    companion object {
        /**
         * Logs a debug message.
         * This log is only active if [HbrwSDK.isDebug] is true.
         *
         * @param tag The module tag.
         * @param msg The message to log.
         */
        fun d(tag: String, msg: String) {
            if (HbrwSDK.isDebug) Log.d(tag, "[$tag] $msg")
        }

        /**
         * Logs a debug message with a [JSONObject].
         * This log is only active if [HbrwSDK.isDebug] is true.
         *
         * @param tag The module tag.
         * @param json The JSONObject to log.
         */
        fun d(tag: String, json: JSONObject) {
            if (HbrwSDK.isDebug) Log.d(tag, "[$tag] $json")
        }

        /**
         * Logs an error message.
         *
         * @param tag The module tag.
         * @param msg The message to log.
         */
        fun e(tag: String, msg: String) {
            Log.e(tag, "[$tag] $msg")
        }

        /**
         * Logs an error message with an exception.
         *
         * @param tag The module tag.
         * @param msg The message to log.
         * @param ex The exception to log.
         */
        fun e(tag: String, msg: String, ex: Exception) {
            Log.e(tag, "[$tag] $msg", ex)
        }

        /**
         * Logs an informational message.
         *
         * @param tag The module tag.
         * @param msg The message to log.
         */
        fun i(tag: String, msg: String) {
            Log.i(tag, "[$tag] $msg")
        }

        /**
         * Logs a verbose message.
         * This log is only active if [HbrwSDK.isDebug] is true.
         *
         * @param tag The module tag.
         * @param msg The message to log.
         */
        fun v(tag: String, msg: String) {
            if (HbrwSDK.isDebug) Log.v(tag, "[$tag] $msg")
        }

        /**
         * Logs a warning message.
         * This log is only active if [HbrwSDK.isDebug] is true.
         *
         * @param tag The module tag.
         * @param msg The message to log.
         */
        fun w(tag: String, msg: String) {
            if (HbrwSDK.isDebug) Log.w(tag, "[$tag] $msg")
        }

        /**
         * Logs a warning message with an exception.
         * This log is only active if [HbrwSDK.isDebug] is true.
         *
         * @param tag The module tag.
         * @param msg The message to log.
         * @param e The exception to log.
         */
        fun w(tag: String, msg: String, e: Exception) {
            if (HbrwSDK.isDebug) Log.w(tag, "[$tag] $msg", e)
        }

        /**
         * Displays a toast message.
         *
         * @param message The message to display in the toast.
         */
        fun toast(message: String) {
            HbrwSDK.instance?.let { sdk ->
                Toast.makeText(
                    sdk.mainActivity,
                    message,
                    Toast.LENGTH_LONG,
                ).show()
            }
        }
    }
}
