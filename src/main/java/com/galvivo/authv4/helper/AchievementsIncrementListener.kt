/*
 * Adapts a Google achievements callback into a helper callback, passing the result on unchanged
 * with no player info.
 */
package com.galvivo.authv4.helper

import com.galvivo.AuthV4
import com.galvivo.ProviderGoogle
import com.galvivo.ResultAPI

class AchievementsIncrementListener(
    private val listener: AuthV4.Helper.AuthV4HelperListener
) : ProviderGoogle.GoogleAchievementsListener {

    override fun onAchievementsResult(resultAPI: ResultAPI) {
        listener.onAuthV4Helper(resultAPI, null)
    }
}
