/*
 * Checks the three ways to read the profile after a sign-in. getProfile answers onSuccess with the
 * server's profile and then onCompleted, with no error. getProfileJson returns the raw JSON, and
 * getProfileCache then holds the server fields plus a payload taken from the access token's
 * claims.
 */
package com.weldalia.authentication.session

import com.weldalia.authentication.await
import com.weldalia.authentication.domain.model.ProfileModel
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.ProfileJsonListener
import com.weldalia.authentication.presentation.ProfileListener
import com.weldalia.authentication.startApp
import java.util.concurrent.CopyOnWriteArrayList
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun profileFromTheServerAndFromTheToken() {
        startApp()
        host()
        val tokens = signIn()
        // A thread-safe list, because the callbacks may arrive on other threads; both listeners
        // append to it in order.
        val calls = CopyOnWriteArrayList<String>()
        AuthManager.getProfile(object : ProfileListener {
            override fun onSuccess(model: ProfileModel) { calls += "success ${model.more?.displayName} ${model.more?.email}" }
            override fun onError(message: String?) { calls += "error $message" }
            override fun onCompleted() { calls += "completed" }
        })
        await { "completed" in calls }
        assertEquals(listOf("success Alice Example alice@example.com", "completed"), calls)

        AuthManager.getProfileJson(object : ProfileJsonListener {
            override fun onSuccess(json: String) { calls += json }
            override fun onError(message: String?) { calls += "error $message" }
        })
        // Two entries are already present, so the JSON lands at index 2.
        await { calls.size == 3 }
        assertEquals(1001, JSONObject(calls[2]).getInt("uid"))

        val cache = AuthManager.getProfileCache()!!
        assertEquals("Alice Example", cache.more?.displayName)
        // The middle segment of the JWT access token is its base64url-encoded claims JSON, decoded
        // here to compare with the cached payload.
        val claims = JSONObject(String(java.util.Base64.getUrlDecoder().decode(tokens.accessToken!!.split(".")[1])))
        assertEquals(claims.getString("sub"), cache.payload?.sub)
        // The exp claim must appear as tokenExp in the cache.
        assertEquals(claims.getInt("exp"), cache.payload?.tokenExp)
    }
}
