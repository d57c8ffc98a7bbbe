/*
 * Gathers the language codes and the JSON keys used to read QR-flow texts from a message object,
 * such as the scan_login header, confirm_msg_1 body and confirm_button label that DialogConfirmQR
 * looks up.
 */
package com.vellelia.truelifelogin.constants

object KeyConfigs {
    const val langEN = "en"
    const val langTH = "th"
    const val qr = "qr"
    const val qrScanner = "scanner"
    const val qrScanLogin = "scan_login"
    const val qrScanMsg = "scan_msg_1"
    const val qrStartMsg = "start_msg"
    const val qrSuccessfulMsg1 = "successful_msg_1"
    const val qrSuccessfulMsg2 = "successful_msg_2"
    const val qrSuccessfulButton = "successful_button"
    const val qrFailedMsg1 = "failed_msg_1"
    const val qrFailedMsg2 = "failed_msg_2"
    const val qrFailedButton = "failed_button"
    const val qrConfirmMsg1 = "confirm_msg_1"
    const val qrConfirmMsg2 = "confirm_msg_2"
    const val qrConfirmButton = "confirm_button"
}
