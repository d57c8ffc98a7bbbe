/*
 * Runs a QR-code login confirmation. A static entry point stores the caller's listeners and starts
 * the activity. The activity then either scans a code through the ZXing integrator or uses JSON
 * text passed in the intent. That string is copied into two result objects and shown in a
 * confirmation dialog. On confirm, a background task sends it, and the QR listener receives the
 * success or failure object. Texts come from the "qr"/"scanner" section of the stored "configs"
 * file for the current language, and without that section the screen closes as cancelled. Tracking
 * events mark the start, any cancel and the end.
 */
package com.vellelia.truelifelogin.activities

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.google.zxing.integration.android.IntentIntegrator
import com.google.zxing.integration.android.IntentResult
import com.vellelia.truelifelogin.constants.KeyConfigs
import com.vellelia.truelifelogin.dialogs.DialogConfirmQR
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.tasks.TaskSendQR
import com.vellelia.truelifelogin.utils.AAATracking
import com.vellelia.truelifelogin.utils.FileSecurity
import com.vellelia.truelifelogin.utils.Files
import com.vellelia.truelifelogin.utils.Logcat
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.vellelia.truelifelogin.utils.TrackingService
import org.json.JSONObject

class QRScannerActivity: Activity() {

    private lateinit var trackingService: TrackingService

    /**
     * Becomes true once the dialog is answered (a cancel there logs its own event), and onDestroy
     * logs a cancel event whenever it is still false.
     */
    private var isConfirm = false
    /**
     * Both objects collect the config's button and message texts plus the scanned "value", and are
     * sent to the listener as JSON strings.
     */
    private var objSuccess = JSONObject()
    private var objFailed = JSONObject()
    private var configObject: JSONObject? = null


    companion object {
        private val TAG: String = QRScannerActivity::class.java.simpleName

        private const val KEY_QR_JSON_DATA = "key_qr_json_data"

        @JvmStatic
        fun openCamera(activity: Activity?, qrCallback: QRScanListener, serviceCallback: LoginServiceListener) {
            if (null == activity || activity.isFinishing) {
                return
            }

            // The listeners live in the companion, so they must be set before startActivity,
            // because onCreate and the callbacks read them. Each new call replaces the previous
            // pair.
            QRScannerActivity.qrCallback = qrCallback
            QRScannerActivity.serviceCallback = serviceCallback

            val intent = Intent(activity, QRScannerActivity::class.java)
            activity.startActivity(intent)
        }

        @JvmStatic
        fun openSendingQR(activity: Activity?, jsonData: String, qrCallback: QRScanListener, serviceCallback: LoginServiceListener) {
            if (null == activity || activity.isFinishing) {
                return
            }

            QRScannerActivity.qrCallback = qrCallback
            QRScannerActivity.serviceCallback = serviceCallback

            val intent = Intent(activity, QRScannerActivity::class.java)
            val bundle = Bundle()
            bundle.putString(KEY_QR_JSON_DATA, jsonData)
            intent.putExtras(bundle)
            activity.startActivity(intent)
        }

        private var qrCallback: QRScanListener? = null
        private var serviceCallback: LoginServiceListener? = null
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        trackingService = TrackingService(this)
        // When this is null, no scan or dialog starts and the activity finishes as cancelled,
        // though the start tracking events below still fire.
        configObject = getQRConfigs()

        if (configObject != null) {
            // If a caller passed data through openSendingQR, the camera is skipped and that text
            // goes straight to the dialog.
            val jsonData: String? = intent?.getStringExtra(KEY_QR_JSON_DATA)
            if (jsonData != null) {
                addResultObject(jsonData)
                openDialogConfirm(jsonData)
            } else {
                val integrator = IntentIntegrator(this)
                integrator.setCaptureActivity(CaptureActivityPortrait::class.java)
                integrator.addExtra(CaptureActivityPortrait.TYPE_KEY, CaptureActivityPortrait.TYPE_LOGIN)
                integrator.setDesiredBarcodeFormats(IntentIntegrator.ALL_CODE_TYPES)
                // getString throws if "scan_msg_1" is missing from the language section.
                integrator.setPrompt(configObject?.getString(KeyConfigs.qrScanMsg))
                integrator.setCameraId(0)
                integrator.setOrientationLocked(true)
                integrator.setBeepEnabled(false)
                integrator.setBarcodeImageEnabled(false)
                integrator.initiateScan()
            }

            // Indexing a JSONObject calls get, which throws if any of the six message keys is
            // absent. The keys differ from "value", so running this after addResultObject
            // overwrites nothing.
            bindResultObject(configObject!!)
        } else {
            qrCallback?.onCancel()
            finish()
        }

        AAATracking(trackingService, serviceCallback).event("QR_Login_Start", true)
        AAATracking(trackingService, serviceCallback).screen(this, "QR_LOGIN_SCAN")
    }

    override fun onDestroy() {
        super.onDestroy()
        if (!isConfirm) {
            AAATracking(trackingService, serviceCallback).event("QR_Login_Cancel", false)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // parseActivityResult gives null for request codes not started by the integrator. Null
        // contents means the scan ended without a code. Both cases close the activity as cancelled.
        val scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, data)
        if (scanResult != null && scanResult.contents != null) {
            addResultObject(scanResult.contents)
            openDialogConfirm(scanResult.contents)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
            qrCallback?.onCancel()
            finish()
        }
    }

    private fun openDialogConfirm(qrData: String) {
        val dialog = DialogConfirmQR(this, configObject)
        dialog.setConfirmQRListener(object : DialogConfirmQR.ConfirmQRListener {
            override fun onConfirm() {
                // The task gets this activity as its context, and finish is called at once without
                // waiting for the result.
                isConfirm = true
                openTaskSendQR(qrData)
                finish()
            }

            override fun onCancel() {
                AAATracking(trackingService, serviceCallback).event("QR_Login_Cancel", false)
                isConfirm = true
                qrCallback?.onCancel()
                finish()
            }
        })
        dialog.show()
        AAATracking(trackingService, serviceCallback).screen(this, "QR_LOGIN_CONFIRM")
    }

    fun openTaskSendQR(qrData: String) {
        val task = TaskSendQR(this, qrData)
        task.setQRSendingListener(object : TaskSendQR.QRSendingListener {
            override fun onSucceed() {
                Logcat.i(TAG, "TaskSendQR >> onSucceed()")
                isConfirm = true
                AAATracking(trackingService, serviceCallback).event("QR_Login_End", true)
                // The payload looks like {"button":…,"msg_1":…,"msg_2":…,"value":"<scanned
                // text>"}. objFailed has the same shape with the failed_* texts.
                qrCallback?.onSuccess(objSuccess.toString())
            }

            override fun onFailed(error: String) {
                Logcat.w(TAG, "TaskSendQR >> onFailed : $error")
                AAATracking(trackingService, serviceCallback).event("QR_Login_End", false)
                qrCallback?.onError(objFailed.toString())
            }
        })
        task.execute()
    }

    private fun bindResultObject(jsonObject: JSONObject) {
        objSuccess.put("button", jsonObject[KeyConfigs.qrSuccessfulButton])
        objSuccess.put("msg_1", jsonObject[KeyConfigs.qrSuccessfulMsg1])
        objSuccess.put("msg_2", jsonObject[KeyConfigs.qrSuccessfulMsg2])

        objFailed.put("button", jsonObject[KeyConfigs.qrFailedButton])
        objFailed.put("msg_1", jsonObject[KeyConfigs.qrFailedMsg1])
        objFailed.put("msg_2", jsonObject[KeyConfigs.qrFailedMsg2])
    }

    private fun addResultObject(result: String) {
        // The same raw string goes into both objects, so whichever outcome is reported carries the
        // scanned value.
        objSuccess.put("value", result)
        objFailed.put("value", result)
    }

    private fun getQRConfigs(): JSONObject? {
        var jsonObject: JSONObject? = null

        val preferencesService = PreferencesTrueID(this)

        // The whole config is read and parsed only when the file exists. An absent file, or one
        // without "qr" or "scanner", yields null.
        if (FileSecurity.isExists(this, Files.Configs)) {
            val config = FileSecurity.read(this, Files.Configs)
            val configObject = JSONObject(config)
            if (configObject.has(KeyConfigs.qr)) {
                val qrObject = configObject.getJSONObject(KeyConfigs.qr)
                if (qrObject.has(KeyConfigs.qrScanner)) {
                    // Any stored language other than "en" selects "th". For example, "ja" gives
                    // "th". getJSONObject throws if the scanner object lacks that key.
                    val lang = if (preferencesService.getLanguage() == KeyConfigs.langEN) KeyConfigs.langEN else KeyConfigs.langTH
                    jsonObject = qrObject.getJSONObject(KeyConfigs.qrScanner).getJSONObject(lang)
                }
            }
        } else {
            Logcat.w(TAG, "File configs is empty, please check init LoginService(...) and try again.")
        }

        return jsonObject
    }

}
