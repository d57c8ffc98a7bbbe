/*
 * Watches a WebView during verification and forwards page starts, page finishes, load errors and
 * SSL errors to an OnVerificationClientListener. Urls that KeyVerification.isSuccess accepts are
 * not loaded; their decoded content goes to onDataResult instead. Each onPageStarted sets timeOut and
 * starts a background thread that waits waitTime milliseconds and then, on the activity's UI thread,
 * reports ERROR_TIMEOUT if timeOut is set. onPageFinished clears timeOut, so a timeout is only
 * reported when the flag is still set at the end of the wait.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Activity
import android.graphics.Bitmap
import android.net.http.SslError
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.webkit.WebViewClient

import com.vellelia.truelifelogin.constants.KeyVerification
import com.vellelia.truelifelogin.utils.Logcat

import java.net.URLDecoder

@Suppress("DEPRECATION")
class WebClientVerification(val activity: Activity?, internal val callback: OnVerificationClientListener) : WebViewClient() {

    /**
     * Receives every result; calls come from WebView callbacks or, for the timeout, from the
     * activity's UI thread.
     */
    interface OnVerificationClientListener {
        fun onDataResult(data: String, type: String)
        fun onPageStarted(url: String)
        fun onPageFinished(url: String)
        fun onReceivedError(errorCode:Int,description:String,failingUrl:String)
    }

    var timeOut = false

    /**
     * Milliseconds each timeout thread waits after a page start before checking timeOut.
     */
    val waitTime = 30000

    /**
     * Intercepts verification result urls and passes their data to the callback
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String?): Boolean {
        // Returning false lets the WebView load the url itself.
        if(url == null){
            return false
        }

        Logcat.i(TAG, "raw : $url")

        if (KeyVerification.isSuccess(url)) {
            // The whole url is decoded first, so type is everything before the first '{' and
            // result is everything after the first '?'; if a character is absent, the whole
            // decoded string is used. For example, a decoded 'x{a}?b=1' gives type 'x' and result
            // 'b=1'.
            val decodeUrl = URLDecoder.decode(url, "UTF-8")
            val type = decodeUrl.substringBefore("{")
            val result = decodeUrl.substringAfter("?")
            callback.onDataResult(result, type)
            // Returning true keeps the WebView from loading the result url.
            return true
        }
        return false
    }

    override fun onReceivedSslError(view: WebView?, handler: SslErrorHandler?, error: SslError?) {
        if(activity == null){
            return
        }

        // The load is cancelled and reported as a failed handshake, with the page url (or a fixed
        // text when the view is null) as the failing url.
        handler?.cancel()
        val urlNotNull = view?.url ?: "web view null from ssl error"
        callback.onReceivedError(WebViewClient.ERROR_FAILED_SSL_HANDSHAKE,"ERROR_FAILED_SSL_HANDSHAKE",urlNotNull)

        super.onReceivedSslError(view, handler, error)
    }

    override fun onReceivedError(view: WebView?, errorCode: Int, description: String, failingUrl: String) {
        Logcat.e(TAG,"\nonReceivedError <errorCode> : $errorCode\n" +
                "onReceivedError <description> : $description\n" +
                "onReceivedError <failingUrl> : $failingUrl")

        callback.onReceivedError(errorCode,description,failingUrl)

        super.onReceivedError(view, errorCode, description, failingUrl)
    }

    /**
     * When page start load
     */
    override fun onPageStarted(view: WebView?, url: String, favicon: Bitmap?) {
        callback.onPageStarted(url)
        timeOut = true
        // Reports a timeout if the flag is still set after waitTime
        object: Thread(){
            override fun run() {
                // wait needs the monitor of this Thread object; nothing shown notifies it, so the
                // wait runs the full waitTime.
                synchronized(this){
                    try {
                        (this as java.lang.Object).wait(waitTime.toLong())

                        // The check runs on the UI thread, and nothing is reported when activity
                        // is null.
                        activity?.runOnUiThread {
                            if(timeOut){
                                callback.onReceivedError(WebViewClient.ERROR_TIMEOUT,"ERROR_TIMEOUT",url)
                            }
                        }
                    }catch (e: InterruptedException){
                        e.printStackTrace()
                    }
                }

            }
        }.start()

        super.onPageStarted(view, url, favicon)
    }

    /**
     * When page loaded
     */
    override fun onPageFinished(view: WebView?, url: String) {
        // Clearing the flag stops a pending timeout thread from reporting this page.
        timeOut = false
        callback.onPageFinished(url)

        super.onPageFinished(view, url)
    }

    companion object {
        private val TAG = WebClientVerification::class.java.simpleName
    }
}
