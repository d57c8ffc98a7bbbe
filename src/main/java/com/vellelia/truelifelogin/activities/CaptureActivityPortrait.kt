/*
 * Shows a portrait barcode scanner by binding a CaptureManager to the DecoratedBarcodeView and
 * forwarding each lifecycle callback to it, so the camera runs only while the screen is resumed.
 * The type extra on the launching intent picks the status icon. A button toggles the torch, and
 * the TorchListener callbacks relabel that button. Camera permission is tracked through a
 * preference flag: a refusal sets it and closes the screen, and the next resume with the flag set
 * and no permission shows a dialog leading to the app's system settings.
 */
package com.vellelia.truelifelogin.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.view.KeyEvent
import android.view.View
import android.view.WindowManager
import android.widget.Button
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.UtilsSDK

class CaptureActivityPortrait : Activity(), DecoratedBarcodeView.TorchListener {

    /**
     * Created in onCreate and null before then, so every lifecycle forward uses a safe call.
     */
    private var captureManager: CaptureManager? = null

    companion object {
        const val TYPE_KEY = "KEY_TYPE"
        const val TYPE_GENERAL = "GENERAL"
        const val TYPE_LOGIN = "LOGIN"
        private val TAG = CaptureActivityPortrait::class.java.simpleName
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_qr_scanner)

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN)

        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS)

        // Registered before scanning starts so the button label follows every torch change,
        // whichever way it was triggered.
        findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).setTorchListener(this)

        captureManager = CaptureManager(this, findViewById(R.id.barcodeScanner))
        // Scan options come from the launching intent and earlier saved state; decode runs after
        // that so those options are applied.
        captureManager?.initializeFromIntent(intent, savedInstanceState)
        captureManager?.decode()

        val btnFlash = findViewById<Button>(R.id.switchFlashlight)

        btnFlash.setOnClickListener {
            setOnOffFlash(it)
        }

        // For example, TYPE_LOGIN shows the login icon; a missing or unknown type leaves the
        // layout's default status view unchanged.
        intent?.let {
            val type = it.extras?.getString(TYPE_KEY)
            setTextIcon(type)
        }

    }

    override fun onResume() {
        super.onResume()
        // The dialog appears only when an earlier refusal set the flag and permission is still
        // missing. Otherwise the flag is cleared, so a permission granted in settings resumes
        // scanning normally.
        if (PreferencesTrueID(this).isCameraIgnore && !UtilsSDK.isCameraPermission(this)) {
            openDialog()
        } else {
            PreferencesTrueID(this).isCameraIgnore = false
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
        // The barcode view gets the key first; the activity's default handling runs only when the
        // view does not consume it.
        return findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event)
    }

    private fun hasFlash(): Boolean {
        return applicationContext.packageManager.hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)
    }

    private fun setTextIcon(type: String?) {
        type?.let {
            when (it) {
                TYPE_LOGIN ->
                    findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scanlogin, 0, 0, 0)
                TYPE_GENERAL ->
                    findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).statusView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_scantopay, 0, 0, 0)
            }
        }
    }

    /**
     * The direction comes from the button's label rather than a stored flag: an "on" label means
     * the torch is off, so it is switched on. Only onTorchOn and onTorchOff change that label.
     */
    fun setOnOffFlash(view: View) {
        val btnFlash = findViewById<Button>(R.id.switchFlashlight)
        if (btnFlash.text == getString(R.string.text_on_flash)) {
            findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).setTorchOn()
        } else {
            findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).setTorchOff()
        }
    }

    override fun onTorchOn() {
        findViewById<Button>(R.id.switchFlashlight).setText(R.string.text_off_flash)
    }

    override fun onTorchOff() {
        findViewById<Button>(R.id.switchFlashlight).setText(R.string.text_on_flash)
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // If the request was interrupted (no entries) or the system would still show a rationale,
        // the screen closes without setting the flag. If permission was granted, neither branch
        // runs and the screen stays open.
        if (permissions.isEmpty() || ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0])) {
            finish()
        } else if (ActivityCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            // Remember the refusal so the settings dialog is offered on the next resume
            PreferencesTrueID(this).isCameraIgnore = true
            finish()
        }
    }

    private fun openDialog() {
        val pref = PreferencesTrueID(this)

        val dialogMsg: String
        val dialogPos: String
        val dialogNeg: String

        // Any language value other than "en" falls back to the Thai strings.
        if (pref.language == "en") {
            dialogMsg = resources.getString(R.string.qr_dialog_message_en)
            dialogPos = resources.getString(R.string.qr_dialog_positive_en)
            dialogNeg = resources.getString(R.string.qr_dialog_negative_en)
        } else {
            dialogMsg = resources.getString(R.string.qr_dialog_message_th)
            dialogPos = resources.getString(R.string.qr_dialog_positive_th)
            dialogNeg = resources.getString(R.string.qr_dialog_negative_th)
        }

        AlertDialog.Builder(this).apply {
            setMessage(dialogMsg)
            setPositiveButton(dialogPos, { _, _ ->
                gotoSetting(this@CaptureActivityPortrait)
            })
            setNegativeButton(dialogNeg, { _, _ ->
                finish()
            })
            // The dialog cannot be dismissed, so the user must choose between opening settings and
            // closing the screen.
            setCancelable(false)
        }.create().show()
    }

    private fun gotoSetting(context: Context) {
        val pref = PreferencesTrueID(context)
        // A package URI built from the stored package name opens that app's details page in system
        // settings.
        val uri = Uri.fromParts("package", pref.package_name, null)
        val intent = Intent().apply {
            action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            data = uri
        }
        // When the user returns from settings, onResume runs again and checks permission afresh.
        startActivityForResult(intent, 200)
    }
}
