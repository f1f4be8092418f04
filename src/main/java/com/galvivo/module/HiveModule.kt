package com.galvivo.module

import androidx.annotation.AnyThread

interface HiveModule {

    /**
     * Used as the registry key; must match the interface class name for typed lookup.
     */
    @AnyThread
    fun getHiveModuleName(): String

    /** The versions of the libraries the module stands on, by name; none unless it tells. */
    fun getVersionInfo(): Map<String, String> = emptyMap()
}
