/*
 * Exposes the promotion download info request as a suspending callable object.
 */
package com.galvivo.authv4

class SetupPromotionCoroutine {
    suspend operator fun invoke() {
        AuthV4Impl.requestPromotionDownloadInfo()
    }
}
