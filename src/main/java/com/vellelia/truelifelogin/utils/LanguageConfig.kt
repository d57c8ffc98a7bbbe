/*
 * Resolves all seven dialog messages once, at construction, from string resources. For each
 * message it picks the _en variant when the language is English and the _th variant otherwise.
 */
package com.vellelia.truelifelogin.utils

import android.app.Activity
import com.vellelia.truelifelogin.R

/**
 * The native sign-in dialog's messages in one language: "en" gives English, any other value
 * Thai, as elsewhere in the SDK.
 */
class LanguageConfig(activity: Activity, language: String) {

    /**
     * The match is exact and case-sensitive, so "EN" or "en-US" selects the Thai strings.
     */
    private val isEnglish = language == "en"

    /**
     * Each string is read eagerly through the given activity, so it stays fixed after
     * construction; a language change later needs a new instance.
     */
    val error_user: String = activity.getString(if (isEnglish) R.string.native_error_user_en else R.string.native_error_user_th)
    val error_pass: String = activity.getString(if (isEnglish) R.string.native_error_pass_en else R.string.native_error_pass_th)
    val error_wrong_user: String = activity.getString(if (isEnglish) R.string.native_error_wrong_user_en else R.string.native_error_wrong_user_th)
    val error_server_wrong_id_1: String = activity.getString(if (isEnglish) R.string.native_error_server_wrong_id_1_en else R.string.native_error_server_wrong_id_1_th)
    val error_server_wrong_id_2: String = activity.getString(if (isEnglish) R.string.native_error_server_wrong_id_2_en else R.string.native_error_server_wrong_id_2_th)
    val error_server_wrong_id_3: String = activity.getString(if (isEnglish) R.string.native_error_server_wrong_id_3_en else R.string.native_error_server_wrong_id_3_th)
    val error_server_wrong_id_4: String = activity.getString(if (isEnglish) R.string.native_error_server_wrong_id_4_en else R.string.native_error_server_wrong_id_4_th)
}
