/*
 * Checks that logout ends the session both locally and on the server, and still completes when the
 * revoke cannot get through. userInfoStatus asks the server directly whether an access token is
 * still accepted, giving 401 after a revoke and 200 when none arrived. assertSignedOut requires
 * exactly one onCompleted, a logged-out state, no refresh token and no shared token file.
 */
package com.weldalia.authentication.session

import com.weldalia.authentication.Network
import com.weldalia.authentication.await
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UtilsModule
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.startApp
import java.net.HttpURLConnection
import java.net.URL
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LogoutTest {

    /**
     * A count rather than a flag, so a second onCompleted call fails assertSignedOut.
     */
    private var completed = 0
    private val listener = object : LogoutListener {
        override fun onCompleted() { completed++ }
    }

    /** What the stand-in's user info answers to [accessToken]: 200, or 401 once the sign-in ended. */
    private fun userInfoStatus(accessToken: String?) =
        (URL(RepositoryModule.configsModelRepository.getConfigs().apiGetUserInfoUrl).openConnection() as HttpURLConnection).run {
            // The token goes in a Bearer Authorization header on a POST to the configured user
            // info URL.
            requestMethod = "POST"
            setRequestProperty("Authorization", "Bearer $accessToken")
            responseCode
        }

    private fun assertSignedOut() {
        assertEquals(1, completed)
        assertFalse(AuthManager.isLoggedIn())
        assertEquals(null, AuthManager.getRefreshToken())
        // The shared token file must be removed as well, wherever it was kept.
        assertFalse(UtilsModule.fileExternal.isFileTokenExist())
    }

    @Test
    fun logoutRevokesAndRemovesTheSession() {
        startApp()
        host()
        val tokens = signIn()
        assertTrue(UtilsModule.fileExternal.isFileTokenExist())
        AuthManager.logout(listener)
        await { completed > 0 }
        assertSignedOut()
        // 401 shows that the server revoked the access token.
        assertEquals(401, userInfoStatus(tokens.accessToken))
    }

    @Test
    fun logoutCompletesWhenRevokeFails() {
        startApp()
        host()
        val tokens = signIn()
        // the token file as a device that can't write shared storage keeps it, in the app's own folder
        tokenFile(own = true).parentFile!!.mkdirs()
        assertTrue(tokenFile().renameTo(tokenFile(own = true)))
        // Logout runs inside Network.down, and the 200 below shows that no revoke reached the
        // server.
        Network.down {
            AuthManager.logout(listener)
            await { completed > 0 }
        }
        assertSignedOut()
        // The token is still accepted, so only the local state was cleared, yet logout completed.
        assertEquals(200, userInfoStatus(tokens.accessToken))
    }
}
