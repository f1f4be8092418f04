/*
 * Gives subclasses JSON, map and readable string forms built from their fields through the Android
 * helpers.
 */
package com.galvivo.base

import org.json.JSONObject

/**
 * # Description
 * the model has data class
 */
open class DataModel {
	open fun toJSON(): JSONObject = Android.fieldToJSON(this)

	fun toMap(): Map<String, Any?> = Android.fieldToMap(this)

	override fun toString(): String {
		val sb = StringBuffer()
		sb.append(this::class.java.simpleName).append(" =\n")
		// Falls back to compact JSON if indented output throws.
		try {
			sb.append(toJSON().toString(4))
		} catch (e: Exception) {
			sb.append(toJSON().toString())
		}
		sb.append("\n")

		return sb.toString()
	}
}
