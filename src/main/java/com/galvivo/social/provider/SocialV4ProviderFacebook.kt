/*
 * Adapts the Facebook social provider to the SocialV4 interface by forwarding each call to the
 * SocialFacebookImpl singleton and translating what comes back. Scheme handlers build a JSONObject
 * with service, type and error_code fields and hand it to the listener even when filling it threw.
 * Request methods wrap the caller's listener so that a null or empty request URL arrives as an
 * empty string. Profile methods copy each returned profile into a SocialV4FacebookProfile. Photo
 * sharing connects first when needed, then opens a helper activity that picks a gallery image,
 * shows a ShareDialog and reports the outcome through the listener.
 */
package com.galvivo.social.provider

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.Bundle
import android.util.Base64
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.model.SharePhoto
import com.facebook.share.model.SharePhotoContent
import com.facebook.share.widget.ShareDialog
import com.galvivo.HiveActivity
import com.galvivo.ResultAPI
import com.galvivo.SocialFacebook
import com.galvivo.SocialV4
import com.galvivo.base.HivePicture
import com.galvivo.logger.LoggerImpl
import com.galvivo.social.SocialFacebookImpl
import com.galvivo.socialv4.provider.SocialV4ProviderAdapter
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.OnActivityLifecycle
import org.json.JSONObject

/**
 * Holds no fields of its own, so connection state, tokens and the application id all come from
 * SocialFacebookImpl on every call.
 */
internal object SocialV4ProviderFacebook : SocialV4ProviderAdapter(SocialV4.ProviderType.FACEBOOK) {

    override fun isConnected(): Boolean {
        return SocialFacebookImpl.getInstance().isConnected
    }

    /**
     * This provider always reports itself as not running in the cloud.
     */
    override val isRunningInCloud: Boolean get() {
        return false
    }

    override val isLogin: Boolean get() {
        return SocialFacebookImpl.isLogin()
    }

    /**
     * The value is written into every scheme response as the "service" field, so callers can tell
     * which provider answered.
     */
    override val serviceName: String
        get() = "facebook"

    override fun disconnect() {
        SocialFacebookImpl.getInstance().disconnect()
    }

    /**
     * error_code is always 0 here, because the authorization state is read locally and not from a
     * request; is_authorized is 1 when isConnected() is true and 0 otherwise. If a put throws, the
     * listener still receives whatever fields were set before the failure.
     */
    override fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("service", serviceName)
            jsonObject.put("type", "social/is_authorized")
            jsonObject.put("error_code", 0)

            val result = if (isConnected()) 1 else 0
            jsonObject.put("is_authorized", result)
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialIsAuthorizedScheme e:${e.message}")
        }
        listener.onResult(jsonObject)
    }

    /**
     * Disconnects only when a connection exists, so "result" tells the caller whether a disconnect
     * actually happened. error_code stays 0 in both cases, for example 0 and 0 when already logged
     * out.
     */
    override fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
        val jsonObject = JSONObject()
        try {
            jsonObject.put("service", serviceName)
            jsonObject.put("type", "social/logout")
            jsonObject.put("error_code", 0)

            if (isConnected()) {
                disconnect()
                jsonObject.put("result", 1)
            } else {
                jsonObject.put("result", 0)
            }
        } catch (e: Exception) {
            LoggerImpl.w("handleSocialLogoutScheme e:${e.message}")
        }
        listener.onResult(jsonObject)
    }

    /**
     * A response counts as a success only when the request succeeded and returned exactly one
     * profile; that profile's uid and email are then sent with error_code 0. A failed request, an
     * empty or null list, or a list of three friends all give error_code -101 and no uid or email.
     */
    override fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getFriends(SocialFacebook.ProfileListener { resultAPI, profileFacebookList ->
            val jsonObject = JSONObject()
            try {
                jsonObject.put("service", serviceName)
                jsonObject.put("type", "social/request_friends")
                if (resultAPI.isSuccess()) {
                    // isNullOrEmpty runs before size is read, so a null list takes the -101 branch
                    // and does not throw.
                    if (!profileFacebookList.isNullOrEmpty() && profileFacebookList.size == 1) {
                        val profileFacebook = profileFacebookList[0]
                        jsonObject.put("uid", profileFacebook.uid)
                        jsonObject.put("email", profileFacebook.email)
                        jsonObject.put("error_code", 0)
                    } else {
                        jsonObject.put("error_code", -101)
                    }
                } else {
                    jsonObject.put("error_code", -101)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestFriendsScheme e:${e.message}")
            }
            listener.onResult(jsonObject)
        })
    }

    /**
     * Follows the same single-profile rule as the friends scheme, but takes its data from
     * getMyProfile. A successful request with one profile gives uid, email and error_code 0;
     * anything else gives -101.
     */
    override fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getMyProfile(SocialFacebook.ProfileListener { resultAPI, profileFacebookList ->
            val jsonObject = JSONObject()
            try {
                jsonObject.put("service", serviceName)
                jsonObject.put("type", "social/request_user_profile")
                if (resultAPI.isSuccess()) {
                    if (!profileFacebookList.isNullOrEmpty() && profileFacebookList.size == 1) {
                        val profileFacebook = profileFacebookList[0]
                        jsonObject.put("uid", profileFacebook.uid)
                        jsonObject.put("email", profileFacebook.email)
                        jsonObject.put("error_code", 0)
                    } else {
                        jsonObject.put("error_code", -101)
                    }
                } else {
                    jsonObject.put("error_code", -101)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserProfileScheme e:${e.message}")
            }
            listener.onResult(jsonObject)
        })
    }

    /**
     * The profile request serves only as a success check, and its list is ignored. On success the
     * token and appid are read from the singleton afterwards, so they reflect its state when the
     * callback runs; a failure gives error_code -9.
     */
    override fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
        SocialFacebookImpl.getInstance().getMyProfile(SocialFacebook.ProfileListener { resultAPI, _ ->
            val jsonObject = JSONObject()
            try {
                jsonObject.put("service", serviceName)
                jsonObject.put("type", "social/request_user_token")
                if (resultAPI.isSuccess()) {
                    jsonObject.put("token", SocialFacebookImpl.getInstance().getAccessToken())
                    jsonObject.put("appid", SocialFacebookImpl.getInstance().getApplicationId())
                    jsonObject.put("error_code", 0)
                } else {
                    jsonObject.put("error_code", -9)
                }
            } catch (e: Exception) {
                LoggerImpl.w("handleSocialRequestUserTokenScheme e:${e.message}")
            }
            listener.onResult(jsonObject)
        })
    }

    /**
     * Returns the Int from SocialFacebookImpl unchanged, while the asynchronous result goes
     * through the wrapped listener.
     */
    override fun isAuthorized(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().isAuthorized(SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    override fun requestConnect(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestConnect(SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    /**
     * Unlike isAuthorized and requestConnect, this forwards a call that returns Unit, so the
     * outcome comes back only through the listener.
     */
    override fun requestInvitationList(listener: SocialV4RequestListener) {
        return SocialFacebookImpl.getInstance().requestInvitationList(SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    /**
     * Logs out through the impl and returns its Int, with the URL normalized as in the other
     * wrappers.
     */
    override fun logout(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().logout(SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    /**
     * Builds a fresh list, so a null profile list reaches the listener as an empty list and not as
     * null. Each source profile yields one SocialV4FacebookProfile with uid, email, username and
     * profileImageUrl copied across.
     */
    override fun getMyFacebookProfile(listener: SocialV4FacebookProfileListener) {
        SocialFacebookImpl.getInstance().getMyProfile(SocialFacebook.ProfileListener { resultAPI, profileFacebookList ->
            val resultList = ArrayList<SocialV4FacebookProfile>()

            var value: String

            if (profileFacebookList != null) {
                for (profileFacebookTmp in profileFacebookList) {
                    val profileFacebook = SocialV4FacebookProfile()
                    value = profileFacebookTmp.uid
                    profileFacebook.uid = value
                    value = profileFacebookTmp.email
                    profileFacebook.email = value
                    value = profileFacebookTmp.username
                    profileFacebook.username = value
                    value = profileFacebookTmp.profileImageUrl
                    profileFacebook.profileImageUrl = value
                    resultList.add(profileFacebook)
                }
            }
            listener.onProfile(resultAPI, resultList)
        })
    }

    /**
     * Builds the list the same way as getMyFacebookProfile, but every copied field passes through
     * an elvis operator.
     */
    override fun getFacebookFriends(listener: SocialV4FacebookProfileListener) {
        LoggerImpl.i("ProviderFacebook getFacebookFriends")
        SocialFacebookImpl.getInstance().getFriends(SocialFacebook.ProfileListener { resultAPI, profileFacebookList ->
            LoggerImpl.i("ProviderFacebook getFacebookFriends onProfile")

            val resultList = ArrayList<SocialV4FacebookProfile>()
            var value: String?

            if (profileFacebookList != null) {
                for (profileFacebookTmp in profileFacebookList) {
                    val profileFacebook = SocialV4FacebookProfile()

                    value = profileFacebookTmp.uid
                    // A null source field becomes "", so a friend with no email gets email "" and
                    // the copied profile holds no nulls.
                    value = value ?: ""
                    profileFacebook.uid = value

                    value = profileFacebookTmp.email
                    value = value ?: ""
                    profileFacebook.email = value

                    value = profileFacebookTmp.username
                    value = value ?: ""
                    profileFacebook.username = value

                    value = profileFacebookTmp.profileImageUrl
                    value = value ?: ""
                    profileFacebook.profileImageUrl = value

                    resultList.add(profileFacebook)
                }
            }

            listener.onProfile(resultAPI, resultList)
        })
    }

    /**
     * Passes params to the impl untouched, including null, and normalizes only the returned URL.
     */
    override fun requestUserProfileImage(params: JSONObject?, listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestUserProfileImage(params, SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }
        })
    }

    /**
     * Forwards params as given and returns the impl's Int. The URL handling is identical to
     * requestUserProfileImage.
     */
    override fun requestReceivedInvite(params: JSONObject?, listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestReceivedInvite(params, SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    /**
     * A free-form query whose params go to the impl without validation. Its result reaches the
     * caller only through the listener.
     */
    override fun queryWithParams(params: JSONObject?, listener: SocialV4RequestListener) {
        return SocialFacebookImpl.getInstance().queryWithParams(params, SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    /**
     * Returns the impl's Int. A null or empty URL in the response callback becomes "".
     */
    override fun requestUserTokenWithResponseCallback(listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().requestUserTokenWithResponseCallback(SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    /**
     * The permissions JSON is passed through as is, and a null value is not filtered here.
     */
    override fun setFacebookPermissions(jsonObject: JSONObject?, listener: SocialV4RequestListener): Int {
        return SocialFacebookImpl.getInstance().setFacebookPermissions(jsonObject, SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }
        })
    }

    /**
     * Only the ResultAPI is passed back, because the Facebook listener has no other payload.
     */
    override fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) {
        return SocialFacebookImpl.getInstance().postFacebook(contentURL, SocialFacebook.PostFacebookListener { resultAPI ->
            listener.onPostFacebook(resultAPI)
        })
    }

    /**
     * A plain relay with the same empty-string normalization of the request URL.
     */
    override fun sendBusinessModel(listener: SocialV4RequestListener) {
        return SocialFacebookImpl.getInstance().sendBusinessModel(SocialFacebook.SocialRequestListener { resultAPI, requestURL ->
            if (requestURL == null || requestURL.isEmpty()) {
                listener.onComplete(resultAPI, "")
            } else {
                listener.onComplete(resultAPI, requestURL)
            }

        })
    }

    /**
     * Copies the four message fields into the impl's own message type, because SocialFacebookImpl
     * accepts only SocialFacebook.SocialFacebookMessage.
     */
    override fun sendMessageFacebook(messageContents: SocialV4FacebookMessage, listener: SendMessageFacebookListener) {
        val socialFacebookMessage = SocialFacebook.SocialFacebookMessage()
        socialFacebookMessage.recipients = messageContents.recipients
        socialFacebookMessage.data = messageContents.data
        socialFacebookMessage.dialogTitle = messageContents.dialogTitle
        socialFacebookMessage.message = messageContents.message
        return SocialFacebookImpl.getInstance().sendMessageFacebook(socialFacebookMessage, SocialFacebook.SendMessageFacebookListener { resultAPI ->
            listener.onSendMessageFacebook(resultAPI)
        })
    }

    /**
     * Decodes Base64 without line wrapping and then builds a bitmap from the bytes. Any exception
     * during decoding is logged and turned into null; BitmapFactory itself also returns null for
     * bytes that are not an image.
     */
    fun convertStringToBitmap(encodedString: String?): Bitmap? {
        return try {
            val bytes = Base64.decode(encodedString, Base64.NO_WRAP)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: Exception) {
            LoggerImpl.d("Failed convertStringToBitmap(). \nerror: ${e.message}")
            null
        }
    }

    /**
     * Sharing has two stages. When not connected it logs in first and calls itself again; once
     * connected it launches a helper activity whose lifecycle callbacks run the gallery pick and
     * the ShareDialog.
     */
    override fun sharePhoto(listener: SharePhotoListener) {

        val socialFacebook = SocialFacebookImpl.getInstance()

        if (!socialFacebook.isConnected) {
            LoggerImpl.i("ProviderFacebook is not connected")

            // On a successful login with an access token, the recursive call finds the connection
            // in place and moves on to the sharing stage. A login without a token, a cancel or an
            // error is reported at once and no activity is launched.
            socialFacebook.connect(object :FacebookCallback<LoginResult> {
                override fun onSuccess(loginResult: LoginResult) {
                    if (loginResult.accessToken != null) {
                        sharePhoto(listener)
                    } else {
                        LoggerImpl.d("ProviderFacebook connect was successful, but the accessToken is null")
                        listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, "ProviderFacebook connect was successful, but the accessToken is null"))
                    }
                }

                override fun onCancel() {
                    LoggerImpl.d("ProviderFacebook connect is canceled")
                    listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelConnect))
                }

                override fun onError(error: FacebookException) {
                    LoggerImpl.d("ProviderFacebook connect is failed. error: ${error.message}")
                    // A login error is reported with RESPONSE_FAIL as the response, paired with the
                    // connect-failure code.
                    listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailConnect, error.message))
                }
            })

            // Stops here so the helper activity never starts before the asynchronous login result
            // arrives.
            return
        }

        // The anonymous lifecycle object owns the callback manager and the progress flag, so each
        // sharePhoto call gets its own copies tied to one helper activity.
        HiveUiActivity.launch(HiveActivity.getRecentActivity(), object : OnActivityLifecycle() {
            // Lazy creation gives a single instance shared by registerCallback in onCreate and
            // onActivityResult, which is what routes the dialog's result back to the share
            // callback.
            private val callbackManager: CallbackManager by lazy {
                CallbackManager.Factory.create()
            }

            // Stays true until an outcome is known. onDestroy reads it to report a failure when
            // the activity goes away without a result.
            var isInProgress = true

            override fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?) {
                super.onActivityResult(activity, requestCode, resultCode, data)
                // Clearing the flag before forwarding means that finish() in the share callbacks,
                // which leads to onDestroy, does not add a second failure report.
                isInProgress = false
                callbackManager.onActivityResult(requestCode, resultCode, data)
            }

            override fun onCreate(activity: Activity, savedInstanceState: Bundle?) {

                // The dialog is bound to the helper activity, so its result returns through that
                // activity's onActivityResult.
                val shareDialog = ShareDialog(activity)
                shareDialog.registerCallback(callbackManager, object : FacebookCallback<Sharer.Result> {
                    override fun onSuccess(result: Sharer.Result) {
                        LoggerImpl.i("Success Facebook sharePhotoContent")
                        listener.onShare(ResultAPI(ResultAPI.SUCCESS, ResultAPI.Code.Success))
                        // finish() ends the helper activity after the result is reported. The flag
                        // was already cleared in onActivityResult, so onDestroy stays silent.
                        activity!!.finish()
                    }

                    override fun onCancel() {
                        LoggerImpl.i("Cancel Facebook sharePhotoContent")
                        listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelSharePhoto))
                        activity!!.finish()
                    }

                    override fun onError(error: FacebookException) {
                        LoggerImpl.i("Failed Facebook sharePhotoContent")
                        listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto, error.message))
                        activity!!.finish()
                    }
                })

                // Checks whether photo content can be shown before opening the gallery, so the
                // user is never asked for a picture that cannot be shared.
                if (ShareDialog.canShow(SharePhotoContent::class.java)) {

                    // The picture arrives Base64 encoded and is decoded back into a bitmap for
                    // SharePhoto.
                    HivePicture.getPictureFromGallery(2048, "PNG", 100, object : HivePicture.HivePictureResultListener {
                        override fun onHivePictureResult(result: ResultAPI, base64encodeString: String?) {
                            when (result.errorCode) {
                                ResultAPI.SUCCESS -> {
                                    val bitmap = convertStringToBitmap(base64encodeString)
                                    val photo = SharePhoto.Builder()
                                            .setBitmap(bitmap)
                                            .build()

                                    val content = SharePhotoContent.Builder()
                                            .addPhoto(photo)
                                            .build()

                                    // The flag stays true here, because the outcome comes later
                                    // through onActivityResult and the registered callback.
                                    shareDialog.show(content)
                                }
                                ResultAPI.CANCELED -> {
                                    // Cleared before finish() so the destroy handler does not also
                                    // report a share failure.
                                    isInProgress = false
                                    LoggerImpl.d("Canceled to get picture from gallery.")
                                    listener.onShare(ResultAPI(ResultAPI.CANCELED, ResultAPI.Code.SocialCancelGetPictureFromGallery))
                                    activity!!.finish()
                                }
                                else -> { // SocialResponseFailGetPictureFromGallery
                                    // Every error code other than SUCCESS and CANCELED ends up
                                    // here and is reported as a failure to get the picture from
                                    // the gallery.
                                    isInProgress = false
                                    LoggerImpl.d("Failed to get picture from gallery.")
                                    listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailGetPictureFromGallery))
                                    activity!!.finish()
                                }
                            }
                        }
                    })

                } else {
                    // No dialog will run, so the flag is cleared before finishing to keep this to
                    // a single failure report.
                    isInProgress = false
                    LoggerImpl.d("Failed Facebook sharePhotoContent. ShareDialog can not show")
                    listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto))
                    activity!!.finish()
                }
            }

            // Covers the helper activity being destroyed while still in progress, for example
            // while the gallery pick is pending. The listener then receives RESPONSE_FAIL with the
            // share-photo failure code.
            override fun onDestroy(activity: Activity) {
                if (isInProgress) {
                    LoggerImpl.d("ShareDialog's activity destroy")
                    listener.onShare(ResultAPI(ResultAPI.RESPONSE_FAIL, ResultAPI.Code.SocialResponseFailSharePhoto, "ShareDialog's activity destroy"))
                }
                super.onDestroy(activity)
            }
        })
    }

    /**
     * Converts the invitation to the impl's message type field by field, then relays both the
     * result and the list from the impl's listener unchanged.
     */
    override fun showInvitationDialog(inviteContents: SocialV4FacebookMessage, listener: ShowInvitationDialogListener) {
        val socialFacebookMessage = SocialFacebook.SocialFacebookMessage()
        socialFacebookMessage.recipients = inviteContents.recipients
        socialFacebookMessage.data = inviteContents.data
        socialFacebookMessage.dialogTitle = inviteContents.dialogTitle
        socialFacebookMessage.message = inviteContents.message

        SocialFacebookImpl.getInstance().showInvitationDialog(socialFacebookMessage, SocialFacebook.ShowInvitationDialogListener { resultAPI, list ->
            listener.onShowInvitationDialog(resultAPI, list)
        })

    }
}
