/*
 * Holds the context used for resource lookups and rebuilds it when the language or orientation
 * changes. Until one is set, resourceContext falls back to the application context that
 * HiveCoreInitializer captured. Setting one also fills that context if it is still uninitialized.
 * Each wrap overload copies the current configuration and changes the locale or orientation. It
 * then applies the result to the context's Resources with updateConfiguration and returns a
 * ContextWrapper around the same context.
 */
package com.prilerex.hivecore

import android.annotation.SuppressLint
import android.content.Context
import android.content.ContextWrapper
import android.content.res.Configuration
import android.os.Build
import java.util.Locale

@SuppressLint("StaticFieldLeak")
object HiveContext {

	private var resourceContextField: Context? = null
	var resourceContext: Context
		get() = resourceContextField
			?: HiveCoreInitializer.initContext
		set(value) {
			value.also {
				resourceContextField = it
				if (!HiveCoreInitializer.isInitContextInitialized()) {
					HiveCoreInitializer.initContext = it.applicationContext
				}
			}
		}

	/**
	 * An empty language is only logged and changes nothing. Either way the current resourceContext
	 * is returned.
	 */
	fun updateLocale(language: String) = language
		.takeIf { it.isNotEmpty() }
		.also {
			if (it.isNullOrEmpty()) {
				Logger.coreLog("language is empty")
			} else {
				resourceContext = wrap(resourceContext, language)
			}
		}
		.let { resourceContext }

	fun updateOrientation(orientation: Int) = resourceContext
		.apply { resourceContext = wrap(this, orientation) }
		.let { resourceContext }

	fun wrap(context: Context, locale: Locale): ContextWrapper {
		val config = Configuration(context.resources.configuration)
		if (getSystemLocale(config) != locale) {
			setSystemLocale(config, locale)
		}
		context.resources.updateConfiguration(config, context.resources.displayMetrics)
		return ContextWrapper(context)
	}

	fun wrap(context: Context, language: String): ContextWrapper {
		// zh-hans and zh-hant map to the script-specific Chinese locales. Any other tag is used as
		// a language code, so "en" becomes Locale("en").
		return when (language) {
			"zh-hans" -> wrap(context, Locale.SIMPLIFIED_CHINESE)
			"zh-hant" -> wrap(context, Locale.TRADITIONAL_CHINESE)
			else -> wrap(context, Locale(language))
		}
	}

	fun wrap(context: Context, orientation: Int): ContextWrapper {
		val config = Configuration(context.resources.configuration)
		config.orientation = orientation
		context.resources.updateConfiguration(config, context.resources.displayMetrics)
		return ContextWrapper(context)
	}


	fun getSystemLocale(): Locale = getSystemLocale(resourceContext
		.resources.configuration)

	private fun getSystemLocale(config: Configuration): Locale =
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			config.locales[0]
		} else {
			@Suppress("DEPRECATION")
			config.locale
		}

	private fun setSystemLocale(config: Configuration, locale: Locale) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			config.setLocale(locale)
		} else {
			@Suppress("DEPRECATION")
			config.locale = locale
		}
	}

}
