/*
 * Plugs into Android's account framework as an authenticator whose only working path is adding an
 * account. addAccount answers with an Intent that the framework starts to show
 * SilentLoginActivity. The Intent carries the account type, the token type, an adding-new-account
 * flag and the framework's response callback, so the activity can report its result. Token labels
 * map the two known token types to their labels. The other operations return null, an empty Bundle
 * or a false feature check.
 */
package com.weldalia.authentication.service.silentlogin

import android.accounts.AbstractAccountAuthenticator
import android.accounts.Account
import android.accounts.AccountAuthenticatorResponse
import android.accounts.AccountManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.weldalia.authentication.common.ARG_ACCOUNT_TYPE
import com.weldalia.authentication.common.ARG_AUTH_TYPE
import com.weldalia.authentication.common.ARG_IS_ADDING_NEW_ACCOUNT
import com.weldalia.authentication.common.AUTH_TOKEN_TYPE_FULL_ACCESS
import com.weldalia.authentication.common.AUTH_TOKEN_TYPE_FULL_ACCESS_LABEL
import com.weldalia.authentication.common.AUTH_TOKEN_TYPE_READ_ONLY
import com.weldalia.authentication.common.AUTH_TOKEN_TYPE_READ_ONLY_LABEL
import com.weldalia.authentication.presentation.login.SilentLoginActivity

class SilentLoginAuthenticator(private val context : Context) : AbstractAccountAuthenticator(context) {
    override fun updateCredentials(response : AccountAuthenticatorResponse?, account : Account?, authTokenType : String?, options : Bundle?) : Bundle? {
        return null
    }

    /**
     * Null or unknown token types fall through to an empty label.
     */
    override fun getAuthTokenLabel(authTokenType : String?) : String {
        return when (authTokenType) {
            AUTH_TOKEN_TYPE_FULL_ACCESS -> AUTH_TOKEN_TYPE_FULL_ACCESS_LABEL
            AUTH_TOKEN_TYPE_READ_ONLY -> AUTH_TOKEN_TYPE_READ_ONLY_LABEL
            else -> ""
        }
    }

    /**
     * A result Bundle that holds KEY_INTENT instead of account data tells AccountManager that user
     * interaction is needed, and the framework starts the intent itself.
     */
    override fun addAccount(response : AccountAuthenticatorResponse?, accountType : String?, authTokenType : String?, requiredFeatures : Array<String>?, options : Bundle?) : Bundle {
        val intent = Intent(context, SilentLoginActivity :: class.java)
        intent.putExtra(ARG_ACCOUNT_TYPE, accountType)
        intent.putExtra(ARG_AUTH_TYPE, authTokenType)
        intent.putExtra(ARG_IS_ADDING_NEW_ACCOUNT, true)
        // The response object travels with the intent, so the activity can complete the pending
        // addAccount request through it.
        intent.putExtra(AccountManager.KEY_ACCOUNT_AUTHENTICATOR_RESPONSE, response)
        val bundle = Bundle()
        bundle.putParcelable(AccountManager.KEY_INTENT, intent)
        return bundle
    }

    override fun getAuthToken(response : AccountAuthenticatorResponse?, account : Account?, authTokenType : String?, options : Bundle?) : Bundle {
        return Bundle()
    }

    override fun editProperties(response : AccountAuthenticatorResponse?, accountType : String?) : Bundle? {
        return null
    }

    override fun confirmCredentials(response : AccountAuthenticatorResponse?, account : Account?, options : Bundle?) : Bundle? {
        return null
    }

    /**
     * Every feature query answers false, so callers that filter accounts by required features get
     * no match from this authenticator.
     */
    override fun hasFeatures(response : AccountAuthenticatorResponse?, account : Account?, features : Array<String>?) : Bundle {
        val result = Bundle()
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false)
        return result
    }
}
