/*
 * Callback for a provider's gamer-id check during sign-in. A failed result ends sign-in with that
 * result. On success it either opens a platform UI activity with a GamerIdSignInLifecycle that
 * shows the gamer-id web view, or continues provider sign-in directly.
 */
package com.galvivo.authv4

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.authv4.provider.AuthV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity

internal class GamerIdSignInHandler(
    private val provider: AuthV4ProviderAdapter,
    private val fApiName: String,
    private val listener: AuthV4.AuthV4SignInListener?)
    : (ResultAPI, Boolean, String?, String?) -> Unit {
    override fun invoke(result: ResultAPI, platformUi: Boolean, signature: String?, url: String?) {
        if (result.isSuccess) {
            if (platformUi) {
                val intent = Intent()
                intent.putExtra("hive_ui_clear_background", true)
                HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent,
                    GamerIdSignInLifecycle(provider, signature.orEmpty(), url.orEmpty(), fApiName, listener))
            } else {
                // Without the web view there is no player value, so an empty string is passed.
                AuthV4Impl.internalSignInProvider(provider, "", fApiName, listener)
            }
        } else {
            AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
        }
    }
}
