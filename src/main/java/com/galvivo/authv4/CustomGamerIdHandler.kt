/*
 * Callback for the custom sign-in's gamer-id check. A failed result ends sign-in at once. On
 * success it either opens a platform UI activity hosting a CustomGamerIdLifecycle, or continues
 * custom sign-in directly with an empty player string.
 */
package com.galvivo.authv4

import android.content.Intent
import com.galvivo.AuthV4
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.ui.HiveUiActivity

class CustomGamerIdHandler(private val authKey: String,
                           private val fApiName: String,
                                private val listener: AuthV4.AuthV4SignInListener?)
    : (ResultAPI, Boolean, String?, String?) -> Unit {
    override fun invoke(result: ResultAPI, platformUi: Boolean, signature: String?, url: String?) {
        if (result.isSuccess) {
            if (platformUi) {
                val intent = Intent()
                intent.putExtra("hive_ui_clear_background", true)
                // Null signature and url become empty strings, since the lifecycle takes only
                // non-null values.
                HiveUiActivity.launch(HiveActivity.getRecentActivity(), intent,
                    CustomGamerIdLifecycle(signature.orEmpty(), url.orEmpty(), authKey, fApiName, listener))
            } else {
                AuthV4Impl.internalCustomSignInProvider(authKey, "", fApiName, listener)
            }
        } else {
            AuthV4Impl.onSignInFinish(result, null, fApiName, listener)
        }
    }
}
