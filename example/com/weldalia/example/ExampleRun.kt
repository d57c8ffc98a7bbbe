/*
 * Runs the example screen's three steps in order under Robolectric and plays the device's part: it
 * starts the app, opens the sign-in screen that the SDK asked for, and submits the form through
 * Browser. One step counter is shared by all three continuations. The run awaits each value before
 * starting the next step, so the session is only read once sign-in has finished, and sign-out only
 * starts after that.
 */
package com.weldalia.example

import android.provider.Settings
import android.webkit.WebView
import com.weldalia.authentication.Browser
import com.weldalia.authentication.R
import com.weldalia.authentication.await
import com.weldalia.authentication.sdkLogs
import com.weldalia.authentication.presentation.login.AuthWebViewActivity
import com.weldalia.authentication.startApp
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * Runs [ExampleActivity] under Robolectric against the stand-in (see the README). The device's
 * part is done here: app start, and the browser's part of the sign-in page.
 */
@RunWith(RobolectricTestRunner::class)
class ExampleRun {

    @Test
    fun run() {
        sdkLogs = null
        startApp()
        // a device that sets its clock automatically
        Settings.Global.putInt(RuntimeEnvironment.getApplication().contentResolver, Settings.Global.AUTO_TIME, 1)
        var step = 0
        val host = Robolectric.buildActivity(ExampleActivity::class.java).setup().get()

        host.signIn { step = 1 }
        // signIn only requests the sign-in screen, and Robolectric records that intent instead of
        // starting it. The run therefore builds AuthWebViewActivity from the recorded intent
        // itself.
        val screen = Robolectric.buildActivity(AuthWebViewActivity::class.java, shadowOf(host).nextStartedActivity)
            .setup().get()
        val webView = screen.findViewById<WebView>(R.id.webView)
        // The page loads asynchronously, so the run waits until the web view has a loaded URL
        // before reading it or filling the form.
        await { shadowOf(webView).lastLoadedUrl != null }
        // Everything from the first question mark on is dropped, so the query parameters are not
        // printed.
        println("sign-in page: ${shadowOf(webView).lastLoadedUrl.substringBefore('?')}")
        Browser.follow(webView, mapOf("username" to "alice@example.com", "password" to "alice-pass-1"))
        // step only reaches 1 through signIn's success path, so this wait is only satisfied once
        // sign-in has succeeded.
        await { step == 1 }

        host.readSession { step = 2 }
        await { step == 2 }

        host.signOut { step = 3 }
        await { step == 3 }
    }
}
