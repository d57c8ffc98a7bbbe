/*
 * Hosts a full-screen web view that runs the sign-in, sign-up, recovery, verification and
 * change-password web flows, and turns the results reported by WebClientVerification into calls on
 * the caller's listeners. The constructor resolves the start URL, after a two-second delay when it
 * begins with "null", and renderWebView splits it into the URL to load plus the state and code
 * verifier kept for later. Page events drive the progress bar, the back and close buttons and
 * tracking events. onDataResult dispatches on the result type: code results are checked against
 * the stored state and exchanged for tokens, and other results save tokens or go to the listeners.
 * Listeners are nullable and skipped when unset, so setOnDialogVerification should be called
 * before any result arrives.
 */
package com.vellelia.truelifelogin.dialogs

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.os.Handler
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.constants.KeyVerification
import com.vellelia.truelifelogin.constants.MappingCase
import com.vellelia.truelifelogin.constants.SDKEnvironment
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.tasks.TaskExchangeAuthorization
import com.vellelia.truelifelogin.tasks.TaskGetTokenFromCode
import com.vellelia.truelifelogin.utils.AAATracking
import com.vellelia.truelifelogin.utils.APIs
import com.vellelia.truelifelogin.utils.Auth0
import com.vellelia.truelifelogin.utils.FileSecurity
import com.vellelia.truelifelogin.utils.Files
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import com.vellelia.truelifelogin.utils.UtilsSDK
import org.json.JSONException
import org.json.JSONObject

/**
 * funName only matters when openUrl starts with "null". It picks which configured web domain
 * replaces everything before the first '?' of the URL.
 */
@SuppressLint("InlinedApi")
class DialogVerification(
        val activity: Activity,
        private val ga: TrackingService?,
        val pf: PreferencesTrueID,
        private var openUrl: String,
        funName: String) : Dialog(activity, android.R.style.Theme_DeviceDefault_NoActionBar),
        WebClientVerification.OnVerificationClientListener {

    /**
     * Implemented by the caller for outcomes this dialog hands on. onGetInfo receives either
     * "register" or an empty string, and openDialog receives a policy or terms URL to show
     * elsewhere.
     */
    interface OnDialogVerification {
        fun onGetInfo(truemoney: String)
        fun openDialog(url: String)
        fun onRefreshToken()
        fun onOpenNative()
        fun onRevoke()
    }

    private var callback: OnDialogVerification? = null
    internal var serviceListener: LoginServiceListener? = null
    private var passwordListener: TrueIDInterface.ChangePasswordListener? = null
    /**
     * Holds the URL of the previous finished page. checkBackStackPage compares it with the new URL
     * to set the back button, then overwrites it.
     */
    private var onPage = ""
    /**
     * Filled in by renderWebView from the start URL. A code_success result is accepted only when
     * its state equals this value.
     */
    private var state: String? = null
    private var codeVerifier: String? = null

    /**
     * Becomes true once a finished page URL contains "logout" or "passwordsuccess", and is never
     * reset. After that, a back press with no visible back button calls onRevoke instead of
     * cancelling.
     */
    private var isRevoke = false

    private val webView: WebView get() = findViewById(R.id.webView)
    private val progressBar: ProgressBar get() = findViewById(R.id.progressBar)
    private val textEnvironment: TextView get() = findViewById(R.id.textEnvironment)
    private val btnClose: Button get() = findViewById(R.id.btnClose)
    private val btnBack: Button get() = findViewById(R.id.btnBack)

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.webview_verification)

        // A URL starting with "null" has no domain yet. For example, "null?a=1" with the signin
        // domain D becomes "D?a=1". If funName matches no case, the chosen domain is null, or
        // there is no '?', the URL stays as it is and renderWebView reports the failure.
        if (openUrl.startsWith("null")) {
            Handler().postDelayed({
                when (funName) {
                    "newpassword" -> APIs.web_update_password?.let { domain -> openUrl = openUrl.replaceBefore('?', domain) }
                    "signin" -> APIs.web_signin_url?.let { domain -> openUrl = openUrl.replaceBefore('?', domain) }
                    "signup" -> APIs.web_signup_url?.let { domain -> openUrl = openUrl.replaceBefore('?', domain) }
                    "verify" -> APIs.web_verify_thaiid_url?.let { domain -> openUrl = openUrl.replaceBefore('?', domain) }
                    "recovery" -> APIs.web_recovery_url?.let { domain -> openUrl = openUrl.replaceBefore('?', domain) }
                }

                progressBar.visibility = View.INVISIBLE
                renderWebView()
            }, 2000)
            // Runs right away, before the delayed block, so the bar shows during the two-second
            // wait. The delayed block hides it again before rendering.
            progressBar.visibility = View.VISIBLE
        } else {
            renderWebView()
        }
    }

    companion object {
        internal val TAG = DialogVerification::class.java.simpleName
    }

    /**
     * Both listeners are set together. Most outcomes of onDataResult reach the caller through one
     * of them.
     */
    fun setOnDialogVerification(serviceListener: LoginServiceListener,
                                callback: OnDialogVerification) {
        this.serviceListener = serviceListener
        this.callback = callback
    }

    fun setOnChangePassword(passwordListener: TrueIDInterface.ChangePasswordListener?) {
        this.passwordListener = passwordListener
    }

    /**
     * Configures the web view and the dialog controls, then loads the start page. JavaScript must
     * be enabled for the web flows.
     */
    private fun renderWebView() {

        // A URL that still starts with "null" could not be given a domain, so the user sees a
        // toast and the dialog is dismissed.
        if (openUrl.startsWith("null")) {
            Toast.makeText(activity, "Something went wrong, please try again.", Toast.LENGTH_SHORT).show()
            dismiss()
        }

        val webSet = webView.settings
        webSet.javaScriptEnabled = true
        webSet.loadWithOverviewMode = true
        webSet.useWideViewPort = true

        // The close button, the back key and the error alert all end up here through cancel().
        // When the web view has no URL yet, the lambda returns early, so neither the cancel event
        // nor onCanceled is sent.
        this.setOnCancelListener {
            tagCancelPage(webView.url ?: return@setOnCancelListener)
            serviceListener?.onCanceled()
            dismiss()
        }

        val environment = pf.environment
        // The environment label is shown only for alpha and staging builds. Other environments
        // hide it.
        if (environment == SDKEnvironment.ALPHA.value || environment == SDKEnvironment.STAGING.value) {
            textEnvironment.text = pf.environment.toUpperCase()
        } else {
            textEnvironment.visibility = View.INVISIBLE
        }

        // The parsed object must carry code_verifier, state and auth_url. getString throws
        // JSONException when any of them is missing.
        val response = Auth0.snipVerifierObject(openUrl)
        codeVerifier = response.getString("code_verifier")
        state = response.getString("state")
        val authURL = response.getString("auth_url")

        // The change-password page needs the client token in the request header
        if (authURL.contains(KeyVerification.caseUpdatePassword, true)) {
            val header = HashMap<String, String>()
            header.put("Authorization", "Bearer " + pf.access_token_client)
            webView.loadUrl(authURL, header)
            Logcat.i(TAG, "raw start url with header : " + authURL)
        } else {
            webView.loadUrl(authURL)
            Logcat.i(TAG, "raw start url no header : " + authURL)
        }
        webView.setWebViewClient(WebClientVerification(activity, this))
        btnClose.setOnClickListener {
            cancel()
        }
        // The on-screen back button calls onKeyDown, so it follows the same rules as the hardware
        // back key.
        btnBack.setOnClickListener {
            onKeyDown(KeyEvent.KEYCODE_BACK, KeyEvent(KeyEvent.ACTION_DOWN,
                    KeyEvent.KEYCODE_BACK))
        }

        // Seeds onPage with the start URL, so the first finished page is compared against it.
        onPage = authURL
    }

    /**
     * Parses data only when it begins with "{". Any other text becomes an empty object, which
     * sends key-dependent branches down their missing-key paths. The type is matched with
     * contains() in branch order, and the first match wins.
     */
    override fun onDataResult(data: String, type: String) {
        Logcat.w(TAG, "data length : " + data.length)
        Logcat.w(TAG, "type : " + type)
        try {

            val jsonObj = if (data.isNotEmpty() && data.startsWith("{")) JSONObject(
                    data) else JSONObject()

            // A server error object only gets logged and the dialog closed. No listener is called.
            if (jsonObj.has("error")) {
                val errorObj = UtilsSDK.getErrorObject(activity, jsonObj.getJSONObject("error"))
                Logcat.e(TAG, "JSON Error : " + errorObj)
                dismiss()
            } else {
                tagEndPage(type)
                when {
                    type.contains(KeyVerification.codeSuccess) -> {
                        if (jsonObj.has("state") && jsonObj.has("code")) {
                            val stateServer = jsonObj.getString("state")
                            val code = jsonObj.getString("code")
                            // A state that differs from the stored one gets the same error object
                            // as a missing code or state.
                            if (stateServer == state) {
                                exchangeAuthorization(codeVerifier!!, code)
                            } else {
                                serviceListener?.onLoginError(
                                        UtilsSDK.getErrorObjectFromCode(context, "1400180")
                                                .toString())
                                dismiss()
                            }
                        } else {
                            Logcat.e(TAG, "KeyJSON : onFailed Not have Key")
                            serviceListener?.onLoginError(
                                    UtilsSDK.getErrorObjectFromCode(context, "1400180")
                                            .toString())
                            dismiss()
                        }
                    }
                    type.contains(KeyVerification.resLogin) -> {
                        gettingInfo(jsonObj)
                    }
                    // With auto-login on, the login code is exchanged for tokens at once.
                    // Otherwise the code and client id go back to the caller. Without login_code
                    // nothing happens and the dialog stays open.
                    type.contains(KeyVerification.resForgotPassword) || type.contains(
                            KeyVerification.resRegister) -> {

                        if (jsonObj.has("login_code")) {
                            val loginCode = jsonObj.getString("login_code")
                            val clientId = jsonObj.getString("client_id")
                            val isForgot = type.contains(KeyVerification.resForgotPassword)

                            if (pf.isAutoLogin) {
                                val tmValue = checkObjTruemoney(jsonObj)

                                getResponseFromCode(loginCode, tmValue, isForgot)
                            } else {
                                closeWeb(isForgot, loginCode, clientId)
                            }
                        }
                    }
                    type.contains(KeyVerification.resUpdatePassword) -> {
                        // Tokens are saved before access_token is checked. The listener hears
                        // success only when that key is present.
                        UtilsSDK.setPreferenceToken(jsonObj, activity, true)
                        if (jsonObj.has("access_token")) {
                            val accessToken = jsonObj.getString("access_token")
                            passwordListener?.onChangePasswordSuccess(accessToken)
                        } else {
                            passwordListener?.onChangePasswordError("error")
                        }
                        dismiss()
                    }
                    type.contains(KeyVerification.resMapFailed) -> {
                        serviceListener?.onMappingFailed(MappingCase.FAILED.value)
                        dismiss()
                    }
                    type.contains(KeyVerification.resMapAlready) -> {
                        serviceListener?.onMappingAlready(MappingCase.ALREADY.value)
                        dismiss()
                    }
                    type.contains(KeyVerification.resMapSuccess) -> {
                        callback?.onRefreshToken()
                        dismiss()
                    }
                    // Policy and terms pages open through the caller while this dialog stays open.
                    type.contains(KeyVerification.casePolicy) -> callback?.openDialog(APIs.policy_th_url)
                    type.contains(KeyVerification.caseTermOfUse) -> callback?.openDialog(APIs.term_th_url)
                }
            }

        } catch (e: JSONException) {
            e.printStackTrace()
            Logcat.e(TAG, e.toString())
            dismiss()
        }
    }

    /**
     * Shared by login_success and a successful code exchange. It saves the tokens, passes on the
     * truemoney value and closes the dialog.
     */
    fun gettingInfo(jsonObject: JSONObject) {
        UtilsSDK.setPreferenceToken(jsonObject, this.activity)
        callback?.onGetInfo(checkObjTruemoney(jsonObject))
        dismiss()
    }

    /**
     * Returns "register" only when the key holds exactly that. In every other case it returns an
     * empty string.
     */
    private fun checkObjTruemoney(jsonObj: JSONObject): String {
        var tmValue = ""
        if (jsonObj.has("truemoney") && jsonObj.getString("truemoney") == "register") {
            tmValue = jsonObj.getString("truemoney")
        }
        return tmValue
    }

    /**
     * On the forgot-password path, stored profile data is deleted before the listener is told.
     */
    private fun closeWeb(isForgot: Boolean,
                         loginCode: String,
                         clientId: String) {
        if (isForgot) {
            clearProfileData()
            serviceListener?.onForgotSuccess(loginCode, clientId)
        } else {
            serviceListener?.onRegisterSuccess(loginCode, clientId)
        }
        dismiss()
    }

    /**
     * Runs asynchronously, and the dialog stays open until one of the callbacks dismisses it. On
     * success it saves tokens and clears the profile for a forgot-password flow, then reports
     * through onGetInfo.
     */
    private fun getResponseFromCode(loginCode: String, truemoneyValue: String, isForgot: Boolean) {
        val taskFromCode = TaskGetTokenFromCode(context, loginCode)
        taskFromCode.setOnGetToken(object : TaskGetTokenFromCode.OnGetToken {
            override fun onSuccess(response: JSONObject) {
                UtilsSDK.setPreferenceToken(response, activity)
                if (isForgot) {
                    clearProfileData()
                }
                callback?.onGetInfo(truemoneyValue)
                dismiss()
            }

            override fun onFailed(error: String) {
                serviceListener?.onLoginError(error)
                dismiss()
            }
        })
        taskFromCode.execute()
    }

    /**
     * Timeout and connect errors hand over to the native screen through onOpenNative. Any other
     * error shows a non-cancelable alert whose OK cancels this dialog and so reaches onCanceled.
     */
    override fun onReceivedError(errorCode: Int, description: String, failingUrl: String) {
        when (errorCode) {
            WebViewClient.ERROR_TIMEOUT -> gotoNative(description)
            WebViewClient.ERROR_CONNECT -> gotoNative(description)
            else -> notResponse(description)
        }
    }

    override fun onPageStarted(url: String) {
        showProgress()
    }

    /**
     * checkBackStackPage must run after tagStartPage but within the same event, because it
     * replaces onPage with this URL.
     */
    override fun onPageFinished(url: String) {
        // GA Screen

        ga?.let { tracking ->
            AAATracking(tracking, serviceListener).screen(activity, tracking.TrackingScreensURL(url))
        }

        hideProgress()
        tagStartPage(url)
        checkBackStackPage(url)
        isShowingClose(url)

        if (url.contains("logout") || url.contains("passwordsuccess")) {
            isRevoke = true
        }
    }

    private fun gotoNative(msg: String) {
        Logcat.e(TAG, "error message : " + msg)
        callback?.onOpenNative()
        dismiss()
    }

    private fun notResponse(msg: String) {
        Logcat.e(TAG, "not response error : " + msg)
        val dialog = AlertDialog.Builder(activity).apply {
            setMessage("Service is not response.\nPlease try again")
            setPositiveButton("OK") { _, _ -> cancel() }
            setCancelable(false)
        }.create()
        dialog.show()
    }

    private fun showProgress() {
        progressBar.visibility = View.VISIBLE
    }

    private fun hideProgress() {
        progressBar.visibility = View.GONE
    }

    /**
     * Success pages (URLs containing "success?") hide the close button.
     */
    private fun isShowingClose(currentUrl: String) {
        if (currentUrl.contains("success?")) {
            btnClose.visibility = View.INVISIBLE
        } else {
            btnClose.visibility = View.VISIBLE
        }
    }

    /**
     * For example, going from ".../signin?..." to ".../recovery?..." shows the back button. Going
     * from recovery to recovery/otp and back also shows it, as does signup to signup/otp. Any
     * other move hides it.
     */
    private fun checkBackStackPage(currentUrl: String) {
        if (onPage.contains(KeyVerification.caseSignIn) && currentUrl.contains(KeyVerification.caseRecovery) ||
                onPage.contains(KeyVerification.caseRecovery) && currentUrl.contains(KeyVerification.caseRecoveryOTP) ||
                onPage.contains(KeyVerification.caseRecoveryOTP) && currentUrl.contains(KeyVerification.caseRecovery) ||
                onPage.contains(KeyVerification.caseSignUp) && currentUrl.contains(KeyVerification.caseSignOTP)) {
            btnBack.visibility = View.VISIBLE
        } else {
            btnBack.visibility = View.INVISIBLE
        }

        onPage = currentUrl
    }

    /**
     * Skips the delete when the activity is already finishing.
     */
    private fun clearProfileData() {
        activity.let {
            if (it.isFinishing) {
                return
            } else {
                FileSecurity.delete(it, Files.Profiles)
            }
        }
    }

    /**
     * Back presses are handled here only while the web view has history. A visible back button
     * navigates back, then the revoke state wins, and otherwise the dialog is cancelled. Without
     * history, the default Dialog handling applies.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            if (btnBack.visibility == View.VISIBLE) {
                webView.goBack()
            } else if (isRevoke) {
                callback?.onRevoke()
                dismiss()
            } else {
                cancel()
            }
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Start events need the "?" right after the flow name, so only the entry page of each flow is
     * counted.
     */
    private fun tagStartPage(url: String) {
        when {
            url.contains(KeyVerification.caseSignInStart) -> AAATracking(ga, serviceListener).event("Login_Start", false)
            url.contains(KeyVerification.caseSignUpStart) -> AAATracking(ga, serviceListener).event("Signup_Start", false)
            url.contains(KeyVerification.caseRecoveryStart) -> AAATracking(ga, serviceListener).event("Forgot_Start", false)
            url.contains(KeyVerification.caseMappingStart) -> AAATracking(ga, serviceListener).event("Verify_Start", false)
            url.contains(KeyVerification.caseUpdatePasswordStart) -> AAATracking(ga, serviceListener).event(
                    "Change_New_Password_Start", false)
        }
    }

    /**
     * Uses the URL at cancel time without the "?", so a cancel on any sub-page of a flow is
     * counted. The first matching flow wins.
     */
    private fun tagCancelPage(url: String) {
        when {
            url.contains(KeyVerification.caseSignIn) -> AAATracking(ga, serviceListener).event("Login_Cancel", false)
            url.contains(KeyVerification.caseSignUp) -> AAATracking(ga, serviceListener).event("Signup_Cancel", false)
            url.contains(KeyVerification.caseRecovery) -> AAATracking(ga, serviceListener).event("Forgot_Cancel", false)
            url.contains(KeyVerification.caseMapping) -> AAATracking(ga, serviceListener).event("Verify_Cancel", false)
            url.contains(KeyVerification.caseUpdatePassword) -> AAATracking(ga, serviceListener).event(
                    "Change_New_Password_Cancel", false)
        }
    }

    /**
     * Receives the result type from onDataResult, not a page URL. Only the five success types send
     * an end event.
     */
    private fun tagEndPage(type: String) {
        when {
            type.contains(KeyVerification.resLogin) -> AAATracking(ga, serviceListener).event("Login_End", true)
            type.contains(KeyVerification.resRegister) -> AAATracking(ga, serviceListener).event("Signup_End", true)
            type.contains(KeyVerification.resForgotPassword) -> AAATracking(ga, serviceListener).event(
                    "Forgot_End", true)
            type.contains(KeyVerification.resMapSuccess) -> AAATracking(ga, serviceListener).event("Verify_End", true)
            type.contains(KeyVerification.resUpdatePassword) -> AAATracking(ga,
                    serviceListener).event("Change_New_Password_End", true)
        }
    }

    /**
     * Sends the verifier together with the code, since the exchange pairs them. Success goes
     * through gettingInfo, and failure reports the error and closes the dialog.
     */
    private fun exchangeAuthorization(codeVerifier: String, code: String) {
        val exchangeAuth = TaskExchangeAuthorization(context, codeVerifier, code)
        exchangeAuth.setExchangeListener(object : TaskExchangeAuthorization.ExchangeListener {
            override fun onSucceed(response: JSONObject) {
                gettingInfo(response)
            }

            override fun onFailed(error: String) {
                serviceListener?.onLoginError(error)
                dismiss()
            }
        })
        exchangeAuth.execute()
    }

}
