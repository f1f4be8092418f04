/*
 * Shows the real-name entry screen for an account and sends the name and ID number read from the
 * screen's bundle to the network check. A non-blank token in the response is passed to the
 * listener and the screen closes. Any other response puts the server's message and code on the
 * same screen as an error. Cancel or close finishes the screen and shows it again, so from the
 * screen's own events the listener is reached only on success.
 */
package com.galvivo.realnameverification.serviceflow

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import com.galvivo.core.startActivityCatching
import com.galvivo.realnameverification.RealNameVerificationNetwork
import com.galvivo.realnameverification.ui.A1_NameVerificationUi
import com.galvivo.realnameverification.ui.model.OnNameVerificationListener
import com.galvivo.standalone.HiveLifecycle

internal class A1_NameVerification(private val activity: Activity, private val account: HiveLifecycle.HiveAccount, private var listener: ((Boolean, String?) -> Unit)?) {
    private val nameVerificationUi = A1_NameVerificationUi(activity)

    /**
     * Calls the listener at most once: it is cleared after the first call, so every later call
     * does nothing.
     */
    fun callback(isSuccessful: Boolean, nameToken: String? = null) {
        listener?.invoke(isSuccessful, nameToken)
        listener = null
    }

    private fun onError(errorMessage: String, errorCode: Int) {
        // Posted to the main looper so the error is shown on the main thread, whatever thread the
        // network callback runs on.
        Handler(Looper.getMainLooper()).post {
            nameVerificationUi.setError(errorMessage, errorCode)
        }
    }

    fun start() {
        nameVerificationUi.show(object : OnNameVerificationListener {
            override fun onActive(summit: Bundle?) {
                // Both values are null when the bundle is null or lacks the key, and they are
                // passed on unchanged.
                val name = summit?.getString("name")
                val idNo = summit?.getString("idNo")
                RealNameVerificationNetwork.chinaVerifyRealName(account, name, idNo) {
                    // A token that is empty or only whitespace counts as a failure and falls
                    // through to onError.
                    if (!it.response.token.isBlank()) {
                        callback(true, it.response.token)
                        nameVerificationUi.finish()
                        return@chinaVerifyRealName
                    }
                    onError(it.response.resultMsg, it.response.result.code.value)
                }
            }

            override fun onCancel() {
                nameVerificationUi.finish()
                // Posting start defers the reshow to a later main-looper turn, after finish has
                // already run.
                Handler(Looper.getMainLooper()).post {
                    this@A1_NameVerification.start()  // 關閉後重新顯示實名驗證畫面
                }
            }

            override fun onClose() {
                nameVerificationUi.finish()
                Handler(Looper.getMainLooper()).post {
                    this@A1_NameVerification.start()  // 關閉後重新顯示實名驗證畫面
                }
            }

            override fun onContactCustomerSupport() {
                val intent = Intent(
                    Intent.ACTION_SENDTO, Uri.parse("mailto:cs@support.example"))
                activity.startActivityCatching(intent)
            }
        })
    }
}
