package com.vellelia.truelifelogin.utils

import android.content.Context
import android.content.DialogInterface
import android.content.Intent

/**
 * User have to change datetime mobile device
 *
 * @param message
 * @param btnPositive
 * @param context
 */
internal class DateSettingsClickListener(
    private val message: String,
    private val btnPositive: String,
    private val context: Context) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        context.startActivity(Intent(android.provider.Settings.ACTION_DATE_SETTINGS))
        dialog.dismiss()
    }
}
