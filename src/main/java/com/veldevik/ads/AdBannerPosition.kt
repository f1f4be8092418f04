/*
 * Enumerates where a banner may sit: nowhere, top or bottom.
 */
package com.veldevik.ads

enum class AdBannerPosition {
    NONE, TOP, BOTTOM
}
