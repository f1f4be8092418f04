/*
 * Builds and sends four verification requests, all in one pattern: a Protocol gets a factory for
 * its response type, parameters are set on it, and request passes the response to the caller's
 * listener. Every request sends Configuration.gameLanguage. The phone send and confirm calls also
 * send the name token, while the resend call sends only the number and language. Only the
 * real-name call sets a header, taken from the account's access token, along with app, device and
 * player identifiers.
 */
package com.galvivo.realnameverification

import com.galvivo.core.Configuration
import com.galvivo.core.HiveKeys
import com.galvivo.protocol.Protocol
import com.galvivo.protocol.chinaapi.ChinaVerifyPhone
import com.galvivo.protocol.chinaapi.ChinaVerifyPhoneConfirm
import com.galvivo.protocol.chinaapi.ChinaVerifyPhoneSendCode
import com.galvivo.protocol.chinaapi.ChinaVerifyRealName
import com.galvivo.standalone.HiveLifecycle

internal object RealNameVerificationNetwork {

    /**
     * 인증번호 전송
     *
     * @param phoneNumber 입력한 휴대전화 번호
     * @param listener 콜백 리스너
     */
    fun chinaVerifyPhone(
        phoneNumber: String,
        nameToken: String,
        listener: (ChinaVerifyPhone) -> Unit,
    ) {
        // The factory creates the response object reflectively with newInstance, so
        // ChinaVerifyPhone needs an accessible no-argument constructor; the other three requests
        // rely on the same rule.
        Protocol { ChinaVerifyPhone::class.java.newInstance() }.apply {
            setParam(HiveKeys.KEY_phone_number, phoneNumber)
            setParam(HiveKeys.KEY_token, nameToken)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            request {
                listener(it)
            }
        }
    }

    /**
     * 인증번호 확인
     *
     * @param authCode 발송된 인증코드
     * @param phoneNumber 입력한 휴대전화 번호
     * @param listener 콜백 리스너
     */
    fun chinaVerifyPhoneConfirm(
        authCode: String,
        phoneNumber: String,
        nameToken: String,
        listener: (ChinaVerifyPhoneConfirm) -> Unit,
    ) {
        // Sends authCode together with the same kind of phone number and name token parameters
        // that chinaVerifyPhone sends.
        Protocol { ChinaVerifyPhoneConfirm::class.java.newInstance() }.apply {
            setParam(HiveKeys.KEY_auth_code, authCode)
            setParam(HiveKeys.KEY_phone_number, phoneNumber)
            setParam(HiveKeys.KEY_token, nameToken)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            request {
                listener(it)
            }
        }
    }

    /**
     * 재인증번호 전송
     *
     * @param phoneNumber 입력한 휴대전화 번호
     * @param listener 콜백 리스너
     */
    fun chinaVerifyPhoneSendCode(phoneNumber: String, listener: (ChinaVerifyPhoneSendCode) -> Unit) {
        Protocol { ChinaVerifyPhoneSendCode::class.java.newInstance() }.apply {
            setParam(HiveKeys.KEY_phone_number, phoneNumber)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            request {
                listener(it)
            }
        }
    }

    /**
     * 실명인증 확인
     *
     * @param account 계졍정보
     * @param name 이름
     * @param idNo 주민번호
     * @param listener 콜백 리스너
     */
    fun chinaVerifyRealName(
        account: HiveLifecycle.HiveAccount,
        name: String?,
        idNo: String?,
        listener: (ChinaVerifyRealName) -> Unit,
    ) {
        Protocol { ChinaVerifyRealName::class.java.newInstance() }.apply {
            // The Authorization header is added only when accessToken is non-null; otherwise the
            // request goes out without it.
            account.accessToken?.let {
                setHeader(HiveKeys.KEY_Authorization, it)
            }
            setParam(HiveKeys.KEY_appid, Configuration.appId)
            setParam(HiveKeys.KEY_did, account.did)
            setParam(HiveKeys.KEY_player_id, account.vid)
            // name and idNo are nullable and reach setParam unchecked, so any null handling is
            // left to Protocol.
            setParam(HiveKeys.KEY_realname, name)
            setParam(HiveKeys.KEY_id_no, idNo)
            setParam(HiveKeys.KEY_game_language, Configuration.gameLanguage)
            request {
                listener(it)
            }
        }
    }
}
