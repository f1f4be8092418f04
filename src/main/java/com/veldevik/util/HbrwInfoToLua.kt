/*
 * Turns a status code and message, a location fix, or a sensor reading into a flat JSONObject,
 * with one overload per source. Each call builds and returns a new object, and the overloads share
 * no state.
 */
package com.veldevik.util

import android.hardware.SensorEvent
import android.location.Location
import android.os.Build

import org.json.JSONObject

class HbrwInfoToLua {
    companion object {
        fun makeJsonObject(code: Int, message: String): JSONObject {
            val jsonObject = JSONObject()

            jsonObject.put("code", code)
            jsonObject.put("message", message)

            return jsonObject
        }

        fun makeJsonObject(location: Location): JSONObject {
            val jsonObject = JSONObject()

            jsonObject.put("altitude", location.altitude)
            jsonObject.put("latitude", location.latitude)
            jsonObject.put("longitude", location.longitude)
            jsonObject.put("horizontalAccuracy", location.accuracy)
            jsonObject.put("speed", location.speed)
            // Speed and vertical accuracy exist only from API 26, so older devices get -1 in both
            // keys to mark them unknown.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                jsonObject.put("speedAccuracy", location.speedAccuracyMetersPerSecond)
                jsonObject.put("verticalAccuracy", location.verticalAccuracyMeters)
            } else {
                jsonObject.put("speedAccuracy", -1)
                jsonObject.put("verticalAccuracy", -1)
            }
            // From API 31 the mock flag is read through isMock, and earlier versions use
            // isFromMockProvider for the same key.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                jsonObject.put("isSimulated", location.isMock)
            } else {
                jsonObject.put("isSimulated", location.isFromMockProvider)
            }
            jsonObject.put("isProduced", false)
            jsonObject.put("timestamp", location.time)

            return jsonObject
        }

        /** A step-counter reading, with the keys of HbrwMotion.requestMotion. */
        fun makeJsonObject(event: SensorEvent): JSONObject {
            val jsonObject = JSONObject()

            // The first value is cut to a whole count, so 1234.0 becomes 1234.
            jsonObject.put("step", event.values[0].toLong())
            jsonObject.put("accuracy", event.accuracy)
            // This is wall-clock milliseconds at the moment the object is built, not the event's
            // own sensor timestamp.
            jsonObject.put("timestamp", System.currentTimeMillis())

            return jsonObject
        }

    }
}
