/*
 * Starts a general QR scan and reports the outcome through a listener kept in a static field.
 * openCamera stores the listener and starts this activity. Its onCreate hands off at once to
 * IntentIntegrator, which opens CaptureActivityPortrait tagged as a general scan. The result
 * arrives in onActivityResult, which passes the content to onSuccess and then finishes. If no
 * success was recorded, onDestroy calls onCancel, so each launch ends in one of the two callbacks.
 */
package com.vellelia.truelifelogin.activities

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.zxing.integration.android.IntentIntegrator
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService

class QRGeneralActivity : Activity() {

    private var ga: TrackingService? = null
    /**
     * Set only after a successful scan; onDestroy reads it to choose between reporting nothing and
     * reporting a cancel.
     */
    private var isResult = false

    companion object {
        private val TAG = QRGeneralActivity::class.java.simpleName
        /**
         * The listener is static, so it outlives any one instance, and each openCamera call
         * replaces it.
         */
        private var qrCallback: TrueIDInterface.QRGeneralListener? = null

        @JvmStatic
        fun openCamera(activity: Activity?, qrCallback: TrueIDInterface.QRGeneralListener) {
            // With a null or finishing activity nothing starts, and no callback fires.
            if (activity != null && !activity.isFinishing) {
                this.qrCallback = qrCallback
                val intent = Intent(activity, QRGeneralActivity::class.java)

                activity.startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ga = TrackingService(this)

        IntentIntegrator(this).apply {
            setCaptureActivity(CaptureActivityPortrait::class.java)
            // This tag makes the capture screen show the general-scan icon.
            addExtra(CaptureActivityPortrait.TYPE_KEY, CaptureActivityPortrait.TYPE_GENERAL)
            setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
            setPrompt(getWording())
            setCameraId(0)
            setOrientationLocked(true)
            setBeepEnabled(false)
            setBarcodeImageEnabled(false)
            initiateScan()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isResult) {
            qrCallback?.onCancel()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        val intentResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)

        // A null result or null contents finishes the screen without success, which leaves
        // onCancel to fire from onDestroy.
        if (intentResult != null && intentResult.contents != null) {
            isResult = true
            qrCallback?.onSuccess(intentResult.contents)
            finish()
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            finish()
        }
    }

    private fun getWording(): String {
        val pref = PreferencesTrueID(this)
        return if (pref.language == "en") {
            resources.getString(R.string.qr_pay_en)
        } else {
            resources.getString(R.string.qr_pay_th)
        }
    }
}
