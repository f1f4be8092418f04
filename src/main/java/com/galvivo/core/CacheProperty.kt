/*
 * Keys a Property to a hive folder inside the app cache directory.
 */
package com.galvivo.core

class CacheProperty(fileName: String, fixedKey: Boolean = false) : Property(fileName,
        "${HiveCoreInitializer.initContext.cacheDir.path}/hive", fixedKey)
