/*
 * Robolectric tests that run each call of the older LoginService API from a host activity and
 * check the callback it reaches, with its arguments. LegacyHost turns every callback into a list
 * holding the call's name and then its arguments. heard waits for the first entry with a given
 * name and removes it, so repeated callbacks are consumed in order. Screens the service opens are
 * built from the host's started intent. Their pages are driven by Browser.follow, or by handing a
 * redirect URL straight to the web view client.
 */
package com.vellelia.truelifelogin.authentication

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.provider.Settings
import android.view.View
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.google.gson.Gson
import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.activities.QRGeneralActivity
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.interfaces.VerifyListener
import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens
import com.weldalia.authentication.Browser
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.R
import com.weldalia.authentication.await
import com.weldalia.authentication.common.AuthConfig
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UtilsModule
import com.weldalia.authentication.domain.model.RootTokenModel
import com.weldalia.authentication.presentation.identification.MappingWebViewActivity
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.login.SilentLoginWebInterface
import com.weldalia.authentication.presentation.qr.QrLoginActivity
import com.weldalia.authentication.startApp
import com.weldalia.authentication.utils.AuthUtils
import java.net.URLEncoder
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.random.Random
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast

/** A host app of the older API: an AppCompatActivity that is its LoginService's listener; it records each call. */
class LegacyHost : AppCompatActivity(), LoginServiceListener {
    /**
     * Callbacks may append from another thread while await scans the list, so a copy-on-write list
     * avoids concurrent modification.
     */
    val heard = CopyOnWriteArrayList<List<Any?>>()
    var service: LoginService? = null
    /**
     * Each entry is the call's name followed by its arguments, e.g. [onLoginSuccess, json, 3600].
     */
    fun on(vararg call: Any?) { heard += call.toList() }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The theme is set before super.onCreate because AppCompatActivity needs an AppCompat
        // theme.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }

    override fun onResume() {
        super.onResume()
        // Forwards each resume to the service; the single sign-on checks in
        // analyticsAndSingleSignOnReachTheHost depend on this.
        service?.onResume()
    }

    override fun onLoginSuccess(json: String?, expiresSecond: Int) = on("onLoginSuccess", json, expiresSecond)
    override fun onLoginError(msg: String?) = on("onLoginError", msg)
    override fun onLogoutRespond(isSuccess: Boolean, json: String?) = on("onLogoutRespond", isSuccess, json)
    override fun onRefreshAccessToken(isSuccess: Boolean) = on("onRefreshAccessToken", isSuccess)
    override fun onRefreshAccessTokenFailed(errorMessage: String?) = on("onRefreshAccessTokenFailed", errorMessage)
    override fun onCanceled() = on("onCanceled")
    override fun onFindTrueIDApp(isFound: Boolean) = on("onFindTrueIDApp", isFound)
    override fun onMappingAlready(msg: String?) = on("onMappingAlready", msg)
    override fun onMappingSuccess(msg: String?) = on("onMappingSuccess", msg)
    override fun onMappingFailed(msg: String?) = on("onMappingFailed", msg)
    override fun onRegisterSuccess(loginCode: String?, clientId: String?) = on("onRegisterSuccess", loginCode, clientId)
    override fun onRegisterError(errorMessage: String?) = on("onRegisterError", errorMessage)
    override fun onForgotSuccess(loginCode: String?, clientId: String?) = on("onForgotSuccess", loginCode, clientId)
    override fun onForgotError(errorObject: String?) = on("onForgotError", errorObject)
    override fun onGetInfoSuccess(json: String?, expiresSecond: Int) = on("onGetInfoSuccess", json, expiresSecond)
    override fun onGetInfoFailed(errorMessage: String?) = on("onGetInfoFailed", errorMessage)
    /**
     * Models are reduced to plain values so tests compare strings. A screen becomes its name, and
     * an event becomes category/action/label, e.g. Account/Sign In Start/ with an empty label.
     */
    override fun onReceivedScreen(screens: Screens?) = on("onReceivedScreen", screens?.screenName)
    override fun onReceivedEvent(events: Events?) = on("onReceivedEvent", events?.run { "$category/$action/$label" })
    override fun onRevokeAlready() = on("onRevokeAlready")
}

/** Job 16: each LoginService call, made by a host activity, reaches its listener callback with the right arguments. */
@RunWith(RobolectricTestRunner::class)
class LoginServiceTest {

    private val app = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<LegacyHost>
    private lateinit var host: LegacyHost
    private lateinit var service: LoginService
    /**
     * The message that each call made without a session reports.
     */
    private val loginRequired = "Please login before using function."

    private fun start() {
        startApp()
        // a device that sets its clock automatically
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 1)
        controller = Robolectric.buildActivity(LegacyHost::class.java).setup()
        host = controller.get()
        // Uses staging, with two scopes and a redirect that the sign-in URL must carry.
        service = LoginService(host, mutableListOf("public_profile", "email"), "https://host.example/back", SDKEnvironment.STAGING)
        service.setClientId("1234")
        // The host is set up before service is assigned, so its first onResume finds no service
        // and only later resumes reach it.
        host.service = service
    }

    /** The arguments of the first call named [name] the host heard (waiting for it); the call is taken off the list. */
    private fun heard(name: String): List<Any?> {
        await { host.heard.any { it[0] == name } }
        // Waits for a matching entry, takes the oldest and removes it, so a second call with the
        // same name is read next time. It then drops the name: [onLoginSuccess, json, 3600] gives
        // [json, 3600].
        return host.heard.first { it[0] == name }.also { host.heard.remove(it) }.drop(1)
    }

    /** The screen the host started, created as the system would, once its page is loading. */
    private fun <T : Activity> screen(type: Class<T>): T {
        val started = shadowOf(host).nextStartedActivity
        // Fails at once if the host started a different screen from the one expected.
        assertEquals(type.name, started.component?.className)
        // Reading page waits until the screen's web view has loaded a URL.
        return Robolectric.buildActivity(type, started).setup().get().also { it.page }
    }

    private val Activity.page: WebView
        get() = findViewById<WebView>(R.id.webView).also { web -> await { shadowOf(web).lastLoadedUrl != null } }

    /**
     * nanoTime gives each username a new value, so repeated registrations do not reuse an account.
     */
    private fun newAccount() = mapOf("username" to "legacy${System.nanoTime()}@example.com", "password" to "pw-1")

    /**
     * Reads the sub claim from a token payload JSON.
     */
    private fun sub(json: Any?) = JSONObject(json as String).getString("sub")

    /** Signs a new account up and in through LoginService.register; returns onLoginSuccess's arguments. */
    private fun signIn(): List<Any?> {
        // The final true ends registration in onLoginSuccess; with false,
        // registerRecoveryCancelAndErrors gets onRegisterSuccess instead.
        service.register("en", "13.75", "100.5", "", true)
        Browser.follow(screen(AuthWebViewActivity::class.java).page, newAccount())
        return heard("onLoginSuccess")
    }

    @Test
    fun constructionSettingsLoginAndSessionReads() {
        start()
        // setBuildConfig drives AuthConfig.isDebugging and is set back to false, so the rest of
        // the test runs without debugging.
        service.setBuildConfig(true)
        assertTrue(AuthConfig.isDebugging)
        service.setBuildConfig(false)
        assertFalse(service.isLogin)
        assertEquals(null, service.accessToken)
        assertEquals("", service.refreshToken)
        // Even signed out, getLoginInfo answers through onLoginSuccess, with a null payload and 0
        // seconds.
        service.getLoginInfo()
        assertEquals(listOf(null, 0), heard("onLoginSuccess"))

        service.login("th", "13.75", "100.5", true)
        val page = screen(AuthWebViewActivity::class.java).page
        val url = shadowOf(page).lastLoadedUrl
        // The sign-in URL must carry the staging path, the client id, the redirect, latitude and
        // longitude joined by a comma, the language, and the scopes joined by commas.
        for (part in listOf("/staging/signin?", "client_id=1234", "redirect_uri=https://host.example/back",
                "latlong=13.75,100.5", "lang=th", "scope=public_profile,email")) {
            assertTrue("$part in $url", url.contains(part))
        }
        // The fixed account's payload has sub 1001, the client id as audience, and an expiry of
        // 3600 seconds.
        Browser.follow(page, mapOf("username" to "alice@example.com", "password" to "alice-pass-1"))
        val (payload, expires) = heard("onLoginSuccess")
        assertEquals("1001", sub(payload))
        assertEquals("1234", JSONObject(payload as String).getString("aud"))
        assertEquals(3600, expires)
        assertTrue(service.isLogin)
        // The service reads its tokens from the same preference repository that the sign-in wrote
        // to.
        assertEquals(RepositoryModule.authPreferenceRepository.accessToken, service.accessToken)
        assertEquals(RepositoryModule.authPreferenceRepository.refreshToken, service.refreshToken)
        service.getLoginInfo()
        assertEquals(listOf(payload, 3600), heard("onLoginSuccess"))
        // Signing in records the host class's canonical name in preferences.
        assertEquals(LegacyHost::class.java.canonicalName, RepositoryModule.authPreferenceRepository.clientClass)

        // The constructor with an environment stores it, and the one without an environment stores
        // staging.
        LoginService(host, mutableListOf("public_profile"), "https://host.example/back", true, SDKEnvironment.PRODUCTION)
        assertEquals("production", RepositoryModule.authPreferenceRepository.environment)
        LoginService(host, mutableListOf("public_profile"), true, "https://host.example/back")
        assertEquals("staging", RepositoryModule.authPreferenceRepository.environment)
    }

    @Test
    fun registerRecoveryCancelAndErrors() {
        start()
        val account = newAccount()
        // Without auto login, registration returns a login code and the client id instead of a
        // session.
        service.register("en", "", "", "", false)
        Browser.follow(screen(AuthWebViewActivity::class.java).page, account)
        val (code, clientId) = heard("onRegisterSuccess")
        assertTrue((code as String).isNotEmpty())
        assertEquals("1234", clientId)

        // Recovery is driven with the same username and a new password.
        val newPassword = mapOf("username" to account.getValue("username"), "new_password" to "pw-2")
        service.recovery("en", "", "", false)
        Browser.follow(screen(AuthWebViewActivity::class.java).page, newPassword)
        val (forgotCode, forgotClient) = heard("onForgotSuccess")
        assertTrue((forgotCode as String).isNotEmpty())
        assertEquals("1234", forgotClient)
        service.recovery("en", "", "", true)
        // Adding a pair whose key already exists replaces it, so this run sets pw-3. With auto
        // login, recovery ends in onLoginSuccess with 3600 seconds.
        Browser.follow(screen(AuthWebViewActivity::class.java).page, newPassword + ("new_password" to "pw-3"))
        assertEquals(3600, heard("onLoginSuccess")[1])

        service.login("en", "", "", true)
        // Closing the screen reports onCanceled.
        screen(AuthWebViewActivity::class.java).findViewById<View>(R.id.btnClose).performClick()
        heard("onCanceled")

        // what a page answers when it cannot give a result (here: no client id)
        val error = URLEncoder.encode("{\"error\":{\"code\":\"4045\"}}", "UTF-8")
        // Each case pairs a call, the redirect its page sends, and the expected callback with its
        // message. With an error body, code_success fails the state check and the register and
        // recovery redirects fail the login-code check. Register with auto login reports through
        // onLoginError.
        for ((call, redirect, expected) in listOf(
            Triple({ service.login("en", "", "", true) }, "code_success", listOf("onLoginError", "State parameter does not match.")),
            Triple({ service.register("en", "", "", "", false) }, "register_success", listOf("onRegisterError", "Login code does not match.")),
            Triple({ service.register("en", "", "", "", true) }, "register_success", listOf("onLoginError", "Login code does not match.")),
            Triple({ service.recovery("en", "", "", false) }, "forgotpassword_success", listOf("onForgotError", "Login code does not match.")))) {
            call()
            val page = screen(AuthWebViewActivity::class.java).page
            // The redirect goes straight to the page's web view client as a custom-scheme URL,
            // with the URL-encoded error as its query.
            shadowOf(page).webViewClient.shouldOverrideUrlLoading(page, "trueid://$redirect?$error")
            // The callback named first in the expected list is awaited, and its arguments are
            // compared with the rest of that list.
            assertEquals(expected.drop(1), heard(expected[0]))
        }
    }

    @Test
    fun verifyThaiId() {
        start()
        // Before any sign-in, mapping fails with the login-required message.
        service.verifyThaiId("en")
        assertEquals(listOf(loginRequired), heard("onMappingFailed"))
        signIn()
        fun map(thaiId: String) {
            service.verifyThaiId("th")
            Browser.follow(screen(MappingWebViewActivity::class.java).page, mapOf("thai_id" to thaiId))
        }
        // Builds twelve digits from 1 to 9 plus a check digit. With weights 13 down to 2 and r the
        // weighted sum mod 11, the check digit is (11 - r) mod 10. For all ones the sum is 90, r
        // is 2 and the digit is 9, giving 1111111111119.
        fun newThaiId() = List(12) { Random.nextInt(1, 10) }.let { digits ->
            digits.joinToString("") + (11 - digits.withIndex().sumOf { (i, d) -> d * (13 - i) } % 11) % 10
        }
        // The first id maps the account; a second, different id on the same account then reports
        // Mapping Already.
        map(newThaiId())
        assertEquals(listOf("Mapping Success"), heard("onMappingSuccess"))
        map(newThaiId())
        assertEquals(listOf("Mapping Already"), heard("onMappingAlready"))
        service.verifyThaiId("en")
        screen(MappingWebViewActivity::class.java).findViewById<View>(R.id.btnClose).performClick()
        heard("onCanceled")
    }

    @Test
    fun tokenCallsAndLogout() {
        start()
        // These listeners record into host.heard, so heard can wait for them like service
        // callbacks.
        val verify = object : VerifyListener {
            override fun onVerifySuccess(accessToken: String?) = host.on("onVerifySuccess", accessToken)
            override fun onVerifyFailed(errorMsg: String?) = host.on("onVerifyFailed", errorMsg)
        }
        val refresh = object : TrueIDInterface.RefreshTokenListener {
            override fun onSuccess(accessToken: String) = host.on("refreshSuccess", accessToken)
            override fun onError(message: String) = host.on("refreshError", message)
        }
        val binding = object : TrueIDInterface.BindingTrueMoneyListener {
            override fun onBindingSuccess(accessToken: String?) = host.on("onBindingSuccess", accessToken)
            override fun onBindingError(message: String?) = host.on("onBindingError", message)
        }
        // Only the payload of onLoginSuccess is kept, for comparing its sub later.
        val (payload) = signIn()

        service.selfVerify(verify)
        // selfVerify hands back the current access token.
        assertEquals(listOf(service.accessToken), heard("onVerifySuccess"))
        val before = service.accessToken
        // A refresh with the accepted key issues a new token, which becomes the service's access
        // token.
        service.forceRefresh("key:stand-in-force-refresh-key", refresh)
        val (refreshed) = heard("refreshSuccess")
        assertNotEquals(before, refreshed)
        assertEquals(service.accessToken, refreshed)
        service.forceRefresh("wrong-key", refresh)
        // A wrong key is reported as one string holding the server's code and message.
        assertEquals(listOf("(1403006) Invalid secret key."), heard("refreshError"))
        // Binding also replaces the session's access token.
        service.bindingTrueMoney(host, "tmn-1", binding)
        val (bound) = heard("onBindingSuccess")
        assertNotEquals(refreshed, bound)
        assertEquals(service.accessToken, bound)
        service.getProfileMore()
        val (json, expires) = heard("onGetInfoSuccess")
        // The profile's uid matches the sign-in payload's sub, with 3600 seconds to expiry.
        assertEquals(sub(payload), JSONObject(json as String).getString("uid"))
        assertEquals(3600, expires)

        service.logout()
        // Logout reports success with no JSON and ends the session.
        assertEquals(listOf(true, null), heard("onLogoutRespond"))
        assertFalse(service.isLogin)
        // After logout, verify, refresh and binding report the login-required message, while
        // getProfileMore reports an error that contains 401.
        service.selfVerify(verify)
        assertEquals(listOf(loginRequired), heard("onVerifyFailed"))
        service.forceRefresh("key:stand-in-force-refresh-key", refresh)
        assertEquals(listOf(loginRequired), heard("refreshError"))
        service.bindingTrueMoney(host, "tmn-1", binding)
        assertEquals(listOf(loginRequired), heard("onBindingError"))
        service.getProfileMore()
        assertTrue((heard("onGetInfoFailed")[0] as String).contains("401"))
    }

    @Test
    fun qrScannerAndQrData() {
        start()
        val qr = object : QRScanListener {
            override fun onSuccess(result: String) = host.on("qrSuccess", result)
            override fun onError(message: String?) = host.on("qrError", message)
            override fun onCancel() = host.on("qrCancel")
        }
        service.openQRScanner(qr)
        // Both calls fail before sign-in, so two qrError entries are queued and each assert
        // consumes one.
        service.sendQRData("{\"qr\":\"1\"}", qr)
        assertEquals(listOf(loginRequired), heard("qrError"))
        assertEquals(listOf(loginRequired), heard("qrError"))
        signIn()
        service.sendQRData("{\"qr\":\"abc\"}", qr)
        // Once signed in, sending data succeeds with an empty result string.
        assertEquals(listOf(""), heard("qrSuccess"))
        service.openQRScanner(qr)
        // Signed in, the scanner entry point opens the newer QrLoginActivity.
        assertEquals(QrLoginActivity::class.java.name, shadowOf(host).nextStartedActivity.component?.className)

        service.openQRGeneral(object : TrueIDInterface.QRGeneralListener {
            override fun onSuccess(result: String) = host.on("generalSuccess", result)
            override fun onCancel() = host.on("generalCancel")
        })
        // The general scanner still uses the older QRGeneralActivity, driven through the Legacy
        // helpers.
        val (general, scan) = Legacy.started(host, QRGeneralActivity::class.java)
        Legacy.scan(general, scan, "ticket-42")
        assertEquals(listOf("ticket-42"), heard("generalSuccess"))
    }

    @Test
    fun trueIdAppAndUpdatePasswordToast() {
        start()
        // The other app's package is not installed yet, so it is not found.
        service.FindTrueIDApp()
        assertEquals(listOf(false), heard("onFindTrueIDApp"))
        service.callTrueIDApp()
        // Calling the missing app asks to install it, and the positive button opens its store
        // page.
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        assertEquals(app.getString(R.string.trueid_install_app), shadowOf(dialog).message)
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        // Idling the main looper lets the click's posted work run before the started intent is
        // read.
        ShadowLooper.idleMainLooper()
        assertEquals("market://details?id=com.vellelia.trueidapp", shadowOf(host).nextStartedActivity.dataString)

        // Registering a launcher activity for that package makes it count as installed.
        val trueId = ComponentName("com.vellelia.trueidapp", "com.vellelia.trueidapp.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(trueId)
        shadowOf(app.packageManager).addIntentFilterForActivity(trueId,
            IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        service.FindTrueIDApp()
        assertEquals(listOf(true), heard("onFindTrueIDApp"))
        // the referral is the host's scheme, from its trueid_client_scheme_for_sdk resource
        RepositoryModule.authPreferenceRepository.clientScheme = "legacyhost"
        service.callTrueIDApp()
        val launch = shadowOf(host).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW to "trueid://?referral=legacyhost", launch.action to launch.dataString)

        // A host that does not implement the listener gets a log line instead of a callback.
        val plain = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        LoginService(plain, mutableListOf("public_profile"), "https://host.example/back", SDKEnvironment.STAGING).FindTrueIDApp()
        assertTrue(ShadowLog.getLogs().any { it.msg == "${HostActivity::class.java.canonicalName} does not implement onFindTrueIDApp()" })

        service.updatePassword("en", "", "", object : TrueIDInterface.ChangePasswordListener {
            override fun onChangePasswordSuccess(accessToken: String) = host.on("changed")
            override fun onChangePasswordError(message: String) = host.on("changed")
        })
        // updatePassword only shows a toast and calls neither listener method.
        assertEquals("updatePassword() Not implemented yet.", ShadowToast.getTextOfLatestToast())
        assertTrue(host.heard.none { it[0] == "changed" })
    }

    @Test
    fun analyticsAndSingleSignOnReachTheHost() {
        start()
        // no other app is signed in; single sign-on runs whenever the host resumes
        UtilsModule.fileExternal.deleteFileToken()
        // Granted so the shared token file can be read and written.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE)
        controller.pause().resume()

        service.login("en", "", "", true)
        val page = screen(AuthWebViewActivity::class.java).page
        val url = shadowOf(page).lastLoadedUrl
        // Page start and finish are replayed on the client so the sign-in start event is tracked.
        shadowOf(page).webViewClient.onPageStarted(page, url, null)
        shadowOf(page).webViewClient.onPageFinished(page, url)
        // The event entry is checked in place rather than removed, so it stays in heard.
        await { listOf("onReceivedEvent", "Account/Sign In Start/") in host.heard }
        // The page's analytics bridge turns a LOGIN page_view into the SDK Sign In screen.
        val bridge = shadowOf(page).getJavascriptInterface("AnalyticsWebInterface") as SilentLoginWebInterface
        bridge.logEvent("page", "{\"event\":\"page_view\",\"page_name\":\"LOGIN\"}")
        assertEquals(listOf("SDK Sign In"), heard("onReceivedScreen"))

        val (other) = signIn()
        // The first account's session is copied from the shared token file before a second sign-in
        // overwrites it.
        val otherSession = Gson().fromJson(UtilsModule.fileExternal.readFileToken(), RootTokenModel::class.java)
        signIn()
        // another app signs in as the other account: the shared token file holds its session
        with(otherSession) { UtilsModule.fileExternal.writeFileToken(clientId!!, rootAccessToken!!, rootRefreshToken!!) }
        // Resuming adopts the file's session: the refresh succeeds and the access token belongs to
        // the first account.
        controller.pause().resume()
        assertEquals(listOf(true), heard("onRefreshAccessToken"))
        assertEquals(sub(other), sub(AuthUtils.getPayload(service.accessToken)))
        // another app signs out: the shared token file is gone
        UtilsModule.fileExternal.deleteFileToken()
        // Resuming with no token file ends the session and reports onRevokeAlready.
        controller.pause().resume()
        heard("onRevokeAlready")
        assertFalse(service.isLogin)
    }
}
