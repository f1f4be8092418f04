/*
 * Bridges an optional Google sign-in module to the social provider interface and answers both
 * listener calls and "social/..." scheme requests as JSON objects. Profile requests go through
 * getMyGoogleProfile, which tries a silent sign-in, then an interactive one, and reports the
 * result through a listener. The sign-in module is looked up once and shared by all methods, and a
 * null module or null current account is treated as "not connected". requestSocialConnect chains a
 * profile fetch with a "social/connect" async request whose user data is read from the module's
 * current account.
 */
package com.galvivo.socialv4.provider

import com.galvivo.ResultAPI
import com.galvivo.SocialHive
import com.galvivo.SocialV4
import com.galvivo.logger.LoggerImpl
import com.galvivo.module.HiveModuleManager
import com.galvivo.module.interfaces.GoogleSignIn
import com.galvivo.social.SocialHiveImpl
import java.util.ArrayList
import org.json.JSONArray
import org.json.JSONObject

internal object SocialV4ProviderGoogle : SocialV4ProviderAdapter(SocialV4.ProviderType.GOOGLE) {


    /**
     * Resolved by class name on first access and cached; the safe cast yields null when the module
     * is absent or of another type, and every caller then takes its not-available path.
     */
    private val googleSignIn: GoogleSignIn? by lazy {
        HiveModuleManager.getHiveModule(GoogleSignIn::class.java.name) as? GoogleSignIn
    }

    /**
     * Builds the user data sent by requestSocialConnect from the module's current account, not
     * from a fetched profile list, so it depends on a sign-in having already completed.
     */
    fun getUserDataFromGoogleSignInApi(): JSONObject {
        val userData = JSONObject()

        // The let result is a non-null Result, so the error branch after the elvis runs only when
        // the module or its current account is null, never when a put fails.
        googleSignIn?.currentAccount?.let { account ->
            runCatching {
                userData.put("uid", account.openId)
                userData.put("email", account.email)
                userData.put("screen_name", account.displayName)
                userData.put("picture", account.photoUrl)
            }.runCatching {
                exceptionOrNull()?.let { e ->
                    LoggerImpl.w("getUserDataFromGoogleSignInApi e:${e.message}")
                }
            }
        } ?: runCatching {
            // Same service and type keys as the user profile scheme, with error_code 2003 marking
            // a missing account.
            userData.put("service", serviceName)
            userData.put("type", "social/request_user_profile")
            userData.put("error_code", 2003)
            userData.put("error_msg", "Can not get current Person.")
        }.runCatching {
            exceptionOrNull()?.let { e ->
                LoggerImpl.w("getUserDataFromGoogleSignInApi e:${e.message}")
            }
        }


        return userData
    }

    /**
     * Returns before sign-out finishes, and the callback only logs its outcome.
     */
    override fun disconnect() {
        googleSignIn?.signOut { success, errorMessage ->
            LoggerImpl.d("SocialV4ProviderGoogle disconnect: $success($errorMessage)")
        }
    }

    // 자신의 정보를 그대로 반환하는 함수
    override fun getGoogleFriends(listener: SocialV4GoogleProfileListener): Int {
        return getMyGoogleProfile(listener)
    }

    // 자신의 정보를 가져오는 함수
    override fun getMyGoogleProfile(listener: SocialV4GoogleProfileListener): Int {
        // With a module present this returns 0 at once and the listener fires later from the
        // sign-in callbacks; without one, the listener is called synchronously with a CANCELED
        // result and -9 is returned.
        return googleSignIn?.let { signIn ->
            signIn.silentSignIn { success, errorMessage, googleAccount ->
                if (success && googleAccount != null) {
                    LoggerImpl.d("[SocialV4ProviderGoogle] silentSignIn Success.")
                    listener.onProfile(
                        ResultAPI(),
                        arrayListOf<SocialV4GoogleProfile>().apply {
                            add(SocialV4GoogleProfile().apply {
                                // Null account fields become empty strings, so listeners never see
                                // null profile values.
                                userId = googleAccount.openId ?: ""
                                email = googleAccount.email ?: ""
                                displayName = googleAccount.displayName ?: ""
                                profileImageUrl = googleAccount.photoUrl ?: ""
                            })
                        }
                    )
                } else {
                    LoggerImpl.w("[SocialV4ProviderGoogle]: silentSignIn failed. : $errorMessage\n Try signIn.")
                    // Falls back to interactive sign-in only after the silent attempt fails, so a
                    // user with a cached account is not prompted.
                    signIn.signIn { success2, errorMessage2, googleAccount2 ->

                        if (success2 && googleAccount2 != null) {
                            LoggerImpl.d("[SocialV4ProviderGoogle] signIn Success.")
                            listener.onProfile(
                                ResultAPI(),
                                arrayListOf<SocialV4GoogleProfile>().apply {
                                    add(SocialV4GoogleProfile().apply {
                                        userId = googleAccount2.openId ?: ""
                                        email = googleAccount2.email ?: ""
                                        displayName = googleAccount2.displayName ?: ""
                                        profileImageUrl = googleAccount2.photoUrl ?: ""
                                    })
                                }
                            )
                        } else {
                            LoggerImpl.w("[SocialV4ProviderGoogle] signIn failed. : $errorMessage2")
                            // Failure is reported with an empty list, not null, together with the
                            // error message from the second attempt.
                            listener.onProfile(
                                ResultAPI(
                                    ResultAPI.RESPONSE_FAIL,
                                    ResultAPI.Code.SocialGoogleResponseFailConnect,
                                    errorMessage2
                                ),
                                arrayListOf()
                            )
                        }
                    }
                }

            }

            0

        } ?: run {
            listener.onProfile(
                ResultAPI(
                    ResultAPI.CANCELED,
                    ResultAPI.Code.SocialGoogleCancelConnect,
                    "Google Sign-In is not available"
                ),
                arrayListOf()
            )
            -9
        }
    }

    /**
     * Sent as "service" in scheme replies and as "service_type" in the connect request.
     */
    override val serviceName: String
        get() = "googleplus"

    //================================================================
    // Scheme Handler
    //================================================================
    /*
        "social/request_user_profile", "social/request_friends", "social/logout", "social/is_authorized"
    * */
    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        val userData = JSONObject()

        try {
            userData.put("service", SocialV4ProviderGoogle.serviceName)
            userData.put("type", "social/is_authorized")
            userData.put("error_code", 0)
            // Reflects only whether the module has a current account, as computed by isConnected.
            userData.put("is_authorized", if (SocialV4ProviderGoogle.isConnected()) 1 else 0)
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:${e.message}")
        }

        // Called even if a put threw, so the listener may get a partial object.
        listener.onResult(userData)
    }

    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val userData = JSONObject()

        try {
            userData.put("service", SocialV4ProviderGoogle.serviceName)
            userData.put("type", "social/logout")
            userData.put("error_code", 0)
            // Sign-out starts only when an account is present, and result 1 is written without
            // waiting for the sign-out callback.
            if (SocialV4ProviderGoogle.isConnected()) {
                disconnect()
                userData.put("result", 1) // 1 = ok, 0 = no
            } else {
                userData.put("result", 0) // 1 = ok, 0 = no
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:${e.message}")
        }

        listener.onResult(userData)
    }

    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {

        val userData = JSONObject()

        try {
            userData.put("service", serviceName)
            userData.put("type", "social/request_friends")
            // The friends list is always empty, and unlike the other scheme replies this one
            // carries no error_code.
            userData.put("friends", JSONArray())
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialRequestFriendsScheme e:${e.message}")
        }

        listener.onResult(userData)
    }

    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {

        // This can open the interactive sign-in, because getMyGoogleProfile falls back to it, and
        // the int it returns is discarded.
        getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?) {

                runCatching {
                    JSONObject().apply {
                        put("service", SocialV4ProviderGoogle.serviceName)
                        put("type", "social/request_user_profile")

                        val profile = profileList?.getOrNull(0)
                        // Success needs both a success result and a first profile, so an empty
                        // list with a success result still yields error_code -101.
                        if (resultAPI.isSuccess && null != profile) {
                            val profile = profileList[0]
                            put("uid", profile.userId)
                            put("email", profile.email)
                            // The display name goes under "username" here, whereas
                            // getUserDataFromGoogleSignInApi uses "screen_name".
                            put("username", profile.displayName)
                            put("picture", profile.profileImageUrl)
                            put("error_code", 0)
                        } else {
                            put("error_code", -101) // 권한 부여 안되었음.
                        }
                    }
                }.getOrElse {
                    // If building the reply throws, an empty object is delivered so the listener
                    // still gets a call.
                    JSONObject().apply {

                    }
                }.also {
                    listener.onResult(it)
                }
            }


        })
    }

    /*
    * {
	        "is_authorized":1, 		// 1=authorized 0=undefined
	        "service":"googleplus",
	        "type":"social/is_authorized",
	        "error_code":0
        }*/
    // Google의 인증 여부 확인
    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        // Synchronous: the listener always gets a success ResultAPI before this returns, and the
        // return value is always 0.
        runCatching {
            JSONObject().apply {
                put("is_authorized", if (SocialV4ProviderGoogle.isConnected()) 1 else 0)
                put("service", SocialV4ProviderGoogle.serviceName)
                put("type", "social/is_authorized")
                put("error_code", 0)
            }
        }.getOrElse {
            JSONObject()
        }.also {
            listener.onComplete(ResultAPI(), it.toString())
        }
        return 0
    }


    override fun isConnected(): Boolean {
        // "Connected" means only that the module exists and reports a current account, with no
        // token or server check.
        return googleSignIn?.currentAccount != null
    }


    override fun requestSocialConnect(listener: SocialV4RequestListener): Int {
        return getMyGoogleProfile(object : SocialV4GoogleProfileListener {
            override fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?) {
                // A failed or cancelled profile fetch is passed on unchanged with an empty JSON
                // body, and no connect request is sent.
                if (resultAPI.isFailure) {
                    JSONObject().apply {

                    }.also {
                        listener.onComplete(resultAPI, it.toString())
                    }

                    return
                }

                runCatching {

                    JSONObject().apply {
                        put("service_type", SocialV4ProviderGoogle.serviceName)
                        // getUserDataFromGoogleSignInApi reads the current account set by the
                        // sign-in that just succeeded, so it must run only after onProfile reports
                        // success.
                        put("user_data", SocialV4ProviderGoogle.getUserDataFromGoogleSignInApi())
                    }.also { requestData ->
                        SocialHiveImpl.asyncRequest("social/connect", requestData, object : SocialHive.AsyncRequestListener {
                            override fun onComplete(result: ResultAPI, responseJsonData: JSONObject?) {
                                (responseJsonData ?: JSONObject()).also {
                                    // A null server response is forwarded as "{}", with the
                                    // server's ResultAPI passed through.
                                    listener.onComplete(result, it.toString())
                                }
                            }

                        })
                    }
                }
            }

        })
    }
}
