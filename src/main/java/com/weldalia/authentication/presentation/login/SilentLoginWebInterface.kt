/*
 * Provides a JavaScript bridge for a WebView. Pages can read, write and clear strings kept as user
 * data on the first account of the configured account type, check and run biometric
 * authentication, forward button commands and log analytics events. Every bridge method first
 * calls checkUrl, which gets the current page URL from the listener and proceeds only when the URL
 * begins with a whitelisted prefix that has the same scheme, host and port. Results go back to the
 * page as "javascript:" call strings handed to the listener, so a page receives answers through
 * named callbacks rather than return values.
 */
package com.weldalia.authentication.presentation.login

import android.accounts.Account
import android.accounts.AccountManager
import android.app.Activity
import android.net.Uri
import android.webkit.JavascriptInterface
import androidx.biometric.BiometricPrompt
import androidx.fragment.app.FragmentActivity
import com.google.gson.Gson
import com.google.gson.JsonObject
import com.weldalia.authentication.R
import com.weldalia.authentication.domain.model.SilentLoginTrackEventModel
import com.weldalia.authentication.internal.biometric.domain.model.BiometricInfoModel
import com.weldalia.authentication.internal.biometric.manager.BiometricManagerImpl
import com.weldalia.authentication.logging.AuthLog
import com.weldalia.authentication.presentation.SilentLoginEventListener
import java.util.Locale

/**
 * The biometric methods cast activity to FragmentActivity, so that cast fails for any other
 * Activity.
 */
@Suppress("TooManyFunctions")
class SilentLoginWebInterface(
    val activity: Activity,
    private val whitelistUrls: Array<String>,
    private val listener: SilentLoginEventListener
) {

    /**
     * Shared by the storage methods, which all address accounts[0] of the configured type, so
     * every key lives on a single account.
     */
    private val accountManager = AccountManager.get(activity)

    /**
     * Replies with getLocal(data), inserting the stored string into the script as it is. It sends
     * {} when the account type is blank, no account exists or the key is unset. For example, a
     * stored {"a":1} gives javascript:getLocal({"a":1}).
     */
    @JavascriptInterface
    fun getLocal(key: String) {
        if (checkUrl()) {
            var data = "{}"
            val accountType = activity.getString(R.string.trueid_silent_login_account_type)
            if (accountType.isNotBlank()) {
                accountManager.getAccountsByType(accountType).let { accounts ->
                    if (accounts.isNotEmpty()) {
                        data = accountManager.getUserData(accounts[0], key) ?: data
                    }
                }
            }
            listener.onCallJavaScript("javascript:getLocal($data)")
        }
    }

    @JavascriptInterface
    fun setLocal(key: String, params: String) {
        if (checkUrl()) {
            val accountType = activity.getString(R.string.trueid_silent_login_account_type)
            // A blank account type turns storage off: no account is created and the page gets no
            // reply.
            if (accountType.isBlank()) return
            try {
                val accounts = accountManager.getAccountsByType(accountType)

                if (accounts.isNotEmpty()) {
                    accountManager.setUserData(accounts[0], key, params)
                } else {
                    // On the first write with no account, an account is created with the same
                    // upper-cased name that SilentLoginActivity builds. The lookup is then
                    // repeated so the value goes to whichever account the manager now lists first.
                    val accountName = "trueid".toUpperCase(Locale.ROOT)
                    val account = Account(accountName, accountType)
                    val isSuccess =
                        accountManager.addAccountExplicitly(account, "", null)
                    if (isSuccess) {
                        val updatedAccounts = accountManager.getAccountsByType(accountType)
                        if (updatedAccounts.isNotEmpty()) {
                            accountManager.setUserData(updatedAccounts[0], key, params)
                        }
                    }
                }
            } catch (exception: RuntimeException) {
                val handlingExceptionMap = mapOf(
                    "Key" to "SilentLoginWebInterface",
                    "Value" to "SilentLoginWebInterface setLocal() failed"
                )
                AuthLog.recordHandledException(Exception(exception), handlingExceptionMap)
            }
        }
    }

    @JavascriptInterface
    fun delLocal(key: String) {
        if (checkUrl()) {
            val accountType = activity.getString(R.string.trueid_silent_login_account_type)
            if (accountType.isBlank()) return

            val accounts = accountManager.getAccountsByType(accountType)
            if (accounts.isNotEmpty()) {
                try {
                    // Clearing stores an empty string rather than removing the key, so a later
                    // getLocal sends javascript:getLocal() with nothing between the parentheses.
                    accountManager.setUserData(accounts[0], key, "")
                } catch (exception: RuntimeException) {
                    val handlingExceptionMap = mapOf(
                        "Key" to "SilentLoginWebInterface",
                        "Value" to "SilentLoginWebInterface delLocal() failed"
                    )
                    AuthLog.recordHandledException(Exception(exception), handlingExceptionMap)
                }
            }
        }
    }

    /**
     * name is not used; the event name is read from the event field inside jsonParams.
     */
    @JavascriptInterface
    fun logEvent(name: String, jsonParams: String) {
        if (checkUrl()) {
            trackEvent(jsonParams)
        }
    }

    @JavascriptInterface
    fun handleButton(command: String) {
        if (checkUrl()) {
            listener.onHandleButton(command)
        }
    }

    /**
     * Sends readBioInfo with a JSON object holding biometricsStatus, the number returned by
     * checkBiometricStatus, and biometricsTitle, a localized string.
     */
    @JavascriptInterface
    fun checkBioInfo() {
        if (checkUrl()) {
            val biometricManager = BiometricManagerImpl(activity as FragmentActivity)
            val data = biometricManager.checkBiometricStatus()

            val resultObject = JsonObject()
            resultObject.addProperty("biometricsStatus", data)
            resultObject.addProperty(
                "biometricsTitle",
                activity.getString(R.string.biometrics_web_text)
            )

            val resultString = resultObject.toString()
            listener.onCallJavaScript("javascript:readBioInfo($resultString)")
        }
    }

    @JavascriptInterface
    fun bioAuth() {
        if (checkUrl()) {
            val model = BiometricInfoModel()
            model.title = activity.getString(R.string.biometrics_dialog_title)
            model.description = activity.getString(R.string.biometrics_dialog_description)
            model.negativeButtonText =
                activity.getString(R.string.biometrics_dialog_negative_button)

            val biometricManager = BiometricManagerImpl(activity as FragmentActivity)
            val status: Int = biometricManager.checkBiometricStatus()
            // The prompt is shown only for status 1; for any other status the page receives no
            // callback at all.
            if (status == BiometricManagerImpl.BIOMETRIC_SUCCESS) {
                biometricManager.initBiometricPrompt(object :
                        BiometricPrompt.AuthenticationCallback() {
                        override fun onAuthenticationError(
                            errorCode: Int,
                            errString: CharSequence
                        ) {
                            super.onAuthenticationError(errorCode, errString)
                            // Only a cancel by the user or by the negative button reaches the
                            // page, as onBioAuthCancel; every other error code produces no
                            // callback.
                            when (errorCode) {
                                BiometricPrompt.ERROR_USER_CANCELED,
                                BiometricPrompt.ERROR_NEGATIVE_BUTTON -> {
                                    listener.onCallJavaScript("javascript:onBioAuthCancel()")
                                }
                                else -> Unit
                            }
                        }

                        // BiometricPrompt calls this for each rejected attempt while the prompt
                        // stays open, so onBioAuthFail may fire several times before a success or
                        // a cancel.
                        override fun onAuthenticationFailed() {
                            super.onAuthenticationFailed()
                            listener.onCallJavaScript("javascript:onBioAuthFail()")
                        }

                        override fun onAuthenticationSucceeded(result: BiometricPrompt.AuthenticationResult) {
                            super.onAuthenticationSucceeded(result)
                            listener.onCallJavaScript("javascript:onBioAuthSuccess()")
                        }
                    }, model)
            }
        }
    }

    // Only pages whose URL starts with a whitelisted prefix may use this interface
    private fun checkUrl(): Boolean {
        // An empty URL returns false without reporting anything. A non-empty URL outside the
        // whitelist is reported to the listener as an error and also returns false.
        val url = listener.onGetUrl()
        if (url.isNotEmpty()) {
            if (isWhitelistedUrl(url).not()) {
                val exception = Exception("Unexpected Call")
                val exceptionMap = mapOf(
                    "Key" to "AuthWebViewActivity",
                    "Value" to "JavascriptInterface has been called by an unknown URL: $url"
                )
                listener.onError(exception, exceptionMap)
            } else {
                return true
            }
        }
        return false
    }

    private fun isWhitelistedUrl(url: String): Boolean {
        val uri = Uri.parse(url)
        whitelistUrls.forEach { baseUrl ->
            if (url.startsWith(baseUrl) && isSameOrigin(uri, Uri.parse(baseUrl))) {
                return true
            }
        }
        return false
    }

    private fun isSameOrigin(uri: Uri, baseUri: Uri): Boolean {
        // Uri.port is -1 when the URL gives no explicit port, so a URL that states its default
        // port does not match a base URL that leaves the port out.
        return uri.scheme.equals(baseUri.scheme, ignoreCase = true) &&
            uri.host.equals(baseUri.host, ignoreCase = true) &&
            uri.port == baseUri.port
    }

    private fun trackEvent(params: String) {
        // A page_view event is sent as a screen view carrying only pageName; any other event is
        // sent with both pageName and its event name.
        val jsonParams = Gson().fromJson(params, SilentLoginTrackEventModel::class.java)
        if (jsonParams.event == KEY_EVENT_PAGE_VIEW) {
            listener.onTrackScreen(jsonParams.pageName)
        } else {
            listener.onTrackEvent(jsonParams.pageName, jsonParams.event)
        }
    }

    companion object {
        private const val KEY_EVENT_PAGE_VIEW = "page_view"
    }
}
