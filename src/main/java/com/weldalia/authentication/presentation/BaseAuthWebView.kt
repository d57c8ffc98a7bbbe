package com.weldalia.authentication.presentation

import android.annotation.SuppressLint
import android.net.http.SslError
import android.os.Bundle
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import com.weldalia.authentication.common.KeyAnalytic
import com.weldalia.authentication.databinding.ActivityBaseWebViewBinding

/**
 * The activity both auth web views extend: it shows the web view with its back and close buttons,
 * turns each trueid:// redirect into a [NextFunction] and hands the page events to the subclass.
 */
abstract class BaseAuthWebView : AppCompatActivity() {

    val activityBaseWebViewBinding: ActivityBaseWebViewBinding by lazy {
        ActivityBaseWebViewBinding.inflate(layoutInflater)
    }

    /**
     * Written on the UI thread as pages load, read from the JavaScript bridge's thread.
     */
    @Volatile
    private var currentUrl: String = ""

    abstract fun onWebViewCreated(webView: WebView)
    abstract fun onWebViewCancel()
    abstract fun onWebViewNext(protocol: String, queryString: String, next: NextFunction?)
    abstract fun onWebViewFinish(url: String?)
    abstract fun onWebViewError(errorCode: Int, errorMessage: String)
    abstract fun onWebViewSslError(handler: SslErrorHandler?, error: SslError?)
    abstract fun onTrackFirebase(url: String, screen: String, event: String)
    abstract fun onTrackScreen(screen: String)
    abstract fun onTrackEvent(event: String, isSuccess: Boolean)

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityBaseWebViewBinding.root)
        with(activityBaseWebViewBinding) {
            webView.settings.javaScriptEnabled = true
            webView.webViewClient = BaseAuthWebViewClient(webViewClientListener)
            btnBack.setOnClickListener { onBackPressed() }
            btnClose.setOnClickListener { cancelWebView() }
            onWebViewCreated(webView)
        }
    }

    fun getCurrentUrl(): String = currentUrl

    /**
     * Goes back in the web view's history while there is one, otherwise cancels the screen.
     */
    override fun onBackPressed() {
        val webView = activityBaseWebViewBinding.webView
        if (webView.canGoBack()) webView.goBack() else cancelWebView()
    }

    private val webViewClientListener = object : BaseAuthWebViewClient.BaseAuthWebViewClientListener {
        override fun onPageResponse(protocol: String, queryString: String) {
            trackFlow(protocol, END)
            onWebViewNext(protocol, queryString, protocol.toNextFunction())
        }

        override fun onPageStarted(url: String?) {
            currentUrl = url.orEmpty()
            activityBaseWebViewBinding.webViewProgressbar.visibility = View.VISIBLE
        }

        override fun onPageFinished(url: String?) {
            currentUrl = url.orEmpty()
            trackFlow(currentUrl, START)
            onWebViewFinish(url)
        }

        override fun onPageError(errorCode: Int, errorMessage: String) {
            onWebViewError(errorCode, errorMessage)
        }

        override fun onSslErrorMessage(handler: SslErrorHandler?, error: SslError?) {
            onWebViewSslError(handler, error)
        }
    }

    private fun cancelWebView() {
        trackFlow(currentUrl, CANCEL)
        onWebViewCancel()
        finish()
    }

    /**
     * Start, cancel and end events of each flow, named from the page the way the older
     * verification dialog names them.
     */
    private fun trackFlow(url: String, step: Int) {
        val event = when (step) {
            START -> when {
                url.contains("signin?") -> KeyAnalytic.Event.SignInStart
                url.contains("signup?") -> KeyAnalytic.Event.SignUpStart
                url.contains("recovery?") -> KeyAnalytic.Event.ForgotStart
                url.contains("mapping?") -> KeyAnalytic.Event.MappingStart
                else -> null
            }
            CANCEL -> when {
                url.contains("signin") -> KeyAnalytic.Event.SignInCancel
                url.contains("signup") -> KeyAnalytic.Event.SignUpCancel
                url.contains("recovery") -> KeyAnalytic.Event.ForgotCancel
                url.contains("mapping") -> KeyAnalytic.Event.MappingCancel
                else -> null
            }
            else -> when {
                url.contains("login_success") -> KeyAnalytic.Event.SignInEnd
                url.contains("register_success") -> KeyAnalytic.Event.SignUpEnd
                url.contains("forgotpassword_success") -> KeyAnalytic.Event.ForgotEnd
                url.contains("mapping_success") -> KeyAnalytic.Event.MappingEnd
                else -> null
            }
        }
        event?.let { onTrackEvent(it, step == END) }
    }

    /**
     * The redirect names its result before "{": code_success carries an authorization code,
     * register_success and forgotpassword_success a login code, mapping_* the mapping outcome.
     */
    private fun String.toNextFunction(): NextFunction? = when {
        contains("code_success") -> NextFunction.EXCHANGE_AUTH
        contains("register_success") || contains("forgotpassword_success") -> NextFunction.EXCHANGE_CODE
        contains("mapping_failed") -> NextFunction.MAPPING_FAIL
        contains("mapping_already") -> NextFunction.MAPPING_ALREADY
        contains("mapping_success") -> NextFunction.MAPPING_SUCCESS
        else -> null
    }

    private companion object {
        const val START = 0
        const val CANCEL = 1
        const val END = 2
    }
}
