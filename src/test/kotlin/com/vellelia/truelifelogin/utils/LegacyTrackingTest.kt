/*
 * Checks that AAATracking turns a sign-in page URL and named SDK events into Screens and Events
 * objects handed to a listener. Heard records each call in order as its method name and arguments,
 * which the assertions read back.
 */
package com.vellelia.truelifelogin.utils

import com.vellelia.truelifelogin.Heard
import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.models.Screens
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class LegacyTrackingTest {

    @Test
    fun screensAndEventsReachTheListener() {
        val tracking = Legacy.start()!!
        val heard = Heard()
        AAATracking(tracking, heard.listener).apply {
            screen(Legacy.app, tracking.TrackingScreensURL("https://accounts.example/production/signin?client_id=70017"))
            // The success flag picks the label: Login_End gives "success" or "fail", and a failed
            // Refresh_Token gives "400,fail".
            event("Login_End", true)
            event("Login_End", false)
            event("Login_Cancel", true)
            event("Refresh_Token", false)
        }
        assertEquals("onReceivedScreen SDK Sign In", heard.calls[0].let { "${it.first} ${(it.second[0] as Screens).screenName}" })
        assertEquals(
            listOf("Account|Sign In End|success", "Account|Sign In End|fail", "Account|Sign In Cancel|cancel", "Account|Refresh Token|400,fail"),
            heard.calls.drop(1).map { (it.second[0] as Events).run { "$category|$action|$label" } })
    }
}
