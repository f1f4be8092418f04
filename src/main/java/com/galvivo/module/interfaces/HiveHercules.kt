package com.galvivo.module.interfaces

import com.galvivo.module.HiveModule

interface HiveHercules : HiveModule {
    override val hiveModuleName: String get() = HiveHercules::class.java.name

    fun getVersionInfo(): MutableMap<String, String>
}
