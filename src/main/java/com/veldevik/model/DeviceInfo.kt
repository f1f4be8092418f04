/*
 * Immutable record of device and OS build details, from version strings and SDK level to hardware
 * names, tags, build time and user.
 */
package com.veldevik.model

data class DeviceInfo(
    val description: String,
    val osVersion: String,
    val releaseVersion: String,
    val incrementalVersion: String,
    val sdkInt: Int,
    val manufacturer: String,
    val display: String,
    val brand: String,
    val board: String,
    val device: String,
    val hardware: String,
    val host: String,
    val id: String,
    val model: String,
    val product: String,
    val tags: String,
    val time: Long,
    val type: String,
    val user: String,
)
