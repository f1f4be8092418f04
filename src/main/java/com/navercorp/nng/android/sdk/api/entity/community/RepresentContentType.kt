/*
 * Lists the PHOTO and VIDEO content kinds. nameOf matches case-sensitively, so "photo" or any
 * other unmatched name yields UNKNOWN.
 */
package com.navercorp.nng.android.sdk.api.entity.community

enum class RepresentContentType {
    PHOTO, VIDEO, UNKNOWN;

    companion object {
        fun nameOf(name: String): RepresentContentType {
            return values().find { it.name == name } ?: UNKNOWN
        }
    }
}
