/*
 * Function object that delegates scheme handling to PromotionImpl and returns its Boolean.
 */
package com.galvivo.promotion

import com.galvivo.core.Scheme

internal object PromotionSchemeEventFunc : (Scheme) -> Boolean {
    override fun invoke(scheme: Scheme): Boolean {
        return PromotionImpl.processPromotionScheme(scheme)
    }
}
