package com.weldalia.authentication.presentation

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Build
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.google.gson.Gson
import com.weldalia.authentication.logging.AuthLog
import java.net.URLDecoder
import timber.log.Timber

class BaseAuthWebViewClient(
    private val callback: BaseAuthWebViewClientListener
) : WebViewClient() {

    companion object {
        const val ERR_INTERNET_DISCONNECTED = -2
        const val ERR_CONNECTION_CLOSED = -6
        const val ERR_TIMED_OUT = -8

        private const val DEFAULT_CODE = 9999
        private const val EXCEPTION_AUTH_MODULE = "AuthModule(BaseAuthWebViewClient)"
        private const val EXCEPTION_ON_RECEIVE_ERROR = "onReceivedError"
        private const val EXCEPTION_ON_RECEIVE_SSL_ERROR = "onReceivedSslError"
    }

    /**
     * Returning true stops the WebView from loading the URL, because the app handles it through
     * onPageResponse. Returning false lets it load as usual, and a null URL also takes that
     * branch.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        Timber.i("(AuthModule) raw : $url")
        return if (url?.isHasProtocol() == true) {
            // Decoding happens before splitting, so escaped braces or question marks act as
            // separators. A '+' becomes a space, and a malformed percent escape makes decode
            // throw.
            val rawUrl = URLDecoder.decode(url, "UTF-8")
            val protocol = rawUrl.substringBefore("{")
            val queryString = rawUrl.substringAfter("?")
            callback.onPageResponse(protocol, queryString)
            true
        } else {
            false
        }
    }

    override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
        callback.onPageStarted(url)
        super.onPageStarted(view, url, favicon)
    }

    override fun onPageFinished(view: WebView?, url: String?) {
        callback.onPageFinished(url)
        super.onPageFinished(view, url)
    }

    override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // A null error gives code 9999 and an empty description. The listener is told first,
            // then the same text is recorded as a handled exception.
            val code = error?.errorCode ?: DEFAULT_CODE
            val description = error?.description?.toString() ?: ""
            Timber.e("(AuthModule) onReceivedError : ($code) $description")
            callback.onPageError(code, description)
            val exceptionMap = mapOf(
                "Key" to EXCEPTION_ON_RECEIVE_ERROR,
                "Value" to "($code) $description"
            )
            AuthLog.recordHandledException(Exception(EXCEPTION_AUTH_MODULE), exceptionMap)
        } else {
            // below API 23 the whole error object is reported as JSON
            val errorMessage = Gson().toJson(error)
            Timber.e("(AuthModule) onReceivedError : $errorMessage")
            callback.onPageError(DEFAULT_CODE, errorMessage)
            val exceptionMap = mapOf(
                "Key" to EXCEPTION_ON_RECEIVE_ERROR,
                "Value" to "($DEFAULT_CODE) $errorMessage"
            )
            AuthLog.recordHandledException(Exception(EXCEPTION_AUTH_MODULE), exceptionMap)
        }
        super.onReceivedError(view, request, error)
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        Timber.e("(AuthModule) onReceivedSslError : ${Gson().toJson(error)}")
        val primary = error?.primaryError ?: DEFAULT_CODE
        val exceptionMap = mapOf(
            "Key" to EXCEPTION_ON_RECEIVE_SSL_ERROR,
            "Value" to "($DEFAULT_CODE) $primary"
        )
        AuthLog.recordHandledException(Exception(EXCEPTION_AUTH_MODULE), exceptionMap)

        // A non-null error goes to the listener along with the handler, so proceeding or
        // cancelling is left to it. A null error is reported as page error 9999, and the default
        // WebViewClient handling, which cancels the load, then runs.
        when {
            error != null -> callback.onSslErrorMessage(handler, error)
            else -> {
                callback.onPageError(primary, primary.toString())
                super.onReceivedSslError(view, handler, error)
            }
        }
    }

    private fun String.isHasProtocol(): Boolean {
        return this.startsWith("trueid://?") || this.startsWith("trueid://")
    }

    interface BaseAuthWebViewClientListener {
        fun onPageResponse(protocol: String, queryString: String)
        fun onPageStarted(url: String?)
        fun onPageFinished(url: String?)
        fun onPageError(errorCode: Int, errorMessage: String)
        fun onSslErrorMessage(handler: SslErrorHandler?, error: SslError?)
    }
}
