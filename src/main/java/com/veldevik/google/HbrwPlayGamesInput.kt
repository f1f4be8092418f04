package com.veldevik.google

import android.content.Context
import android.view.KeyEvent

import com.google.android.libraries.play.games.inputmapping.Input
import com.google.android.libraries.play.games.inputmapping.InputMappingClient
import com.google.android.libraries.play.games.inputmapping.InputMappingProvider
import com.google.android.libraries.play.games.inputmapping.datamodel.InputAction
import com.google.android.libraries.play.games.inputmapping.datamodel.InputControls
import com.google.android.libraries.play.games.inputmapping.datamodel.InputGroup
import com.google.android.libraries.play.games.inputmapping.datamodel.InputIdentifier
import com.google.android.libraries.play.games.inputmapping.datamodel.InputMap
import com.google.android.libraries.play.games.inputmapping.datamodel.MouseSettings
import com.veldevik.util.HbrwLog

import org.json.JSONArray
import org.json.JSONObject

/**
 * PlayGames Input Mapping v2 integration.
 *
 * Registers this class as the InputMappingProvider of the Google Play Games
 * Input Mapping client. The provided InputMap is either a custom one parsed
 * from JSON (see [setInputMapFromJson]) or the default mapping.
 *
 * ## Default Mappings
 *
 * | Action         | Keyboard    | Mouse action id |
 * |----------------|-------------|-----------------|
 * | Confirm        | ENTER       | -               |
 * | Skip           | SPACE       | -               |
 * | Prev / Left    | D-Left      | -               |
 * | Next / Right   | D-Right     | -               |
 * | Back / Close   | ESCAPE      | -               |
 * | Touch / Click  | -           | 10              |
 * | Zoom / Scroll  | -           | 5               |
 */
class HbrwPlayGamesInput(
    private val context: Context
) : InputMappingProvider {

    companion object {
        private const val TAG = "HbrwPlayGamesInput"

        // ---- Input Map constants ----
        private const val INPUT_MAP_VERSION = "1.0.0"
        /**
         * Map, group and all identifiers in the default map are paired with INPUT_MAP_VERSION.
         */
        private const val MAP_ID = 0L

        // ---- Group / Action IDs ----
        private const val GROUP_BASIC = 0L
        /**
         * Action ids are distinct within the default group, running 0 through 6.
         */
        private const val ACTION_CONFIRM = 0L
        private const val ACTION_SKIP = 1L
        private const val ACTION_PREV = 2L
        private const val ACTION_NEXT = 3L
        private const val ACTION_CANCEL = 4L
        private const val ACTION_TOUCH = 5L
        private const val ACTION_SCROLL = 6L

        // ---- InputMappingOption ----
        private const val OPTION_REMAP_ENABLED = 1
        /**
         * Passed as the remap option to every InputAction, InputGroup and InputMap built here.
         */
        private const val OPTION_REMAP_DISABLED = 0

        @Volatile
        private var instance: HbrwPlayGamesInput? = null

        fun getInstance(context: Context): HbrwPlayGamesInput {
            // The expression's value is discarded; the method always returns the stored field
            // below.
            instance ?: synchronized(this) {
                // Stores the application context when there is one, so the instance does not hold
                // on to the passed Context. Falls back to the given context when
                // applicationContext is null.
                instance ?: HbrwPlayGamesInput(context.applicationContext ?: context).also {
                    instance = it
                }
            }
            return instance!!
        }

        fun getInstance(): HbrwPlayGamesInput? = instance
    }

    // ---- InputMappingClient ----
    private var inputMappingClient: InputMappingClient? = null

    // ---- Dynamic JSON-based input map (overrides createDefaultInputMap) ----
    private var customInputMapJson: String? = null

    // ---- Build the default InputMap or parse from JSON ----
    private fun createDefaultInputMap(): InputMap {
        // Define basic menu-navigation input actions
        val actions = listOf(
            InputAction.create(
                "Confirm / Select",
                ACTION_CONFIRM,
                InputControls.create(
                    listOf(KeyEvent.KEYCODE_ENTER),
                    emptyList()
                ),
                OPTION_REMAP_ENABLED
            ),
            InputAction.create(
                "Skip",
                ACTION_SKIP,
                InputControls.create(
                    listOf(KeyEvent.KEYCODE_SPACE),
                    emptyList()
                ),
                OPTION_REMAP_ENABLED
            ),
            InputAction.create(
                "Previous / Move Left",
                ACTION_PREV,
                InputControls.create(
                    listOf(KeyEvent.KEYCODE_DPAD_LEFT),
                    emptyList()
                ),
                OPTION_REMAP_ENABLED
            ),
            InputAction.create(
                "Next / Move Right",
                ACTION_NEXT,
                InputControls.create(
                    listOf(KeyEvent.KEYCODE_DPAD_RIGHT),
                    emptyList()
                ),
                OPTION_REMAP_ENABLED
            ),
            InputAction.create(
                "Back / Close",
                ACTION_CANCEL,
                InputControls.create(
                    listOf(KeyEvent.KEYCODE_ESCAPE),
                    emptyList()
                ),
                OPTION_REMAP_ENABLED
            ),
            InputAction.create(
                "Touch / Click",
                ACTION_TOUCH,
                InputControls.create(
                    emptyList(),
                    listOf(10)
                ),
                OPTION_REMAP_DISABLED
            ),
            InputAction.create(
                "Zoom / Scroll",
                ACTION_SCROLL,
                InputControls.create(
                    emptyList(),
                    listOf(5)
                ),
                OPTION_REMAP_DISABLED
            )
        )

        // The group allows remapping, but only the keyboard actions do; the two mouse actions are
        // fixed with OPTION_REMAP_DISABLED.
        val group = InputGroup.create(
            "Basic Controls",
            actions,
            InputIdentifier.create(INPUT_MAP_VERSION, GROUP_BASIC),
            OPTION_REMAP_ENABLED
        )

        // Use basic MouseSettings without sensitivity
        val mouseSettings = MouseSettings.create(false, false)

        return InputMap.create(
            listOf(group),
            mouseSettings,
            InputIdentifier.create(INPUT_MAP_VERSION, MAP_ID),
            OPTION_REMAP_ENABLED,
            emptyList()
        )
    }

    /**
     * Parse a JSON InputMap definition.
     * This allows Lua scripts to redefine input mappings without modifying
     * the game client.
     *
     * Expected JSON format:
     * {
     *   "version": "1.0.0",
     *   "mapId": 0,
     *   "remap": true,
     *   "groups": [
     *     {
     *       "name": "Basic Controls",
     *       "id": 0,
     *       "remap": true,
     *       "actions": [
     *         {
     *           "name": "Confirm",
     *           "id": 0,
     *           "remap": true,
     *           "keys": [19, 20, 21, 22, 23],
     *           "mouse": []
     *         }
     *       ]
     *     }
     *   ]
     * }
     */
    private fun parseInputMapFromJson(jsonStr: String): InputMap {
        // Throws on malformed JSON. onProvideInputMap catches this and falls back to the default
        // map.
        val json = JSONObject(jsonStr)
        // Every missing field gets a default: version INPUT_MAP_VERSION, mapId MAP_ID, remap true.
        val version = json.optString("version", INPUT_MAP_VERSION)
        val mapId = json.optLong("mapId", MAP_ID)
        val remap = if (json.optBoolean("remap", true)) OPTION_REMAP_ENABLED else OPTION_REMAP_DISABLED

        // A missing "groups" array gives a map with zero groups, not the default map.
        val groupsArr = json.optJSONArray("groups")
        val groups = mutableListOf<InputGroup>()

        if (groupsArr != null) {
            for (g in 0 until groupsArr.length()) {
                // A non-object element throws and aborts the whole parse, so the default map is
                // used instead.
                val groupJson = groupsArr.getJSONObject(g)
                val groupName = groupJson.optString("name", "Controls")
                // A missing id defaults to the array index, e.g. the third group gets 2. Duplicate
                // ids are not checked.
                val groupId = groupJson.optLong("id", g.toLong())
                val groupRemap = if (groupJson.optBoolean("remap", true)) OPTION_REMAP_ENABLED else OPTION_REMAP_DISABLED

                val actionsArr = groupJson.optJSONArray("actions")
                val actions = mutableListOf<InputAction>()

                if (actionsArr != null) {
                    for (a in 0 until actionsArr.length()) {
                        val actionJson = actionsArr.getJSONObject(a)
                        val actionName = actionJson.optString("name", "Action")
                        // Same rule as groups: the default id is the index within this group's
                        // actions array.
                        val actionId = actionJson.optLong("id", a.toLong())
                        val actionRemap = if (actionJson.optBoolean("remap", true)) OPTION_REMAP_ENABLED else OPTION_REMAP_DISABLED

                        // Parse keys
                        val keys = mutableListOf<Int>()
                        val keysArr = actionJson.optJSONArray("keys")
                        if (keysArr != null) {
                            for (k in 0 until keysArr.length()) {
                                // An element that can't be read as an int throws and aborts the
                                // whole parse.
                                keys.add(keysArr.getInt(k))
                            }
                        }

                        // Parse mouse buttons/axes
                        val mouse = mutableListOf<Int>()
                        val mouseArr = actionJson.optJSONArray("mouse")
                        if (mouseArr != null) {
                            for (m in 0 until mouseArr.length()) {
                                mouse.add(mouseArr.getInt(m))
                            }
                        }

                        actions.add(
                            InputAction.create(
                                actionName,
                                actionId,
                                InputControls.create(keys, mouse),
                                actionRemap
                            )
                        )
                    }
                }

                groups.add(
                    InputGroup.create(
                        groupName,
                        actions,
                        InputIdentifier.create(version, groupId),
                        groupRemap
                    )
                )
            }
        }

        // Mouse settings are fixed and never read from the JSON.
        val mouseSettings = MouseSettings.create(false, false)

        return InputMap.create(
            groups,
            mouseSettings,
            InputIdentifier.create(version, mapId),
            remap,
            emptyList()
        )
    }

    // ---- InputMappingProvider implementation ----

    /**
     * Callback from the v2 SDK. Returns the full InputMap that the
     * Google Play Games platform should use for controller input handling.
     * Returns a custom JSON-defined map if one was set via setInputMapFromJson(),
     * otherwise falls back to the default programmatic mapping.
     */
    override fun onProvideInputMap(): InputMap {
        // Read once into a local, so the blank check and the parse see the same string.
        val jsonStr = customInputMapJson
        // Null or blank means no custom map, and the default map is used.
        if (!jsonStr.isNullOrBlank()) {
            try {
                return parseInputMapFromJson(jsonStr)
            } catch (e: Exception) {
                HbrwLog.e(TAG, "Error parsing custom input map JSON, falling back to default", e)
            }
        }
        // Reached when there is no custom JSON or when parsing it threw.
        return createDefaultInputMap()
    }

    /**
     * Register this provider with the PGS v2 Input Mapping Client.
     */
    fun register() {
        try {
            // The client is kept so setInputMapFromJson and unregister can reach it. Until this
            // runs, it is null.
            inputMappingClient = Input.getInputMappingClient(context)
            inputMappingClient?.setInputMappingProvider(this)
            HbrwLog.d(TAG, "InputMappingProvider registered successfully.")
        } catch (e: Exception) {
            HbrwLog.e(TAG, "Failed to register InputMappingProvider", e)
        }
    }

    /**
     * Set an external JSON-defined InputMap to be used dynamically.
     * This allows Lua scripts to redefine controls on the fly without modifying the Kotlin code.
     *
     * @param jsonString A JSON string defining the input map (version, groups, actions, key binds).
     * @return true if the map was stored, false if an exception occurred.
     */
    fun setInputMapFromJson(jsonString: String): Boolean {
        return try {
            // Stored without parsing, so true does not mean the JSON is valid. Errors only appear
            // later, in onProvideInputMap, which then uses the default.
            customInputMapJson = jsonString
            // Re-register so PGS picks up the changes
            inputMappingClient?.setInputMappingProvider(this)
            HbrwLog.d(TAG, "Dynamic input map updated from Lua JSON.")
            true
        } catch (e: Exception) {
            HbrwLog.e(TAG, "Failed to update input map from JSON", e)
            false
        }
    }

    /**
     * Unregister the provider.
     */
    fun unregister() {
        try {
            inputMappingClient?.clearInputMappingProvider()
            // Nulled so a later setInputMapFromJson does not re-register the provider. Call
            // register() again to restore it.
            inputMappingClient = null
            HbrwLog.d(TAG, "InputMappingProvider unregistered.")
        } catch (e: Exception) {
            HbrwLog.e(TAG, "Failed to clear InputMappingProvider", e)
        }
    }
}
