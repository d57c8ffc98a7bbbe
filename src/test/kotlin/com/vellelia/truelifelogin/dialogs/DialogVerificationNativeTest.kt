/*
 * Drives the native username-and-password dialog in Robolectric on a host activity. Each test
 * types into its fields and clicks its login button through login. Outcomes are read three ways:
 * got records which OnDialogVerificationNative callback fired, heard collects listener calls, and
 * shown reads the error labels. Every test starts from Legacy.start and a newly built, opened
 * dialog.
 */
package com.vellelia.truelifelogin.dialogs

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.vellelia.truelifelogin.Heard
import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.Legacy.pf
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.internal.JWTUtilsSDK
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.Network
import com.weldalia.authentication.await
import com.weldalia.authentication.presentation.AuthManager
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DialogVerificationNativeTest {

    private val heard = Heard()
    private val got = mutableListOf<String>()
    private lateinit var dialog: DialogVerificationNative

    @Before
    fun start() {
        Legacy.start()
        // The assertions compare against the _en string resources, which is why the language is
        // set before the dialog is built.
        AuthManager.language = "en"
        val activity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        dialog = DialogVerificationNative(activity, null, pf).apply {
            setOnDialogVerificationNative(heard.listener, object : DialogVerificationNative.OnDialogVerificationNative {
                override fun enableService() { got += "service" }
                override fun getInfo() { got += "info" }
            })
            opened()
        }
    }

    /**
     * Both fields are replaced before every click, so text from an earlier attempt never carries
     * into the next one.
     */
    private fun login(user: String, pass: String) {
        dialog.findViewById<EditText>(R.id.editUser).setText(user)
        dialog.findViewById<EditText>(R.id.editPass).setText(pass)
        dialog.findViewById<View>(R.id.btnLogin).performClick()
    }

    /** The message a label shows, "" when hidden. */
    private fun shown(id: Int) = dialog.findViewById<TextView>(id).run { if (visibility == View.VISIBLE) text.toString() else "" }

    private fun string(id: Int) = dialog.context.getString(id)

    @Test
    fun passwordSignInStoresTokens() {
        login("0811111111", "alice-pass-1")
        // Sign-in completes off the test thread, so the test waits for a callback before asserting
        // that only getInfo fired and the dialog closed.
        await { got.isNotEmpty() }
        assertEquals(listOf("info"), got)
        assertEquals("1001", JSONObject(JWTUtilsSDK.getBody(pf.access_token_client)).getString("sub"))
        assertFalse(dialog.isShowing)
    }

    @Test
    fun fieldChecksNoNetworkAndWrongCredentialsShowTheirMessages() {
        login("", "")
        assertEquals(listOf(string(R.string.native_error_user_en), string(R.string.native_error_pass_en)),
            listOf(shown(R.id.txtErrorUser), shown(R.id.txtErrorPass)))
        // This attempt is checked without waiting. The user label shows the wrong-user message and
        // the password label stays hidden.
        login("alice", "secret")
        assertEquals(listOf(string(R.string.native_error_wrong_user_en), ""), listOf(shown(R.id.txtErrorUser), shown(R.id.txtErrorPass)))

        login("alice@example.com", "wrong")
        // Server rejections arrive later on the password label: one message for a wrong password
        // and another for an unknown address.
        await { shown(R.id.txtErrorPass) == string(R.string.native_error_server_wrong_id_2_en) }
        login("nobody@example.com", "secret")
        await { shown(R.id.txtErrorPass) == string(R.string.native_error_server_wrong_id_1_en) }

        Network.down {
            login("alice@example.com", "alice-pass-1")
            await { heard.calls.isNotEmpty() }
        }
        // Offline, the error goes to the listener as onLoginError with the internet-access string,
        // the dialog stays open, and neither enableService nor getInfo fires.
        assertEquals("onLoginError" to listOf(string(R.string.error_internet_access)), heard.calls.single())
        assertTrue(dialog.isShowing && got.isEmpty())
    }
}
