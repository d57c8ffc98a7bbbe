/*
 * Runs a QR login flow from a single screen. Callers start it through the companion functions,
 * which store a shared listener. The activity then either shows a confirm dialog for JSON passed
 * in the intent, or asks the view model to launch a portrait barcode scanner whose result returns
 * through onActivityResult and reaches the same dialog. The view model's LiveData streams drive
 * the scanner launch, the dialog and the login outcome. Each outcome calls back the listener,
 * records an analytics event and finishes the activity.
 */
package com.weldalia.authentication.presentation.qr

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.integration.android.IntentIntegrator
import com.weldalia.authentication.common.KeyAnalytic
import com.weldalia.authentication.di.ViewModelModule
import com.weldalia.authentication.di.viewModelBuilder
import com.weldalia.authentication.domain.model.ConfigsModel
import com.weldalia.authentication.presentation.QrCodeLoginListener

class QrLoginActivity : AppCompatActivity() {

    companion object {
        private val TAG = QrLoginActivity::class.java.canonicalName!!

        private const val KEY_QR_JSON_DATA = "key_qr_json_data"

        /**
         * Held in the companion so it outlives any activity instance; each openCamera or
         * openSendingQr call replaces it, so only the most recent caller is notified.
         */
        private var qrCodeLoginListener: QrCodeLoginListener? = null

        fun openCamera(
            context: Context?,
            callback: QrCodeLoginListener
        ) {
            // A null context starts nothing and leaves any earlier listener in place.
            context?.let {
                qrCodeLoginListener = callback
                val intent = Intent(it, QrLoginActivity::class.java)
                it.startActivity(intent)
            }
        }

        fun openSendingQr(
            context: Context?,
            jsonData: String,
            callback: QrCodeLoginListener
        ) {
            context?.let {
                qrCodeLoginListener = callback
                val intent = Intent(it, QrLoginActivity::class.java)
                // The presence of this extra is what makes onCreate skip the scanner and go
                // straight to the confirm dialog.
                intent.putExtra(KEY_QR_JSON_DATA, jsonData)
                it.startActivity(intent)
            }
        }
    }

    private val viewModel: QrLoginActivityViewModel by viewModelBuilder {
        ViewModelModule.qrLoginActivityViewModel
    }
    /**
     * Set by the login success observer and by a dialog cancel, which reports its own cancel;
     * onDestroy reads it to decide whether to report a cancel.
     */
    private var isConfirm = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bindingViewModel()
        // A missing extra yields null, which takes the run branch: open the scanner and record the
        // scan start.
        val qrData = intent?.getStringExtra(KEY_QR_JSON_DATA)
        qrData?.let {
            viewModel.openDialogConfirm(result = it)
        } ?: run {
            viewModel.makeCamera()
            viewModel.sendAnalyticScreen(KeyAnalytic.Screen.QR_LOGIN_SCAN)
            viewModel.sendAnalyticEvent(KeyAnalytic.Event.QrLoginStart, true)
        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // True for every destroy that did not follow a login success or a dialog cancel, including
        // back presses, scanner exits and errors.
        if (!isConfirm) {
            viewModel.sendAnalyticEvent(KeyAnalytic.Event.QrLoginCancel, false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Result code 100: skip the camera permission request from now on and close
        if (resultCode == CapturePortraitActivity.RESULT_CODE_PERMISSION) {
            viewModel.setIgnoreCameraPermission(isIgnore = true)
            finish()
            return
        }
        // For request codes not started by IntentIntegrator this returns null; a null result or
        // null contents, as from a cancelled scan, falls through to default handling and closes
        // the screen as cancelled.
        val result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (result?.contents != null) {
            viewModel.openDialogConfirm(result = result.contents)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            qrCodeLoginListener?.onCancel()
            finish()
        }
    }

    private fun bindingViewModel() {
        viewModel.onOpenCamera().observe(this) {
            // The observed MakeCameraModel supplies language, the ignore-permission flag and the
            // prompt as extras for CapturePortraitActivity; initiateScan starts it for a result
            // that comes back in onActivityResult.
            with(IntentIntegrator(this)) {
                setCaptureActivity(CapturePortraitActivity::class.java)
                addExtra(CapturePortraitActivity.KEY_OPEN_TYPE, "login")
                addExtra(CapturePortraitActivity.KEY_LANGUAGE, it.language)
                addExtra(
                    CapturePortraitActivity.KEY_IGNORE_CAMERA_PERMISSION,
                    it.isIgnoreCamera
                )
                setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                setPrompt(it.promptMessage)
                setCameraId(0)
                setOrientationLocked(true)
                setBeepEnabled(false)
                setBarcodeImageEnabled(false)
                initiateScan()
            }
        }
        viewModel.onLoginSuccess().observe(this) {
            isConfirm = true
            viewModel.sendAnalyticEvent(KeyAnalytic.Event.QrLoginEnd, true)
            qrCodeLoginListener?.onSuccess()
            finish()
        }
        // The error message from the view model is handed to the listener unchanged before the
        // screen closes.
        viewModel.onLoginError().observe(this) {
            viewModel.sendAnalyticEvent(KeyAnalytic.Event.QrLoginEnd, false)
            qrCodeLoginListener?.onError(it)
            finish()
        }
        viewModel.onOpenDialog().observe(this) {
            openDialogConfirm(result = it.resultData, scanner = it.scanner)
        }
    }

    /**
     * Confirming does not close the screen; it waits for sendScanData to post to loginSuccess or
     * loginError, whose observers finish the activity.
     */
    private fun openDialogConfirm(result: String, scanner: ConfigsModel.ScannerGroup.Scanner?) {
        val dialogConfirm = ConfirmScanDialog(context = this, model = scanner)
        dialogConfirm.setOnConfirmScanListener(object : ConfirmScanDialog.ConfirmScanListener {
            override fun onConfirm() {
                viewModel.sendScanData(result)
            }

            override fun onCancel() {
                viewModel.sendAnalyticEvent(KeyAnalytic.Event.QrLoginCancel, false)
                isConfirm = true
                qrCodeLoginListener?.onCancel()
                finish()
            }
        })
        dialogConfirm.show()
        viewModel.sendAnalyticScreen(KeyAnalytic.Screen.QR_LOGIN_CONFIRM)
    }
}
