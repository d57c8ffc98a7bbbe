/*
 * Robolectric tests of the older QR screens: a login scan confirmed into success texts, a sending
 * the server refuses, a dialog cancel, and the general scanner with its torch and camera
 * permission. Each test opens a screen from a host activity, builds the activity it started, and
 * feeds it a scanner result or a dialog click. It then checks what the listener heard. Results are
 * compared as strings, so each expected JSON's key order must match the order the screen builds it
 * in.
 */
package com.vellelia.truelifelogin.activities

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.provider.Settings
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.vellelia.truelifelogin.Heard as Calls
import com.vellelia.truelifelogin.Legacy
import com.vellelia.truelifelogin.R
import com.vellelia.truelifelogin.dialogs.DialogConfirmQR
import com.vellelia.truelifelogin.interfaces.LoginServiceListener
import com.vellelia.truelifelogin.interfaces.QRScanListener
import com.vellelia.truelifelogin.interfaces.TrueIDInterface
import com.vellelia.truelifelogin.models.Events
import com.vellelia.truelifelogin.utils.PreferencesTrueID
import com.weldalia.authentication.HostActivity
import com.weldalia.authentication.await
import com.weldalia.authentication.startApp
import java.lang.reflect.Proxy
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LegacyQrTest {

    /** What a QR listener heard: "success:<json>", "error:<json>" or "cancel". */
    private class Heard : QRScanListener, TrueIDInterface.QRGeneralListener {
        /**
         * Null until a callback runs, which lets await poll for it; tests reset it before a second
         * flow. This private class shadows the shared Heard, which is imported as Calls.
         */
        var outcome: String? = null
        override fun onSuccess(result: String) { outcome = "success:$result" }
        override fun onError(message: String?) { outcome = "error:$message" }
        override fun onCancel() { outcome = "cancel" }
    }

    /**
     * A service listener that ignores every call, for flows whose service callbacks are not
     * checked.
     */
    private val service = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(LoginServiceListener::class.java)) { _, _, _ -> null }
        as LoginServiceListener

    /**
     * Cleared so the next started activity the test reads is the screen it opens.
     */
    private fun host(): HostActivity = Robolectric.buildActivity(HostActivity::class.java).setup().get()
        .also { shadowOf(it).clearNextStartedActivities() }

    private fun confirmDialog(): Dialog {
        // The dialog appears asynchronously, so the helper waits for a showing DialogConfirmQR and
        // returns the latest one.
        await { ShadowDialog.getShownDialogs().any { it is DialogConfirmQR && it.isShowing } }
        return ShadowDialog.getShownDialogs().last { it is DialogConfirmQR }
    }

    @Test
    fun qrScannerScansConfirmsAndReportsTheSuccessTexts() {
        Legacy.start()
        val host = host()
        // Signs in first, so the login scan runs with a session.
        assertEquals("ok", Legacy.signIn())
        val heard = Heard()
        QRScannerActivity.openCamera(host, heard, service)
        val (screen, scanIntent) = Legacy.started(host, QRScannerActivity::class.java)
        assertEquals(CaptureActivityPortrait::class.java.name, scanIntent.component!!.className)
        // The scanner is the portrait capture activity, told through KEY_TYPE that this is a login
        // scan.
        assertEquals("LOGIN", scanIntent.getStringExtra("KEY_TYPE"))

        Legacy.scan(screen, scanIntent, "qr-session-9")
        val dialog = confirmDialog()
        assertEquals("เข้าสู่ระบบบนหน้าจอนั้นด้วยบัญชีนี้หรือไม่", dialog.findViewById<TextView>(R.id.textViewMessage).text.toString())
        // Confirming sends the scanned value, and the success JSON echoes it under value next to
        // the result texts.
        dialog.findViewById<Button>(R.id.buttonConfirm).performClick()
        await { heard.outcome != null }
        assertEquals("success:" + JSONObject().put("button", "ตกลง").put("msg_1", "เข้าสู่ระบบสำเร็จ")
            .put("msg_2", "คุณใช้งานบัญชีบนหน้าจอนั้นได้แล้ว").put("value", "qr-session-9"), heard.outcome)

        // backing out of the scanner without a code
        heard.outcome = null
        QRScannerActivity.openCamera(host, heard, service)
        val (left, leftScan) = Legacy.started(host, QRScannerActivity::class.java)
        // A cancelled result with null data must reach onCancel and finish the screen.
        shadowOf(left).receiveResult(leftScan, Activity.RESULT_CANCELED, null)
        assertEquals("cancel", heard.outcome)
        assertTrue(left.isFinishing)
    }

    @Test
    fun sendingRefusedByTheServerReportsTheFailedTextsAndCancelReportsCancel() {
        Legacy.start()
        val host = host()
        // An unknown refresh token makes the server refuse the sending, which drives the error
        // branch.
        PreferencesTrueID(host).refresh_token_client = "no-such-refresh-token"
        val heard = Heard()
        // Records the service listener's calls, so the tracked events can be checked.
        val tracked = Calls()
        QRScannerActivity.openSendingQR(host, "{\"session\":\"tv-1\"}", heard, tracked.listener)
        // The controller is kept so the screen can be destroyed later.
        val sending = Robolectric.buildActivity(QRScannerActivity::class.java, shadowOf(host).nextStartedActivity).setup()
        confirmDialog().findViewById<Button>(R.id.buttonConfirm).performClick()
        await { heard.outcome != null }
        assertEquals("error:" + JSONObject().put("value", "{\"session\":\"tv-1\"}").put("button", "ลองอีกครั้ง")
            .put("msg_1", "เข้าสู่ระบบไม่สำเร็จ").put("msg_2", "กรุณาสแกนคิวอาร์โค้ดใหม่อีกครั้ง"), heard.outcome)
        // The screen is destroyed before the events are read, so any event sent on destroy would
        // show up in the list.
        sending.destroy()
        assertEquals("a confirmed sending is no cancel", listOf("QR Login Start", "QR Login End"),
            tracked.calls.filter { it.first == "onReceivedEvent" }.map { (it.second[0] as Events).action })

        heard.outcome = null
        QRScannerActivity.openSendingQR(host, "x", heard, service)
        val screen = Robolectric.buildActivity(QRScannerActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // Cancelling the confirm dialog also reports cancel and finishes the screen.
        confirmDialog().cancel()
        await { heard.outcome != null }
        assertEquals("cancel", heard.outcome)
        assertTrue(screen.isFinishing)
    }

    @Test
    fun qrGeneralReturnsTheContentsFromTheScannerWithTorchAndCameraRefusal() {
        // Only the app is started, because the general scanner needs no configs or sign-in.
        startApp()
        val host = host()
        val heard = Heard()
        QRGeneralActivity.openCamera(host, heard)
        val (screen, scanIntent) = Legacy.started(host, QRGeneralActivity::class.java)
        // Granted before the scanner is built, so it opens the camera without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(CaptureActivityPortrait::class.java, scanIntent).setup().get()
        val status = scanner.findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).statusView
        // The status line shows ic_scantopay as its left compound drawable.
        assertEquals(R.drawable.ic_scantopay, shadowOf(status.compoundDrawables[0]).createdFromResId)
        val torch = scanner.findViewById<Button>(R.id.switchFlashlight)
        // Each click flips the torch, and the button then offers the opposite action.
        torch.performClick()
        assertEquals(scanner.getString(R.string.text_off_flash), torch.text.toString())
        torch.performClick()
        assertEquals(scanner.getString(R.string.text_on_flash), torch.text.toString())

        Legacy.scan(screen, scanIntent, "https://pay.example/bill/77")
        // The general scanner reports the raw contents, not a JSON result.
        assertEquals("success:https://pay.example/bill/77", heard.outcome)
        assertTrue(screen.isFinishing)

        // camera refused: the scanner closes, and the next one offers the app's settings
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val refused = Robolectric.buildActivity(CaptureActivityPortrait::class.java, scanIntent).setup().get()
        val asked = shadowOf(refused).lastRequestedPermission
        // A denied permission result finishes the scanner.
        refused.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertTrue(refused.isFinishing)
        val interrupted = Robolectric.buildActivity(CaptureActivityPortrait::class.java, scanIntent).setup().get()
        // Empty results, as when a permission request is interrupted, also finish it.
        interrupted.onRequestPermissionsResult(asked.requestCode, emptyArray(), IntArray(0))
        assertTrue(interrupted.isFinishing)
        // The scanner built after the refusals shows the dialog right after setup.
        val next = Robolectric.buildActivity(CaptureActivityPortrait::class.java, scanIntent).setup().get()
        val dialog = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().last()
        assertTrue(dialog.isShowing)
        // Cleared so the only started activity read is the settings request.
        shadowOf(next).clearNextStartedActivities()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE)!!.performClick()
        await { shadowOf(next).peekNextStartedActivityForResult() != null }
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(next).nextStartedActivityForResult.intent.action)
    }
}
