/*
 * Adapts the authorization-exchange task's callbacks to DialogVerification. Success passes the
 * JSON result to the dialog's gettingInfo, while failure closes the dialog, logs the error and
 * forwards it as a login error.
 */
package com.vellelia.truelifelogin.dialogs

import com.vellelia.truelifelogin.tasks.TaskExchangeAuthorization
import com.vellelia.truelifelogin.utils.Logcat
import org.json.JSONObject

internal class DialogVerificationExchangeListener(val dialog: DialogVerification) : TaskExchangeAuthorization.ExchangeListener {

    override fun onSucceed(jsonObject: JSONObject) {
        dialog.gettingInfo(jsonObject)
    }

    override fun onFailed(error: String) {
        dialog.dismiss()
        Logcat.e(DialogVerification.TAG, "TaskExchangeAuthorization : onFailed $error")
        dialog.serviceListener?.onLoginError(error)
    }
}
