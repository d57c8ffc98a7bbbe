/*
 * Holds five string constants in one place so every caller uses the same name text.
 */
package com.vellelia.truelifelogin.utils

internal object Files {
    const val Configs = "configs"
    const val Errors = "errors"
    const val Analytics = "analytics"
    const val Profiles = "profile"
    const val LocalErrors = "local_error"
}
