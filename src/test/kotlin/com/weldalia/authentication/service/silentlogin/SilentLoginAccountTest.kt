/*
 * Plays the system's part in AccountManager.addAccount for the account type in the app's
 * resources. It finds the authenticator service the manifest declares for that type, builds and
 * binds it, and calls addAccount through the binder interface. It then starts the activity named
 * in the reply and expects exactly one account named TRUEID of that type, with the last reply
 * marked IS_ADDING_ACCOUNT.
 */
package com.weldalia.authentication.service.silentlogin

import android.Manifest
import android.accounts.Account
import android.accounts.AccountManager
import android.accounts.IAccountAuthenticator
import android.accounts.IAccountAuthenticatorResponse
import android.app.Activity
import android.app.Service
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.ServiceInfo
import android.os.Bundle
import com.weldalia.authentication.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.xmlpull.v1.XmlPullParser

/** Job 14: AccountManager's addAccount for the configured type reaches the SDK's authenticator. */
@RunWith(RobolectricTestRunner::class)
class SilentLoginAccountTest {

    private val app = RuntimeEnvironment.getApplication()

    /**
     * Reads the authenticator XML that the service links through its meta-data and returns the
     * accountType attribute of its root element.
     */
    private fun accountType(service: ServiceInfo): String? {
        val xml = service.loadXmlMetaData(app.packageManager, AccountManager.AUTHENTICATOR_META_DATA_NAME)
        // Skips the start-of-document and any other events up to the first start tag, which is the
        // root element carrying the type.
        while (xml.next() != XmlPullParser.START_TAG) Unit
        return xml.getAttributeValue("http://schemas.android.com/apk/res/android", "accountType")
    }

    @Suppress("UNCHECKED_CAST")
    @Test
    fun addAccountCreatesTheAccount() {
        val type = app.getString(R.string.trueid_silent_login_account_type)
        // The system's part: the authenticator service the manifest declares for the type ...
        val intent = Intent(AccountManager.ACTION_AUTHENTICATOR_INTENT).setPackage(app.packageName)
        // single fails the test if no declared service, or more than one, names this account type.
        val service = app.packageManager.queryIntentServices(intent, PackageManager.GET_META_DATA)
            .map { it.serviceInfo }.single { accountType(it) == type }
        // ... bound and asked to add an account; its answer names the activity to start for the caller
        shadowOf(app).grantPermissions(Manifest.permission.ACCOUNT_MANAGER) // held by the system, the caller
        // onBind hands back the binder the system would receive when binding the service.
        val binder = Robolectric.buildService(Class.forName(service.name) as Class<Service>, intent).create().get().onBind(intent)
        val answers = mutableListOf<Bundle?>()
        val response = object : IAccountAuthenticatorResponse.Stub() {
            override fun onResult(result: Bundle?) { answers += result }
            override fun onRequestContinued() = Unit
            // An error is recorded as a bundle holding its code, so the single and not-null reads
            // below fail instead of the callback being lost.
            override fun onError(code: Int, message: String?) { answers += Bundle().apply { putInt("error", code) } }
        }
        // Exactly one reply is expected here, and it must carry the activity intent under
        // KEY_INTENT.
        IAccountAuthenticator.Stub.asInterface(binder).addAccount(response, type, "Full access", null, Bundle())
        val next = answers.single()!!.getParcelable<Intent>(AccountManager.KEY_INTENT)!!
        // setup runs the named activity, and the assertions below expect the account to exist once
        // it has run.
        Robolectric.buildActivity(Class.forName(next.component!!.className) as Class<Activity>, next).setup()

        assertEquals(listOf(Account("TRUEID", type)), AccountManager.get(app).getAccountsByType(type).toList())
        // last reads the newest reply, which must flag that an account is being added.
        assertTrue(answers.last()!!.getBoolean("IS_ADDING_ACCOUNT"))
    }
}
