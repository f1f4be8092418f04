/*
 * Loads a memory-cached property set, using the zone-prefixed file name when flagged and handing
 * the application context to the core first.
 */
package com.galvivo.base

import android.content.Context
import com.galvivo.core.Configuration
import com.galvivo.core.HiveCoreInitializer
import com.galvivo.core.PropertyManager

/**
 * a property manager for memory cache
 */
internal class CacheProperty(propertiesFileName: String) : Property(propertiesFileName) {
	override fun loadProperties(context: Context?): com.galvivo.core.Property {
		// Example: zone value Z and file name p give Z_p.
		val fileName = if (isPrefixFileName) "${Configuration.zone.value}_$propertiesFileName" else propertiesFileName
		context?.let { HiveCoreInitializer.setInitContext(it.applicationContext) }
		return PropertyManager.getCacheInstance(fileName)
	}
}
