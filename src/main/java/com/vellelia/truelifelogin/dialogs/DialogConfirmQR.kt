/*
 * Shows a full-screen confirmation dialog for a QR login, fills its header, message and button
 * from a JSON object of texts, and reports the user's choice to a listener. Set the listener with
 * setConfirmQRListener before the user acts; until then, taps and cancels just close the dialog.
 */
package com.vellelia.truelifelogin.dialogs

import android.app.Dialog
import android.content.Context
import android.view.Window
import android.widget.LinearLayout
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.constants.KeyConfigs
import com.vellelia.truelifelogin.views.CustomButtonText
import com.vellelia.truelifelogin.views.CustomTextView
import org.json.JSONException
import org.json.JSONObject

internal class DialogConfirmQR(context: Context, msgObject: JSONObject?) : Dialog(context, android.R.style.Theme_Light) {

    /**
     * Stays null until it is set; both handlers use safe calls, so nothing is reported while it is
     * null.
     */
    private var callback: ConfirmQRListener? = null

    interface ConfirmQRListener {
        fun onConfirm()
        fun onCancel()
    }

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_confirm_qr)
        // Stretches the window to fill the screen in both directions; this runs after the content
        // view is set.
        window?.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT)

        try {
            //Message Body
            val textHeader = msgObject?.getString(KeyConfigs.qrScanLogin)
            val textMsg = msgObject?.getString(KeyConfigs.qrConfirmMsg1)
            val btnMsg = msgObject?.getString(KeyConfigs.qrConfirmButton)

            findViewById<CustomTextView>(R.id.textViewHeader).text = textHeader ?: "null"
            findViewById<CustomTextView>(R.id.textViewMessage).text = textMsg ?: "null"
            findViewById<CustomButtonText>(R.id.buttonConfirm).text = btnMsg ?: "null"
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // Runs when the dialog is cancelled, for example by the back key. It closes first, then
        // onCancel fires.
        setOnCancelListener {
            dismiss()
            callback?.onCancel()
        }

        // Confirm dismisses the dialog before it calls onConfirm, so the listener always finds it
        // already closed.
        findViewById<CustomButtonText>(R.id.buttonConfirm).setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
    }

    fun setConfirmQRListener(callback: ConfirmQRListener) {
        this.callback = callback
    }

    companion object {
        private val TAG = DialogConfirmQR::class.java.simpleName
    }

}
