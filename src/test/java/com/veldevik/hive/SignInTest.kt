package com.veldevik.hive

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageInfo
import android.webkit.WebView
import com.facebook.FacebookActivity
import com.galvivo.authv4.AuthV4Impl
import com.galvivo.authv4.AuthV4SocialDialog
import com.galvivo.protocol.UrlManager
import com.galvivo.service.R
import com.galvivo.ui.HiveUiActivity
import com.galvivo.ui.HiveUiNonClearActivity
import com.galvivo.ui.Resource
import com.veldevik.Start
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowWebView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

@RunWith(RobolectricTestRunner::class)
@Config(shadows = [SignInTest.PostingWebView::class])
class SignInTest {
    /** Robolectric's web view drops a POST: this one keeps where it was pointed and what it sent. */
    @Implements(WebView::class)
    class PostingWebView : ShadowWebView() {
        /**
         * postData holds the last body given to postUrl, and stays null until a POST happens.
         */
        var postData: ByteArray? = null

        @Implementation
        protected fun postUrl(url: String, postData: ByteArray) {
            this.postData = postData
            // loadUrl records the URL as lastLoadedUrl, which is where the membership flow later
            // finds the page.
            loadUrl(url)
        }
    }

    private fun call(line: String) = Start.result("HbrwSDKLua $line")
    private fun value(line: String) = Cocos2dxLuaJavaBridge.callStaticMethod("HbrwSDKLua $line")
    /**
     * A result is the status, a space, then JSON whose info holds playerId.
     */
    private fun playerId(result: String) = JSONObject(result.substringAfter(" ")).getJSONObject("info").getLong("playerId")

    /** Clears what only lives in memory, as a new process of the app starts without it. */
    private fun newProcess() {
        AuthV4Impl.isSetup = false
        AuthV4Impl.playerInfo = null
    }

    @Test
    fun setupThenGuestSignIn() {
        val signIn = Start.signedIn()
        assertTrue(signIn, signIn.startsWith("success") && signIn.contains("\"isGuest\":true"))
    }

    @Test
    fun secondStartSignsTheStoredPlayerIn() {
        // The first sign-in stores the player. After memory is cleared, setup and a plain sign-in
        // must bring back the same id.
        val player = playerId(Start.signedIn())
        newProcess()
        Start.launch()
        assertTrue(call("hiveSetup 3").startsWith("success"))
        val signIn = call("hiveSignIn 4")
        assertTrue(signIn, signIn.startsWith("success"))
        assertEquals(player, playerId(signIn))
    }

    @Test
    fun aGuestHasNoConnectedProvider() {
        Start.signedIn()
        // A guest has no providers, so the list is empty and GUEST itself does not count as
        // connected.
        assertEquals("[]", value("hiveGetConnectedProviderList 3"))
        assertEquals("false", value("hiveCheckProviderConnected 4 GUEST"))
    }

    @Test
    fun noMaintenanceNorBlacklist() {
        Start.signedIn()
        // Only the status word is compared, and the rest of each answer is not checked.
        assertEquals("success", call("hiveCheckMaintenance 3 false").substringBefore(" "))
        assertEquals("success", call("hiveCheckBlacklist 4 false").substringBefore(" "))
    }

    /** Makes the bridge call [line], which opens a Hive screen (as a guest if [guest]), and builds that screen as Android would. */
    private fun screen(line: String, guest: Boolean = false): HiveUiActivity {
        val activity = Start.launch()
        call("hiveSetup 1")
        call("hiveSignOut 3") // no session that an earlier test left
        // guest is set only for calls that act on an existing player, such as connecting an
        // account.
        if (guest) call("hiveSignInWithProvider 3 GUEST")
        // The screen call uses id 2. Clearing it lets the caller's await read only the answer sent
        // for this screen.
        Start.results.remove(2)
        value(line)
        // peekNextStartedActivity leaves the intent in place, and nextStartedActivity then takes
        // it.
        Start.until { shadowOf(activity).peekNextStartedActivity() != null }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(HiveUiActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(HiveUiActivity::class.java, intent).setup().get()
    }

    @Test
    fun termsScreenReportsWhenClosed() {
        screen("hiveShowTerm 2").onBackPressed()
        assertEquals("success", Start.await(2)?.substringBefore(" "))
    }

    @Test
    fun signInScreenSignsInWithTheChosenProvider() {
        val web = screen("hiveShowSignIn 2").let { it.findViewById<WebView>(Resource.getViewId(it, "hive_authv4_webview")) }
        // the page's link for a provider, as the selection page (the stand-in's /view/idp) has it
        shadowOf(web).webViewClient.shouldOverrideUrlLoading(web, "hive://signin?idp=GUEST")
        val signIn = Start.await(2)
        assertTrue(signIn, signIn!!.startsWith("success") && signIn.contains("\"isGuest\":true"))
    }

    /**
     * Signs in on the membership screen as a user would: loads the page that its web view was
     * pointed at (the stand-in's), fills in the form and sends it, then hands the link that the
     * answer leads to to the web view's client.
     */
    private fun signInOnMembershipScreen(screen: HiveUiActivity, email: String) {
        val web = screen.findViewById<WebView>(Resource.getViewId(screen, "hive_authv4_webview"))
        val shadow = Shadow.extract<PostingWebView>(web)
        val page = URL(shadow.lastLoadedUrl)
        // The page's recorded POST body is sent again to fetch the form. The form's action
        // attribute names where the credentials go.
        val action = Regex("action=\"([^\"]+)\"").find(fetch(page, shadow.postData!!.decodeToString()))!!.groupValues[1]
        // The action may be relative, so it is resolved against the page URL before the email and
        // password are posted.
        val answer = fetch(URL(page, action), "email=${URLEncoder.encode(email, "UTF-8")}&password=dragon")
        shadow.webViewClient.shouldOverrideUrlLoading(web, Regex("href=\"(hive://[^\"]+)\"").find(answer)!!.groupValues[1])
    }

    /**
     * fetch always POSTs: it sets doOutput and writes the body before reading the whole response
     * as text.
     */
    private fun fetch(url: URL, body: String) = (url.openConnection() as HttpURLConnection)
        .run { doOutput = true; outputStream.write(body.toByteArray()); inputStream.readBytes().decodeToString() }

    @Test
    fun membershipSignInReportsTheMember() {
        signInOnMembershipScreen(screen("hiveSignInWithProvider 2 HIVE"), "ann@example.com")
        val signIn = Start.await(2)
        assertTrue(signIn, signIn!!.startsWith("success") && signIn.contains("providerType: HIVE") && signIn.contains("\"isGuest\":false"))
    }

    @Test
    fun myInquiryOpensAfterMembershipSignIn() {
        signInOnMembershipScreen(screen("hiveSignInWithProvider 2 HIVE"), "bo@example.com")
        assertEquals("success", Start.await(2)?.substringBefore(" "))
        // The id 4 answer is cleared, so the await below reads only the answer sent when the
        // inquiry closes.
        Start.results.remove(4)
        value("hiveShowMyInquiry 4")
        val started = mutableListOf<Intent>()
        Start.until { started.addAll(Start.startedScreens()); started.isNotEmpty() }
        // Building HiveUiNonClearActivity shows the inquiry as an AuthV4SocialDialog, which is
        // then found as the latest dialog.
        Robolectric.buildActivity(HiveUiNonClearActivity::class.java, started.last()).setup()
        val inquiry = ShadowDialog.getLatestDialog() as AuthV4SocialDialog
        val page = shadowOf(inquiry.findViewById<WebView>(R.id.webView))
        Start.until { page.lastLoadedUrl != null }
        // The dialog's web view must load the customer center inquiry URL.
        assertEquals(UrlManager.CustomerCenter.inquiry, page.lastLoadedUrl)
        inquiry.dismiss()
        // Dismissing the dialog is what sends the answer for id 4.
        assertEquals("success", Start.await(4)?.substringBefore(" "))
    }

    @Test
    fun guestConnectsAMembershipAccount() {
        signInOnMembershipScreen(screen("hiveConnectAccount 2 HIVE", guest = true), "cy@example.com")
        assertEquals("success", Start.await(2)?.substringBefore(" "))
        // Once connected, the provider list names HIVE, unlike the empty list a plain guest gets.
        assertTrue(value("hiveGetConnectedProviderList 3").contains("\"providerType\":\"HIVE\""))
    }

    @Test
    fun facebookSignInScreenThenGuestSignIn() {
        // Hive's screen hosts Facebook's sign-in; the user closes it, which ends the sign-in.
        val host = screen("hiveSignInWithProvider 2 FACEBOOK")
        val login = shadowOf(host).nextStartedActivityForResult
        assertEquals(FacebookActivity::class.java.name, login.intent.component?.className)
        // Returning RESULT_CANCELED to the host ends the Facebook sign-in with
        // AuthV4FacebookCancel, and a guest sign-in afterwards still succeeds.
        shadowOf(host).receiveResult(login.intent, Activity.RESULT_CANCELED, null)
        assertTrue(Start.await(2)!!.contains("AuthV4FacebookCancel"))
        assertTrue(call("hiveSignInWithProvider 3 GUEST").startsWith("success"))
    }

    @Test
    fun connectGoogleReachesTheGoogleSignIn() {
        Start.signedIn()
        // With Play services installed and the server client id set, the module asks Credential Manager,
        // which finds no credential on this device, for its silent and then its interactive sign-in.
        shadowOf(RuntimeEnvironment.getApplication().packageManager).installPackage(PackageInfo().apply { packageName = "com.google.android.gms" })
        val connect = call("hiveConnectAccount 3 GOOGLE")
        assertTrue(connect, connect.contains("AuthV4GoogleResponseFailLogin") && connect.contains("processSignIn failed : GetCredentialException("))
    }

    @Test
    fun signOutThenSignInAgain() {
        Start.signedIn()
        assertEquals("success", call("hiveSignOut 3").substringBefore(" "))
        // After sign-out, a plain sign-in fails with this code, while an explicit provider sign-in
        // works again.
        assertTrue(call("hiveSignIn 4").contains("AuthV4HelperImplifiedLoginFail"))
        assertTrue(call("hiveSignInWithProvider 5 GUEST").startsWith("success"))
    }

    @Test
    fun playerDeleteSignsThePlayerOut() {
        Start.signedIn()
        assertEquals("success", call("hivePlayerDelete 3").substringBefore(" "))
        // After deletion the list is {}, not the [] that a signed-in guest gets.
        assertEquals("{}", value("hiveGetConnectedProviderList 4"))
    }

    @Test
    fun unknownProviderIsRefused() {
        Start.launch()
        // Only launch precedes this call. The refusal is this exact line, with the unknown name
        // echoed.
        assertEquals("fail invalid provider type : NOPE", call("hiveSignInWithProvider 3 NOPE"))
    }

    @Test
    fun signInNeedsSetupFirst() {
        // The setup flag is cleared and setup is not called again, so a plain sign-in fails with
        // the setup message.
        newProcess()
        Start.launch()
        val signIn = call("hiveSignIn 1")
        assertTrue(signIn, signIn.startsWith("fail") && signIn.contains("Need AuthV4 setup first"))
    }
}
