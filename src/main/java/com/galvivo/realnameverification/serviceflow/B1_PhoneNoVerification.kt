/*
 * Runs phone-number verification bound to a name token across two screens. The user sends an SMS
 * code, submits the code, then confirms. recentPhoneNo carries the number from a successful send
 * to the code check, and verifiedPhoneNo carries the number from a successful code check to the
 * final confirmation, so the steps depend on that order. Each server result is posted to the main
 * looper after 200 ms and shown on the phone screen. After a successful confirmation a completion
 * screen appears; cancel or close on the phone screen reopens it instead.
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
import com.galvivo.realnameverification.ui.B1_PhoneNoVerificationUi
import com.galvivo.realnameverification.ui.B2_VerificationCompleteUi
import com.galvivo.realnameverification.ui.model.OnBaseButtonListener
import com.galvivo.realnameverification.ui.model.OnPhoneNoVerificationListener

internal class B1_PhoneNoVerification(private val activity: Activity, private val nameToken: String,
                                      private var listener: (Boolean) -> Unit) {
    private val phoneNoVerificationUi = B1_PhoneNoVerificationUi(activity)
    private val verificationCompleteUi = B2_VerificationCompleteUi(activity)
    private var recentPhoneNo = "" // 上一次傳送的簡訊號碼
    private var verifiedPhoneNo = "" // 通過驗證的號碼

    fun start() {
        phoneNoVerificationUi.show(object : OnPhoneNoVerificationListener {
            override fun onActive(summit: Bundle?) {
                // Confirms using verifiedPhoneNo, the number that last passed onSendVerify; the
                // submitted bundle is not read here.
                RealNameVerificationNetwork.chinaVerifyPhone(verifiedPhoneNo, nameToken) { // verifiedPhoneNo驗證通過的號碼
                    Handler(Looper.getMainLooper()).postDelayed({
                        // The result is shown on the phone screen whether or not it succeeded;
                        // only a success opens the completion screen.
                        phoneNoVerificationUi.setCompleteError(it.response.isSuccess,
                            it.response.resultMsg, it.response.result.code.value)
                        if (it.response.isSuccess) {
                            // Cancel, confirm and close on the completion screen all do the same
                            // thing: finish both screens, then post listener(true).
                            verificationCompleteUi.show(object : OnBaseButtonListener {
                                override fun onCancel() {
                                    verificationCompleteUi.finish()
                                    phoneNoVerificationUi.finish()
                                    Handler(Looper.getMainLooper()).post {
                                        listener.invoke(true)
                                    }
                                }

                                override fun onActive(summit: Bundle?) {
                                    verificationCompleteUi.finish()
                                    phoneNoVerificationUi.finish()
                                    Handler(Looper.getMainLooper()).post {
                                        listener.invoke(true)
                                    }
                                }

                                override fun onClose() {
                                    verificationCompleteUi.finish()
                                    phoneNoVerificationUi.finish()
                                    Handler(Looper.getMainLooper()).post {
                                        listener.invoke(true)
                                    }
                                }
                            })
                        }
                    }, 200L)
                }
            }

            override fun onCancel() {
                phoneNoVerificationUi.finish()
                // Finishing first and posting start defers the reshow to a later main-looper turn.
                Handler(Looper.getMainLooper()).post {
                    this@B1_PhoneNoVerification.start()  // 關閉後重新顯示手機驗證畫面
                }
            }

            override fun onClose() {
                phoneNoVerificationUi.finish()
                Handler(Looper.getMainLooper()).post {
                    this@B1_PhoneNoVerification.start()  // 關閉後重新顯示手機驗證畫面
                }
            }

            override fun onSendSms(phoneNumber: String) {
                RealNameVerificationNetwork.chinaVerifyPhoneSendCode(phoneNumber) {
                    if (it.response.isSuccess) {
                        // Only a successful send moves recentPhoneNo. For example, if a send to
                        // number X succeeds and a later send to Y fails, the next submitted code
                        // is checked against X.
                        recentPhoneNo = phoneNumber
                    }

                    Handler(Looper.getMainLooper()).postDelayed({
                        // Shown after 200 ms on the main looper, for both success and failure,
                        // with the server's message and code.
                        phoneNoVerificationUi.setSmsError(it.response.isSuccess, it.response.resultMsg,
                            it.response.result.code.value)
                    }, 200L)
                }
            }

            override fun onSendVerify(code: String) {
                // Copied before the request so that a successful send to another number while this
                // check is pending does not change which number gets stored as verified.
                val newPhoneNo = recentPhoneNo
                RealNameVerificationNetwork.chinaVerifyPhoneConfirm(code, newPhoneNo, nameToken) { // newPhoneNo要驗證的號碼
                    if (it.response.isSuccess) {
                        // verifiedPhoneNo changes only when the code check succeeds, so a failed
                        // check leaves any earlier verified number in place for onActive.
                        verifiedPhoneNo = newPhoneNo
                    }

                    Handler(Looper.getMainLooper()).postDelayed({
                        phoneNoVerificationUi.setVerifyError(it.response.isSuccess, it.response.resultMsg,
                            it.response.result.code.value)
                    }, 200L)
                }
            }

            override fun onContactCustomerSupport() {
                // Opens a mail composer addressed to support through the activity.
                val intent = Intent(
                    Intent.ACTION_SENDTO, Uri.parse("mailto:cs@support.example"))
                activity.startActivityCatching(intent)
            }
        })
    }
}
