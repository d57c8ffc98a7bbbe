package com.weldalia.authentication.session

import android.os.SystemClock
import android.provider.Settings
import com.weldalia.authentication.await
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UtilsModule
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.SingleSignOnListener
import com.weldalia.authentication.startApp
import java.util.Base64
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

/** The device's "automatic date and time" setting. */
internal fun autoTime(on: Boolean) =
    Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AUTO_TIME, if (on) 1 else 0)

/** AuthManager.getAccessToken(listener) as a host calls it; its one answer ("error: ..." on error). */
internal fun validAccessToken(): String {
    val answers = CopyOnWriteArrayList<String>()
    AuthManager.getAccessToken(object : AccessTokenListener {
        override fun onSuccess(accessToken: String) { answers += accessToken }
        override fun onError(message: String?) { answers += "error: $message" }
    })
    await { answers.isNotEmpty() }
    return answers.single()
}

@RunWith(RobolectricTestRunner::class)
class TokensTest {

    @Test
    fun tokensAreWhatTheSignInStored() {
        startApp()
        host()
        assertFalse(AuthManager.isLoggedIn())
        val tokens = signIn()
        assertTrue(AuthManager.isLoggedIn())
        assertEquals(tokens.accessToken, AuthManager.getAccessToken())
        assertEquals(tokens.refreshToken, AuthManager.getRefreshToken())
        assertEquals(3600, AuthManager.getExpireIn())
        autoTime(true)
        assertEquals(tokens.accessToken, validAccessToken())
    }

    @Test
    fun withoutAutomaticTimeTheCheckUsesNtpTimeAfterTheDateAlert() {
        startApp()
        host()
        val tokens = signIn()
        autoTime(false)
        assertEquals("error: MESSAGE_EMPTY_DATE_TIME", validAccessToken())
        assertEquals(tokens.accessToken, validAccessToken())
    }

    /** The SDK's local time (NetworkTimeProtocolRepositoryImpl) follows Robolectric's clock here. */
    @Test
    @Config(instrumentedPackages = ["com.weldalia.authentication.data.repository"])
    fun aTokenWithinTenMinutesOfExpiryIsRefreshed() {
        val now = System.currentTimeMillis()
        SystemClock.setCurrentTimeMillis(now)
        startApp()
        host()
        autoTime(true)
        val tokens = signIn()
        // the stand-in's tokens live an hour
        SystemClock.setCurrentTimeMillis(now + TimeUnit.MINUTES.toMillis(49))
        assertEquals(tokens.accessToken, validAccessToken())
        SystemClock.setCurrentTimeMillis(now + TimeUnit.MINUTES.toMillis(51))
        val refreshed = validAccessToken()
        assertNotEquals(tokens.accessToken, refreshed)
        assertEquals(refreshed, AuthManager.getAccessToken())
        assertNotEquals(tokens.refreshToken, AuthManager.getRefreshToken())
    }

    @Test
    fun checkErrors() {
        startApp()
        host()
        autoTime(true)
        assertEquals("error: Please login before using function.", validAccessToken())
        signIn()
        RepositoryModule.authPreferenceRepository.configMap = emptyMap()
        assertEquals("error: MESSAGE_EMPTY_CONFIGS", validAccessToken())
    }

    @Test
    fun aTokenFailingTheSignatureOrAudienceCheckEndsTheSessionAndSignalsRevoke() {
        startApp()
        host()
        autoTime(true)
        val (header, payload, signature) = signIn().accessToken!!.split(".")
        // the claims of another user under this token's signature
        val claims = JSONObject(String(Base64.getUrlDecoder().decode(payload))).put("sub", "1002").toString()
        RepositoryModule.authPreferenceRepository.accessToken =
            header + "." + Base64.getUrlEncoder().withoutPadding().encodeToString(claims.toByteArray()) + "." + signature
        var revoked = 0
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() = Unit
            override fun onRevoke() { revoked++ }
        })
        val refused = object : AccessTokenListener {
            override fun onSuccess(accessToken: String) = throw AssertionError(accessToken)
            override fun onError(message: String?) = throw AssertionError(message)
        }
        AuthManager.getAccessToken(refused)
        await { revoked == 1 }
        assertFalse(AuthManager.isLoggedIn())
        assertFalse(UtilsModule.fileExternal.isFileTokenExist())

        // a token the stand-in issued to client 1234, held by an app with another client id
        signIn()
        AuthManager.clientId = "5678"
        AuthManager.getAccessToken(refused)
        await { revoked == 2 }
        assertFalse(AuthManager.isLoggedIn())
    }
}
