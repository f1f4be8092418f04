/*
 * Passes each scheme to PromotionImpl.processPromotionScheme and returns its nullable Boolean
 * unchanged.
 */
package com.galvivo.promotion

import com.galvivo.core.Scheme

internal object ProcessSchemeCallback : (Scheme) -> Boolean? {
    override fun invoke(scheme: Scheme): Boolean? {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
