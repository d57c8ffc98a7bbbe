/*
 * Shows a full-screen confirmation dialog whose header, message and button text come from an
 * optional scanner config, and reports the user's choice through a listener. Both confirming and
 * cancelling dismiss the dialog first and then notify the listener if one is set. The listener is
 * read only when an event fires, so it may be set any time before the user acts.
 */
package com.weldalia.authentication.presentation.qr

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import android.view.Window
import android.view.WindowManager

import com.weldalia.authentication.databinding.DialogConfirmQrBinding
import com.weldalia.authentication.domain.model.ConfigsModel

import org.json.JSONException

class ConfirmScanDialog(
    context: Context,
    model: ConfigsModel.ScannerGroup.Scanner?,
) : Dialog(context, android.R.style.Theme_Light) {

    private val dialogConfirmQrBinding by lazy {
        DialogConfirmQrBinding.inflate(LayoutInflater.from(context))
    }
    private var callback: ConfirmScanListener? = null

    init {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(dialogConfirmQrBinding.root)
        this.window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)

        try {
            // A null model sets all three texts to null, so the views show empty text.
            dialogConfirmQrBinding.textViewHeader.text = model?.confirmHeader
            dialogConfirmQrBinding.textViewMessage.text = model?.confirmMessage
            dialogConfirmQrBinding.buttonConfirm.text = model?.confirmButton
        } catch (exception: JSONException) {
            exception.printStackTrace()
        }

        // Fires when the dialog is cancelled, such as by the back key; a direct dismiss() call
        // does not reach onCancel.
        setOnCancelListener {
            dismiss()
            callback?.onCancel()
        }
        dialogConfirmQrBinding.buttonConfirm.setOnClickListener {
            dismiss()
            callback?.onConfirm()
        }
    }

    fun setOnConfirmScanListener(callback: ConfirmScanListener) {
        this.callback = callback
    }

    interface ConfirmScanListener {
        fun onConfirm()

        fun onCancel()
    }
}
