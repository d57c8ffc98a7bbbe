/*
 * Groups file name strings as constants so that callers share one spelling.
 */
package com.weldalia.authentication.common

object FileName {
    const val Configs = "configs"
    const val Errors = "errors"
    const val GoogleAnalytics = "analytics"
    const val Profiles = "profile"
    const val LocalErrors = "local_error"
}
