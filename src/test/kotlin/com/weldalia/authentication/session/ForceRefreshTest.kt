/*
 * Checks forceRefreshToken. With the configured secret it replaces both the access token and the
 * refresh token and reports success. With any other key it reports error 1403006 and leaves the
 * refresh token unchanged. SECRET_KEY is internal, and AnalyticsTest uses it as well.
 */
package com.weldalia.authentication.session

import com.weldalia.authentication.await
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.RefreshTokenListener
import com.weldalia.authentication.startApp
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The secret a host app is given: the config's sdk.sc (stubs/data/config.json). */
internal const val SECRET_KEY = "stand-in-force-refresh-key"

@RunWith(RobolectricTestRunner::class)
class ForceRefreshTest {

    /**
     * Each test expects exactly one answer; the thread-safe list takes callbacks from other
     * threads.
     */
    private val answers = CopyOnWriteArrayList<String>()
    private val listener = object : RefreshTokenListener {
        override fun onSuccess() { answers += "success" }
        override fun onError(message: String?) { answers += "error: $message" }
    }

    @Test
    fun forceRefreshWithTheSecretRefreshes() {
        startApp()
        host()
        val tokens = signIn()
        AuthManager.forceRefreshToken(SECRET_KEY, listener)
        await { answers.isNotEmpty() }
        assertEquals(listOf("success"), answers)
        // Both tokens must differ from those of the sign-in, so a refresh that keeps either one
        // fails.
        assertNotEquals(tokens.accessToken, AuthManager.getAccessToken())
        assertNotEquals(tokens.refreshToken, AuthManager.getRefreshToken())
    }

    @Test
    fun aKeyWithoutTheSecretIsRefused() {
        startApp()
        host()
        val tokens = signIn()
        AuthManager.forceRefreshToken("stand-in-other-key", listener)
        await { answers.isNotEmpty() }
        // The listener adds the "error: " prefix, so this checks the SDK's exact message text.
        assertEquals(listOf("error: (1403006) Invalid secret key."), answers)
        assertEquals(tokens.refreshToken, AuthManager.getRefreshToken())
    }
}
