/*
 * Calls the sign-in page's JavaScript bridge, registered on the WebView as AnalyticsWebInterface,
 * the way page script would. It checks what reaches the app: user data on an AccountManager
 * account, scripts evaluated back into the page, toolbar button visibility, analytics callbacks
 * and biometric prompts. open starts the app, opens AuthWebViewActivity from a host and replays
 * the page callbacks for a chosen URL, which decides whether the bridge accepts calls. js runs
 * each call on its own thread and rethrows any failure, and answers are awaited by running the
 * main looper.
 */
package com.weldalia.authentication.login

import android.accounts.AccountManager
import android.hardware.biometrics.BiometricManager
import android.hardware.biometrics.BiometricPrompt
import android.view.View
import android.webkit.WebView
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.R
import com.weldalia.authentication.await
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthAnalyticsListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.presentation.login.SilentLoginWebInterface
import com.weldalia.authentication.startApp
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.concurrent.thread
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBiometricManager
import org.robolectric.shadows.ShadowBiometricPrompt
import org.robolectric.shadows.ShadowLooper

/** Job 15: the sign-in page's JavaScript bridge (AnalyticsWebInterface), called as the page's script does. */
@RunWith(RobolectricTestRunner::class)
class JavaScriptBridgeTest {

    private val app = RuntimeEnvironment.getApplication()
    private val accounts = AccountManager.get(app)
    /**
     * This is a getter, so the account type is read from resources on each use, which is always
     * after the app has started.
     */
    private val accountType get() = app.getString(R.string.trueid_silent_login_account_type)
    private lateinit var screen: AuthWebViewActivity
    private lateinit var webView: WebView
    private lateinit var bridge: SilentLoginWebInterface

    /** The sign-in screen a host opened, its browser on [pageUrl] (by default the page it was sent to). */
    private fun open(pageUrl: String? = null) {
        startApp()
        AuthManager.clientId = "1234"
        val host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        AuthManager.initial(host)
        AuthManager.login(object : AuthActionListener {
            override fun onLoginSuccess() = Unit
            override fun onLoginError(message: String?) = Unit
            override fun onLoginCancel() = Unit
        })
        screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        webView = screen.findViewById(R.id.webView)
        await { shadowOf(webView).lastLoadedUrl != null }
        // The URL given to the page callbacks below is what the bridge checks. A URL off the
        // whitelist makes it ignore every call.
        val url = pageUrl ?: shadowOf(webView).lastLoadedUrl
        // Robolectric's WebView loads nothing, so the client learns of the page only through these
        // two calls, in start-then-finish order.
        shadowOf(webView).webViewClient.onPageStarted(webView, url, null)
        shadowOf(webView).webViewClient.onPageFinished(webView, url)
        bridge = shadowOf(webView).getJavascriptInterface("AnalyticsWebInterface") as SilentLoginWebInterface
    }

    /** Runs [call] on a thread of its own, as a WebView runs the bridge on its JavaScript thread. */
    private fun js(call: SilentLoginWebInterface.() -> Unit) {
        var failure: Throwable? = null
        // join waits for the call to end. The failure is captured on the worker thread and
        // rethrown here, so an exception inside the bridge fails the test.
        thread { runCatching { bridge.call() }.onFailure { failure = it } }.join()
        failure?.let { throw it }
    }

    /**
     * lastEvaluatedJavascript keeps only the latest script, so each answer must be awaited before
     * the next call that could answer.
     */
    private fun awaitScript(script: String) = await { shadowOf(webView).lastEvaluatedJavascript == script }

    @Test
    fun pageDataIsKeptOnTheAccount() {
        open()
        js { setLocal("profile", "{\"a\":1}") }
        // setLocal creates the account on first use; single() also proves that no second account
        // of this type appears.
        val account = accounts.getAccountsByType(accountType).single()
        assertEquals("TRUEID", account.name)
        js { getLocal("profile") }
        // getLocal answers by evaluating getLocal(...) in the page, with the stored JSON as its
        // argument.
        awaitScript("javascript:getLocal({\"a\":1})")
        js { delLocal("profile") }
        // delLocal leaves the key holding "" rather than removing it.
        assertEquals("", accounts.getUserData(account, "profile"))
        js { getLocal("other") }
        // A key with no stored value answers with an empty object.
        awaitScript("javascript:getLocal({})")
    }

    @Test
    fun pagesOutsideTheWhitelistAreRefused() {
        // The second URL puts the allowed host inside a foreign domain. It must be refused too, so
        // matching the host by prefix alone would fail this test.
        for (url in listOf("https://evil.example/signin", "https://accounts.example.evil.example/signin")) {
            open(url)
            js {
                setLocal("profile", "{}")
                getLocal("profile")
                handleButton("{\"back_btn\":\"0\",\"close_btn\":\"0\"}")
                checkBioInfo()
                bioAuth()
            }
            // Idling the main looper lets any UI change a call might have posted take effect
            // before the checks.
            ShadowLooper.idleMainLooper()
            assertEquals(0, accounts.getAccountsByType(accountType).size)
            assertNull(shadowOf(webView).lastEvaluatedJavascript)
            // back_btn "0" would have hidden the back button, so VISIBLE shows that handleButton
            // was ignored.
            assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnBack).visibility)
        }
    }

    @Test
    fun pageEventsAndButtonsReachTheHost() {
        val screenNames = CopyOnWriteArrayList<String>()
        val tracked = CopyOnWriteArrayList<String>()
        // The listener is registered before open, so the screen and events from this session reach
        // it.
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) { screenNames += screens.screenName }
            override fun onReceiveEvent(events: Events) = Unit
            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) {
                // Screen, event and URL are joined into one string, so the assertion checks all
                // three together.
                with(analyticsFirebaseModel) { tracked += "$loadingScreen/$loadingEvent@$loadingUrl" }
            }
            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) = Unit
        })
        open()
        js { logEvent("page", "{\"event\":\"page_view\",\"page_name\":\"LOGIN\"}") }
        // A page_view for page LOGIN is reported as the screen "SDK Sign In".
        await { "SDK Sign In" in screenNames }
        js { logEvent("tap", "{\"event\":\"tap_sign_in\",\"page_name\":\"LOGIN\"}") }
        // Other events go to onReceiveTrackFirebase along with the WebView's current URL.
        await { "LOGIN/tap_sign_in@${shadowOf(webView).lastLoadedUrl}" in tracked }
        js { handleButton("{\"back_btn\":\"0\",\"close_btn\":\"1\"}") }
        // back_btn "0" makes the back button INVISIBLE, and close_btn "1" keeps the close button
        // VISIBLE.
        await { screen.findViewById<View>(R.id.btnBack).visibility == View.INVISIBLE }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.btnClose).visibility)
    }

    @Test
    fun biometricsAnswerThePage() {
        open()
        js { checkBioInfo() }
        // biometricsStatus is 1 while the biometric manager can authenticate, and 0 after
        // setCanAuthenticate(false) below.
        awaitScript("javascript:readBioInfo({\"biometricsStatus\":1,\"biometricsTitle\":\"Sign in with biometrics\"})")
        js { bioAuth() }
        await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // Completing the current prompt reaches the page as onBioAuthSuccess.
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully()
        awaitScript("javascript:onBioAuthSuccess()")
        js { bioAuth() }
        await { ShadowBiometricPrompt.getCurrentPrompt() != null }
        // failCurrentSessionOnce leaves that session current, so the error on the next line still
        // reaches it.
        ShadowBiometricPrompt.failCurrentSessionOnce()
        awaitScript("javascript:onBioAuthFail()")
        // A user-cancelled error is answered with onBioAuthCancel, not onBioAuthFail.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "cancelled")
        awaitScript("javascript:onBioAuthCancel()")

        Shadow.extract<ShadowBiometricManager>(app.getSystemService(BiometricManager::class.java)).setCanAuthenticate(false)
        js { checkBioInfo() }
        awaitScript("javascript:readBioInfo({\"biometricsStatus\":0,\"biometricsTitle\":\"Sign in with biometrics\"})")
    }
}
