/*
 * Drives the web sign-in, sign-up and recovery screens as a host app opens them. startHost resets
 * the SDK and binds a host activity, and open runs the host's call and builds AuthWebViewActivity
 * from the intent it started. Browser.follow posts the page's form to the local auth server and
 * hands the redirect back to the screen's WebViewClient. The listener records each callback in
 * heard, and result runs the main looper until one arrives, requiring exactly one. Beyond the
 * happy paths, the tests cover a forged state, a refused code exchange, a page load error, cancel
 * by close or back, and closeAuth.
 */
package com.weldalia.authentication.login

import android.net.Uri
import android.view.View
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import com.google.gson.Gson
import com.weldalia.authentication.Browser
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.R
import com.weldalia.authentication.await
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UtilsModule
import com.weldalia.authentication.domain.model.RootTokenModel
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.startApp
import java.net.URLEncoder
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/** Jobs 2-4 and closeAuth: the sign-in, sign-up and recovery screens as a host app opens them. */
@RunWith(RobolectricTestRunner::class)
class WebSignInTest {

    private val heard = mutableListOf<String>()
    private val listener = object : AuthActionListener {
        override fun onLoginSuccess() { heard += "success" }
        override fun onLoginError(message: String?) { heard += "error: $message" }
        override fun onLoginCancel() { heard += "cancel" }
        // The tests below expect this callback instead of onLoginSuccess when register or recovery
        // is called with false.
        override fun onRetrievedLoginCode(loginCode: String?) { heard += "code: $loginCode" }
    }
    private lateinit var host: HostActivity
    /**
     * The screen is kept as its controller rather than the activity, so the closeAuth test can
     * pause and resume it.
     */
    private lateinit var screen: ActivityController<AuthWebViewActivity>
    private lateinit var webView: WebView

    private fun startHost() {
        startApp()
        AuthManager.clientId = "1234"
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        AuthManager.initial(host)
    }

    /** The host's [call] starts the screen; it is created as the system would, and loads its page. */
    private fun open(call: () -> Unit) {
        // heard is cleared before the call, so result sees only this screen's callback.
        heard.clear()
        call()
        screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        webView = screen.get().findViewById(R.id.webView)
        await { shadowOf(webView).lastLoadedUrl != null }
    }

    private fun result(): String {
        await { heard.isNotEmpty() }
        return heard.single()
    }

    /**
     * nanoTime makes each e-mail unique, so registration never meets an account created by an
     * earlier test or run on the same server.
     */
    private fun newAccount() = mapOf("username" to "web${System.nanoTime()}@example.com", "password" to "pw-1")

    /**
     * The recovery form takes the username and a new password; its redirect goes to the screen
     * like any sign-in.
     */
    private fun recover(account: Map<String, String>) =
        Browser.follow(webView, mapOf("username" to account.getValue("username"), "new_password" to "pw-2"))

    @Test
    fun theLaterOfTwoBoundScreensStillOpensSignInAfterTheEarlierCloses() {
        startHost()
        val earlier = Robolectric.buildActivity(HostActivity::class.java).setup()
        AuthManager.addLifecycleOwner(earlier.get())
        AuthManager.addLifecycleOwner(host)
        // Destroying the earlier owner must not stop login from starting the screen from the
        // remaining owner.
        earlier.destroy()
        AuthManager.login(listener)
        assertEquals(AuthWebViewActivity::class.java.name, shadowOf(host).nextStartedActivity?.component?.className)
    }

    @Test
    fun login() {
        startHost()
        // The token file is deleted first, so the check at the end sees a file written by this
        // sign-in.
        UtilsModule.fileExternal.deleteFileToken()
        open { AuthManager.login(listener) }
        // The authorize URL must carry a PKCE challenge made with S256.
        assertTrue(shadowOf(webView).lastLoadedUrl.contains("code_challenge_method=S256"))
        Browser.follow(webView, mapOf("username" to "alice@example.com", "password" to "alice-pass-1"))
        assertEquals("success", result())
        assertTrue(screen.get().isFinishing)
        assertEquals("1001", AuthManager.getProfileCache()?.payload?.sub)
        // The shared file's rootAccessToken must equal the one in preferences, so the file is
        // written at sign-in.
        val file = Gson().fromJson(UtilsModule.fileExternal.readFileToken(), RootTokenModel::class.java)
        assertEquals(RepositoryModule.authPreferenceRepository.rootAccessToken, file.rootAccessToken)
    }

    @Test
    fun register() {
        startHost()
        // With true, registration ends signed in and reports success rather than a login code.
        open { AuthManager.register(true, listener) }
        Browser.follow(webView, newAccount())
        assertEquals("success", result())
        assertTrue(AuthManager.isLoggedIn())
    }

    @Test
    fun recovery() {
        startHost()
        val account = newAccount()
        open { AuthManager.register(false, listener) }
        Browser.follow(webView, account)
        // result() waits for registration to finish, so the account exists before recovery starts.
        result()
        open { AuthManager.recovery(true, listener) }
        recover(account)
        assertEquals("success", result())
        assertTrue(AuthManager.isLoggedIn())
    }

    @Test
    fun withoutAutoLoginTheHostGetsTheLoginCodeOnly() {
        startHost()
        val account = newAccount()
        open { AuthManager.register(false, listener) }
        Browser.follow(webView, account)
        // With false, only a non-blank login code is reported, and the last assertion shows that
        // no session is left.
        assertTrue(result().matches(Regex("code: \\S+")))
        open { AuthManager.recovery(false, listener) }
        recover(account)
        assertTrue(result().matches(Regex("code: \\S+")))
        assertFalse(AuthManager.isLoggedIn())
    }

    @Test
    fun stateMismatchExchangeAndPageErrorsGiveOnLoginError() {
        startHost()
        open { AuthManager.login(listener) }
        val url = shadowOf(webView).lastLoadedUrl
        // The state sent in the authorize URL is what the redirect must echo back.
        val state = Uri.parse(url).getQueryParameter("state")!!
        val redirect = Browser.submit(Browser.page(url), mapOf("username" to "bob@example.com", "password" to "bob-pass-2"))
        // Every occurrence of the real state is replaced, so the state in the redirect no longer
        // matches the one sent.
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, redirect.replace(state, "forged"))
        assertEquals("error: State parameter does not match.", result())

        open { AuthManager.login(listener) }
        val ownState = Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameter("state")
        // The redirect's query is URL-encoded JSON carrying the screen's own state. The state
        // check therefore passes, and the bogus code reaches the exchange, whose error (code
        // 1400101) reaches the listener.
        val unknownCode = URLEncoder.encode("{\"code\":\"unknown\",\"state\":\"$ownState\"}", "UTF-8")
        shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, "trueid://code_success?$unknownCode")
        val exchangeError = result()
        assertTrue(exchangeError, exchangeError.startsWith("error: ") && exchangeError.contains("1400101"))
        assertFalse(AuthManager.isLoggedIn())

        open { AuthManager.login(listener) }
        // A minimal main-frame request for the page URL, so the error counts as a failure of the
        // page itself.
        val page = object : WebResourceRequest {
            override fun getUrl() = Uri.parse(shadowOf(webView).lastLoadedUrl)
            override fun isForMainFrame() = true
            override fun isRedirect() = false
            override fun hasGesture() = false
            override fun getMethod() = "GET"
            override fun getRequestHeaders() = emptyMap<String, String>()
        }
        shadowOf(webView).webViewClient.onReceivedError(webView, page, object : WebResourceError() {
            override fun getErrorCode() = -2
            override fun getDescription() = "net::ERR_INTERNET_DISCONNECTED"
        })
        // The error's code and description appear in the message as "(code : description)", and
        // the screen finishes.
        assertEquals("error: Authentication WebView error.(-2 : net::ERR_INTERNET_DISCONNECTED)", result())
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun closeAndBackCancel() {
        startHost()
        open { AuthManager.openAuthWebView(OpenFunction.LOGIN, listener) }
        screen.get().findViewById<View>(R.id.btnClose).performClick()
        assertEquals("cancel", result())
        assertTrue(screen.get().isFinishing)
        open { AuthManager.register(true, listener) }
        // Back on the sign-up screen is reported as cancel, just as the close button is.
        screen.get().onBackPressed()
        assertEquals("cancel", result())
        assertTrue(screen.get().isFinishing)
    }

    @Test
    fun closeAuthClosesTheScreenOnItsNextResume() {
        startHost()
        open { AuthManager.login(listener) }
        AuthManager.closeAuth()
        // closeAuth does not finish the screen at once; it finishes on the next resume, without
        // any listener callback.
        assertFalse(screen.get().isFinishing)
        screen.pause().resume()
        assertTrue(screen.get().isFinishing)
        assertTrue(heard.isEmpty())
    }
}
