/*
 * Connects the Facebook provider to the SocialFacebookImpl singleton, which holds the real
 * session. Login fetches the user's own profile; exactly one profile sets the provider user id and
 * a cached profile that getProfile later uses to fill name and image. The token and login flag are
 * read from the SDK on every access, so values assigned locally do not last past the next read.
 * Friend lists are reduced to uid lists and posted through mainThreadHandler.
 */
package com.galvivo.authv4.provider

import android.text.TextUtils

import com.galvivo.AuthV4
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialFacebookImpl

object AuthV4ProviderFacebook : AuthV4ProviderAdapter(AuthV4.ProviderType.FACEBOOK) {

    /**
     * Written only by a login result with exactly one profile; getProfile reads it and gets null
     * fields before any such login.
     */
    private var profileFacebook: SocialFacebook.ProfileFacebook? = null
    private var loggedIn: Boolean = false

    /**
     * Each read replaces the stored field with the SDK's current access token, so an assigned
     * value is never returned.
     */
    private var cachedUserToken: String? = null
        set(value) {
            field = value
        }
        get() {
            // SDK 를 통해 내부 상태를 체크한다.
            field = SocialFacebookImpl.getInstance().accessToken
            return field
        }

    /**
     * Reads query isConnected each time, so setting false here changes only the backing field, and
     * the next read reflects the SDK again.
     */
    override var isLogIn: Boolean
        get() {
            loggedIn = SocialFacebookImpl.getInstance().isConnected()
            return loggedIn
        }
        set(value) {
            loggedIn = value
        }

    /**
     * Routed through cachedUserToken, so any adapter code reading userToken gets the SDK's token.
     */
    override var userToken: String?
        get() = cachedUserToken
        set(value) {
            cachedUserToken = value
        }

    /**
     * Always true: Facebook login has no separate key check here.
     */
    override fun isProvisionalKey(): Boolean {
        return true
    }

    override fun login(loginListener: ProviderLoginListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Login")
        SocialFacebookImpl.getInstance()
            .getMyProfile { resultAPI, profileFacebooks ->
                handleLoginResult(loginListener, resultAPI, profileFacebooks)
            }
    }

    override fun logout(logoutListener: ProviderLogoutListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Logout")
        SocialFacebookImpl.getInstance().disconnect()
        myProviderInfo.apply {
            providerUserId = ""
        }
        isLogIn = false
        toMainThread(ResultAPI(), logoutListener)
    }

    override fun logout(logoutListener: ProviderLogoutListener, bRemoveProviderAlso: Boolean) {
        // With the flag set, the SDK session is disconnected, the local user id and the flag are
        // cleared, and the listener is notified.
        if (bRemoveProviderAlso) {
            SocialFacebookImpl.getInstance().disconnect()
            myProviderInfo.providerUserId = ""
            isLogIn = false
            toMainThread(ResultAPI(), logoutListener)
        } else {
            logout(logoutListener)
        }
    }

    override fun getProfile() {
        getProfile(null)
    }

    /**
     * Name and image are copied from the cached login profile before the adapter's getProfile
     * runs, so they are null if no single-profile login has happened.
     */
    override fun getProfile(getProfileListener: ProviderGetProfileListener?) {
        LoggerImpl.i(AuthV4.TAG, "[Provider $idpType] getProfile.")

        userProfileImage = profileFacebook?.profileImageUrl
        userName = profileFacebook?.username

        super.getProfile(getProfileListener)
    }

    override fun getFriends(friendsListener: ProviderFriendsListener) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] getFriends")
        SocialFacebookImpl.getInstance()
            .getFriends { resultAPI, profileFacebooks ->
                handleFriendsResult(friendsListener, resultAPI, profileFacebooks)
            }
    }

    /**
     * On success, exactly one profile is accepted. The empty-id check then reads whatever
     * providerUserId holds, so a list of 2 profiles with an empty stored id gives -8
     * AuthV4FacebookInvalidResponseData.
     */
    private fun handleLoginResult(
        loginListener: ProviderLoginListener,
        responseAPI: ResultAPI,
        profileFacebooks: List<SocialFacebook.ProfileFacebook>?
    ) {
        LoggerImpl.d(AuthV4.TAG, "[Provider Facebook] Login" + responseAPI)
        var resultAPI = responseAPI

        if (responseAPI.isSuccess && profileFacebooks != null) {
            // success facebook login and success get profile from facebook.
            if (!profileFacebooks.isEmpty() && profileFacebooks.size == 1) {
                // 정상적으로 profile정보까지 가져옴
                val profileFacebook = profileFacebooks[0]
                myProviderInfo.providerUserId = profileFacebook.uid

                isLogIn = true
                this.profileFacebook = profileFacebook
            }

            if (TextUtils.isEmpty(myProviderInfo.providerUserId)) {
                resultAPI = ResultAPI(-8, ResultAPI.Code.AuthV4FacebookInvalidResponseData, "facebook profile uid is empty.")
            }
        } else {
            // fail facebook login or fail get profile from facebook
            when (responseAPI.getCode()) {
                ResultAPI.Code.SocialFacebookCancelGetProfile -> {
                    resultAPI = ResultAPI(-6, ResultAPI.Code.AuthV4FacebookCancel, "Login is canceled!")
                }
                ResultAPI.Code.SocialFacebookResponseFailGetProfile -> {
                    resultAPI = ResultAPI(-8, ResultAPI.Code.AuthV4FacebookResponseError, responseAPI.getErrorMessage())
                }
                else -> {}
            }
        }

        LoggerImpl.dL(AuthV4.TAG, "[Provider Facebook] providerInfo: $myProviderInfo")
        LoggerImpl.dR(AuthV4.TAG, "[Provider Facebook] providerInfo")

        toMainThread(resultAPI, loginListener)
    }

    /**
     * A success with a null or empty list still reports code 0 and hands over an empty list rather
     * than null. A non-empty list yields its uids in the same order. A failure reports -8
     * AuthV4FacebookResponseFailGetFriends with a null list.
     */
    private fun handleFriendsResult(
        friendsListener: ProviderFriendsListener,
        responseAPI: ResultAPI,
        profileFacebooks: List<SocialFacebook.ProfileFacebook>?
    ) {
        val resultAPI: ResultAPI
        var userIds: ArrayList<String>? = null
        if (responseAPI.isSuccess) {
            userIds = ArrayList()
            if (profileFacebooks == null || profileFacebooks.isEmpty() || profileFacebooks.size <= 0) {
                LoggerImpl.w(AuthV4.TAG, "[Provider Facebook] getFriends Friend : 0.")
                resultAPI = ResultAPI(0, ResultAPI.Code.Success, "[Provider Facebook] getFriends Friend : 0.")
            } else {
                val size = profileFacebooks.size
                for (i in 0 until size) {
                    userIds.add(profileFacebooks[i].uid)
                }
                resultAPI = ResultAPI()
            }

        } else {
            LoggerImpl.w(AuthV4.TAG, "[Provider Facebook] getFriends Fail.")
            resultAPI = ResultAPI(-8, ResultAPI.Code.AuthV4FacebookResponseFailGetFriends, "[Provider Facebook] getFriends Fail.")
        }

        mainThreadHandler.post {
            deliverFriendsResult(friendsListener, resultAPI, userIds)
        }
    }

    private fun deliverFriendsResult(friendsListener: ProviderFriendsListener, resultAPI: ResultAPI, userIds: ArrayList<String>?) {
        friendsListener.onProviderFriendsListener(resultAPI, userIds)
    }
}
