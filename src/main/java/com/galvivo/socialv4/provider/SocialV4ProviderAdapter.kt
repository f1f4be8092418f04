/*
 * Provides the base class for social provider adapters and a shared registry that links them.
 * Constructing any adapter adds it to providerMap under its providerType, replacing an earlier
 * adapter of the same type. The companion then passes each Activity lifecycle callback, and
 * allDisconnect, to every registered adapter. getInstance resolves a type either to a fixed
 * adapter object or to the registry, so registry-backed providers are found only after something
 * has constructed them. Open members give do-nothing defaults for subclasses to override, and the
 * nested listeners and data models carry results back.
 */
package com.galvivo.socialv4.provider

import android.app.Activity
import android.content.Intent
import android.os.Bundle

import com.galvivo.ResultAPI
import com.galvivo.SocialV4.ProviderType
import com.galvivo.SocialV4.ProviderType.FACEBOOK
import com.galvivo.SocialV4.ProviderType.GOOGLE
import com.galvivo.SocialV4.ProviderType.GOOGLE_PLAY_GAMES
import com.galvivo.SocialV4.ProviderType.HIVE
import com.galvivo.SocialV4.ProviderType.HUAWEI
import com.galvivo.SocialV4.ProviderType.OPPO
import com.galvivo.SocialV4.ProviderType.QQ
import com.galvivo.SocialV4.ProviderType.VIVO
import com.galvivo.SocialV4.ProviderType.XIAOMI
import com.galvivo.SocialV4.ViewType
import com.galvivo.base.DataModel

import org.json.JSONObject

internal abstract class SocialV4ProviderAdapter(val providerType: ProviderType) {

    companion object {
        /**
         * Holds at most one adapter per type. HashMap has no defined iteration order, so the loops
         * below reach adapters in no set sequence, and no code here removes entries.
         */
        private val providerMap = HashMap<ProviderType, SocialV4ProviderAdapter>()

        /**
         * Adapters stay in the map after disconnect, so later lifecycle events still reach them.
         */
        fun allDisconnect() {
            for( adapter in providerMap.values ) {
                adapter.disconnect()
            }
        }

        /**
         * Only the Bundle is passed on; the activity argument is ignored here and in
         * onActivityResumed.
         */
        fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
            for( adapter in providerMap.values ) {
                adapter.onCreate(savedInstanceState)
            }
        }

        fun onActivityStarted()
        {
            for( adapter in providerMap.values ) {
                adapter.onStart()
            }
        }

        fun onActivityResumed(activity: Activity) {
            for( adapter in providerMap.values ) {
                adapter.onResume()
            }
        }

        fun onActivitySaveInstanceState(outState: Bundle?) {
            for( adapter in providerMap.values ) {
                adapter.onSaveInstanceState(outState)
            }
        }

        fun onActivityStopped() {
            for( adapter in providerMap.values ) {
                adapter.onStop()
            }
        }

        fun onActivityDestroyed() {
            for( adapter in providerMap.values ) {
                adapter.onDestroy()
            }
        }

        fun onActivityNewIntent(intent: Intent?) {
            for( adapter in providerMap.values ) {
                adapter.onNewIntent( intent )
            }
        }

        /**
         * Every registered adapter receives the same requestCode, so each one has to recognise its
         * own requests.
         */
        fun onActivityResult(requestCode: Int, responseCode: Int, intent: Intent?) {
            for( adapter in providerMap.values ) {
                adapter.onResult(requestCode, responseCode, intent)
            }
        }

        /**
         * Returns the first registered adapter in the fixed order HUAWEI, OPPO, VIVO, XIAOMI, or
         * null if none is registered; with OPPO and XIAOMI both registered, OPPO is returned.
         */
        fun getAddedChinaProvider(): SocialV4ProviderAdapter?
        {
            return providerMap[HUAWEI] ?: providerMap[OPPO] ?: providerMap[VIVO] ?: providerMap[XIAOMI]
        }

        // Some providers are singletons; the others are looked up among the registered adapters.
        fun getInstance(providerType: ProviderType): SocialV4ProviderAdapter? {
            // Any type outside these nine returns null.
            return when(providerType) {
                HIVE -> SocialV4ProviderHive
                GOOGLE -> SocialV4ProviderGoogle
                GOOGLE_PLAY_GAMES -> SocialV4ProviderGooglePlayGames
                QQ -> SocialV4ProviderQQ
                FACEBOOK, HUAWEI, OPPO, VIVO, XIAOMI -> providerMap[providerType]
                else -> null
            }
        }
    }

    /**
     * Runs before any subclass initializer, so the adapter is in the map as soon as construction
     * begins; the fixed objects in getInstance join the map only once they have first been
     * accessed.
     */
    init {
        providerMap[ providerType ] = this
    }

    abstract val serviceName: String

    /**
     * The Int defaults return 0 and the Unit defaults do nothing; none of them calls the listener,
     * so a request that a provider does not override never calls back.
     */
    open fun requestConnect(listener: SocialV4RequestListener): Int {
        return 0
    }

    open fun requestSocialConnect( listener: SocialV4RequestListener): Int {
        return 0
    }

    open fun setFacebookPermissions(
        jsonObject: JSONObject?,
        listener: SocialV4RequestListener
    ): Int {
        return 0
    }

    open fun requestPlayerId(listener: SocialV4RequestListener) {
    }

    open fun requestUserTokenWithResponseCallback( listener: SocialV4RequestListener): Int {
        return 0
    }

    open fun requestReceivedInvite( params: JSONObject?, listener: SocialV4RequestListener): Int {
        return 0
    }

    open fun requestInvitationList( listener: SocialV4RequestListener) {
    }

    open fun sendBusinessModel( listener: SocialV4RequestListener) {
    }

    /**
     * The default never calls the listener, so the HIVE path in SocialV4Impl reports a result only
     * if SocialV4ProviderHive overrides this.
     */
    open fun showCommunity(viewType: ViewType, url: String?, listener: ShowCommunityListener) = Unit

    open fun logout(listener: SocialV4RequestListener): Int {
        return 0
    }

    open val isGamesV2: Boolean get() = false

    open val playerName: String get() =""

    open fun getMyGoogleProfile( listener: SocialV4GoogleProfileListener): Int {
        return 0
    }

    open fun getGoogleFriends( listener: SocialV4GoogleProfileListener): Int {
        return 0
    }

    /**
     * Returns -101 instead of the 0 that the other Int defaults return.
     */
    open fun isAuthorized( listener: SocialV4RequestListener): Int {
        return -101
    }

    open val isRunningInCloud:Boolean get() = false

    open val isLogin:Boolean get() = false

    open fun queryWithParams( params: JSONObject?, listener: SocialV4RequestListener) {
    }

    open fun requestUserProfileImage(params: JSONObject?, listener: SocialV4RequestListener): Int {
        return 0
    }

    open fun getMyFacebookProfile( listener: SocialV4FacebookProfileListener) {
    }

    open fun getFacebookFriends( listener: SocialV4FacebookProfileListener) {
    }

    open fun postFacebookWithContentURL(contentURL: String, listener: PostFacebookListener) {
    }

    open fun showInvitationDialog(inviteContents: SocialV4FacebookMessage, listener: ShowInvitationDialogListener) {
    }

    open fun sendMessageFacebook(
        messageContents: SocialV4FacebookMessage,
        listener: SendMessageFacebookListener
    ) {
    }

    open fun sharePhoto( listener: SharePhotoListener ) {}

    /**
     * These hooks are called by the companion's onActivity dispatchers; by default every event is
     * ignored.
     */
    open fun onCreate(savedInstanceState: Bundle?) {
    }

    open fun onNewIntent(intent: Intent?) {
    }

    open fun onStart() {
    }

    open fun onResult(requestCode: Int, responseCode: Int, intent: Intent?) {
    }

    open fun onResume() {
    }

    open fun onSaveInstanceState(outState: Bundle?) {
    }

    open fun onStop() {
    }

    open fun onDestroy() {
    }

    /**
     * The scheme handlers default to doing nothing and never call their SocialSchemeListener.
     */
    open fun handleSocialRequestUserAgree( ) {
    }

    open fun handleSocialIsAuthorizedScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialLogoutScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestAppExitScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestCheckRealName(optionJsonObject: JSONObject, listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestFriendsScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestUserProfileScheme(listener: SocialSchemeListener) {
    }

    open fun handleSocialRequestUserTokenScheme(listener: SocialSchemeListener) {
    }

    /**
     * allDisconnect relies on every adapter implementing disconnect.
     */
    abstract fun isConnected(): Boolean

    abstract fun disconnect()

    interface SocialV4RequestListener {
        fun onComplete(resultAPI: ResultAPI, responseData: String)
    }

    interface SocialSchemeListener {
        fun onResult(jsonObject: JSONObject)
    }

    interface ShowInvitationDialogListener {
        fun onShowInvitationDialog(resultAPI: ResultAPI, invitedUserList: List<String>)
    }

    interface ShowCommunityListener {
        fun onShowCommunity(result: ResultAPI)
    }

    interface PostFacebookListener {
        fun onPostFacebook(resultAPI: ResultAPI)
    }

    interface SendMessageFacebookListener {
        fun onSendMessageFacebook(resultAPI: ResultAPI)
    }

    interface SharePhotoListener {
        fun onShare(result: ResultAPI)
    }

    interface SocialV4GoogleProfileListener  {
        /**
         * The list is nullable here but not in the Facebook listener, so Google callers must
         * handle null.
         */
        fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4GoogleProfile>?)
    }

    /**
     * All fields are non-null mutable Strings that default to empty.
     */
    class SocialV4GoogleProfile(
        var userId: String = "",
        var email: String = "",
        var displayName: String = "",
        var profileImageUrl: String = ""
    ): DataModel()

    interface SocialV4FacebookProfileListener  {
        fun onProfile(resultAPI: ResultAPI, profileList: ArrayList<SocialV4FacebookProfile>)
    }

    class SocialV4FacebookProfile(
        var uid: String = "",
        var email: String = "",
        var username: String = "",
        var profileImageUrl: String = "",
    ): DataModel()

    /**
     * recipients is the only nullable field and defaults to null.
     */
    class SocialV4FacebookMessage(
        var recipients: Array<String>? = null,
        var dialogTitle: String = "",
        var message: String = "",
        var data: String = ""
    ): DataModel()
}
