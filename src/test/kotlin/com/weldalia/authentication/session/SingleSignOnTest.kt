package com.weldalia.authentication.session

import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.ComponentName
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.await
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.UtilsModule
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.SingleSignOnListener
import com.weldalia.authentication.startApp
import java.io.File
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

@RunWith(RobolectricTestRunner::class)
class SingleSignOnTest {

    private val app = RuntimeEnvironment.getApplication()
    private val answers = CopyOnWriteArrayList<String>()
    private lateinit var activity: ActivityController<HostActivity>

    private fun storage(allowed: Boolean) =
        if (allowed) shadowOf(app).grantPermissions(WRITE_EXTERNAL_STORAGE) else shadowOf(app).denyPermissions(WRITE_EXTERNAL_STORAGE)

    /** The host activity shown, its lifecycle joined to the SDK: this first resume runs single sign-on. */
    private fun show() {
        AuthManager.setOnSingleSignOnListener(object : SingleSignOnListener {
            override fun onCompleted() { answers += "completed" }
            override fun onRevoke() { answers += "revoke" }
        })
        activity = Robolectric.buildActivity(HostActivity::class.java).setup()
        AuthManager.initial(activity.get())
        AuthManager.addLifecycleOwner(activity.get())
        await { true }
    }

    /**
     * The old version's preferences (named after the host package) as the SDK reads them: the SDK
     * keeps the Application it started with for the process, while Robolectric gives each test a new one.
     */
    private fun legacyPreferences() = UtilsModule.preferencesTrueID.let {
        it.javaClass.getDeclaredField("sp").apply { isAccessible = true }.get(it) as SharedPreferences
    }

    /** The user comes back to the host app; what single sign-on answered. */
    private fun resume(answered: Boolean = true): List<String> {
        answers.clear()
        activity.pause().resume()
        await { !answered || answers.isNotEmpty() }
        return answers.toList()
    }

    @Test
    fun anotherAppsSignInIsPickedUpOnResume() {
        startApp()
        storage(true)
        show()
        signIn()
        // another app signs in (another user) and writes the shared token file
        val other = tokensOf("bob@example.com", "bob-pass-2")
        UtilsModule.fileExternal.deleteFileToken()
        UtilsModule.fileExternal.writeFileToken("5678", other.rootAccessToken!!, other.rootRefreshToken!!)
        assertEquals(listOf("completed"), resume())
        assertEquals(other.rootRefreshToken, RepositoryModule.authPreferenceRepository.rootRefreshToken)
        assertEquals("1002", AuthManager.getProfileCache()?.payload?.sub)
        // a token file that doesn't decrypt reads as empty, not as its raw text
        tokenFile().writeText("not a token")
        assertEquals("", UtilsModule.fileExternal.readFileToken())
    }

    @Test
    fun aFreshInstallPicksUpTheSignInOfAnotherInstalledApp() {
        startApp()
        storage(true)
        // another app, installed, has signed in: its package marker and the shared token file
        val other = ComponentName("com.example.other", "com.example.other.Main")
        shadowOf(app.packageManager).apply {
            addActivityIfNotPresent(other)
            addIntentFilterForActivity(other, IntentFilter(Intent.ACTION_MAIN).apply { addCategory(Intent.CATEGORY_LAUNCHER) })
        }
        File(tokenFile().parentFile, "package/" + other.packageName).apply { parentFile!!.mkdirs() }.writeText("1")
        val tokens = tokensOf("bob@example.com", "bob-pass-2")
        UtilsModule.fileExternal.writeFileToken("5678", tokens.rootAccessToken!!, tokens.rootRefreshToken!!)
        show()
        await { answers.isNotEmpty() }
        assertEquals(listOf("completed"), answers)
        assertEquals(tokens.rootRefreshToken, RepositoryModule.authPreferenceRepository.rootRefreshToken)
    }

    @Test
    fun theOldVersionsSessionIsMigrated() {
        startApp()
        storage(true)
        val old = tokensOf("alice@example.com", "alice-pass-1")
        legacyPreferences().edit()
            .putString("access_token_root", old.rootAccessToken)
            .putString("refresh_token_root", old.rootRefreshToken)
            .putString("access_token_client", old.accessToken)
            .putString("refresh_token_client", old.refreshToken)
            .commit()
        show()
        assertEquals(listOf("completed"), answers)
        assertEquals(old.accessToken, AuthManager.getAccessToken())
        assertEquals(old.refreshToken, AuthManager.getRefreshToken())
        assertEquals("", UtilsModule.preferencesTrueID.refreshTokenRoot)
        assertTrue(UtilsModule.fileExternal.isFileTokenExist())
    }

    @Test
    fun storagePermissionAndOtherAppsLogout() {
        startApp()
        storage(false)
        show()
        signIn()
        // without the permission the shared file could not be written
        UtilsModule.fileExternal.deleteFileToken()
        assertEquals(emptyList<String>(), resume(answered = false))
        assertTrue(AuthManager.isLoggedIn())
        storage(true)
        assertEquals("the session is kept and shared", listOf("completed"), resume())
        assertTrue(UtilsModule.fileExternal.isFileTokenExist())
        assertEquals("root token not changed", emptyList<String>(), resume(answered = false))
        // another app logs out: the shared file is gone
        UtilsModule.fileExternal.deleteFileToken()
        assertEquals(listOf("revoke"), resume())
        assertFalse(AuthManager.isLoggedIn())
    }
}
