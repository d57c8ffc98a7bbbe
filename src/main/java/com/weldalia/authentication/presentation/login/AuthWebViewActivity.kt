/*
 * Hosts the sign-in web page and passes its outcome back to the caller through a listener that is
 * kept statically. A static start method stores that listener and launches the screen with the
 * open function. Once the page's WebView exists, observers are attached to the view model, the
 * start URL is requested, and a script bridge is registered so the page can query the URL, run
 * scripts, toggle buttons and report analytics. The view model's exchange results call success,
 * error or login-code on the listener and then close the screen.
 */
package com.weldalia.authentication.presentation.login

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.view.WindowManager
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Toast
import com.google.gson.Gson
import com.weldalia.authentication.data.repository.ConfigsModelRepository
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.di.ViewModelModule
import com.weldalia.authentication.di.viewModelBuilder
import com.weldalia.authentication.domain.model.ButtonCommandModel
import com.weldalia.authentication.internal.foundation.extension.invisible
import com.weldalia.authentication.internal.foundation.extension.visible
import com.weldalia.authentication.logging.AuthLog
import com.weldalia.authentication.presentation.AuthActionListener
import com.weldalia.authentication.presentation.BaseAuthWebView
import com.weldalia.authentication.presentation.NextFunction
import com.weldalia.authentication.presentation.OpenFunction
import com.weldalia.authentication.presentation.SilentLoginEventListener
import timber.log.Timber

class AuthWebViewActivity : BaseAuthWebView() {

    private val authWebViewViewModel: AuthWebViewViewModel by viewModelBuilder {
        ViewModelModule.authWebViewViewModel
    }

    private val configsModelRepository: ConfigsModelRepository by lazy {
        RepositoryModule.configsModelRepository
    }

    companion object {
        /**
         * Shared by every instance, so a later start call replaces the listener of an earlier one.
         * It is never cleared here.
         */
        private var callback: AuthActionListener? = null
        /**
         * Set by the companion finish and consumed in onResume, so a close request takes effect on
         * the next resume rather than at once.
         */
        private var isForceFinish = false

        // Constant Variables
        private const val KEY_ANALYTICS_WEB_INTERFACE = "AnalyticsWebInterface"
        private const val KEY_AUTO_LOGIN = "key_auto_login"
        private const val BUTTON_COMMAND_HIDE = "0"

        /**
         * Does nothing when context is null, and the listener is not stored in that case. No
         * auto-login extra is added, so onWebViewNext later reads its default of true.
         */
        fun start(context: Context?, openFunction: OpenFunction, authActionListener: AuthActionListener) {
            context?.let {
                callback = authActionListener
                val intent = Intent(it, AuthWebViewActivity::class.java).apply {
                    putExtra("key_auth_function", openFunction)
                    flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                }
                it.startActivity(intent)
            }
        }

        /**
         * Same as the other overload, but records autoLogin so the code exchange can read it back
         * from the intent.
         */
        fun start(
            context: Context?,
            openFunction: OpenFunction,
            autoLogin: Boolean,
            authActionListener: AuthActionListener
        ) {
            context?.let {
                callback = authActionListener
                val intent = Intent(it, AuthWebViewActivity::class.java).apply {
                    putExtra("key_auth_function", openFunction)
                    putExtra(KEY_AUTO_LOGIN, autoLogin)
                    flags = Intent.FLAG_ACTIVITY_NO_ANIMATION
                }
                it.startActivity(intent)
            }
        }

        // Marks the activity to be closed on its next resume
        fun finish() {
            isForceFinish = true
        }
    }

    /**
     * Read from the config repository each time it is called. The result is handed to the script
     * bridge once, when it is built.
     */
    private fun getWhiteListedUrls(): Array<String> {
        return configsModelRepository.getConfigs().whitelistUrl.toTypedArray()
    }

    /**
     * Observers are attached before the URL is generated, so the loadUrl observer is already in
     * place when the view model publishes the URL. If the extra is missing or is not an
     * OpenFunction, nothing is loaded.
     */
    override fun onWebViewCreated(webView: WebView) {
        bindingViewModel()

        val openFunction = intent.getSerializableExtra("key_auth_function") as? OpenFunction
        openFunction?.let {
            authWebViewViewModel.generateOpenURL(it)
        }

        // The page reaches this listener under the name in KEY_ANALYTICS_WEB_INTERFACE. Button and
        // script calls go through runOnUiThread before they touch the views.
        webView.addJavascriptInterface(
            SilentLoginWebInterface(this, getWhiteListedUrls(), object : SilentLoginEventListener {
                override fun onGetUrl(): String {
                    return getCurrentUrl()
                }

                override fun onCallJavaScript(script: String) {
                    evaluateJavaScript(script)
                }

                override fun onHandleButton(command: String) {
                    handleButton(command)
                }

                override fun onError(exception: Exception, errorMap: Map<String, Any>) {
                    AuthLog.recordHandledException(exception, errorMap)
                }

                override fun onTrackScreen(screenName: String) {
                    this@AuthWebViewActivity.onTrackScreen(screenName)
                }

                override fun onTrackEvent(screenName: String, eventName: String) {
                    onTrackEventFirebase(screenName, eventName)
                }
            }),
            KEY_ANALYTICS_WEB_INTERFACE
        )

        webView.settings.domStorageEnabled = true
    }

    override fun onResume() {
        // Inside this class, finish() calls the activity's own finish, because the instance
        // receiver outranks the companion. The flag is reset first, so a single request closes
        // only one resumed instance.
        try {
            if (isForceFinish && !isFinishing) {
                isForceFinish = false
                finish()
            }
        } catch (exception: Exception) {
            val errorMap = mapOf("Key" to "AuthWebViewActivity", "Value" to "onResume : ${exception.localizedMessage}")
            AuthLog.recordHandledException(Exception(exception.localizedMessage), errorMap)
        }
        super.onResume()
    }

    override fun onWebViewCancel() {
        callback?.onLoginCancel()
    }

    /**
     * queryString goes straight to the view model. A null or unmatched next does nothing.
     */
    override fun onWebViewNext(protocol: String, queryString: String, next: NextFunction?) {
        when (next) {
            NextFunction.EXCHANGE_AUTH -> authWebViewViewModel.exchangeAuthorization(queryString)
            NextFunction.EXCHANGE_CODE -> {
                // Defaults to true when the screen was opened by the overload that stores no
                // auto-login value.
                val autoLogin = intent.getBooleanExtra(KEY_AUTO_LOGIN, true)
                authWebViewViewModel.exchangeLoginCode(queryString, autoLogin)
            }
            else -> {}
        }
    }

    /**
     * The progress bar is hidden when the page finishes. Whether the close button shows for this
     * URL is decided by the view model and arrives through the onShowButtonClose observer.
     */
    override fun onWebViewFinish(url: String?) {
        activityBaseWebViewBinding.webViewProgressbar.visibility = View.INVISIBLE
        authWebViewViewModel.showButtonClose(url)
    }

    /**
     * The error is reported to the listener before the screen closes, so the caller learns why the
     * flow ended.
     */
    override fun onWebViewError(errorCode: Int, errorMessage: String) {
        callback?.onLoginError("Authentication WebView error.($errorCode : $errorMessage)")
        finish()
    }

    override fun onTrackFirebase(url: String, screen: String, event: String) {
        authWebViewViewModel.sendAnalyticsFirebase(url, screen, event)
    }

    /**
     * The handler is cancelled before anything else, so the page never proceeds past a bad
     * certificate. The only way forward is the dialog's OK, which closes the screen. For example,
     * a null error gives a null primaryError, which falls to the generic message.
     */
    override fun onWebViewSslError(handler: SslErrorHandler?, error: SslError?) {
        handler?.cancel()
        val builder = AlertDialog.Builder(this)
        val message = when (error?.primaryError) {
            SslError.SSL_UNTRUSTED -> "The certificate authority is not trusted."
            SslError.SSL_EXPIRED -> "The certificate has expired."
            SslError.SSL_IDMISMATCH -> "The certificate Hostname mismatch."
            SslError.SSL_NOTYETVALID -> "The certificate is not yet valid."
            SslError.SSL_DATE_INVALID -> "The certificate date is invalid."
            else -> "SSL Certificate error."
        }

        builder.apply {
            setTitle("SSL Certificate Error")
            setMessage(message)
            setPositiveButton("OK") { _, _ ->
                finish()
            }
        }

        val dialog = builder.create()
        // Back and outside taps cannot dismiss the dialog, so the user has to press OK and leave
        // the screen.
        dialog.setCancelable(false)
        try {
            dialog.show()
        } catch (e: WindowManager.BadTokenException) {
            val errorMap = mapOf("Key" to "AuthWebViewActivity", "Value" to "onWebViewSslError : ${e.message}")
            AuthLog.recordHandledException(Exception(e.message), errorMap)
        }
    }

    override fun onTrackScreen(screen: String) {
        authWebViewViewModel.sendAnalyticsScreen(screen)
    }

    override fun onTrackEvent(event: String, isSuccess: Boolean) {
        authWebViewViewModel.sendAnalyticsEvent(event, isSuccess)
    }

    /**
     * Unlike onTrackFirebase, the URL here is not passed in. It is read from the WebView at the
     * moment the page reports the event.
     */
    private fun onTrackEventFirebase(screenName: String, eventName: String) {
        authWebViewViewModel.sendAnalyticsFirebase(getCurrentUrl(), screenName, eventName)
    }

    /**
     * Each observer is bound to this activity's lifecycle. All three exchange results notify the
     * listener first and then close the screen.
     */
    private fun bindingViewModel() {
        authWebViewViewModel.onNoInternetConnection().observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            finish()
        }

        authWebViewViewModel.onGenerateQueryURL().observe(this) {
            Timber.i("(AuthModule) openURL : $it")
            activityBaseWebViewBinding.webView.loadUrl(it)
        }

        authWebViewViewModel.onShowButtonClose().observe(this) {
            // The view model emits a View visibility constant, which is applied as it is. The
            // progress observer below works the same way.
            activityBaseWebViewBinding.btnClose.visibility = it
        }

        authWebViewViewModel.onShowProgressLoading().observe(this) {
            activityBaseWebViewBinding.webViewProgressbar.visibility = it
        }

        authWebViewViewModel.onExchangeSuccess().observe(this) {
            callback?.onLoginSuccess()
            finish()
        }

        authWebViewViewModel.onExchangeError().observe(this) {
            callback?.onLoginError(it)
            finish()
        }

        authWebViewViewModel.onRetrievedLoginCode().observe(this) {
            callback?.onRetrievedLoginCode(it)
            finish()
        }
    }

    /**
     * WebView calls must run on the main thread, and the bridge can call this from another thread.
     * The result callback is null because script output is not used.
     */
    private fun evaluateJavaScript(script: String) {
        runOnUiThread {
            activityBaseWebViewBinding.webView.evaluateJavascript(script, null)
        }
    }

    // Shows or hides the back and close buttons from a JSON command sent by the page
    private fun handleButton(command: String) {
        // An empty command is ignored. Non-empty text is parsed with Gson, and malformed JSON
        // would throw inside this runnable.
        runOnUiThread {
            if (command.isNotEmpty()) {
                val buttonCommand = Gson().fromJson(command, ButtonCommandModel::class.java)
                val btnBack = activityBaseWebViewBinding.btnBack
                // Only the exact value "0" hides a button, and any other value shows it. For
                // example, backButton "0" with closeButton "1" hides back and shows close.
                if (buttonCommand.backButton == BUTTON_COMMAND_HIDE) btnBack.invisible() else btnBack.visible()

                val btnClose = activityBaseWebViewBinding.btnClose
                if (buttonCommand.closeButton == BUTTON_COMMAND_HIDE) btnClose.invisible() else btnClose.visible()
            }
        }
    }
}
