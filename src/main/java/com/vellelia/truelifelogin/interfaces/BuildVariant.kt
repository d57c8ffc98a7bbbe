package com.vellelia.truelifelogin.interfaces

import com.weldalia.authentication.common.AuthConfig

/**
 * DEBUG follows the SDK's debugging switch (LoginService.setBuildConfig), so Logcat writes only
 * while debugging is on, unless a call asks to log always.
 */
object BuildVariant {
    val DEBUG: Boolean
        get() = AuthConfig.isDebugging
}
