/*
 * Wraps the AuthV4 sign-in, account, provider and inquiry calls and reports each outcome to a
 * two-string callback: a status of "success" or "fail", then a JSON or text payload. Most
 * player-related callbacks build their payload with mergeResultWithPlayerInfo. Sign-in and connect
 * results with certain failure codes are handed on to requestTargetProviderSignIn or showConflict,
 * which then answer through the same callback, so the caller gets one answer per flow. Provider
 * names arrive as strings and go through AuthV4.ProviderType.getProviderType; an unknown name is
 * reported as "fail" with an "invalid provider type" message.
 */
package com.veldevik.hive

import com.veldevik.HbrwSDK
import com.galvivo.AuthV4
import com.galvivo.Configuration
import com.galvivo.ResultAPI
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import unnamed.CallbackInvoker

/**
 * Keeps no state of its own; the synchronous queries read AuthV4.playerInfo and AuthV4.idpList at
 * call time.
 */
class HbrwHiveAuth {
    fun signIn(callback: (String, String) -> Unit) {
        AuthV4.Helper.signIn { result, playerInfo ->
            val info = mergeResultWithPlayerInfo(result, playerInfo)
            // Success is tested before needExit, so a successful result is never reported as
            // "exit". If the merged JSON could not be built, info is null and the payload is the
            // text "null".
            if (result.isSuccess) {
                callback("success", info.toString())
            } else if (result.needExit()) {
                callback("fail", "exit")
            } else when (result.code) {
                // 이미 로그인한 상태거나 로그인 세션이 존재한다면 자동 로그인 재시도
                ResultAPI.Code.AuthV4AlreadyAuthorized,
                ResultAPI.Code.AuthV4SessionExist ->
                    requestTargetProviderSignIn(AuthV4.ProviderType.AUTO, callback)
                // The callback is passed along, and showConflict reports the outcome once the
                // conflict UI finishes.
                ResultAPI.Code.AuthV4ConflictPlayer ->
                    showConflict(playerInfo, callback)
                // Retries once with the Google provider; that retry reports its own outcome
                // directly and does not branch again.
                ResultAPI.Code.AuthV4GoogleResponseFailLogin ->
                    requestTargetProviderSignIn(AuthV4.ProviderType.GOOGLE, callback)
                else -> callback("fail", info.toString())
            }
        }
    }

    fun signInWithProvider(providerType: String, callback: (String, String) -> Unit) {
        // A null provider type falls through to the elvis branch. requestTargetProviderSignIn
        // returns Unit, never null, so a valid name never reaches it.
        AuthV4.ProviderType.getProviderType(providerType)?.let {
            requestTargetProviderSignIn(it, callback)
        } ?: callback("fail", "invalid provider type : $providerType")
    }

    fun requestSignOut(callback: (String, String) -> Unit) {
        AuthV4.Helper.signOut { result, playerInfo ->
            callback(if (result.isSuccess) "success" else "fail",
                mergeResultWithPlayerInfo(result, playerInfo).toString())
        }
    }

    fun playerDelete(callback: (String, String) -> Unit) {
        AuthV4.Helper.playerDelete { result, playerInfo ->
            callback(if (result.isSuccess) "success" else "fail",
                mergeResultWithPlayerInfo(result, playerInfo).toString())
        }
    }

    fun setup(callback: (String, String) -> Unit) {
        // On success the promotion handler is registered before the callback runs. If any link in
        // the HbrwSDK.instance chain is null, that step is skipped and the result is still
        // "success".
        AuthV4.setup { result, _, _, _ ->
            if (result.isSuccess) {
                HbrwSDK.instance?.hive?.promotion?.registerPromotionHandler()
                callback("success", result.toJson().toString())
            } else {
                callback("fail", result.toJson().toString())
            }
        }
    }

    fun checkMaintenance(isHiveUI: Boolean, callback: (String, String) -> Unit) {
        // A non-null maintenanceInfo is wrapped in a JSONArray; a null one is passed on as null.
        AuthV4.checkMaintenance(isHiveUI) { result, maintenanceInfo ->
            CallbackInvoker.invokeCallback(HbrwHiveHelper.mergeResultWithInfo(result,
                    maintenanceInfo?.let { JSONArray(it) }), callback,
                    if (result.isSuccess) "success" else "fail")
        }
    }

    fun checkBlacklist(isHiveUI: Boolean, callback: (String, String) -> Unit) {
        // Same shape as checkMaintenance, but for the blacklist check.
        AuthV4.checkBlacklist(isHiveUI) { result, maintenanceInfo ->
            CallbackInvoker.invokeCallback(HbrwHiveHelper.mergeResultWithInfo(result,
                    maintenanceInfo?.let { JSONArray(it) }), callback,
                    if (result.isSuccess) "success" else "fail")
        }
    }

    fun getSupportedProviders(): String {
        return with(JSONArray()) {
            // map is used only for the side effect of put. Each idp's value is appended in list
            // order, so two providers give a two-element array of their values.
            AuthV4.idpList.map { put(it.value) }
            toString()
        }
    }

    /**
     * Returns false when the name is unknown, when no player is signed in, or when the player has
     * no provider data.
     */
    fun checkProviderConnected(providerType: String): Boolean {
        AuthV4.ProviderType.getProviderType(providerType)?.let {
            return AuthV4.playerInfo?.providerInfoData?.containsKey(it) ?: false
        }
        return false
    }

    fun connect(providerType: String, callback: (String, String) -> Unit) {
        AuthV4.ProviderType.getProviderType(providerType)?.let {
            AuthV4.Helper.connect(it) { result, playerInfo ->
                val info = mergeResultWithPlayerInfo(result, playerInfo)
                if (result.isSuccess) {
                    callback("success", info.toString())
                } else {
                    when (result.code) {
                        // A conflicting player during connect opens the same conflict UI as
                        // sign-in.
                        ResultAPI.Code.AuthV4ConflictPlayer -> showConflict(playerInfo, callback)
                        else -> callback("fail", info.toString())
                    }
                }
            }
        } ?: callback("fail", "invalid provider type : $providerType")
    }

    fun disconnect(providerType: String, callback: (String, String) -> Unit) {
        AuthV4.ProviderType.getProviderType(providerType)?.let {
            AuthV4.Helper.disconnect(it) { result, playerInfo ->
                callback(if (result.isSuccess) "success" else "fail",
                    mergeResultWithPlayerInfo(result, playerInfo).toString())
            }
        } ?: callback("fail", "invalid provider type : $providerType")
    }

    fun getConnectedProviderList(): String {
        // With a signed-in player the result is a JSON array of each provider's toJSON(); with no
        // player it is the text {}, so callers receive either an array or an object.
        return AuthV4.playerInfo?.let {
            JSONArray(it.providerInfoData.values.map { providerInfo ->
                providerInfo.toJSON()
            }).toString()
        } ?: "{}"
    }

    fun getAgeRange(callback: (String, String) -> Unit) {
        AuthV4.getAgeRange { result, ageRange ->
            CallbackInvoker.invokeCallback(HbrwHiveHelper.mergeResultWithInfo(result, ageRange?.toJSON()), callback,
                    if (result.isSuccess) "success" else "fail")
        }
    }

    fun showAgeRangeUpdatePermission(description: String, callback: (String, String) -> Unit) {
        AuthV4.showAgeRangeUpdatePermission(description) { result, ageRange ->
            CallbackInvoker.invokeCallback(HbrwHiveHelper.mergeResultWithInfo(result, ageRange?.toJSON()), callback,
                    if (result.isSuccess) "success" else "fail")
        }
    }

    /**
     * A player counts as a guest only when signed in with no provider data; no player gives false.
     */
    fun checkGuestAccount(): Boolean =
            AuthV4.playerInfo?.let { it.providerInfoData.isEmpty() } ?: false

    fun showSignIn(callback: (String, String) -> Unit) {
        AuthV4.showSignIn { result, playerInfo ->
            val info = mergeResultWithPlayerInfo(result, playerInfo)
            if (result.isSuccess) {
                callback("success", info.toString())
            } else when (result.code) {
                ResultAPI.Code.AuthV4SessionExist -> requestTargetProviderSignIn(AuthV4.ProviderType.AUTO, callback)
                ResultAPI.Code.AuthV4GoogleResponseFailLogin -> requestTargetProviderSignIn(AuthV4.ProviderType.GOOGLE, callback)
                else -> callback("fail", info.toString())
            }
        }
    }

    fun showInquiry(callback: (String, String) -> Unit) {
        // The payload here is result.toString(), not the toJson() form used by the player
        // callbacks.
        AuthV4.showInquiry {result ->
            callback(if (result.isSuccess) "success" else "fail", result.toString())
        }
    }

    fun showMyInquiry(callback: (String, String) -> Unit) {
        AuthV4.showMyInquiry {result ->
            callback(if (result.isSuccess) "success" else "fail", result.toString())
        }
    }

    fun showTerms(callback: (String, String) -> Unit) {
        AuthV4.showTerms {result ->
            callback(if (result.isSuccess) "success" else "fail", result.toString())
        }
    }

    fun showProfile(playerId: Long, callback: (String, String) -> Unit) {
        AuthV4.showProfile(playerId) { result ->
            callback(if (result.isSuccess) "success" else "fail", result.toString())
        }
    }

    fun showConflict(playerInfo: AuthV4.PlayerInfo?, callback: (String, String) -> Unit) {
        // A single-view conflict screen is built only when playerInfo is non-null, from its
        // playerId.
        val singleView = playerInfo?.run { AuthV4.Helper.ConflictSingleViewInfo(this.playerId) }
        val playerListener = AuthV4.Helper.AuthV4HelperListener { result: ResultAPI, player: AuthV4.PlayerInfo? ->
            val info = mergeResultWithPlayerInfo(result, player)
            if (result.isSuccess) {
                callback("success", info.toString())
            } else {
                // 충돌이 해결되었거나 플레이어가 전환된 경우도 성공으로 처리
                when (result.code) {
                    ResultAPI.Code.AuthV4PlayerResolved -> callback("success", info.toString())
                    ResultAPI.Code.AuthV4PlayerChange -> callback("success", info.toString())
                    else -> callback("fail", info.toString())
                }
            }
        }
        // 전달되는 playerInfo가 null 이 아닐경우 single view로 화면을 띄움
        when (singleView) {
            null -> AuthV4.Helper.showConflict(playerListener)
            else -> AuthV4.Helper.showConflict(singleView, playerListener)
        }
    }

    fun showChatbotInquiry(callback: (String, String) -> Unit) {
        // The parameter is a fixed JSON string holding only an init_path key.
        AuthV4.showChatbotInquiry("{ \"init_path\":\"hive_sdk_api\" }") { result ->
            callback(if (result.isSuccess) "success" else "fail", result.toString())
        }
    }

    /**
     * Makes a single attempt; the result code never leads to a further retry or conflict handling.
     */
    private fun requestTargetProviderSignIn(providerType: AuthV4.ProviderType, callback: (String, String) -> Unit) {
        AuthV4.signIn(providerType) { result, playerInfo ->
            callback(if (result.isSuccess) "success" else "fail",
                    mergeResultWithPlayerInfo(result, playerInfo).toString())
        }
    }

    /**
     * Each key is added only when its input is non-null, so two nulls give an empty {}. A
     * JSONException is printed and turns the whole value into null.
     */
    private fun mergeResultWithPlayerInfo(result: ResultAPI?, playerInfo: AuthV4.PlayerInfo?): JSONObject? {
        return try {
            JSONObject().apply {
                result?.let {
                    put("result", it.toJson())
                }
                playerInfo?.let {
                    put("info", it.toJSON().apply {
                        // The app id is added to the JSON returned by toJSON(), and that object is
                        // what goes under "info".
                        put("appid", Configuration.getAppId())
                    })
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
            null
        }
    }
}
