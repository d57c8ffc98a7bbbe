/*
 * Checks the legacy SDK's file helpers under Robolectric after a sign-in. It covers the profile
 * file, which is stored unreadably but reads back exactly, and the shared token file, which holds
 * plain JSON. It also covers per-package files holding the install time, which are pruned once the
 * package is gone, and clearSession, which empties every token and deletes both files. The second
 * test traces where an error object comes from: the bundled table, the SDK's own list, the
 * server's messages, or a generic fallback. Both tests call Legacy.start first.
 */
package com.vellelia.truelifelogin.utils

import android.Manifest
import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.Legacy.app
import com.vellelia.truelifelogin.Legacy.pf
import java.io.File
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LegacyFilesTest {

    @Test
    fun sessionFilesRoundTripThroughTheirCiphers() {
        Legacy.start()
        assertEquals("ok", Legacy.signIn())
        FileSecurity.write(app, "profile", """{"uid":"1001"}""")
        // The bytes on disk must not contain the plain uid, yet FileSecurity.read must return the
        // exact JSON, so the file is encoded on write and decoded on read.
        assertFalse(File(app.filesDir, "profile").readText().contains("1001"))
        assertEquals("""{"uid":"1001"}""", FileSecurity.read(app, "profile"))

        // The token file is plain JSON, and its root_refresh_token must match the one the sign-in
        // above left in pf.
        val shared = JSONObject(FileSDK.readFile(app, FileSDK.getFileToken(app)))
        assertEquals(listOf(app.packageName, Legacy.CLIENT, pf.refresh_token_root),
            listOf("package_name", "client_id", "root_refresh_token").map { shared.getString(it) })

        val gone = FileSDK.getFilePath(app, "com.example.gone")
        FileSDK.writeFile(app, gone)
        // firstInstallTime is in milliseconds and the file holds seconds, so 5000 ms would be
        // written as "5".
        val installed = app.packageManager.getPackageInfo(app.packageName, 0).firstInstallTime / 1000
        assertEquals("$installed", FileSDK.readFile(app, gone))
        // com.example.gone is not installed, so getFilesDirectory drops its file from the list and
        // deletes it.
        assertEquals("an app no longer installed loses its file", emptyList<String>(), FileSDK.getFilesDirectory(app))
        assertFalse(gone.exists())

        shadowOf(app).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE)
        UtilsSDK.clearSession(app)
        // All four tokens are concatenated, so the result is "" only if every one of them was
        // emptied.
        assertEquals("", pf.access_token_client + pf.refresh_token_client + pf.access_token_root + pf.refresh_token_root)
        assertFalse(FileSecurity.isExists(app, "profile") || FileSDK.getFileToken(app).exists())
    }

    @Test
    fun errorObjectsComeFromTheErrorFileTheSdkListOrTheServer() {
        Legacy.start()
        // lookup turns a server error JSON into "service service_code message_en" for one-line
        // comparisons.
        fun lookup(error: String) = UtilsSDK.getErrorObject(app, JSONObject(error)).run {
            "${getString("service")} ${getString("service_code")} ${getString("message_en")}"
        }
        assertEquals("SSO 1400169 The password is incorrect.", lookup("""{"code":"1400169"}"""))
        assertEquals("from the SDK's own list", "1400180", UtilsSDK.getErrorObjectFromCode(app, "1400180").getString("service_code"))
        // A code with no local entry takes its English text from the server's messages.en.
        assertEquals("SSO 777 Server says", lookup("""{"code":"777","message":"m","messages":{"en":"Server says","th":"t"}}"""))
        // With neither a local entry nor server messages, the generic service and message are
        // used.
        assertEquals("True SDK 778 Something error, please try again.", lookup("""{"code":"778"}"""))
    }
}
