/*
 * Drives the SDK's QR-code login under Robolectric, from AuthManager.loginByQrCode through
 * QrLoginActivity, the zxing scanner activity it starts for a result, and the ConfirmScanDialog,
 * back to a QrCodeLoginListener. The two helpers run in order: openScanner launches the QR screen
 * and captures the scan intent, then scan feeds a built zxing result into that screen and returns
 * the confirm dialog. Each test starts the app and builds a host activity, and most sign in first,
 * since the listener reports an error otherwise. Outcomes are recorded as strings in Heard and
 * polled with await, because most of them arrive asynchronously.
 */
package com.weldalia.authentication.qr

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.provider.Settings
import android.widget.TextView
import com.google.zxing.BarcodeFormat
import com.google.zxing.Result
import com.journeyapps.barcodescanner.BarcodeResult
import com.journeyapps.barcodescanner.CaptureManager
import com.journeyapps.barcodescanner.DecoratedBarcodeView
import com.weldalia.authentication.R
import com.weldalia.authentication.await
import com.weldalia.authentication.di.RepositoryModule
import com.weldalia.authentication.presentation.AuthManager
import com.weldalia.authentication.presentation.QrCodeLoginListener
import com.weldalia.authentication.presentation.qr.CapturePortraitActivity
import com.weldalia.authentication.presentation.qr.ConfirmScanDialog
import com.weldalia.authentication.presentation.qr.QrLoginActivity
import com.weldalia.authentication.session.host
import com.weldalia.authentication.session.signIn
import com.weldalia.authentication.startApp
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
class QrLoginTest {

    /** What the listener heard: "success", "error:<message>" or "cancel". */
    private class Heard : QrCodeLoginListener {
        /**
         * Each callback overwrites the last, so only the latest outcome is kept; the tests reset
         * it to null before each step and then wait for it to become non-null again.
         */
        var outcome: String? = null
        override fun onSuccess() { outcome = "success" }
        override fun onError(message: String?) { outcome = "error:$message" }
        override fun onCancel() { outcome = "cancel" }
    }

    /** loginByQrCode from [host] up to the scanner: the QR screen and the scan it asked zxing for. */
    private fun openScanner(host: Activity, heard: Heard): Pair<QrLoginActivity, Intent> {
        // Clearing first makes nextStartedActivity return the intent that loginByQrCode starts,
        // not one left over from an earlier step of the same test.
        shadowOf(host).clearNextStartedActivities()
        AuthManager.loginByQrCode(heard)
        // setup() runs create, start and resume on the started intent, and that is what makes the
        // QR screen ask for a scan.
        val qr = Robolectric.buildActivity(QrLoginActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
        // The scan request may be recorded only after setup returns, so the test polls until a
        // start-for-result shows up.
        await { shadowOf(qr).peekNextStartedActivityForResult() != null }
        // The intent is kept because receiveResult must be given the same intent to match the
        // request; clearing afterwards keeps a later openScanner call from seeing it.
        return qr to shadowOf(qr).nextStartedActivityForResult.intent.also { shadowOf(qr).clearNextStartedActivities() }
    }

    /** The scanner hands back what it read, as CaptureManager returns it; the confirm dialog shows (a camera-less device may add zxing's own). */
    private fun scan(qr: QrLoginActivity, scanIntent: Intent, contents: String): Dialog {
        // CaptureManager.resultIntent packs the result the way the zxing scanner hands it back, so
        // the QR screen reads it through its normal result path; only the text and the QR format
        // are supplied.
        val result = CaptureManager.resultIntent(BarcodeResult(Result(contents, null, null, BarcodeFormat.QR_CODE), null), null)
        // RESULT_OK delivers the scan as though the scanner had finished with a code.
        shadowOf(qr).receiveResult(scanIntent, Activity.RESULT_OK, result)
        // The shown list can also hold the prompt zxing adds on a camera-less device, so the wait
        // looks for a showing ConfirmScanDialog in particular.
        await { ShadowDialog.getShownDialogs().any { it is ConfirmScanDialog && it.isShowing } }
        // ShadowDialog keeps dialogs from earlier scans in the same test, so last picks the newest
        // confirm dialog.
        return ShadowDialog.getShownDialogs().last { it is ConfirmScanDialog }
    }

    /**
     * Covers the full happy path: the extras handed to the scanner, the scanner's login icon once
     * the camera is allowed, and then confirm, onSuccess and a finishing QR screen.
     */
    @Test
    fun loginByQrCodeScansConfirmsAndSignsTheScreenIn() {
        startApp()
        val host = host()
        signIn()
        AuthManager.language = "en"
        val heard = Heard()
        val (qr, scanIntent) = openScanner(host, heard)
        assertEquals(CapturePortraitActivity::class.java.name, scanIntent.component!!.className)
        assertEquals("login", scanIntent.getStringExtra("key_open_type"))
        assertEquals("en", scanIntent.getStringExtra("key_language"))
        // The read defaults to true, so getting false proves the extra was set to false and not
        // simply left out.
        assertEquals(false, scanIntent.getBooleanExtra("key_ignore_camera_permission", true))

        // The permission is granted before the scanner is built, so it skips the refusal path that
        // cameraRefusalReturns100AndTheNextScannerOffersTheSettings covers.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(CapturePortraitActivity::class.java, scanIntent).setup().get()
        // The icon is checked through the resource id that the status view's first compound
        // drawable was created from.
        val status = scanner.findViewById<DecoratedBarcodeView>(R.id.barcodeScanner).statusView
        assertEquals("the scanner on screen shows the login icon",
            R.drawable.ic_scanlogin, shadowOf(status.compoundDrawables[0]).createdFromResId)

        val dialog = scan(qr, scanIntent, "qr-session-7781")
        assertEquals("Sign in on that screen with this account?", dialog.findViewById<TextView>(R.id.textViewMessage).text.toString())
        // Confirming sends the scanned contents; success comes back asynchronously, hence the
        // await.
        dialog.findViewById<TextView>(R.id.buttonConfirm).performClick()
        await { heard.outcome != null }
        assertEquals("success", heard.outcome)
        assertTrue(qr.isFinishing)
    }

    /**
     * sendQrData takes the payload directly, with no QR screen and no scanner; a signed-in session
     * is enough for it to succeed.
     */
    @Test
    fun sendQrDataPostsWithoutTheCamera() {
        startApp()
        host()
        signIn()
        val heard = Heard()
        AuthManager.sendQrData("{\"session\":\"tv-42\"}", heard)
        await { heard.outcome != null }
        assertEquals("success", heard.outcome)
    }

    /**
     * Covers the refusal while signed out, a server error after the refresh token is replaced,
     * cancelling the confirm dialog, and backing out of the scanner.
     */
    @Test
    fun refusedWhileLoggedOutOrWithABadRefreshTokenAndCancelled() {
        startApp()
        val host = host()
        val heard = Heard()
        AuthManager.loginByQrCode(heard)
        // The signed-out refusal is checked with no await, so it must be reported synchronously,
        // and no QR screen may be started.
        assertEquals("error:Please login before using function.", heard.outcome)
        assertEquals(null, shadowOf(host).nextStartedActivity)
        heard.outcome = null
        AuthManager.sendQrData("x", heard)
        assertEquals("error:Please login before using function.", heard.outcome)

        signIn()
        // The stored refresh token is swapped for one the server does not know; both the direct
        // call and the scan path are then expected to fail with 1403001 in the message.
        RepositoryModule.authPreferenceRepository.refreshToken = "no-such-refresh-token"
        heard.outcome = null
        AuthManager.sendQrData("x", heard)
        await { heard.outcome != null }
        // The outcome doubles as the assertion message, so a failure shows what the listener
        // actually heard.
        assertTrue(heard.outcome, heard.outcome!!.startsWith("error:") && heard.outcome!!.contains("1403001"))

        heard.outcome = null
        val (qr, scanIntent) = openScanner(host, heard)
        scan(qr, scanIntent, "qr-1").findViewById<TextView>(R.id.buttonConfirm).performClick()
        await { heard.outcome != null }
        assertTrue(heard.outcome, heard.outcome!!.contains("1403001"))

        heard.outcome = null
        val (qr2, scanIntent2) = openScanner(host, heard)
        // Cancelling the dialog must report onCancel and also finish the QR screen.
        scan(qr2, scanIntent2, "qr-2").cancel()
        await { heard.outcome != null }
        assertEquals("cancel", heard.outcome)
        assertTrue(qr2.isFinishing)

        // backing out of the scanner without a code
        heard.outcome = null
        val (qr3, scanIntent3) = openScanner(host, heard)
        // RESULT_CANCELED with no data; the check below has no await, so the cancel is expected
        // synchronously.
        shadowOf(qr3).receiveResult(scanIntent3, Activity.RESULT_CANCELED, null)
        assertEquals("cancel", heard.outcome)
        assertTrue(qr3.isFinishing)
    }

    /**
     * After the camera is refused, the scanner finishes with RESULT_CODE_PERMISSION. Handing that
     * code to the QR screen finishes it, the next scan intent asks the scanner to ignore the
     * camera permission, and that scanner shows a dialog whose positive button opens the app's
     * details settings.
     */
    @Test
    fun cameraRefusalReturns100AndTheNextScannerOffersTheSettings() {
        startApp()
        val host = host()
        signIn()
        val (qr, scanIntent) = openScanner(host, Heard())
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA)
        val scanner = Robolectric.buildActivity(CapturePortraitActivity::class.java, scanIntent).setup().get()
        // The request the scanner made supplies the request code that is replayed below.
        val asked = shadowOf(scanner).lastRequestedPermission
        // -1 is PackageManager.PERMISSION_DENIED.
        scanner.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(-1))
        assertEquals(CapturePortraitActivity.RESULT_CODE_PERMISSION, shadowOf(scanner).resultCode)
        assertTrue(scanner.isFinishing)
        val interrupted = Robolectric.buildActivity(CapturePortraitActivity::class.java, scanIntent).setup().get()
        // Empty arrays are what Android delivers when a permission request is interrupted; the
        // scanner must still finish.
        interrupted.onRequestPermissionsResult(asked.requestCode, emptyArray(), IntArray(0))
        assertTrue(interrupted.isFinishing)

        shadowOf(qr).receiveResult(scanIntent, CapturePortraitActivity.RESULT_CODE_PERMISSION, null)
        assertTrue(qr.isFinishing)
        val (_, next) = openScanner(host, Heard())
        // The read defaults to false, so getting true proves the extra was set.
        assertEquals(true, next.getBooleanExtra("key_ignore_camera_permission", false))
        val again = Robolectric.buildActivity(CapturePortraitActivity::class.java, next).setup().get()
        // The settings prompt is shown during setup, so it is the latest dialog.
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertTrue(dialog.isShowing)
        assertEquals(again.getString(R.string.qr_dialog_message_th), shadowOf(dialog).message)
        shadowOf(again).clearNextStartedActivities()
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        await { shadowOf(again).peekNextStartedActivity() != null }
        // The positive button must lead to the app's details page in the system settings.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(again).nextStartedActivity.action)
    }
}
