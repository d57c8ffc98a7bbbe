/*
 * Opens a given URL in a WebView inside a full-screen dialog, for terms and conditions, with
 * JavaScript on and the page fitted to the screen width. The WebView's back key and the close
 * button call dismiss, while cancelling also tells the LoginServiceListener, or logs a notice
 * naming the client class when none was set.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Activity
import android.app.Dialog
import android.view.KeyEvent
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.widget.Button
import android.widget.LinearLayout
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID

internal class DialogTermAndCondition(val activity: Activity, openUrl: String, val pf : PreferencesTrueID) : Dialog(activity) {

    private var serviceListener: LoginServiceListener? = null

    /**
     * Optional; when no listener is set, a cancel writes a log line instead of reporting.
     */
    fun setOnDialogTermAndCondition(serviceListener: LoginServiceListener){
        this.serviceListener = serviceListener
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.webview_term_and_condition)
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT)
        // Wide viewport plus overview mode zoom the page out to fit the dialog width, and
        // JavaScript lets scripted pages run.
        findViewById<WebView>(R.id.webView).settings.apply {
            javaScriptEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
        }

        setOnCancelListener {
            dismiss()
            if (serviceListener != null) {
                serviceListener?.onCanceled()
            } else {
                // Builds the log text from the trueid_error_implement string, filled with the
                // client class from preferences and the method name onCanceled().
                Logcat.i(TAG, activity.getString(R.string.trueid_error_implement, pf.client_class, "onCanceled()"))
            }
        }

        findViewById<WebView>(R.id.webView).loadUrl(openUrl)
        // Acts on key-down only and returns false, so the key event is not consumed and still
        // passes on after dismiss.
        findViewById<WebView>(R.id.webView).setOnKeyListener(View.OnKeyListener { v, keyCode, event ->
            if (event.action == KeyEvent.ACTION_DOWN) {
                when (keyCode) {
                    KeyEvent.KEYCODE_BACK -> {
                        dismiss()
                    }
                }
            }
            return@OnKeyListener false
        })
        findViewById<Button>(R.id.btnClose).setOnClickListener {
            dismiss()
        }
    }

    companion object {
        private val TAG = DialogTermAndCondition::class.java.simpleName
    }


}
