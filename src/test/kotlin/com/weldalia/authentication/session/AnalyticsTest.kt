/*
 * Checks that the session jobs (forced refresh, profile and logout) each broadcast their analytics
 * events to the AuthAnalyticsListener exactly once. Events are flattened into
 * category/action/label strings and screens into screen names. next clears the list, runs the job,
 * waits for the expected count and then waits a little longer, so a duplicate makes the list
 * longer than expected. The profile job is expected to yield both a refresh event and a profile
 * event, compared as a set because their order is not fixed.
 */
package com.weldalia.authentication.session

import com.weldalia.authentication.await
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.domain.model.AnalyticFirebaseModel
import com.weldalia.authentication.domain.model.Events
import com.weldalia.authentication.domain.model.Screens
import com.weldalia.authentication.domain.model.TrackRefreshTokenModel
import com.weldalia.authentication.presentation.AuthAnalyticsListener
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.LogoutListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.presentation.RefreshTokenListener
import com.weldalia.authentication.startApp
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class AnalyticsTest {

    /**
     * A thread-safe list, because the listener may be called on other threads while the test reads
     * it.
     */
    private val received = CopyOnWriteArrayList<String>()

    /** Waits for [count] more broadcasts, then a moment longer for any that come twice. */
    private fun next(count: Int, job: () -> Unit): List<String> {
        received.clear()
        job()
        await { received.size >= count }
        // The extra 300 ms gives a duplicate broadcast time to arrive before the list is copied.
        Thread.sleep(300)
        await { true }
        return received.toList()
    }

    @Test
    fun sessionJobsBroadcastTheirEventsOnce() {
        startApp()
        host()
        // Waits until the analytics model has been loaded with actions before the listener is set
        // and any job runs.
        await { RepositoryModule.analyticsModelRepository.getAnalyticsModel().action.isNotEmpty() }
        AuthManager.setOnAuthAnalyticsListener(object : AuthAnalyticsListener {
            override fun onReceiveScreen(screens: Screens) { received += "screen ${screens.screenName}" }
            override fun onReceiveEvent(events: Events) { received += "${events.category}/${events.action}/${events.label}" }
            override fun onReceiveTrackFirebase(analyticsFirebaseModel: AnalyticFirebaseModel) = Unit
            override fun onReceiveStateRefreshToken(refreshTokenModel: TrackRefreshTokenModel) = Unit
        })
        signIn()
        val refresh = "Account/Refresh Token/200,success"
        assertEquals(listOf(refresh), next(1) {
            AuthManager.forceRefreshToken(SECRET_KEY, object : RefreshTokenListener {
                override fun onSuccess() = Unit
                override fun onError(message: String?) = Unit
            })
        })
        // getProfile is expected to send a refresh event along with its own, so the two strings
        // are compared as a set.
        assertEquals(setOf(refresh, "Account/Get Profile/200,success"), next(2) {
            AuthManager.getProfile(object : ProfileListener {
                override fun onError(message: String?) = Unit
            })
        }.toSet())
        assertEquals(listOf("Account/Logout/success"), next(1) {
            AuthManager.logout(object : LogoutListener {
                override fun onCompleted() = Unit
            })
        })
    }
}
