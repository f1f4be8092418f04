/*
 * Holds the Context used for resource lookups and can replace it with a copy that carries a chosen
 * locale. Until one is set, it falls back to the startup application context. updateLocale wraps
 * whatever context is current and stores the result, so each call builds on the previous
 * configuration.
 */
package com.galvivo.core

import android.content.Context
import android.content.res.Configuration
import java.util.Locale

object HiveContext {
    private var resourceContextField: Context? = null

    val resourceContext: Context
        get() {
            // Before any setResourceContext call, reading this needs HiveCoreInitializer to have
            // run, because the unset lateinit field throws.
            return resourceContextField ?: HiveCoreInitializer.initContext
        }

    fun localeOf(language: String): Locale {
        return when (language) {
            "zh-hans" -> {
                Locale.SIMPLIFIED_CHINESE
            }
            "zh-hant" -> {
                Locale.TRADITIONAL_CHINESE
            }
            else -> {
                Locale(language)
            }
        }
    }

    private fun setSystemLocale(config: Configuration, locale: Locale) {
        config.setLocale(locale)
    }

    fun setResourceContext(value: Context) {
        resourceContextField = value
        // Seeds the startup context only when none was set, so an existing one is kept.
        if (!HiveCoreInitializer.isInitContextInitialized())
            HiveCoreInitializer.initContext = value.applicationContext
    }

    fun updateLocale(language: String): Context {
        if (language.isEmpty()) Logger.coreLog("language is empty")
        else {
            val ctx = resourceContext
            val newContext = wrap(ctx, language)
            setResourceContext(newContext)
        }
        return resourceContext
    }

    //非全局上下文改变
    fun wrap(context: Context, language: String): Context {
        return wrap(context, localeOf(language))
    }

    fun wrap(context: Context, locale: Locale): Context {
        // Copies the configuration so that the source context's own resources stay unchanged.
        val configuration = Configuration(context.resources.configuration)
        setSystemLocale(configuration, locale)
        return context.createConfigurationContext(configuration)
    }
}
