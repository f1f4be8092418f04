package com.galvivo.plugin;

import com.galvivo.ResultAPI;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers of the plugin bridge.
 */
public final class HivePlugin {
    private HivePlugin() {
    }

    /**
     * The answer to a bridge call: the call's own parameters, so the engine can tell which call it
     * answers, and its result under "resultAPI" when there is one.
     */
    public static JSONObject createResponse(ResultAPI result, JSONObject parameters) {
        JSONObject response = new JSONObject();
        try {
            for (java.util.Iterator<String> keys = parameters.keys(); keys.hasNext(); ) {
                String key = keys.next();
                response.put(key, parameters.get(key));
            }
            if (result != null) {
                response.put("resultAPI", result.toJson());
            }
        } catch (JSONException ignored) {
        }
        return response;
    }
}
