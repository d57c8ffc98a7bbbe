/*
 * Shows the mapping page in the shared auth web view and reports the result to a statically held
 * IdentificationListener. start stores the listener and launches the activity. Once the web view
 * exists, ViewModel observers are bound and the ViewModel builds the open URL, which an observer
 * loads. Page next-steps, load errors and cancel become listener calls, and a mapping success
 * first refreshes the token before it is reported. Every listener call except cancel is followed
 * by finish().
 */
package com.weldalia.authentication.presentation.identification

import android.content.Context
import android.content.Intent
import android.net.http.SslError
import android.view.View
import android.webkit.SslErrorHandler
import android.webkit.WebView
import android.widget.Toast
import com.weldalia.authentication.di.ViewModelModule
import com.weldalia.authentication.di.viewModelBuilder
import com.weldalia.authentication.presentation.BaseAuthWebView
import com.weldalia.authentication.presentation.IdentificationListener
import com.weldalia.authentication.presentation.NextFunction
import timber.log.Timber

class MappingWebViewActivity: BaseAuthWebView() {

    private val mappingWebViewViewModel: MappingWebViewViewModel by viewModelBuilder {
        ViewModelModule.mappingWebViewViewModel
    }

    override fun onWebViewCreated(webView: WebView) {
        // Observers are registered first, so the URL that generateOpenURL produces is loaded by
        // the onGenerateQueryURL observer; this method loads nothing itself.
        bindingViewModel()
        mappingWebViewViewModel.generateOpenURL()
    }

    override fun onWebViewCancel() {
        callback?.onMappingCancel()
    }

    override fun onWebViewNext(protocol: String, queryString: String, next: NextFunction?) {
        when(next) {
            // Success does not close the screen yet: the token refresh result arrives later
            // through onMappingSuccess or onMappingError.
            NextFunction.MAPPING_SUCCESS -> mappingWebViewViewModel.refreshToken()
            NextFunction.MAPPING_ALREADY -> {
                callback?.onMappingAlready()
                finish()
            }
            NextFunction.MAPPING_FAIL -> {
                callback?.onMappingFailed("failed")
                finish()
            }
            else -> {}
        }
    }

    override fun onWebViewFinish(url: String?) {
        activityBaseWebViewBinding.webViewProgressbar.visibility = View.INVISIBLE
        // The ViewModel decides from the finished URL whether the close button shows. Its answer
        // comes back through onShowButtonClose as a View visibility value.
        mappingWebViewViewModel.showButtonClose(url)
    }

    override fun onWebViewError(errorCode: Int, errorMessage: String) {
        // Example: code -8 with message timeout gives "Mapping WebView error.(-8 : timeout)".
        callback?.onMappingFailed("Mapping WebView error.($errorCode : $errorMessage)")
        finish()
    }

    override fun onWebViewSslError(handler: SslErrorHandler?, error: SslError?) {
    }

    override fun onTrackFirebase(url: String, screen: String, event: String) {
        mappingWebViewViewModel.sendAnalyticsFirebase(url, screen, event)
    }

    override fun onTrackScreen(screen: String) {
        mappingWebViewViewModel.sendAnalyticsScreen(screen)
    }

    override fun onTrackEvent(event: String, isSuccess: Boolean) {
        mappingWebViewViewModel.sendAnalyticsEvent(event, isSuccess)
    }

    private fun bindingViewModel() {
        // The no-connection path shows the ViewModel's message and closes, making no listener
        // call.
        mappingWebViewViewModel.onNoInternetConnection().observe(this) {
            Toast.makeText(this, it, Toast.LENGTH_LONG).show()
            finish()
        }

        mappingWebViewViewModel.onGenerateQueryURL().observe(this) { openURL ->
            Timber.i("(AuthModule) openURL : $openURL")
            activityBaseWebViewBinding.webView.loadUrl(openURL)
        }

        mappingWebViewViewModel.onShowButtonClose().observe(this) {
            activityBaseWebViewBinding.btnClose.visibility = it
        }

        mappingWebViewViewModel.onShowProgressLoading().observe(this) { visibility ->
            activityBaseWebViewBinding.webViewProgressbar.visibility = visibility
        }

        mappingWebViewViewModel.onMappingSuccess().observe(this) {
            callback?.onMappingSuccess()
            finish()
        }

        mappingWebViewViewModel.onMappingError().observe(this) {
            // A null error message falls back to "failed", the same text the MAPPING_FAIL branch
            // sends.
            callback?.onMappingFailed(it ?: "failed")
            finish()
        }
    }

    companion object {

        /**
         * Static, so it outlives the activity instance. Each start call replaces it, and a null
         * context leaves the earlier listener in place.
         */
        private var callback: IdentificationListener? = null

        fun start(context: Context?, identificationListener: IdentificationListener) {
            if (context != null) {
                callback = identificationListener

                val intent = Intent(context, MappingWebViewActivity::class.java)
                context.startActivity(intent)
            }
        }
    }
}
