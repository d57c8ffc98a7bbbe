package com.vellelia.truelifelogin.utils

import android.app.Activity
import android.content.DialogInterface

/**
 * Dismisses the dialog and opens the store link
 *
 * @param activity
 * @param uriString
 */
internal class StoreDialogClickListener(private val activity: Activity, private val uriString: String): DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
        UtilsSDK.openIntentActionView(activity,uriString)
    }
}
