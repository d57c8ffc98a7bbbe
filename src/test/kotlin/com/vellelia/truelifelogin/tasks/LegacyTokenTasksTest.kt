/*
 * Runs the older token tasks against a signed-in session: TaskValidateJWT, TaskRefreshToken,
 * TaskLogout, TaskGetTokenFromCode and SDKHttpServices.getServerTime. Each task reports through a
 * listener on another thread, so the helpers capture the outcome in a local and wait on it with
 * await. Failures are compared by the service_code inside the error JSON or by the JWTInvalidCase.
 * Tests that change values in APIs or AuthManager set them back before finishing.
 */
package com.vellelia.truelifelogin.tasks

import android.os.AsyncTask
import android.os.SystemClock
import android.provider.Settings
import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.Legacy.app
import com.vellelia.truelifelogin.Legacy.pf
import com.vellelia.truelifelogin.Legacy.signIn
import com.vellelia.truelifelogin.authentication.TrueIDSDK
import com.vellelia.truelifelogin.constants.JWTInvalidCase
import com.vellelia.truelifelogin.httpclient.SDKHttpServices
import com.vellelia.truelifelogin.utils.APIs
import com.weldalia.authentication.Network
import com.weldalia.authentication.await
import com.weldalia.authentication.presentation.AuthManager
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
class LegacyTokenTasksTest {

    @Before
    fun start() {
        Legacy.start()
    }

    private fun code(error: String) = JSONObject(error).getString("service_code")

    /** "valid <sub>", or "<case> <service_code>". */
    private fun validate(): String {
        var outcome: String? = null
        TaskValidateJWT(app).setValidateJWTListener(object : TaskValidateJWT.ValidateJWTListener {
            override fun onSuccess(jsonProfile: String?) { outcome = "valid " + JSONObject(jsonProfile!!).getString("sub") }
            override fun onError(msgErr: String?, eCase: JWTInvalidCase) { outcome = "$eCase ${code(msgErr!!)}" }
        }).execute()
        await { outcome != null }
        return outcome!!
    }

    /**
     * apply returns the task itself, so callers can inspect its AsyncTask status.
     */
    private fun refresh(token: String, heard: MutableList<String>) =
        TaskRefreshToken(app, token, false).setOnTaskRefreshToken(object : TaskRefreshToken.RefreshListener {
            // Records whether TrueIDSDK still reports a refresh in progress at the moment success
            // is delivered.
            override fun onSucceed() { heard += "ok while flagged ${TrueIDSDK.isTokenRefreshing()}" }
            override fun onFailed(error: String, isRevoke: Boolean) { heard += "${code(error)} revoke $isRevoke" }
        }).apply { taskExecute() }

    @Test
    fun signedInSessionValidatesRefreshesAndLogsOut() {
        assertEquals("ok", signIn())
        assertEquals("valid 1001", validate())
        val heard = mutableListOf<String>()
        val first = pf.refresh_token_client
        refresh(first, heard)
        await { heard.isNotEmpty() }
        assertEquals("ok while flagged true", heard[0])
        // A successful refresh rotates the stored refresh token.
        assertNotEquals(first, pf.refresh_token_client)

        // Logout reports no callback here, so the test waits for the task to finish before the
        // refresh that must now fail with revoke set.
        TaskLogout(app, pf).apply { execute(); await { status == AsyncTask.Status.FINISHED } }
        refresh(pf.refresh_token_client, heard)
        await { heard.size == 2 }
        assertEquals("1403001 revoke true", heard[1])
    }

    @Test
    fun oneRefreshAtATimeAndARotatedTokenIsRefused() {
        signIn()
        val old = pf.refresh_token_client
        val heard = mutableListOf<String>()
        refresh(old, heard)
        // Started while the first refresh still runs, this task never leaves PENDING and reports
        // nothing, so heard gets one entry from the pair.
        assertEquals("a refresh meanwhile is dropped", AsyncTask.Status.PENDING, refresh(old, heard).status)
        await { heard.isNotEmpty() }
        assertFalse(TrueIDSDK.isTokenRefreshing())
        // The first refresh already rotated the token, so replaying the old one fails with revoke
        // true.
        val again = refresh(old, heard)
        await { again.status == AsyncTask.Status.FINISHED }
        assertEquals(listOf("ok while flagged true", "1403001 revoke true"), heard)
    }

    /** The older engine's local time (UtilsSDK.getBestCurrentTime) follows Robolectric's clock here. */
    @Test
    @Config(instrumentedPackages = ["com.vellelia.truelifelogin.utils"])
    fun aTokenWithinTenMinutesOfExpiryIsExpired() {
        assertEquals("ok", signIn())
        // the stand-in's tokens live an hour
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(49))
        assertEquals("valid 1001", validate())
        SystemClock.setCurrentTimeMillis(System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(51))
        assertEquals("EXPIRE 486001", validate())
    }

    @Test
    fun validationTellsMissingRevokedAndUntrustedDate() {
        // Before any sign-in there is no token, which gives NONE with its own code.
        assertEquals("NONE 480003", validate())
        signIn()
        val token = pf.access_token_client
        signIn()
        // this session's header and claims with another session's signature
        pf.access_token_client = token.substringBeforeLast('.') + "." + pf.access_token_client.substringAfterLast('.')
        // The mismatched signature is reported as REVOKE.
        assertEquals("REVOKE 486009", validate())
        pf.access_token_client = token
        // the token was issued to this client, not to another one
        AuthManager.clientId = "5678"
        assertEquals("NONE 480006", validate())
        AuthManager.clientId = Legacy.CLIENT
        // Network.down returns the block's value, so the offline result is compared directly.
        assertEquals("NONE 480008", Network.down { validate() })
        // date and time set by hand: the first check asks for the setting, later ones take NTP time
        Settings.Global.putInt(app.contentResolver, Settings.Global.AUTO_TIME, 0)
        assertEquals("DATE_TIME 480005", validate())
        assertEquals("valid 1001", validate())
    }

    @Test
    fun serverTimeIsZeroWhenItsRequestFails() {
        // getServerTime is in seconds, so local milliseconds are divided by 1000, and a 60-second
        // gap is allowed.
        assertEquals(System.currentTimeMillis() / 1000.0, SDKHttpServices(app).getServerTime().toDouble(), 60.0)
        val url = APIs.api_server_time
        // With the scheme changed to http, getServerTime is expected to return 0. The URL is
        // restored afterwards because APIs is shared with later tests.
        APIs.api_server_time = url.replaceFirst("https:", "http:")
        assertEquals(0L, SDKHttpServices(app).getServerTime())
        APIs.api_server_time = url
    }

    @Test
    fun serverAndLocalErrorsArriveAsErrorObjects() {
        fun fromCode(): String {
            var outcome = ""
            TaskGetTokenFromCode(app, "no-such-code").apply {
                setOnGetToken(object : TaskGetTokenFromCode.OnGetToken {
                    override fun onSuccess(response: JSONObject) { outcome = "ok" }
                    override fun onFailed(error: String) { outcome = code(error) }
                })
            }.execute()
            await { outcome.isNotEmpty() }
            return outcome
        }
        // An unknown code is refused by the server. Offline gives 480008, the same code validation
        // reports, and a null token URL gives 480009.
        assertEquals("1400103", fromCode())
        assertEquals("480008", Network.down { fromCode() })
        val url = APIs.api_get_token_url
        APIs.api_get_token_url = null
        assertEquals("480009", fromCode())
        APIs.api_get_token_url = url
    }
}
