/*
 * Holds shared compile-time constants: a log tag and an SDK version string.
 */
package com.galvivo

object Const {
    const val TAG = "Hive"
    const val HIVE_SDK_VERSION = "4.26.6.0"
}
