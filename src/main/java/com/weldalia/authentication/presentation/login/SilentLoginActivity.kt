/*
 * Finishes an account-authenticator request without showing UI. It reads the
 * AccountAuthenticatorResponse from the launching intent and, when asked to add an account,
 * creates one of the configured type with an empty password and auth token. It then finishes at
 * once. finish() sends the stored result bundle to the response, or a cancel error if no bundle
 * was stored.
 */
package com.weldalia.authentication.presentation.login

import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.weldalia.authentication.R
import com.weldalia.authentication.common.ARG_IS_ADDING_NEW_ACCOUNT
import com.weldalia.authentication.common.AUTH_TOKEN_TYPE_FULL_ACCESS
import java.util.Locale

class SilentLoginActivity : AppCompatActivity() {

    private var accountAuthenticatorResponse: AccountAuthenticatorResponse? = null
    private var resultBundle: Bundle? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        accountAuthenticatorResponse =
            intent.getParcelableExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE)
        // Tells the waiting AccountManager caller that the request is still in progress; the real
        // answer is delivered later from finish().
        accountAuthenticatorResponse?.onRequestContinued()

        val accountType = getString(R.string.trueid_silent_login_account_type)
        if (accountType.isNotBlank()) {
            val accountManager = AccountManager.get(this)
            val accountName = "trueid".toUpperCase(Locale.ENGLISH)
            val account = Account(accountName, accountType)

            // Only this path stores a result bundle, so a launch without the extra, or with a
            // blank account type, makes finish() report ERROR_CODE_CANCELED.
            if (intent.getBooleanExtra(ARG_IS_ADDING_NEW_ACCOUNT, false)) {
                val authTokenType = AUTH_TOKEN_TYPE_FULL_ACCESS
                accountManager.addAccountExplicitly(account, "", null)
                accountManager.setAuthToken(account, authTokenType, "")
                setAccountAuthenticatorResult(intent.extras)
            }
        }
        finish()
    }

    private fun setAccountAuthenticatorResult(result: Bundle?) {
        resultBundle = result
    }

    override fun finish() {
        if (accountAuthenticatorResponse != null) {
            if (resultBundle != null) {
                accountAuthenticatorResponse?.onResult(resultBundle)
            } else {
                accountAuthenticatorResponse?.onError(
                    AccountManager.ERROR_CODE_CANCELED,
                    "canceled"
                )
            }
            // Clearing the response means a repeated finish() call does not answer the caller a
            // second time.
            accountAuthenticatorResponse = null
        }
        super.finish()
    }
}
