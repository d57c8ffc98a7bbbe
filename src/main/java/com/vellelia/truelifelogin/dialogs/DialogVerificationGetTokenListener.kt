/*
 * Connects the token-from-code task to DialogVerification. On success it adds the truemoney value
 * to the JSON and hands it to gettingInfo; on error it reports a forgot-password or register
 * error, chosen by isForgot, and then closes the dialog.
 */
package com.vellelia.truelifelogin.dialogs

import com.vellelia.truelifelogin.tasks.TaskGetTokenFromCode
import org.json.JSONObject

internal class DialogVerificationGetTokenListener(val dialog: DialogVerification, val truemoneyValue : String, val isForgot: Boolean) : TaskGetTokenFromCode.OnGetToken {

    override fun onSuccess(jsonObj: JSONObject) {
        jsonObj.put("truemoney", truemoneyValue)
        dialog.gettingInfo(jsonObj)
    }

    override fun onFailed(msg: String) {
        if (isForgot) dialog.serviceListener?.onForgotError(msg)
        else dialog.serviceListener?.onRegisterError(msg)
        dialog.dismiss()

    }

}
