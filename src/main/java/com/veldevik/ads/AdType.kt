/*
 * Lists the ad formats that callers pass when picking an ad unit.
 */
package com.veldevik.ads

enum class AdType {
    REWARD_VIDEO, INTERSTITIAL, BANNER, APP_OPEN
}
