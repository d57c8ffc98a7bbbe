/*
 * Opens the web sign-in dialog over a Robolectric WebView and plays the browser's side with
 * Browser.follow, or injects redirects straight into the dialog's WebViewClient. open wires two
 * recorders: got for OnDialogVerification and ChangePasswordListener callbacks, and heard for the
 * listener passed first. Tests then assert the full ordered content of both. Several dialogs are
 * chained within one test, so later expected lists also hold entries from earlier steps.
 */
package com.vellelia.truelifelogin.dialogs

import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import com.vellelia.truelifelogin.Heard
import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.Legacy.CLIENT
import com.vellelia.truelifelogin.Legacy.pf
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.internal.JWTUtilsSDK
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.Auth0
import com.weldalia.authentication.Browser
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.await
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import java.time.Duration
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class DialogVerificationTest {

    private val heard = Heard()
    private val got = mutableListOf<String>()
    private val alice = arrayOf("username" to "alice@example.com", "password" to "alice-pass-1")
    private lateinit var activity: HostActivity

    @Before
    fun start() {
        Legacy.start()
        activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
    }

    private fun open(url: String, funName: String = "") = DialogVerification(activity, null, pf, url, funName).apply {
        setOnDialogVerification(heard.listener, object : DialogVerification.OnDialogVerification {
            override fun onGetInfo(truemoney: String) { got += "info $truemoney" }
            override fun openDialog(url: String) { got += "open $url" }
            override fun onRefreshToken() { got += "refresh token" }
            override fun onOpenNative() { got += "native" }
            override fun onRevoke() { got += "revoke" }
        })
        setOnChangePassword(object : TrueIDInterface.ChangePasswordListener {
            override fun onChangePasswordSuccess(accessToken: String) { got += "password changed ${accessToken == pf.access_token_client}" }
            override fun onChangePasswordError(message: String) { got += "password $message" }
        })
        show()
    }

    /**
     * The shadow of this WebView holds the installed client and the last loaded URL and headers.
     */
    private val DialogVerification.webView: WebView get() = findViewById(R.id.webView)

    /**
     * Hands a URL to the dialog's own shouldOverrideUrlLoading, as if the page had navigated
     * there, without loading anything.
     */
    private fun DialogVerification.redirect(url: String) = shadowOf(webView).webViewClient.shouldOverrideUrlLoading(webView, url)

    /** The browser's part; the SDK's ends with the dialog. */
    private fun DialogVerification.follow(vararg fields: Pair<String, String>) {
        Browser.follow(webView, mapOf(*fields))
        await { !isShowing }
    }

    /** The host's sign-in address; with PKCE the verifier rides in braces, where the dialog takes it. */
    private fun signInUrl(pkce: Boolean = true) = "${APIs.web_signin_url}?client_id=$CLIENT&state=s-1&redirect_uri=${pf.reDirectUrl}" +
        if (pkce) Auth0.createCodeVerifier().let { "&code_challenge=${Auth0.createCodeChallenge(it)}&code_challenge_method=S256{$it}" } else ""

    /**
     * Reads the sub claim from the stored access token's body, which identifies the account the
     * token belongs to.
     */
    private fun sub() = JSONObject(JWTUtilsSDK.getBody(pf.access_token_client)).getString("sub")

    @Test
    fun webSignInExchangesTheCodeAndStoresTokens() {
        open(signInUrl()).follow(*alice)
        assertEquals(listOf("info register"), got)
        assertEquals("1001", sub())
    }

    @Test
    fun signInResultsOtherThanAMatchingCode() {
        val other = open(signInUrl())
        // The state s-2 does not match the s-1 that signInUrl sends, so a well-formed code is
        // still refused. The result is one onLoginError whose service_code is checked, and the
        // dialog closes.
        other.redirect("trueid://code_success?" + URLEncoder.encode("""{"code":"c","state":"s-2"}""", "UTF-8"))
        assertEquals("onLoginError 1400180", heard.calls.single().let { "${it.first} ${JSONObject(it.second[0] as String)["service_code"]}" })
        assertFalse(other.isShowing)

        // Without a code challenge the web flow still ends in onGetInfo.
        open(signInUrl(pkce = false)).follow(*alice)
        // A connection error while loading leads to onOpenNative rather than a listener error,
        // which is why heard still holds only the state-mismatch call.
        open(signInUrl()).apply { shadowOf(webView).webViewClient.onReceivedError(webView, WebViewClient.ERROR_CONNECT, "", "") }
        assertEquals(listOf("info register", "native"), got)
        assertEquals(1, heard.calls.size)
    }

    @Test
    fun signUpRecoveryNewPasswordMappingAndPolicyReachTheirCallbacks() {
        // A nanoTime-based address lets each run register a fresh account.
        val email = "legacy-${System.nanoTime()}@example.com"
        // no address yet: the config's page, after the dialog's wait
        open("null?client_id=$CLIENT", "signup").apply { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)) }
            .follow("username" to email, "password" to "pass-1", "display_name" to "Legacy")
        fun recover() = open("${APIs.web_recovery_url}?client_id=$CLIENT").follow("username" to email, "new_password" to "pass-2")
        recover()
        // The second recovery runs with isAutoLogin set in the app's shared preferences, yet the
        // expected lists below hold a single onForgotSuccess.
        Legacy.app.getSharedPreferences(Legacy.app.packageName, 0).edit().putBoolean("isAutoLogin", true).commit()
        recover()

        val change = open("${APIs.web_update_password}?client_id=$CLIENT")
        // The shadow only records the URL and extra headers the dialog asked for, so the page is
        // fetched here with the same headers to obtain the form that Browser.submit fills in.
        val page = (URL(shadowOf(change.webView).lastLoadedUrl).openConnection() as HttpURLConnection).run {
            shadowOf(change.webView).lastAdditionalHttpHeaders.forEach(::setRequestProperty)
            inputStream.bufferedReader().readText()
        }
        // submit yields the URL the form would navigate to, and redirect feeds it to the dialog.
        // The success callback records whether its token equals the access_token_client field of
        // pf.
        change.redirect(Browser.submit(page, mapOf("current_password" to "pass-2", "new_password" to "pass-3")))

        fun map(id: String) = open("${APIs.web_verify_thaiid_url}?access_token=${pf.access_token_client}").follow("thai_id" to id)
        // This number fails the rule in thaiId: weights 13 down to 2 give a sum of 352, and 352 %
        // 11 is 0, so the check digit would be (11 - 0) % 10 = 1, not 3.
        map("1234567890123")
        map(thaiId())
        map(thaiId())
        // Both links are intercepted by the client and passed on to openDialog as the Thai policy
        // and terms URLs.
        open("${APIs.web_signup_url}?client_id=$CLIENT").apply { redirect("trueid://policy"); redirect("trueid://termofuse") }
        assertEquals(listOf("info register", "password changed true", "refresh token", "open ${APIs.policy_th_url}", "open ${APIs.term_th_url}"), got)
        // Only the last argument of each listener call is compared.
        assertEquals("onRegisterSuccess $CLIENT, onForgotSuccess $CLIENT, onMappingFailed Mapping Failed, onMappingAlready Mapping Already",
            heard.calls.joinToString { "${it.first} ${it.second.last()}" })

        val terms = DialogTermAndCondition(activity, APIs.policy_th_url, pf).apply { show() }
        val loaded = shadowOf(terms.findViewById<WebView>(R.id.webView)).lastLoadedUrl
        assertTrue(loaded == APIs.policy_th_url && Browser.page(loaded).contains("privacy policy"))
    }

    /** A valid Thai ID card number nobody has: 12 random digits and their check digit. */
    private fun thaiId(): String {
        // The first digit is drawn from 1 to 9 so the number never starts with zero.
        val digits = listOf((1..9).random()) + List(11) { (0..9).random() }
        // Weights run from 13 down to 2 over the twelve digits. A remainder of 0 gives (11 - 0) %
        // 10 = 1, a remainder of 1 gives 10 % 10 = 0, and a remainder r from 2 up gives 11 - r.
        val check = (11 - digits.mapIndexed { i, d -> d * (13 - i) }.sum() % 11) % 10
        return digits.joinToString("") + check
    }
}
