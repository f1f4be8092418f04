/*
 * Keeps one process-wide adapter in a companion field; setModuleAdapter replaces it, and
 * getInstance returns null until one is set.
 */
package com.daldavel.module.adapter

abstract class LegacyModuleApater {
    companion object {
        private var legacyModuleApater: LegacyModuleApater? = null

        fun getInstance(): LegacyModuleApater? {
            return legacyModuleApater
        }
        fun setModuleAdapter(adapter: LegacyModuleApater?) {
            legacyModuleApater = adapter
        }
    }

    /**
     * Returns false unless a subclass overrides it.
     */
    open fun migrateSdkv1PropData(): Boolean {
        return false
    }
}
