/*
 * Drives the identity mapping screen end to end under Robolectric. A host activity starts, a fresh
 * account is registered and signed in through the web sign-in page on the local auth server, and
 * then openMappingWebView starts MappingWebViewActivity, whose form is posted with a Thai ID. The
 * listener records each callback as a string in heard, and map expects exactly one callback per
 * attempt. Each test begins with startHost, because startApp resets the SDK's process-wide session
 * before AuthManager.initial binds the new host.
 */
package com.weldalia.authentication.identification

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.weldalia.authentication.Browser
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.R
import com.weldalia.authentication.await
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.identification.MappingWebViewActivity
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.startApp
import kotlin.random.Random
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** Job 5: the identity mapping screen, for a new account signed in through the SDK. */
@RunWith(RobolectricTestRunner::class)
class MappingTest {

    private val heard = mutableListOf<String>()
    private val listener = object : IdentificationListener {
        override fun onMappingAlready() { heard += "already" }
        override fun onMappingSuccess() { heard += "success" }
        override fun onMappingFailed(message: String?) { heard += "failed: $message" }
        override fun onMappingCancel() { heard += "cancel" }
    }
    private lateinit var host: HostActivity

    private fun startHost() {
        startApp()
        AuthManager.clientId = "1234"
        host = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        AuthManager.initial(host)
    }

    /** The screen the host started, created as the system would, once it has loaded its page. */
    private fun <T : Activity> screen(type: Class<T>): Pair<T, WebView> {
        // nextStartedActivity is the intent the host last started, so the screen is built with
        // that intent's extras. await then runs the main looper until the WebView has been told
        // which URL to load.
        val activity = Robolectric.buildActivity(type, shadowOf(host).nextStartedActivity).setup().get()
        val webView = activity.findViewById<WebView>(R.id.webView)
        await { shadowOf(webView).lastLoadedUrl != null }
        return activity to webView
    }

    private fun signUpAndIn() {
        AuthManager.register(true, object : AuthActionListener {
            override fun onLoginSuccess() = Unit
            override fun onLoginError(message: String?) = Unit
            override fun onLoginCancel() = Unit
        })
        // nanoTime makes the e-mail unique, because the same server process may be reused across
        // tests and earlier runs.
        Browser.follow(screen(AuthWebViewActivity::class.java).second,
            mapOf("username" to "map${System.nanoTime()}@example.com", "password" to "pw-1"))
        await { AuthManager.isLoggedIn() }
    }

    private fun map(thaiId: String): String {
        // heard is cleared first, so single() sees only this attempt's callback and throws if none
        // or several arrived.
        heard.clear()
        AuthManager.openMappingWebView(listener)
        Browser.follow(screen(MappingWebViewActivity::class.java).second, mapOf("thai_id" to thaiId))
        await { heard.isNotEmpty() }
        return heard.single()
    }

    /** Twelve random digits and their check digit. */
    private fun newThaiId(): String {
        val digits = List(12) { Random.nextInt(1, 10) }
        // Weights run from 13 down to 2. For twelve 1s the sum is 90, 90 mod 11 is 2, and 11 - 2
        // gives a check digit of 9. The digits are 1-9 only, since nextInt excludes 10.
        val sum = digits.withIndex().sumOf { (i, d) -> d * (13 - i) }
        return digits.joinToString("") + (11 - sum % 11) % 10
    }

    @Test
    fun mapping() {
        startHost()
        signUpAndIn()
        val before = AuthManager.getAccessToken()
        assertEquals("success", map(newThaiId()))
        // A successful mapping is expected to issue a new access token and to mark the cached
        // profile trustedOwner "true".
        assertNotEquals(before, AuthManager.getAccessToken())
        assertEquals("true", AuthManager.getProfileCache()?.payload?.trustedOwner)
    }

    @Test
    fun loggedOutFailedAlreadyAndCancel() {
        startHost()
        AuthManager.openMappingWebView(listener)
        // Without a session, the failure is reported at once and no screen is started.
        assertEquals(listOf("failed: Please login before using function."), heard)
        assertNull(shadowOf(host).nextStartedActivity)

        signUpAndIn()
        // By the rule in newThaiId, this ID's check digit would be 1, not 3: the weighted sum is
        // 352, 352 mod 11 is 0, and (11 - 0) mod 10 is 1.
        assertEquals("failed: failed", map("1234567890123"))
        assertEquals("success", map(newThaiId()))
        // Once the account is mapped, another valid ID gets onMappingAlready rather than success.
        assertEquals("already", map(newThaiId()))

        heard.clear()
        AuthManager.openMappingWebView(listener)
        // The assertion follows without await, so the cancel callback must arrive during the click
        // itself.
        screen(MappingWebViewActivity::class.java).first.findViewById<View>(R.id.btnClose).performClick()
        assertEquals(listOf("cancel"), heard)
    }
}
