/*
 * Checks where Legacy.loadConfigs takes its settings from, and that the loaded values reach both
 * APIs and pf. Between loads, the config, error and analytics files are deleted or rewritten
 * through FileSecurity to force each source in turn. A reachable server wins; with the network
 * down the stored file is used; and with the files gone too the bundled asset is used and written
 * back to storage.
 */
package com.vellelia.truelifelogin.tasks

import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.Legacy.app
import com.vellelia.truelifelogin.Legacy.pf
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.FileSecurity
import com.weldalia.authentication.Network
import com.weldalia.authentication.common.AuthEnvironment
import com.weldalia.authentication.presentation.AuthManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegacyConfigTest {

    private val files = listOf("configs", "errors", "analytics")

    @Test
    fun configErrorsAndAnalyticsLoadForTheHostsEnvironment() {
        Legacy.start()
        // Set after start so that the alpha section of the configs is the one applied by the next
        // load.
        AuthManager.environment = AuthEnvironment.ALPHA
        // Deleting the stored files first means the existence check below can only pass if this
        // load wrote them.
        files.forEach { FileSecurity.delete(app, it) }
        val tracking = Legacy.loadConfigs()
        assertEquals("https://api.example/alpha/token", APIs.api_get_token_url)
        assertEquals(listOf("https://api.example/alpha/token", "https://api.example/alpha/jwks", "sdk-android-alpha"),
            listOf(pf.apiGetTokenUrl, pf.getJWTUrl(), pf.getKIDAndroid()))
        assertTrue(files.all { FileSecurity.isExists(app, it) })
        assertEquals("OnLoadConfigs gets its TrackingService", "SDK Sign In", tracking!!.getScreens("LOGIN").screenName)
    }

    @Test
    fun withoutTheServerTheStoredFileThenTheAssetServe() {
        Legacy.start()
        val stored = JSONObject(FileSecurity.read(app, "configs")).apply {
            // Only the production entry changes, so a load from the stored file is told apart from
            // a server or asset load by the -stored suffix.
            getJSONObject("production").put("api_get_token_url", "https://api.example/production/token-stored")
        }.toString()
        FileSecurity.write(app, "configs", stored)
        Legacy.loadConfigs()
        assertEquals("the server wins", "https://api.example/production/token", APIs.api_get_token_url)

        // The previous load replaced the stored file, so the altered copy is written again before
        // loading offline.
        FileSecurity.write(app, "configs", stored)
        Network.down { Legacy.loadConfigs() }
        assertEquals("https://api.example/production/token-stored", APIs.api_get_token_url)
        assertEquals("https://api.example/production/token-stored", pf.apiGetTokenUrl)

        files.forEach { FileSecurity.delete(app, it) }
        Network.down { Legacy.loadConfigs() }
        assertEquals("from the asset", "https://api.example/production/token", APIs.api_get_token_url)
        assertTrue("the assets are stored in their place", files.all { FileSecurity.isExists(app, it) })
    }
}
