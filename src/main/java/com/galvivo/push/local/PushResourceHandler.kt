/*
 * Keeps each scheduled local push in an in-memory map and in a private preferences file, keyed by
 * the noticeID as text. add and remove change both copies together. The map fills itself from the
 * file on first use, so a new process sees earlier schedules.
 */
package com.galvivo.push.local

import android.content.Context
import android.content.Intent
import com.galvivo.Configuration
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * The scheduled local pushes by noticeID, kept in the app's preferences so that they outlive the
 * process.
 */
object PushResourceHandler {
    private const val PREFERENCES = "hive_local_push"

    /**
     * The map is built on first access from Configuration.context. An entry whose key is not a
     * number, or whose value is not a JSON string, is skipped.
     */
    val map: MutableMap<Int, PushResource> by lazy {
        ConcurrentHashMap<Int, PushResource>().apply {
            preferences(Configuration.context).all.forEach { (key, value) ->
                runCatching { put(key.toInt(), PushResource.fromJSON(JSONObject(value as String))) }
            }
        }
    }

    private fun preferences(context: Context) =
        context.applicationContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    fun add(context: Context, noticeID: Int, resource: PushResource) {
        map[noticeID] = resource
        // A second add with the same noticeID replaces the first. apply writes the file in the
        // background.
        preferences(context).edit().putString(noticeID.toString(), resource.toJSON().toString()).apply()
    }

    fun remove(context: Context, noticeID: Int) {
        map.remove(noticeID)
        preferences(context).edit().remove(noticeID.toString()).apply()
    }

    /** Puts the push's fields into the intent that the alarm delivers to LocalPushReceiver. */
    fun putIntentExtra(intent: Intent, resource: PushResource): Intent {
        val json = resource.data.toJSON()
        // Int and Long keep their types. Anything else, such as a Boolean true, arrives as the
        // string "true".
        json.keys().forEach { key ->
            when (val value = json.get(key)) {
                is Int -> intent.putExtra(key, value)
                is Long -> intent.putExtra(key, value)
                else -> intent.putExtra(key, value.toString())
            }
        }
        return intent
    }
}
