/*
 * Handles the server's reply to a guest-login request and turns it into a single listener
 * callback. On success it stores the returned guest value in Property. When AuthImpl already holds
 * a current uid, it also saves that uid, moves the guest value into the in-memory session and runs
 * the C2S module login. For a RefundUser result it then hands over to the IAP v4 repayment flow,
 * passing a SocialHiveImplRequestGuestLoginRepayment that carries the same param and listener. A
 * failed request is reported with a guest-login network error and no data.
 */
package com.galvivo.social

import com.galvivo.protocol.socialapi.GuestLogin
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.auth.AuthImpl
import com.galvivo.auth.AuthKeys
import com.galvivo.base.Property
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.HiveIapV4

internal class SocialHiveImplRequestGuestLoginCallback(
    private val listener: SocialHive.AsyncRequestListener,
    private val guestLoginParam: SocialHive.GuestLoginParam
) : (ResultAPI, GuestLogin) -> Unit {
    override fun invoke(result: ResultAPI, response: GuestLogin) {
        if (result.isSuccess) {
            try {
                // 게스트 로그인 성공
                Property.INSTANCE.setValue(
                    SocialKeys.PEPPERMINT_GUEST,
                    response.response.jsonResponseData.optString(SocialKeys.PEPPERMINT_GUEST)
                )
                val authImpl = AuthImpl
                val currentUid = authImpl.peppermintCurrentUid
                // With no current uid, the session and module-login steps are skipped and the
                // listener gets the raw result, with the guest value still present in the data.
                if (!currentUid.isNullOrEmpty()) {
                    Property.INSTANCE.setValue(
                        SocialKeys.PEPPERMINT_GUEST_UID,
                        authImpl.peppermintCurrentUid
                    )

                    // 세션 ID를 인메모리에 저장
                    if (response.response.jsonResponseData.has(SocialKeys.PEPPERMINT_GUEST)) {
                        authImpl.peppermintCurrentSession =
                            response.response.jsonResponseData.optString(SocialKeys.PEPPERMINT_GUEST)
                        // Removed only after being copied into the session, so on this
                        // non-empty-uid path the listener's data no longer carries the guest
                        // value.
                        response.response.jsonResponseData.remove(SocialKeys.PEPPERMINT_GUEST)
                    }

                    // Module login is attempted on every success that has a uid. The repayment
                    // branch runs only when the login returns true and the code is RefundUser; any
                    // other case forwards the plain result in the else below.
                    if (authImpl.onC2SModuleLogin(
                            authImpl.peppermintCurrentUid,
                            Property.INSTANCE.getValue(AuthKeys.DID),
                            authImpl.peppermintCurrentSession
                        ) && result.code == ResultAPI.Code.RefundUser
                    ) {
                        // iap v4가 있다면 환불 처리한다.
                        when (val module =
                            HiveModuleManager.getHiveModule(HiveIapV4::class.java.name)) {
                            is HiveIapV4 -> {
                                // iap v4 환불
                                module.showRepayment(
                                    HiveActivity.getRecentActivity(),
                                    null,
                                    SocialHiveImplRequestGuestLoginRepayment(
                                        guestLoginParam,
                                        listener
                                    )
                                )
                            }
                            else -> {
                                // iap v4 없이 환불 처리할 수 없다.
                                listener.onComplete(
                                    ResultAPI(
                                        ResultAPI.DEVELOPER_ERROR,
                                        ResultAPI.Code.CommonLibraryMissing,
                                        "HiveIapV4:Repayment"
                                    ), null
                                )
                            }
                        }
                    } else {
                        listener.onComplete(result, response.response.jsonResponseData)
                    }
                } else {
                    listener.onComplete(result, response.response.jsonResponseData)
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // The original failure result is dropped, so the listener sees only this fixed code
            // with an empty message and null data.
            listener.onComplete(
                ResultAPI(ResultAPI.Code.SocialHIVENetworkErrorGuestLogin, ""),
                null
            )
        }
    }
}
