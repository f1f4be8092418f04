package com.galvivo.plugin;

/**
 * The game engine side of the plugin bridge: receives a call's result as a JSON string, addressed
 * to the engine object that asked.
 */
public interface ICallEngine {
    void callEngine(String target, String json);
}
