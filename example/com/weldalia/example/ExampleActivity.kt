/*
 * Drives the authentication SDK through one whole session from a host screen. onCreate sets up
 * AuthManager. signIn, readSession and signOut each start one asynchronous SDK call and pass a
 * listener that reports the outcome as text. On the path that completes, the listener also calls
 * the given continuation, so a caller chains the steps by starting the next one from it.
 * readSession asks for the profile from inside the token listener, so the profile request only
 * goes out after a token has been returned.
 */
package com.weldalia.example

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AccessTokenListener
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileListener

/**
 * A host app's screen, using the SDK as an app would: sign in, read the token and the profile,
 * sign out. Each step reports what the SDK returned through [report].
 */
class ExampleActivity : AppCompatActivity() {

    /**
     * It is a var, so a caller can swap in another sink before the steps run; each listener reads
     * it at the moment it reports.
     */
    var report: (String) -> Unit = ::println

    override fun onCreate(savedInstanceState: Bundle?) {
        // The AppCompat theme is set before super.onCreate, because AppCompatActivity needs an
        // AppCompat theme in place when it is created.
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
        // AuthManager is initialised before the properties below are set and before report reads
        // environment and isLoggedIn.
        AuthManager.initial(this)
        AuthManager.clientId = "1001001"
        AuthManager.language = "en"
        report("started: environment ${AuthManager.environment}, signed in: ${AuthManager.isLoggedIn()}")
    }

    /**
     * Only onLoginSuccess calls then. An error or a cancel just reports, so a caller waiting on
     * the continuation is never released after a failed or cancelled sign-in.
     */
    fun signIn(then: () -> Unit) = AuthManager.login(object : AuthActionListener {
        override fun onLoginSuccess() {
            report("signed in: ${AuthManager.isLoggedIn()}, token expires in ${AuthManager.getExpireIn()} s")
            then()
        }

        override fun onLoginError(message: String?) = report("sign-in failed: $message")

        override fun onLoginCancel() = report("sign-in cancelled")
    })

    fun readSession(then: () -> Unit) = AuthManager.getAccessToken(object : AccessTokenListener {
        override fun onSuccess(accessToken: String) {
            // Only the first 24 characters are shown: a 300-character token prints 24 characters
            // followed by the ellipsis.
            report("valid access token: ${accessToken.take(24)}…")
            AuthManager.getProfile(object : ProfileListener {
                override fun onSuccess(model: ProfileModel) =
                    report("profile: ${model.more?.displayName} <${model.more?.email}>")

                override fun onError(message: String?) = report("profile failed: $message")

                // then runs from the profile listener's onCompleted, not from onSuccess, and a
                // token failure in the onError below never reaches it.
                override fun onCompleted() = then()
            })
        }

        override fun onError(message: String?) = report("access token failed: $message")
    })

    fun signOut(then: () -> Unit) = AuthManager.logout(object : LogoutListener {
        override fun onCompleted() {
            report("signed out, signed in: ${AuthManager.isLoggedIn()}")
            then()
        }
    })
}
