/*
 * A Property whose storage path is the app cache directory plus "/hive".
 */
package com.prilerex.hivecore

class CacheProperty(fileName: String, fixedKey: Boolean = false) : Property(fileName, "${HiveCoreInitializer.initContext.cacheDir.path}/hive", fixedKey)
