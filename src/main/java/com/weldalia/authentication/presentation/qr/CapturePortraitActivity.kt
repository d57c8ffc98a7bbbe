/*
 * Hosts a portrait QR scanner whose decoding is run by a CaptureManager bound to the layout's
 * scanner view and configured from the launching intent. Lifecycle callbacks are passed on to the
 * manager as the activity moves through them. Intent extras choose the status icon, the dialog
 * language and whether a camera-permission check runs on each resume. When that check fails, a
 * non-cancelable dialog offers the app's system settings page or closes the screen. A permission
 * result that is neither granted nor eligible for a rationale returns RESULT_CODE_PERMISSION to
 * the caller.
 */
package com.weldalia.authentication.presentation.qr

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.WindowManager

import androidx.core.app.ActivityCompat

import com.journeyapps.barcodescanner.CaptureManager
import com.weldalia.authentication.R
import com.weldalia.authentication.databinding.ActivityQrScannerBinding
import com.weldalia.authentication.utils.AuthUtils

import timber.log.Timber

class CapturePortraitActivity : Activity() {

    companion object {
        /**
         * Result code passed to setResult when the camera permission ends up neither granted nor
         * eligible for a rationale, so the caller can tell this exit apart from others.
         */
        const val RESULT_CODE_PERMISSION = 100
        const val KEY_OPEN_TYPE = "key_open_type"
        const val KEY_LANGUAGE = "key_language"
        const val KEY_IGNORE_CAMERA_PERMISSION = "key_ignore_camera_permission"
    }

    /**
     * Inflated on first access; the manager, key handling and icon setup all reach the scanner
     * view through this single binding instance.
     */
    private val activityQrScannerBinding by lazy {
        ActivityQrScannerBinding.inflate(LayoutInflater.from(this))
    }
    private var captureManager: CaptureManager? = null
    private var language: String? = null
    private var isIgnoreCameraPermission: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(activityQrScannerBinding.root)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // The manager must be created and initialized from the intent before decode() starts
        // scanning; passing savedInstanceState lets it restore its state after recreation.
        captureManager = CaptureManager(this, activityQrScannerBinding.barcodeScanner)
        captureManager?.initializeFromIntent(intent, savedInstanceState)
        captureManager?.decode()
        intent?.run {
            getStringExtra(KEY_OPEN_TYPE)?.let {
                setTextIcon(it)
            }
            // A missing language falls back to "th"; only the exact value "en" later selects
            // English dialog strings, so "th", "fr" or any other value gives Thai text.
            language = getStringExtra(KEY_LANGUAGE) ?: "th"
            isIgnoreCameraPermission = getBooleanExtra(KEY_IGNORE_CAMERA_PERMISSION, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back from the settings screen without granting
        // permission shows the dialog again; otherwise the manager resumes scanning.
        if (isIgnoreCameraPermission && !AuthUtils.isCameraPermissionAllowed(this)) {
            openDialog()
        } else {
            captureManager?.onResume()
        }
    }

    override fun onPause() {
        super.onPause()
        captureManager?.onPause()
    }

    override fun onDestroy() {
        super.onDestroy()
        captureManager?.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        captureManager?.onSaveInstanceState(outState)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The scanner view gets the key first; when it consumes it by returning true, the
        // short-circuit skips the default activity handling.
        return activityQrScannerBinding.barcodeScanner.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    private fun setTextIcon(type: String) {
        // An unrecognized type leaves the status icon unchanged; the drawable goes on the left
        // side, and the zeros mean no top, right or bottom drawable.
        when (type) {
            "general" -> activityQrScannerBinding.barcodeScanner.statusView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_scantopay,
                0,
                0,
                0
            )
            "login" -> activityQrScannerBinding.barcodeScanner.statusView.setCompoundDrawablesWithIntrinsicBounds(
                R.drawable.ic_scanlogin,
                0,
                0,
                0
            )
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only the first entry of permissions is checked. The order matters: an interrupted request
        // (no entries) or a case where a rationale would be shown finishes without a result code, a
        // granted permission keeps the scanner open, and any other case reports
        // RESULT_CODE_PERMISSION before finishing.
        when {
            permissions.isEmpty() || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) -> {
                finish()
            }
            ActivityCompat.checkSelfPermission(this, permissions[0]) == PackageManager.PERMISSION_GRANTED -> {
                Timber.i("(AuthModule) Camera permission is allowed.")
            }
            else -> {
                setResult(RESULT_CODE_PERMISSION)
                finish()
            }
        }
    }

    private fun openDialog() {
        val showMessage = if (language == "en") resources.getString(R.string.qr_dialog_message_en)
        else resources.getString(R.string.qr_dialog_message_th)
        val btnPositive =
            if (language == "en") resources.getString(R.string.qr_dialog_positive_en)
            else resources.getString(R.string.qr_dialog_positive_th)
        val btnNegative =
            if (language == "en") resources.getString(R.string.qr_dialog_negative_en)
            else resources.getString(R.string.qr_dialog_negative_th)

        val builder = AlertDialog.Builder(this)
        builder.setMessage(showMessage)

        builder.setPositiveButton(btnPositive) { _, _ ->
            openDeviceSetting()
        }
        builder.setNegativeButton(btnNegative) { _, _ ->
            finish()
        }
        // Non-cancelable, so the back key cannot dismiss it and the user must choose settings or
        // close the screen.
        builder.setCancelable(false)
        builder.create().show()
    }

    private fun openDeviceSetting() {
        val intent = Intent()
        intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
        // The "package" scheme with this app's package name points the settings intent at this
        // app's own details page.
        val uri = Uri.fromParts("package", packageName, null)
        intent.data = uri
        startActivity(intent)
    }
}
