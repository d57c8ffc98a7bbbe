/*
 * Shared stateless listener that only dismisses the dialog whose button was pressed.
 */
package com.vellelia.truelifelogin.utils

import android.content.DialogInterface

/**
 * Dismiss cancel dialog
 *
 */
internal object DismissClickListener: DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        dialog.dismiss()
    }
}
