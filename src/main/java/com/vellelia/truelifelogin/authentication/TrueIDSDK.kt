package com.vellelia.truelifelogin.authentication

/**
 * Kept only so existing callers still compile.
 */
@Deprecated(message = "")
object TrueIDSDK {

    /**
     * Initialisation now happens elsewhere, so this call intentionally does nothing.
     */
    @Deprecated(message = "")
    fun onApplicationCreate() {
        /*no-op*/
    }

    /**
     * get current version code
     */
    @Deprecated(
        message = "",
        replaceWith = ReplaceWith(
            expression = "BuildConfig.VERSION_CODE",
            imports = ["com.weldalia.authentication.BuildConfig"]
        )
    )
    /**
     * Returns a fixed number, not the built version code; use BuildConfig.VERSION_CODE for the
     * real value.
     */
    fun versionCode(): Int = 5000

    /**
     * get current version name
     */
    @Deprecated(
        message = "",
        replaceWith = ReplaceWith(
            expression = "BuildConfig.VERSION_NAME",
            imports = ["com.weldalia.authentication.BuildConfig"]
        )
    )
    /**
     * Returns a fixed string and will not follow releases; BuildConfig.VERSION_NAME reflects the
     * actual build.
     */
    fun versionName(): String = "5.0.0-alpha05"

    /**
     * Set while a TaskRefreshToken runs, so that only one refresh runs at a time.
     */
    @Volatile
    private var tokenRefreshing = false

    fun isTokenRefreshing(): Boolean = tokenRefreshing

    fun startRefreshTokenTask() {
        tokenRefreshing = true
    }

    fun finishRefreshTokenTask() {
        tokenRefreshing = false
    }
}
