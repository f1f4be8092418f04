package com.galvivo.module

import androidx.annotation.AnyThread

interface HiveModule {

    /**
     * Used as the registry key; must match the interface class name for typed lookup.
     */
    @get:AnyThread
    val hiveModuleName: String
}
